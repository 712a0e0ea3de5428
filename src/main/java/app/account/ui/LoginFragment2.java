/*
 * Drives a phone-and-password login screen whose sign-in needs a per-phone secret key saved in
 * AppConfig under phone + "_SSO_F2AKEY". With no saved key, the first login also asks for an SMS
 * code; the server then returns the key, which is saved and used to make a six-digit TOTP code for
 * a second password login. Once a key is saved, onLoginClick skips the SMS step and goes straight
 * to loginWithKey. Both login paths share one result handling: success saves the phone and may run
 * a device-binding check, and some error codes open a slider captcha or a password-change prompt.
 * Sending an SMS code also needs the slider captcha first, then starts a 60-second resend
 * countdown.
 */
package app.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import androidx.fragment.app.FragmentActivity;

import account.DeviceManager;
import account.AuthManager;
import account.SsoAccountManager;
import account.TotpGenerator;
import app.dialog.DialogUtils;
import app.util.AppConfig;
import cn.dradavo.mapzone.login.activity.DeviceUnBindActivity;
import cn.dradavo.mapzone.login.activity.LoginActivity;
import cn.dradavo.mapzone.login.activity.ModifyPasswordActivity;
import cn.dradavo.mapzone.login.activity.WebViewMainActivity;
import cn.dradavo.mapzone.verification.widget.BlockPuzzleDialog;
import cn.dradavo.mapzoneloginmodule.R;
import task.LoadingTask;
import task.TaskCallback;
import app.login.ApiResult;

/**
 * The view fields are filled once by bindViews during onCreateView, so every handler below expects
 * the layout to be inflated already.
 */
public class LoginFragment2 extends Fragment {

    // SharePreferences Key
    public static final String SP_KEY_MOBILE = "mobile";

    private View rootView;

    private EditText phoneEdit; // 账号-手机号
    private EditText passwordEdit;
    private TextView forgetPswText;
    private ImageView passwordEyeView;
    private FrameLayout checkLayout;
    private CheckBox checkBox;
    private TextView userAgreementText;
    private TextView privacyText;
    private Button loginButton; // 登录
    private TextView versionText;

    // 动态验证码登录模块
    private View codeLayout;
    private EditText codeEdit;
    // 发送短信验证码
    private TextView getCodeButton;
    /**
     * Non-null only while a resend countdown is running; startCountdown checks it to avoid
     * starting a second timer, and onFinish sets it back to null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Flipped on each tap of the check area and copied into checkBox, so both stay in step;
     * onLoginClick reads the checkbox, not this flag.
     */
    private boolean agreeChecked = false;

