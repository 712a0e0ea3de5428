/*
 * Shows how many free device unbinds the account gets each month and how many it has already used,
 * and opens the screen where a bound device is chosen for unbinding. When the view is created, the
 * views are looked up and wired to one shared click listener. A loading task then asks the account
 * manager for the operation counts and writes them into the two text views.
 */
package app.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import account.SsoAccountManager;
import app.dialog.DialogUtils;
import app.login.ApiResult;
import cn.dradavo.mapzone.login.activity.DeviceUnBindActivity;
import cn.dradavo.mapzoneloginmodule.R;
import task.LoadingTask;
import task.TaskCallback;

public class BindDeviceFragment extends Fragment {
    private TextView unbindCountText;
    private TextView usedCountText;
    private Button chooseDeviceButton;
    private ImageView backButton;

    /**
     * One listener serves both buttons and branches on the clicked view's id. The back button
     * closes the whole host activity, not just this fragment.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) {
                getActivity().finish();
            }
            else if (id == R.id.btn_choice_device) {
                startActivity(new Intent(getActivity(), DeviceUnBindActivity.class));
            }
        }
    };

    private View rootView;

    /**
     * Must run after bindViews, because onResult writes into the text views that bindViews looks
     * up.
     */
    private void updateCountTexts() {
        new LoadingTask(getActivity(), "加载中……", new TaskCallback() {
            @Override
            public Object call() throws Exception {
                return SsoAccountManager.getInstance().getDeviceOperationCount();
            }

            @Override
            public boolean onResult(Context context, Object data) throws Exception {
                ApiResult result = (ApiResult) data;
                if (result.isSuccess()) {
                    // { monthly unbind limit, unbinds left this month }
                    int[] counts = (int[]) result.getData();
                    unbindCountText.setText("每月可免费解绑 " + counts[0] + " 次。");
                    // The used count is the limit minus what is left: with counts {3, 1} the text
                    // reports 2 unbinds this month.
                    usedCountText.setText("您本月已经执行解绑操作 " + (counts[0] - counts[1]) + " 次。");
                } else {
                    // Only the first line of the server message is shown in the dialog.
                    DialogUtils.showConfirmMessage(getActivity(), result.getMessage().split("\n")[0]);
                }
                return false;
            }
        }).execute();
    }

    private void bindViews(View root) {
        unbindCountText = root.findViewById(R.id.tv_unbind_count);
        usedCountText = root.findViewById(R.id.tv_used_count);
        chooseDeviceButton = root.findViewById(R.id.btn_choice_device);
        backButton = root.findViewById(R.id.btn_back);
        chooseDeviceButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bind_device, container, false);
        bindViews(rootView);
        // The counts are requested each time the view is created, so a rebuilt view shows fresh
        // numbers.
        updateCountTexts();
        return rootView;
    }
}
