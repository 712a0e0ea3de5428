package fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks the user to confirm closing (cancelling) the account.
 */
public class LogoutDialogFragment extends DialogFragment {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener onConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("注销账号")
                .setMessage("注销后账号将无法登录，相关数据将被清除，是否确认注销？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认注销", (dialog, which) -> {
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm();
                    }
                })
                .create();
    }
}
