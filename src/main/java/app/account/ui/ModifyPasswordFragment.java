/*
 * Second step of a password change: it takes a phone number and verification code already
 * confirmed by the other step, lets the user type a new password, checks its strength locally and
 * sends it to the account manager. The host activity holds this fragment and the
 * phone-verification step in two containers and switches their visibility; setVerifiedPhone fills
 * in the phone and code before the user submits. A submit first goes out without a captcha result.
 * If the server answers with error code "1101", a block-puzzle dialog is shown and its result is
 * sent in a second attempt. Success closes the host activity.
 */
package app.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import account.SsoAccountManager;
import app.dialog.DialogUtils;
import cn.dradavo.mapzone.verification.widget.BlockPuzzleDialog;
import cn.dradavo.mapzoneloginmodule.R;
import app.login.ApiResult;
import task.LoadingTask;
import task.TaskCallback;

import com.calvira.dradavo.view.ColorImageView;

public class ModifyPasswordFragment extends Fragment {
    private ColorImageView backButton;
    private EditText passwordEdit;
    private Button submitButton;
    private ColorImageView eyeButton;
    private TextView tipText;
    private TextView errorText;

    /**
     * Stay null until setVerifiedPhone runs, and are passed unchanged to changePassword.
     */
    private String phone;
    private String code;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("ResourceAsColor")
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) {
                // Going back does not pop a fragment: it makes the verification container visible
                // again and hides this one, so both fragments keep their state.
                getActivity().findViewById(R.id.check_code_fragment).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.edit_password_fragment).setVisibility(View.GONE);
            }
            else if (id == R.id.iv_password_eye) {
                // The view's selected flag records whether the password is shown in plain text.
                // Unselected means hidden, so this click reveals it, and then the flag is flipped.
                if (!v.isSelected()){
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                v.setSelected(!v.isSelected());
                //光标停到字符串末尾
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
            else if (id == R.id.edit_password_button) {
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Three independent checks each add one point, and all three are required.
                // "Abcdefg1" has a digit, both letter cases and length 8, so it scores 3.
                // "abcdefg1" lacks an upper-case letter, scores 2 and is rejected. Other
                // characters are not refused.
                int passStrong = 0;
                if (password.matches(".*\\d.*"))passStrong++;
                if (password.matches(".*[a-z].*") && password.matches(".*[A-Z].*"))passStrong++;
                if (password.length() >= 8 && password.length() <= 16)passStrong++;
                if (passStrong < 3) {
                    errorText.setText("密码必须为8-16位，其中至少有1个大写字母，1个小写字母和1个数字");
                    return;
                }
                // Clears an earlier strength error once the password passes.
                errorText.setText("");

                // The first attempt carries a null check code; a captcha result is only supplied
                // on the retry from showCaptchaDialog.
                changePassword(phone, code, password, null);
            }
        }
    };

    /**
     * Must be called after onCreateView, since it writes to tipText and passwordEdit. It also
     * clears any password typed in an earlier pass.
     */
    public void setVerifiedPhone(String phone, String code) {
        this.phone = phone;
        this.code = code;
        tipText.setText(this.phone + "，验证通过，请设置新密码!");
        passwordEdit.setText("");
    }

    /**
     * The retry after the puzzle sends the same phone, code and password, with the puzzle's result
     * string as the check code. The dialog is dismissed before the retry starts.
     */
    private void showCaptchaDialog(final String phone, final String code, final String password) {
        final BlockPuzzleDialog dialog = new BlockPuzzleDialog(getActivity(), 1);
        dialog.setOnResultsListener(new BlockPuzzleDialog.OnResultsListener() {
            @Override
            public void onResultsClick(String result) {
                dialog.dismiss();
                changePassword(phone, code, password, result);
            }
        });
        dialog.show();
    }

    private void changePassword(final String phone, final String code, final String password, final String checkCode) {
        LoadingTask t = new LoadingTask(getActivity(), "修改中……", new TaskCallback() {
            @Override
            public void onPreExecute(Context context) throws Exception {

            }

            @Override
            public Object call() throws Exception {
                return SsoAccountManager.getInstance().changePassword(phone, code, password, checkCode);
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {
                ApiResult apiResult = (ApiResult)result;
                if (apiResult.isSuccess()) {
                    Toast.makeText(getContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    return false;
                }

                // Error code "1101" leads to the puzzle dialog instead of the network-specific
                // messages below.
                if ("1101".equals(apiResult.getErrorCode())) {
                    showCaptchaDialog(phone, code, password);
                } else {
                    // Network failures are recognised by exception class names inside the message
                    // text, and each one gets a fixed dialog text in place of the raw message.
                    if (apiResult.getMessage().contains("SocketTimeoutException")) {
                        DialogUtils.showConfirmMessage(getContext(), "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\uff01");
                        return false;
                    }
                    if (apiResult.getMessage().contains("UnknownHostException")) {
                        DialogUtils.showConfirmMessage(getContext(), "\u65e0\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u63a5\uff01");
                        return false;
                    }
                    if (apiResult.getMessage().contains("发送频繁")) {
                        DialogUtils.showConfirmMessage(getContext(), "\u9a8c\u8bc1\u7801\u53d1\u9001\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                        return false;
                    }
                }
                // Any other failure shows only the first line of the server message.
                DialogUtils.showConfirmMessage(getActivity(), apiResult.getMessage().split("\n")[0]);
                return false;
            }
        });
        t.execute();
    }

    private void bindViews(View root) {
        backButton = root.findViewById(R.id.btn_back);
        passwordEdit = root.findViewById(R.id.edt_psw);
        submitButton = root.findViewById(R.id.edit_password_button);
        eyeButton = root.findViewById(R.id.iv_password_eye);
        tipText = root.findViewById(R.id.tv_verify_phone_tip);
        errorText = root.findViewById(R.id.error_text);

        backButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        eyeButton.setOnClickListener(clickListener);
    }

    private View rootView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * A subclass may override this to use another layout, which must still contain every id that
     * bindViews looks up.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_modify_psw;
    }
}