    /**
     * One listener serves every clickable view and picks its branch by view id; an id with no
     * branch does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.tv_user_xieyi) {
                // With no callback registered the agreement opens from the app's bundled assets;
                // otherwise the host gets onProtocolClick(1) for the user agreement, and the
                // privacy branch below passes 2.
                if (SsoAccountManager.getInstance().getCallback() == null) {
                    // 未设置回调时打开本地协议页面
                    startActivity(WebViewMainActivity.createIntent(getContext(),
                            "file:///android_asset/web/user_protocol.html", "用户协议"));
                } else {
                    SsoAccountManager.getInstance().getCallback().onProtocolClick(1);

                }
            } else if (viewId == R.id.tv_yinsi_xieyi) {
                if (SsoAccountManager.getInstance().getCallback() == null) {
                    // 未设置回调时打开本地协议页面
                    startActivity(WebViewMainActivity.createIntent(getContext(),
                            "file:///android_asset/web/yinsizhengce.html", "隐私协议"));
                } else {
                    SsoAccountManager.getInstance().getCallback().onProtocolClick(2);
                }

            } else if (viewId == R.id.btn_login) {
                onLoginClick();
            } else if (viewId == R.id.fl_check) {
                // Toggling both the flag and the checkbox keeps the two equal, because the
                // checkbox only changes through this branch.
                agreeChecked = !agreeChecked;
                checkBox.setChecked(agreeChecked);
            } else if (viewId == R.id.iv_password_eye) {
                // The eye's selected state records whether the password is shown: not selected
                // means it is hidden now, so plain text is applied and the view is then marked
                // selected.
                if (!view.isSelected()) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                view.setSelected(!view.isSelected());
                // 移动光标至最后，以防随着变更变为第一位
                passwordEdit.setSelection(passwordEdit.getText().length());
            } else if (viewId == R.id.tv_forget_psw) {
                // 找回密码
                Intent intent = new Intent(getActivity(), ModifyPasswordActivity.class);
                // Only the forgot-password entry sends isEditPhone true; the password-change
                // dialogs for codes 1106 and 1103 open the same activity with no extra.
                intent.putExtra("isEditPhone", true);
                startActivity(intent);
            } else if (viewId == R.id.btn_get_code) {
                // 获取短信验证码
                String phone = phoneEdit.getText().toString();
                // An empty phone stops here, before any captcha dialog opens.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 请求服务端发送短信验证码
                sendSmsCode(phone);
            }
        }
    };

    /**
     * First-time login. It sends phone, password and SMS code together; on success the returned
     * key is saved and then used right away for the normal TOTP password login, so one tap makes
     * two requests in a row.
     */
    private void loginWithSmsCode(final String phone, final String password, String code) {
        new LoadingTask(getActivity(), "登录中……", new TaskCallback() {

            @Override
            public void onPreExecute(Context context) throws Exception {

            }

            @Override
            public Object call() throws Exception {
                // Up to the declaration of int code below, code here still means the SMS code
                // parameter.
                ApiResult apiResult = SsoAccountManager.getInstance().loginByPhonePassword(phone, password, code);
                if (apiResult.isSuccess()) {
                    // The key is stored before the TOTP login runs, so it stays saved even if that
                    // second request fails, and later taps take the loginWithKey path.
                    String key = (String) apiResult.getData();
                    // 绑定
                    AppConfig.getInstance().setString(phone + "_SSO_F2AKEY", key);
                    // 生成6位验证码
                    int code;
                    // From here on this local int code shadows the SMS code parameter and holds
                    // the generated TOTP value.
                    try {
                        code = TotpGenerator.getInstance().generateCode(key);
                    } catch (Exception e) {
                        // Writing an empty string counts as no key for TextUtils.isEmpty, so the
                        // next tap goes back to the SMS code path; the ApiResult returned has only
                        // a message set.
                        AppConfig.getInstance().setString(phone + "_SSO_F2AKEY", "");
                        apiResult = new ApiResult();
                        apiResult.setMessage("生成口令码失败\n");
                        return apiResult;
                    }
                    // The int code is sent as its 6-digit decimal string. No captcha token is passed on
                    // this first attempt.
                    return SsoAccountManager.getInstance().loginByPassword(phone, password, null, String.format("%06d", code));
                } else {
                    return apiResult;
                }
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {

                // Checked on every result, success or failure: once the first request has saved a
                // key, the SMS field is hidden, matching what onLoginClick will do next time.
                if (!TextUtils.isEmpty(AppConfig.getInstance().getStringOr(phone + "_SSO_F2AKEY", null))) {
                    // 已保存密钥时隐藏验证码输入框
                    codeLayout.setVisibility(View.GONE);
                }

                ApiResult apiResult = (ApiResult) result;
                if (apiResult.isSuccess()) {
                    // Saved only on success; restoreMobile reads it back the next time the view is
                    // built.
                    AppConfig.getInstance().setString(SP_KEY_MOBILE, phoneEdit.getText().toString());
                    FragmentActivity activity = getActivity();
                    // With binding enabled, onLoginSuccess runs only after checkDeviceBinding
                    // returns code 1 or 2.
                    if (DeviceManager.getInstance().isBindingEnabled()) {
                        checkDeviceBinding();
                    } else {
                        onLoginSuccess(activity);
                    }
                } else if ("1101".equals(apiResult.getErrorCode())) {
                    // 需要滑块人机验证
                    showBlockPuzzleForLogin(phone, password);
                } else if ("1106".equals(apiResult.getErrorCode())) {
                    DialogUtils.getInstance().showTypedDialog(context,
                            AppConfig.getInstance().getUserId(),
                            "初始密码需要进行修改",
                            true, new DialogUtils.ClickHandler() {
                                @Override
                                public void onHandle(View view, Dialog dialog) throws Exception {
                                    startActivity(new Intent(getActivity(), ModifyPasswordActivity.class));
                                    dialog.dismiss();
                                }
                            });

                } else if ("1103".equals(apiResult.getErrorCode())) {

                    DialogUtils.getInstance().showTypedDialog(context,
                            AppConfig.getInstance().getUserId(),
                            "密码长时间未修改，为了保证账户安全，请修改密码",
                            true, new DialogUtils.ClickHandler() {
                                @Override
                                public void onHandle(View view, Dialog dialog) throws Exception {
                                    startActivity(new Intent(getActivity(), ModifyPasswordActivity.class));
                                    dialog.dismiss();
                                }
                            });

                } else {
                    // Network failures are recognised by exception class names inside the message
                    // text; any other failure shows only the text before the first newline.
                    if (apiResult.getMessage().contains("SocketTimeoutException")) {
                        DialogUtils.showConfirmMessage(getContext(), "网络连接超时，请检查网络连接！");
                    } else if (apiResult.getMessage().contains("UnknownHostException")) {
                        DialogUtils.showConfirmMessage(getContext(), "无网络，请检查网络是否连接！");
                    } else {
                        // For example "生成口令码失败\n" is shown as "生成口令码失败".
                        DialogUtils.showConfirmMessage(getActivity(), apiResult.getMessage().split("\n")[0]);
                    }
                }
                return false;
            }
        }).execute();

    }


    /**
     * Fills the phone field with the last phone that logged in successfully.
     */
    private void restoreMobile() {
        String mobile = AppConfig.getInstance().getString(SP_KEY_MOBILE);
        phoneEdit.setText(mobile);
    }

    /**
     * Looks up every view, attaches the shared click listener, sets the version label and restores
     * the saved phone; it must run before any handler touches a field.
     */
    private void bindViews(View view) {
        rootView =  view;
        phoneEdit = (EditText) view.findViewById(R.id.edt_psw_phone);
        passwordEdit = (EditText) view.findViewById(R.id.edt_password);
        forgetPswText = (TextView) view.findViewById(R.id.tv_forget_psw);
        passwordEyeView = (ImageView) view.findViewById(R.id.iv_password_eye);
        checkLayout = (FrameLayout) view.findViewById(R.id.fl_check);
        checkBox = (CheckBox) view.findViewById(R.id.check_box);
        userAgreementText = (TextView) view.findViewById(R.id.tv_user_xieyi);
        privacyText = (TextView) view.findViewById(R.id.tv_yinsi_xieyi);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        versionText = (TextView) view.findViewById(R.id.tv_login_version);

        codeLayout = view.findViewById(R.id.edt_code_layout);
        codeEdit = (EditText) view.findViewById(R.id.edt_code);
        getCodeButton = (TextView) view.findViewById(R.id.btn_get_code);

        View imLogoLoginActivity = view.findViewById(R.id.im_logo_login_activity);

        imLogoLoginActivity.setOnClickListener(clickListener);
        userAgreementText.setOnClickListener(clickListener);
        privacyText.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        checkLayout.setOnClickListener(clickListener);
        passwordEyeView.setOnClickListener(clickListener);
        forgetPswText.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);

        // If SWITCHMODEL is unset it counts as "official"; only the exact value "test" adds the
        // test-mode suffix to the version label.
        boolean isTestModel = AppConfig.getInstance().getStringOr("SWITCHMODEL", "official")
                .equals("test");
        if (isTestModel) {
            versionText.setText(getResources()
                    .getString(R.string.app_version) + "(测试模式)");
        } else {
            versionText.setText("版本：" + getResources().getString(R.string.app_version));
        }
        restoreMobile();
    }

