/*
 * Lists the devices bound to the account so the user can free a slot. On view creation it loads
 * the bindings and the monthly unbind counts, then fills the list adapter and the explanation
 * text. The confirm button takes the first checked device and asks for confirmation. It then
 * unbinds that device and binds the current one by its Android ID, both in one loading task. A
 * successful bind is treated as a completed login: control passes to the AuthManager listener, or
 * the activity finishes with result code 4657.
 */
package app.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.AuthManager;
import account.SsoAccountManager;
import adapter.DeviceAdapter;
import app.dialog.DialogUtils;
import app.util.AppConfig;
import cn.dradavo.mapzoneloginmodule.R;
import app.login.ApiResult;
import app.login.DeviceBinding;
import task.LoadingTask;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class UnbindDeviceFragment extends Fragment {
    private DeviceAdapter adapter;
    private RecyclerView deviceList;
    /**
     * Starts as an empty list in bindViews so the adapter has data before loading; loadDevices
     * replaces it with the server's list.
     */
    private List<DeviceBinding> devices;
    private TextView descriptionText;
    private Button sureButton;
    private ImageView backButton;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.btn_back) {
                getActivity().finish();
            } else if (id == R.id.btn_sure) {
                // Only the first checked entry is used; any later checked entries are ignored.
                DeviceBinding binding = null;
                List<DeviceBinding> bindings = adapter.getList();
                for (DeviceBinding deviceBinding : bindings) {
                    if (deviceBinding.isChecked()) {
                        binding = deviceBinding;
                        break;
                    }
                }
                if (binding == null) {
                    DialogUtils.showToast(getActivity(), "请选择要解绑的设备");
                    return;
                }

                final DeviceBinding device = binding;
                String message = "是否解绑选择的设备并绑定当前设备?";
                DialogUtils.getInstance();
                DialogUtils.showTypedDialog(getActivity(),
                        AppConfig.getInstance().getUserId(),
                        message,
                        false,
                        new DialogUtils.ClickHandler() {
                            @Override
                            public void onHandle(View view, Dialog dialog) {
                                dialog.dismiss();
                                int id1 = view.getId();
                                // The dialog is dismissed first. Any clicked view other than the
                                // cancel button continues to the unbind.
                                if (id1 == com.calvira.R.id.dialog_cancel) {
                                    return;
                                }
                                unbindDevice(device);
                            }
                        });
            }
        }
    };

    private View rootView;

    /**
     * The unbind and the bind run one after the other inside one call. The unbind's return value
     * is not inspected, so only the bind result decides between success and the error dialog.
     */
    private void unbindDevice(final DeviceBinding device) {
        LoadingTask t = new LoadingTask(getActivity(), "请稍后……", new TaskCallback() {
            @Override
            public void onPreExecute(Context context) throws Exception {

            }

            @Override
            public Object call() throws Exception {
                SsoAccountManager.getInstance().unbindDevice(device);
                // The current device is identified by the system's ANDROID_ID secure setting.
                String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                return SsoAccountManager.getInstance().bindDevice(deviceId, getActivity());
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {
                if (((ApiResult)result).isSuccess()) {
                    onLoginSuccess();
                }
                else {
                    DialogUtils.showConfirmMessage(getActivity(), ((ApiResult) result).getMessage().split("\n")[0]);
                }
                return false;
            }
        });
        t.execute();
    }

    private void loadDevices() {
        LoadingTask t = new LoadingTask(getActivity(), "加载中……", new TaskCallback() {
            // Fields of the callback carry the counts from call to onResult; they stay 0 if either
            // request fails.
            int operationCountLimit = 0;
            int operationCount = 0;

            @Override
            public void onPreExecute(Context context) throws Exception {

            }

            @Override
            public Object call() throws Exception {
                // The two requests run in order. A failed device list returns at once without
                // asking for counts, and whichever result failed goes to onResult for its message.
                ApiResult result = SsoAccountManager.getInstance().getBindDevices();
                if (result.isSuccess() == false) {
                    return result;
                }

                // Writes the fragment's field directly; the adapter only sees the new list once
                // onResult sets it.
                devices = (List<DeviceBinding>) result.getData();
                result = SsoAccountManager.getInstance().getDeviceOperationCount();
                if (result.isSuccess() == false) {
                    return result;
                }

                int[] results = (int[])result.getData();
                operationCountLimit = results[0];
                operationCount = results[1];

                return result;
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {
                if (((ApiResult)result).isSuccess()) {
                    adapter.setList(devices);
                    adapter.notifyDataSetChanged();

                    // The second count is shown as remaining unbinds, so {3, 1} reads as a limit
                    // of 3 with 1 left.
                    descriptionText.setText("当前绑定设备数量达到上限，请选择要解绑的设备。解绑后的设备将停止使用。\n每月可解绑次数：" + operationCountLimit + "\n剩余解绑次数：" + operationCount);
                }
                else {
                    DialogUtils.showConfirmMessage(getActivity(), ((ApiResult) result).getMessage().split("\n")[0]);
                }
                return false;
            }
        });
        t.execute();
    }

    private void bindViews(View root) {
        descriptionText = root.findViewById(R.id.shuoming_textview);
        deviceList = root.findViewById(R.id.recycleView);
        sureButton = root.findViewById(R.id.btn_sure);
        backButton = root.findViewById(R.id.btn_back);
        sureButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        devices = new ArrayList<>();
        adapter = new DeviceAdapter(this.getContext());
        adapter.setList(devices);
        deviceList.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_unbind_device, container, false);
        bindViews(rootView);
        loadDevices();
        return rootView;
    }

    /**
     * Reached only after a successful bind. When the listener's openMain returns true, this method
     * neither sets a result nor finishes, leaving navigation to the listener.
     */
    public void onLoginSuccess() {

        Toast.makeText(getActivity(),"登录成功",Toast.LENGTH_LONG).show();
        // 登录回调不存在或未处理时，返回结果并关闭页面
        if(AuthManager.getInstance().getListener() != null){
            if(!AuthManager.getInstance().getListener().openMain(getActivity())){
                Intent intent = new Intent();
                getActivity().setResult(4657, intent);
                getActivity().finish();
            }
        }else {
            Intent intent = new Intent();
            getActivity().setResult(4657, intent);
            getActivity().finish();
        }
    }
}
