/*
 * Runs a phone-number registration screen. initViews binds the inflated layout's widgets to one
 * shared click listener, which routes each tap by view id. The get-code tap checks the phone
 * number; sendVerifyCode then shows a slider puzzle, and only after it is solved does it request
 * an SMS code in a LoadingTask, starting a 60-second countdown on success. The register tap checks
 * every field in a fixed order and writes the first failure to the error text. If all pass, it
 * hands a RegisterForm to doRegister, which submits it and closes the activity on success. The
 * countdown timer is shared state and is cancelled in onDestroy.
 */
package app.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.login.activity.WebViewMainActivity;
import cn.dradavo.mapzone.verification.widget.BlockPuzzleDialog;
import cn.dradavo.mapzoneloginmodule.R;

import com.calvira.dradavo.view.ColorImageView;

import app.dialog.DialogUtils;
import account.SsoAccountManager;
import util.CheckUtils;
import task.LoadingTask;
import task.TaskCallback;
import app.login.ApiResult;
import app.login.RegisterForm;

public class RegisterFragment extends Fragment {

    private View rootView;

    /**
     * logo
     */
    private ImageView logoView;
    /**
     * 手机号
     */
    private EditText phoneInput;
    /**
     * 密码
     */
    private EditText passwordInput;
    /**
     * 确认密码
     */
    private EditText confirmPasswordInput;
    /**
     * 验证码
     */
    private EditText codeInput;


    /**
     * 账号
     */
    private EditText accountInput;
    /**
     * 用户姓名
     */
    private EditText usernameInput;

    /**
     * 错误信息
     */
    private TextView errorText;
    /**
     * 发送验证码
     */
    private TextView getCodeButton;
    /**
     * 是否同意协议CheckBox
     */
    private CheckBox agreeCheckBox;
    /**
     * Tapping this layout, not the box itself, is what flips agreed and the box's checked state.
     */
    private FrameLayout agreeLayout;
    private TextView userAgreementText;
    private TextView privacyPolicyText;
    /**
     * 注册
     */
    private Button registerButton;
    /**
     * 默认不同意
     */
    private boolean agreed = false;
    /**
     * 获取验证码倒计时
     */
    private CountDownTimer codeTimer;
    /**
     * 显示和隐藏密码
     */
    private ColorImageView passwordEyeView;




    /**
     * Caches every widget from the inflated layout and points all clickable ones, including the
     * back button, at clickListener. It must run before any click arrives, since the listener
     * reads these fields.
     */
    private void initViews(View view) {
        logoView = view.findViewById(R.id.im_logo_login_activity);
        phoneInput = view.findViewById(R.id.edt_tel_num);
        passwordInput = view.findViewById(R.id.edt_psw);
        confirmPasswordInput = view.findViewById(R.id.edt_qr_psw);
        codeInput = view.findViewById(R.id.edt_code);
        accountInput = view.findViewById(R.id.edt_user);
        usernameInput = view.findViewById(R.id.edt_username);
        errorText = view.findViewById(R.id.error_text);
        getCodeButton = view.findViewById(R.id.btn_get_code);
        userAgreementText = view.findViewById(R.id.tv_user_xieyi);
        privacyPolicyText = view.findViewById(R.id.tv_yinsi_xieyi);
        registerButton = view.findViewById(R.id.login_regist);
        agreeCheckBox = view.findViewById(R.id.check_box);
        agreeLayout = view.findViewById(R.id.fl_check);
        passwordEyeView = view.findViewById(R.id.iv_password_eye);

        View backBtn = view.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        userAgreementText.setOnClickListener(clickListener);
        privacyPolicyText.setOnClickListener(clickListener);
        passwordEyeView.setOnClickListener(clickListener);
        agreeLayout.setOnClickListener(clickListener);
    }