    /**
     * Checks are made in a fixed order: phone, password, then the agreement checkbox. Each failure
     * shows a toast and returns before any network call.
     */
    private void onLoginClick() {
        final String phone = phoneEdit.getText().toString();
        final String password = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), "请输入账号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        //验证用户协议和隐私政策
        if (!checkBox.isChecked()) {
            Toast.makeText(getContext(), "请先阅读并同意《用户协议》和《隐私协议》", Toast.LENGTH_SHORT).show();
            return;
        }
        // With no saved key, the first tap only shows the SMS field and a hint; a later tap with
        // the field visible needs a non-empty code before loginWithSmsCode runs. With a saved key,
        // login goes straight to loginWithKey with no captcha token.
        if (TextUtils.isEmpty(AppConfig.getInstance().getStringOr(phone + "_SSO_F2AKEY", null))) {
            // 执行登录
            if (codeLayout.getVisibility() == View.VISIBLE) {
                String code = codeEdit.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 首次登录，使用手机验证码登录，使用手机号+用户密码+手机验证码确认身份
                loginWithSmsCode(phone, password, code);

            } else {
                // 提示用户输入验证码
                Toast.makeText(getActivity(), "首次登录需要进行手机验证码验证", Toast.LENGTH_LONG).show();
                // 显示验证码输入框
                codeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // 登录
            loginWithKey(phone, password, null);
        }
    }