    /**
     * One listener for every click on this screen, dispatching on the tapped view's id; an id not
     * matched below is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_back) {
                getActivity().finish();
            } else if (id == R.id.fl_check) {
                agreed = !agreed;
                agreeCheckBox.setChecked(agreed);
            } else if (id == R.id.btn_get_code) {
                final String phone = phoneInput.getText().toString();

                // Empty and malformed numbers are rejected with a short toast before any puzzle or
                // network work starts.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!CheckUtils.isPhoneNumber(phone)) {
                    Toast.makeText(getContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendVerifyCode(phone);
            } else if (id == R.id.iv_password_eye) {
                // The eye view's selected state tracks visibility: unselected means hidden, so the
                // first tap switches to plain text and marks the view selected.
                if (!view.isSelected()) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                view.setSelected(!view.isSelected());

                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                passwordInput.setSelection(passwordInput.getText().length());
            } else if (id == R.id.tv_yinsi_xieyi) {
                // With no SSO callback registered, the privacy page opens from bundled assets in a
                // web view. Otherwise the host app receives onProtocolClick with 2 here, and with
                // 1 for the user agreement below.
                if (SsoAccountManager.getInstance().getCallback() == null) {
                    startActivity(WebViewMainActivity.createIntent(getContext(), "file:///android_asset/web/yinsizhengce.html", "隐私协议"));
                } else {
                    SsoAccountManager.getInstance().getCallback().onProtocolClick(2);
                }
            } else if (id == R.id.tv_user_xieyi) {
                if (SsoAccountManager.getInstance().getCallback() == null) {
                    startActivity(WebViewMainActivity.createIntent(getContext(), "file:///android_asset/web/user_protocol.html", "用户协议"));
                } else {
                    SsoAccountManager.getInstance().getCallback().onProtocolClick(1);
                }
            } else if (id == R.id.login_regist) {
                final String phone = phoneInput.getText().toString();
                final String code = codeInput.getText().toString();
                final String password = passwordInput.getText().toString();
                final String confirmPsw = confirmPasswordInput.getText().toString();
                final String account = accountInput.getText().toString();
                final String username = usernameInput.getText().toString();

                // Checks run in this order and stop at the first failure, whose message replaces
                // the error text; with account and password both empty, only the account message
                // shows.
                if (TextUtils.isEmpty(account)) {
                    errorText.setText("请输入账号");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    errorText.setText("请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(username)) {
                    errorText.setText("请输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    errorText.setText("请输入手机号码");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    errorText.setText("请输入验证码");
                    return;
                }
                if (!CheckUtils.isPhoneNumber(phone)) {
                    errorText.setText("请输入正确的手机号码");
                    return;
                }
                // Each of three rules adds one point, and all three are needed: a digit, both a
                // lowercase and an uppercase letter, and a length of 8 to 16. E.g. "Abcdefg1"
                // scores 3 and passes; "abcdefg1" has no uppercase, scores 2 and is rejected.
                int checkCount = 0;
                if (password.matches(".*\\d.*")) {
                    checkCount += 1;
                }
                if (password.matches(".*[a-z].*") && password.matches(".*[A-Z].*")) {
                    checkCount += 1;
                }
                if (password.length() >= 8 && password.length() <= 16) {
                    checkCount += 1;
                }
                if (checkCount < 3) {
                    errorText.setText("密码必须为8-16位，其中至少有1个大写字母，1个小写字母和1个数字");
                    return;
                }

                if (!password.equals(confirmPsw)) {
                    errorText.setText("输入的新密码与确认密码不一致");
                    return;
                }
                // Reads the check box itself, whose state the layout tap keeps equal to agreed.
                if (!agreeCheckBox.isChecked()) {
                    errorText.setText("请先阅读并同意《用户协议》和《隐私协议》");
                    return;
                }
                // Clears any earlier message now that every check has passed.
                errorText.setText("");
                RegisterForm form = new RegisterForm(phone, code, password, account, username);
                doRegister(form);
            }
        }
    };

    /**
     * Runs the registration request inside LoadingTask's call and handles the ApiResult in
     * onResult. Success shows a toast and finishes the host activity; failure shows the server
     * message in a dialog.
     */
    private void doRegister(RegisterForm form) {
        new LoadingTask(getActivity(), "注册中……", new TaskCallback() {

            @Override
            public Object call() throws Exception {
                return SsoAccountManager.getInstance().register(form);
            }

            @Override
            public boolean onResult(Context context, Object o) throws Exception {
                final ApiResult result = (ApiResult) o;
                if (result.isSuccess()) {
                    Toast.makeText(getContext(), "注册成功", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    // Splitting on newline keeps only the text before the first line break; a
                    // message with no break is shown whole.
                    DialogUtils.showMessageDialog(getActivity(), result.getMessage().split("\n")[0]
                    );
                }
                return false;
            }

            @Override
            public void onPreExecute(Context context) throws Exception {

            }
        }).execute();
    }

    /**
     * 获取验证码倒计时
     */
    private void startCodeCountdown() {
        // A running countdown is never restarted, so a second successful send during the count
        // does not reset it.
        if (codeTimer != null) {
            return;
        }
        // Sixty seconds in all, ticking once per second; each tick rewrites the button label with
        // millisUntilFinished divided by 1001 using integer division.
        codeTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(
                        "重新获取(" + millisUntilFinished / 1001 + "s)");
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onFinish() {
                // Clearing the field lets the next successful send get past the guard above and
                // create a new timer.
                codeTimer = null;
                getCodeButton.setEnabled(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.login_btn_blue));
                getCodeButton.setText("获取验证码");
            }
        };
        codeTimer.start();


    }


    /**
     * 请求验证码
     */
    private void sendVerifyCode(final String phone) {
        // The code request is gated behind a slider puzzle. Only its onResultsClick fires the
        // network call, passing the puzzle's result string along with the phone number.
        final BlockPuzzleDialog dialog = new BlockPuzzleDialog(getActivity(), 1);
        dialog.setOnResultsListener(new BlockPuzzleDialog.OnResultsListener() {
            @Override
            public void onResultsClick(String results) {
                dialog.dismiss();
                new LoadingTask(getActivity(), "发送中……", new TaskCallback() {

                    @Override
                    public Object call() throws Exception {
                        return SsoAccountManager.getInstance().requestVerifyCode(phone, results);
                    }

                    @Override
                    public boolean onResult(Context context, Object o) throws Exception {
                        final ApiResult result = (ApiResult) o;
                        if (result.isSuccess()) {
                            Toast.makeText(getContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
                            // The button stays disabled until the countdown's onFinish enables it
                            // again and restores its color and label.
                            getCodeButton.setEnabled(false);
                            getCodeButton.setTextColor(getResources().getColor(R.color.blue_700));
                            startCodeCountdown();
                        } else {
                            DialogUtils.showMessageDialog(getActivity(), result.getMessage());
                        }
                        return false;
                    }

                    @Override
                    public void onPreExecute(Context context) throws Exception {

                    }
                }).execute();
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout comes from getLayoutId so a subclass can override it, but that layout must
        // still contain every id initViews looks up.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);

        return rootView;
    }


    @Override
    public void onDestroy() {
        // Stops ticks that would otherwise keep updating the button after the fragment is
        // destroyed.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }

    protected int getLayoutId() {
        return R.layout.fragment_login_regist;
    }

}