    /**
     * Normal login with a saved key. captchaVerification is null on a plain tap and holds the
     * slider token when showBlockPuzzleForLogin calls it again.
     */
    private void loginWithKey(final String phone, final String password, String captchaVerification) {
        new LoadingTask(getActivity(), "登录中……", new TaskCallback() {

            @Override
            public void onPreExecute(Context context) throws Exception {

            }

            @Override
            public Object call() throws Exception {
                // The key is read again at call time, so the latest saved value is used.
                final String key = AppConfig.getInstance().getStringOr(phone + "_SSO_F2AKEY", null);
                // 生成6位验证码
                int code;
                try {
                    code = TotpGenerator.getInstance().generateCode(key);
                } catch (Exception e) {
                    // If the saved key cannot produce a code it is cleared, which sends the user
                    // back through SMS verification on the next tap.
                    AppConfig.getInstance().setString(phone + "_SSO_F2AKEY", "");
                    ApiResult apiResult = new ApiResult();
                    apiResult.setMessage("生成口令码失败\n");
                    return apiResult;
                }
                // The TOTP value is zero-padded to six digits, so for example 42 becomes "000042".
                return SsoAccountManager.getInstance().loginByPassword(phone, password, captchaVerification, String.format("%06d", code));
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {
                ApiResult apiResult = (ApiResult) result;
                if (apiResult.isSuccess()) {
                    AppConfig.getInstance().setString(SP_KEY_MOBILE, phoneEdit.getText().toString());
                    FragmentActivity activity = getActivity();
                    if (DeviceManager.getInstance().isBindingEnabled()) {
                        checkDeviceBinding();
                    } else {
                        onLoginSuccess(activity);
                    }
                } else if ("1101".equals(apiResult.getErrorCode())) {
                    // 需要滑块人机验证
                    showBlockPuzzleForLogin(phone, password);
                } else if ("1106".equals(apiResult.getErrorCode())) {
                    DialogUtils.getInstance().showTypedDialog(context,
                            AppConfig.getInstance().getUserId(),
                            "初始密码需要进行修改",
                            true, new DialogUtils.ClickHandler() {
                                @Override
                                public void onHandle(View view, Dialog dialog) throws Exception {
                                    startActivity(new Intent(getActivity(), ModifyPasswordActivity.class));
                                    dialog.dismiss();
                                }
                            });

                } else if ("1103".equals(apiResult.getErrorCode())) {
                    DialogUtils.getInstance().showTypedDialog(context,
                            AppConfig.getInstance().getUserId(),
                            "密码长时间未修改，为了保证账户安全，请修改密码",
                            true, new DialogUtils.ClickHandler() {
                                @Override
                                public void onHandle(View view, Dialog dialog) throws Exception {
                                    startActivity(new Intent(getActivity(), ModifyPasswordActivity.class));
                                    dialog.dismiss();
                                }
                            });

                } else {
                    if (apiResult.getMessage().contains("SocketTimeoutException")) {
                        DialogUtils.showConfirmMessage(getContext(), "网络连接超时，请检查网络连接！");
                    } else if (apiResult.getMessage().contains("UnknownHostException")) {
                        DialogUtils.showConfirmMessage(getContext(), "无网络，请检查网络是否连接！");
                    } else {
                        DialogUtils.showConfirmMessage(getActivity(), apiResult.getMessage().split("\n")[0]);
                    }
                }
                return false;
            }
        }).execute();
    }


    /**
     * Runs a 60-second countdown on the get-code button, updating its label once a second until it
     * re-enables the button.
     */
    private void startCountdown() {
        // A countdown that is already running is left alone, so a second successful send does not
        // restart or double the timer.
        if (countDownTimer != null) {
            return;
        }
        // Total 60000 ms with a 1000 ms tick, so onTick is called about once a second.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onFinish() {
                // Clearing the field first lets the next startCountdown call create a fresh timer.
                countDownTimer = null;
                getCodeButton.setEnabled(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.login_btn_blue));
                getCodeButton.setText("获取验证码");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder: at 30000 ms left, 30000 / 1001 gives 29.
                getCodeButton.setText("重新获取(" + millisUntilFinished / 1001 + "s)");
            }
        };
        countDownTimer.start();
    }

    // 检查设备绑定
    private void checkDeviceBinding() {
        // Runs after a successful login when binding is enabled, and decides from the returned
        // code whether the login may finish.
        new LoadingTask(getActivity(), "检查绑定中……", new TaskCallback() {

            @Override
            public void onPreExecute(Context context) throws Exception {

            }

            @Override
            public Object call() throws Exception {
                return DeviceManager.getInstance().checkBinding(getActivity());
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {
                ApiResult apiResult = (ApiResult) result;
                // Codes 1 and 2 finish the login, -1 shows the server's first message line, -2
                // shows a fixed message, and -3 moves to the unbind screen. Any other code does
                // nothing.
                switch (apiResult.getCode()) {
                    case 1:
                    case 2:
                        onLoginSuccess(getActivity());
                        break;
                    case -1:
                        DialogUtils.showConfirmMessage(getActivity(), apiResult.getMessage().split("\n")[0]);
                        break;
                    case -2:
                        DialogUtils.showConfirmMessage(getActivity(), "当前设备未绑定且本月解绑次数已耗尽，无法使用本设备");
                        break;
                    case -3:
                        Intent intent = new Intent(getActivity(), DeviceUnBindActivity.class);
                        Bundle bundle = new Bundle();
                        // ISCLOSE is set to false in the extras sent to the unbind screen.
                        bundle.putBoolean(LoginActivity.ISCLOSE, false);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        // The login activity is finished right after starting the unbind screen,
                        // so going back does not return to this login page.
                        getActivity().finish();
                        break;
                }
                return false;
            }
        }).execute();
    }


    // 显示滑块人机验证并登录
    private void showBlockPuzzleForLogin(String phone, String password) {
        // Called for error code 1101 from either login path; after the captcha is passed, the
        // login is retried through loginWithKey with the captcha token.
        BlockPuzzleDialog blockPuzzleDialog = new BlockPuzzleDialog(getActivity(), 1);
        blockPuzzleDialog.setOnResultsListener(new BlockPuzzleDialog.OnResultsListener() {
            @Override
            public void onResultsClick(String captchaVerification) {
                // The dialog is dismissed before the retry, so the retry's loading task and any
                // result dialog are not shown behind it.
                blockPuzzleDialog.dismiss();
                loginWithKey(phone, password, captchaVerification);
            }
        });
        blockPuzzleDialog.show();
    }


    // 获取短信验证码
    private void sendSmsCode(String phone) {
        // A slider captcha always comes before the SMS request; the request is sent only after the
        // dialog reports a token, and that token goes with it.
        BlockPuzzleDialog blockPuzzleDialog = new BlockPuzzleDialog(getActivity(), 1);
        blockPuzzleDialog.setOnResultsListener(new BlockPuzzleDialog.OnResultsListener() {
            @Override
            public void onResultsClick(String captchaVerification) {
                blockPuzzleDialog.dismiss();

                new LoadingTask(getActivity(), "发送中……", new TaskCallback() {

                    @Override
                    public void onPreExecute(Context context) throws Exception {

                    }

                    @Override
                    public Object call() throws Exception {
                        // The phone is the one captured when the button was tapped, not the
                        // field's current text.
                        return SsoAccountManager.getInstance().sendVerifyCodeWithCaptcha(phone, captchaVerification, "1");
                    }

                    @Override
                    public boolean onResult(Context context, Object result) throws Exception {
                        ApiResult apiResult = (ApiResult) result;
                        if (apiResult.isSuccess()) {
                            Toast.makeText(getContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
                            // The button is disabled only after a confirmed send, and stays
                            // disabled until the countdown's onFinish turns it back on.
                            getCodeButton.setEnabled(false);
                            getCodeButton.setTextColor(getResources().getColor(R.color.blue_700));
                            startCountdown();
                        } else {
                            // Same network checks as login, plus a too-frequent case matched by
                            // text in the message; everything else shows the first message line.
                            if (apiResult.getMessage().contains("SocketTimeoutException")) {
                                DialogUtils.showConfirmMessage(getContext(), "网络连接超时，请检查网络连接！");
                            } else if (apiResult.getMessage().contains("UnknownHostException")) {
                                DialogUtils.showConfirmMessage(getContext(), "无网络，请检查网络是否连接！");
                            } else if (apiResult.getMessage().contains("发送频繁")) {
                                DialogUtils.showConfirmMessage(getContext(), "验证码发送频繁，请稍后再试！");
                            } else {
                                DialogUtils.showConfirmMessage(getActivity(), apiResult.getMessage().split("\n")[0]);
                            }
                        }
                        return false;
                    }
                }).execute();
            }
        });
        blockPuzzleDialog.show();
    }


    /**
     * If a listener is registered, openMain decides the next step: when it returns false the
     * activity is finished with result code 4657, and when it returns true the activity is left
     * open. Without a listener the activity is always finished with that code.
     */
    public void onLoginSuccess(Activity activity) {
        Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
        // 有检查器时先交给检查器处理
        if (AuthManager.getInstance().getListener() != null) {
            boolean proceeded = AuthManager.getInstance().getListener().openMain(getActivity());
            if (!proceeded) {
                // 检查器未处理时结束登录页
                activity.setResult(4657, new Intent());
                activity.finish();
            }
        } else {
            activity.setResult(4657, new Intent());
            activity.finish();
        }
    }

    // ------------------------------系统方法-------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound together, so all fields are set before the view is
        // returned.
        View view = inflater.inflate(R.layout.fragment_login_tfa, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise update the
        // button after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
