/*
 * Drives an Android login screen with three routes: phone plus SMS code, account plus password,
 * and WeChat authorization. Taps go through one shared click listener. Each login runs as a
 * LoadingTask whose call() talks to SsoAccountManager and whose onResult() routes the ApiResult. A
 * success stores the phone, may pass through a device-binding check, and ends in onLoginSuccess.
 * Error code 1101 sends the user through a slide-puzzle captcha and then repeats the same login
 * with the puzzle answer. The isPswLogin flag is shared state: it picks the visible form, it picks
 * which login a puzzle retry repeats, and it is persisted so the next launch opens in the mode
 * that last succeeded.
 */
package app.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.callback.DialogClickHandler;
import config.FeatureConfig;
import app.dialog.DialogUtils;
import app.login.ApiResult;
import app.login.LoginState;
import task.LoadingTask;
import task.TaskCallback;
import app.util.AppConfig;
import util.CheckUtils;
import account.AuthManager;
import account.DeviceManager;
import account.SsoAccountManager;

import cn.dradavo.mapzone.login.activity.DeviceUnBindActivity;
import cn.dradavo.mapzone.login.activity.EditInforActivity;
import cn.dradavo.mapzone.login.activity.LoginActivity;
import cn.dradavo.mapzone.login.activity.ModifyPasswordActivity;
import cn.dradavo.mapzone.login.activity.WebViewMainActivity;
import cn.dradavo.mapzone.verification.widget.BlockPuzzleDialog;
import cn.dradavo.mapzoneloginmodule.R;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment holding every login form. View fields are set in bindViews during onCreateView.
 * countDownTimer is non-null only while a resend countdown is running.
 */
public class LoginFragment extends Fragment {
    public static final String SP_KEY_IS_CONSENT = "consent";
    /**
     * Preference key for the last phone or account that logged in by code or password.
     * fillSavedPhone reads it back into both phone fields.
     */
    public static final String SP_KEY_MOBILE = "mobile";
    private View rootView;
    private TextView loginTypeText, userAgreementText, privacyAgreementText, versionText, getCodeButton,
            forgetPswText;
    private EditText codePhoneEdit, codeEdit, passwordEdit;
    private Button loginButton;
    private FrameLayout checkLayout;
    private CheckBox agreeCheckBox;
    private ImageView passwordEyeView, weixinView;
    private EditText pswPhoneEdit;
    private LinearLayout codeLoginLayout, pswLoginLayout, weixinLoginLayout, bottomLayout;
    private CountDownTimer countDownTimer;
    /**
     * True while the password form is shown. It is read from LOGIN_SUC_TYPE in bindViews, flipped
     * by the mode link, and written back in onLoginSuccess.
     */
    private boolean isPswLogin = false;
    //记录点击logo的次数
    private int clickCount = 0;
    // Armed (false) by the WeChat tap: a code meant for a screen above this one (the profile's binding) is left alone.
    private final AtomicBoolean weixinAuthing = new AtomicBoolean(true);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_code, container, false);
        // Every field and listener is assigned in bindViews, so it must run before the view is
        // returned; the click handlers use those fields.
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so its ticks and onFinish no longer touch getCodeButton or call
        // getResources() after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void fillSavedPhone() {
        // The same saved value goes into both the code-login and password-login phone fields, so
        // switching modes keeps the number.
        String mobile = AppConfig.getInstance().getStringOrEmpty(SP_KEY_MOBILE);
        codePhoneEdit.setText(mobile);
        pswPhoneEdit.setText(mobile);
    }

    /**
     * One listener for every clickable view except btn_mine, dispatched by view id. Ids with no
     * branch are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.fl_check) {
                // The frame around the checkbox toggles it, so taps near the small box also count
                // as agreement.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            } else if (id == R.id.tv_login_type) {
                // Only flips the mode and redraws the forms; text already typed in the hidden form
                // stays where it is.
                isPswLogin = !isPswLogin;
                updateLoginType();
            } else if (id == R.id.btn_get_code) {
                String phone = codePhoneEdit.getText().toString();
                // Checks run in order: empty, then bad format, then valid. For example, "" gives
                // the empty-number toast, "123" gives the bad-format toast, and only a number
                // accepted by CheckUtils reaches sendVerifyCode.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (!CheckUtils.isPhoneNumber(phone)) {
                    Toast.makeText(getContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else if (CheckUtils.isPhoneNumber(phone)) {
                    // No request is sent here; sendVerifyCode first shows the puzzle captcha and
                    // requests the code only after it is solved.
                    sendVerifyCode(phone);
                }
            } else if (id == R.id.iv_password_eye) {
                // The eye's selected state means the password is shown in plain text. Unselected
                // switches to plain text, selected switches back to masked, and the state is then
                // flipped to match.
                if (!v.isSelected()) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                v.setSelected(!v.isSelected());
                // Puts the cursor back at the end of the password after the transformation method
                // changes.
                passwordEdit.setSelection(passwordEdit.getText().length());
            } else if (id == R.id.tv_forget_psw) {
                Intent intent = new Intent(getActivity(), ModifyPasswordActivity.class);
                // Forgot-password opens ModifyPasswordActivity with isEditPhone=true; the 1106 and
                // 1103 dialogs below open it without this extra.
                intent.putExtra("isEditPhone", true);
                startActivity(intent);
            } else if (id == R.id.iv_weiXin) {
                // Agreement is enforced here only while the checkbox is visible. A hidden checkbox
                // lets WeChat login go ahead unchecked.
                if (agreeCheckBox.getVisibility() == View.VISIBLE && !agreeCheckBox.isChecked()) {
                    Toast.makeText(getContext(), "请先阅读并同意《用户协议》和《隐私协议》", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The flag is armed before the request is sent, so it is already set when the
                // authorization code comes back.
                weixinAuthing.set(false);
                loginWithWeixin();
            } else if (id == R.id.tv_yinsi_xieyi) {
                // With no host callback registered, the bundled asset page opens in
                // WebViewMainActivity. Otherwise the host handles the click and receives 2 for the
                // privacy policy (1 is used for the user agreement below).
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
            } else if (id == R.id.btn_login) {
                // The same button logs in according to the visible form: code login when
                // isPswLogin is false, password login when it is true.
                if (!isPswLogin) {
                    loginWithCode();
                } else {
                    loginWithPassword();
                }
            } else if (id == R.id.im_logo_login_activity) {
                // Secret toggle on the logo. Taps 1 to 3 are silent. Taps 4, 5 and 6 show how many
                // remain: tap 4 shows 3, tap 6 shows 1. Tap 7 resets the count to 0 and switches
                // the environment.
                clickCount++;
                if (clickCount == 7) {
                    clickCount = 0;
                    //切换测试模式和正式模式
                    switchEnvMode();
                } else if (clickCount >= 4) {
                    // The toast names the mode the app will switch to, the opposite of the current
                    // SWITCHMODEL value (which defaults to "official").
                    String title = AppConfig.getInstance().getStringOr("SWITCHMODEL", "official").equals("test") ? "正式模式" : "测试模式";
                    Toast.makeText(v.getContext(), "再点击" + (7 - clickCount) + "次切换" + title + "。", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Runs a 60-second resend countdown on getCodeButton with one tick per second.
     */
    private void countDown() {
        // A countdown is already running, so no second timer is started; the button keeps its
        // current countdown.
        if (countDownTimer != null) {
            return;
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText("重新获取(" + millisUntilFinished / 1001 + "s)");
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onFinish() {
                // Clearing the field lets the next successful code request start a fresh
                // countdown. The button is enabled again and restored to its blue "get code"
                // label.
                countDownTimer = null;
                getCodeButton.setEnabled(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.login_btn_blue));
                getCodeButton.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }

    /**
     * Looks up every view, wires the listeners, sets the version label and the WeChat icon, then
     * restores the last login mode and the saved phone. updateLoginType needs the layouts found
     * above, so it must come after the lookups.
     */
    private void bindViews(View view) {
        loginTypeText = view.findViewById(R.id.tv_login_type);
        codePhoneEdit = view.findViewById(R.id.edt_code_phone);
        codeEdit = view.findViewById(R.id.edt_code);
        userAgreementText = view.findViewById(R.id.tv_user_xieyi);
        //用户隐私协议
        privacyAgreementText = view.findViewById(R.id.tv_yinsi_xieyi);
        versionText = view.findViewById(R.id.tv_login_version);
        agreeCheckBox = view.findViewById(R.id.check_box);
        checkLayout = view.findViewById(R.id.fl_check);
        getCodeButton = view.findViewById(R.id.btn_get_code);
        loginButton = view.findViewById(R.id.btn_login);
        //密码登录相关控件
        pswLoginLayout = view.findViewById(R.id.linear_psw_login);
        passwordEdit = view.findViewById(R.id.edt_password);
        passwordEyeView = view.findViewById(R.id.iv_password_eye);
        pswPhoneEdit = view.findViewById(R.id.edt_psw_phone);
        forgetPswText = view.findViewById(R.id.tv_forget_psw);
        //验证码登录相关控件
        codeLoginLayout = view.findViewById(R.id.linear_code_login);
        //微信登陆相关控件
        weixinLoginLayout = view.findViewById(R.id.linear_weixin_login);
        bottomLayout = view.findViewById(R.id.linear_bottom);
        weixinView = view.findViewById(R.id.iv_weiXin);
        // The btn_mine button has its own listener and opens EditInforActivity directly, with no
        // agreement or login check.
        view.findViewById(R.id.btn_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), EditInforActivity.class));
            }
        });
        view.findViewById(R.id.im_logo_login_activity).setOnClickListener(clickListener);
        loginTypeText.setOnClickListener(clickListener);
        userAgreementText.setOnClickListener(clickListener);
        //隐私协议
        privacyAgreementText.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        checkLayout.setOnClickListener(clickListener);
        passwordEyeView.setOnClickListener(clickListener);
        forgetPswText.setOnClickListener(clickListener);
        weixinView.setOnClickListener(clickListener);

        // The version label shows the test-mode suffix only when SWITCHMODEL is exactly "test";
        // any other value, including the default "official", shows the normal label.
        if (AppConfig.getInstance().getStringOr("SWITCHMODEL","official").equals("test")){
            versionText.setText(getResources().getString(R.string.app_version)+"(测试模式)");
        }else {
            versionText.setText("版本：" + getResources().getString(R.string.app_version));
        }

        //根据配置决定是否显示微信登录入口
        if (FeatureConfig.getInstance().isWechatEnabled()) {
            weixinView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the hidden WeChat icon still takes up its space in
            // the layout.
            weixinView.setVisibility(View.INVISIBLE);
        }
        // Opens in the mode of the last successful login. With no stored value it defaults to code
        // login.
        isPswLogin = AppConfig.getInstance().getBoolean("LOGIN_SUC_TYPE",false);
        updateLoginType();
        // Filling the phone last means it is applied after the login mode is set up.
        fillSavedPhone();
    }

    /**
     * Starts WeChat authorization only. The authorization code comes back outside this class and
     * is handled by loginWithWxCode.
     */
    private void loginWithWeixin() {
        IWXAPI iwxapi = FeatureConfig.getInstance().getWxApi();
        // The request is sent only when the WeChat client is installed; otherwise a toast is shown
        // and nothing is sent.
        if (!CheckUtils.isWeixinInstalled(getActivity())) {
            Toast.makeText(getActivity(), "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user info, and the state value goes out with the request.
        req.scope = "snsapi_userinfo";
        req.state = "app_wechat";
        iwxapi.sendReq(req);
    }

    /**
     * Checks run in order: account, then password, then agreement. Unlike the code and WeChat
     * paths, the agreement check here applies even when the checkbox is hidden.
     */
    private void loginWithPassword() {
        String loginname = pswPhoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(loginname)) {
            Toast.makeText(getContext(), "请输入账号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (!agreeCheckBox.isChecked()) {
            Toast.makeText(getContext(), "请先阅读并同意《用户协议》和《隐私协议》", Toast.LENGTH_SHORT).show();
        } else {
            // The first attempt sends no captcha. A puzzle answer is added only on the 1101 retry
            // through verifyAndLogin.
            passwordLogin(loginname, password, null);
        }
    }

    /**
     * Code login needs both a phone and a code. Agreement is required only when the checkbox is
     * visible.
     */
    private void loginWithCode() {
        String phone = codePhoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(code)) {
            Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (agreeCheckBox.getVisibility() == View.VISIBLE && !agreeCheckBox.isChecked()) {//如果复选框存在，且没有被选中，才提示同意协议。
            Toast.makeText(getContext(), "请先阅读并同意《用户协议》和《隐私协议》", Toast.LENGTH_SHORT).show();
        } else {
            codeLogin(phone, code, null);
        }
    }

    /**
     * Asks DeviceManager whether this device may be used and routes the result code. Codes 1 and 2
     * finish the login, -1 and -2 show a message, -3 opens the unbind screen, and any other code
     * does nothing.
     */
    private void checkDeviceBinding() {
        new LoadingTask(getActivity(), "检查绑定中……", new TaskCallback() {

            @Override
            public Object call() throws Exception {
                // The ApiResult returned here is the object that onResult receives as data.
                return DeviceManager.getInstance().checkBinding(getActivity());

            }

            @Override
            public boolean onResult(Context context, Object data) throws Exception {
                ApiResult result = (ApiResult) data;
                switch (result.getCode()) {
                    case 1:
                    case 2:
                        onLoginSuccess(getActivity());
                        break;
                    case -1:
                        // Only the first line of the server message is shown. For example, "A\nB"
                        // displays as "A".
                        DialogUtils.showConfirmMessage(getActivity(), result.getMessage().split("\n")[0]);
                        break;
                    case -2:
                        DialogUtils.showConfirmMessage(getActivity(), "当前设备未绑定且本月解绑次数已耗尽，无法使用本设备");
                        break;
                    // Opens the unbind screen with ISCLOSE set to false and finishes this
                    // activity, so the login screen is no longer behind it.
                    case -3://跳转到设备解绑界面
                        final Intent intent = new Intent(getActivity(), DeviceUnBindActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(LoginActivity.ISCLOSE, false);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        break;
                }

                return false;
            }

            @Override
            public void onCancel(Context context) throws Exception {

            }
        }).execute();

    }

    /**
     * Password login. captcha is null on the first try and holds the puzzle answer on a retry.
     */
    private void passwordLogin(final String loginname, final String password, final String captcha) {
        new LoadingTask(getActivity(), "登录中……", new TaskCallback() {

            @Override
            public Object call() throws Exception {
                return SsoAccountManager.getInstance().loginByPasswordWithCaptcha(loginname, password, captcha);
            }

            @Override
            public boolean onResult(Context context, Object Result) throws Exception {
                ApiResult result = (ApiResult) Result;
                if (result.isSuccess()) {
                    // The account is saved only on success, so a failed attempt never replaces the
                    // remembered phone.
                    AppConfig.getInstance().setString(SP_KEY_MOBILE, pswPhoneEdit.getText().toString());
                    FragmentActivity fragmentActivity = getActivity();
                    // When device binding is enabled, login finishes only after checkDeviceBinding
                    // approves the device.
                    if (DeviceManager.getInstance().isBindingEnabled()) {
                        checkDeviceBinding();
                    } else {
                        onLoginSuccess(fragmentActivity);
                    }
                } else if ("1101".equals(result.getErrorCode())) {
                    verifyAndLogin(loginname, password);
                } else if ("1106".equals(result.getErrorCode())) {//初始密码提示修改
                    // Both password-age dialogs open ModifyPasswordActivity when clicked and then
                    // close themselves; the login itself does not finish.
                    DialogUtils.getInstance().showTypedDialog(context, AppConfig.getInstance().getUserId(), "初始密码需要进行修改",
                            true, new DialogUtils.ClickHandler() {

                                @Override
                                public void onHandle(View clickView, Dialog dlg) throws Exception {
                                    startActivity(new Intent(getActivity(), ModifyPasswordActivity.class));
                                    dlg.dismiss();
                                }
                            });
                } else if ("1103".equals(result.getErrorCode())) {//密码长时间未修改，提示修改
                    DialogUtils.getInstance().showTypedDialog(context, AppConfig.getInstance().getUserId(), "密码长时间未修改，为了保证账户安全，请修改密码",
                            true, new DialogUtils.ClickHandler() {

                                @Override
                                public void onHandle(View clickView, Dialog dlg) throws Exception {
                                    startActivity(new Intent(getActivity(), ModifyPasswordActivity.class));
                                    dlg.dismiss();
                                }
                            });
                } else if (result.getMessage().contains("SocketTimeoutException")) {
                    DialogUtils.showConfirmMessage(getContext(), "网络连接超时，请检查网络连接！");
                } else if (result.getMessage().contains("UnknownHostException")) {
                    DialogUtils.showConfirmMessage(getContext(), "无网络，请检查网络是否连接！");
                } else {
                    DialogUtils.showConfirmMessage(getActivity(), result.getMessage().split("\n")[0]);
                }
                return false;
            }

            @Override
            public void onCancel(Context context) throws Exception {

            }
        }).execute();
    }

    /**
     * Shows the puzzle captcha, then repeats a login with its answer. The second argument is the
     * password or the SMS code, depending on the mode.
     */
    private void verifyAndLogin(final String phone, final String code) {
        BlockPuzzleDialog blockPuzzleDialog = new BlockPuzzleDialog(getActivity(), 1);
        blockPuzzleDialog.setOnResultsListener(new BlockPuzzleDialog.OnResultsListener() {
            @Override
            public void onResultsClick(String jigsaw) {
                blockPuzzleDialog.dismiss();
                // The mode is read when the puzzle is solved, not when the login started.
                // Switching forms while the puzzle is open changes which login is repeated.
                if (isPswLogin) {
                    passwordLogin(phone, code, jigsaw);
                } else {
                    codeLogin(phone, code, jigsaw);
                }

            }
        });
        blockPuzzleDialog.show();
    }

    /**
     * Code login in two server steps inside call(): first check whether the phone is registered,
     * then either log in or only verify the code.
     */
    private void codeLogin(final String phone, final String code, final String jigsaw) {
        new LoadingTask(getActivity(), "登录中……", new TaskCallback() {

            // Set during call() and read in onResult; this field carries the registration outcome
            // between the two callbacks.
            boolean registered = false;

            @Override
            public Object call() throws Exception {
                //sso 首先检查手机号是否注册过，然后转向verify code登陆
                ApiResult apiresult = SsoAccountManager.getInstance().checkPhoneRegistered(phone);
                ApiResult result = apiresult;
                // If the registration check itself fails, its ApiResult is returned unchanged, so
                // its error code and message drive onResult.
                if (apiresult.isSuccess()) {
                    // On success the check's data must be a non-null Boolean, or the unboxing
                    // throws.
                    boolean isRegistered = (Boolean) apiresult.getData();
                    this.registered = isRegistered;
                    if (isRegistered) {
                        //手机号已经注册，直接使用手机号及verifycode登录
                        result = SsoAccountManager.getInstance().loginByPhone(phone, code, jigsaw,null, null);
                    } else if (SsoAccountManager.getInstance().isRightsEnabled()) {
                        //手机号尚未注册，尝试验证 verifycode。
                        result = SsoAccountManager.getInstance().verifyPhoneCode(phone, code);
                    } else {
                        // An unregistered phone with rights disabled fails locally with a fixed
                        // message and makes no second server call.
                        result = new ApiResult();
                        result.setSuccess(false);
                        result.setMessage("登录失败: 手机号或验证码错误");
                    }
                }
                return result;
            }

            @Override
            public boolean onResult(Context context, Object data) throws Exception {
                ApiResult result = (ApiResult) data;
                if (result.isSuccess()) {
                    // The saved phone is taken from the input field at the time the result
                    // arrives.
                    AppConfig.getInstance().setString(SP_KEY_MOBILE, codePhoneEdit.getText().toString());

                    FragmentActivity fragmentActivity = getActivity();
                    //已注册的直接完成登录，未注册的则显示姓名和密码设置界面
                    if (registered) {
                        if (DeviceManager.getInstance().isBindingEnabled()) {
                            checkDeviceBinding();
                        } else {
                            onLoginSuccess(fragmentActivity);
                        }
                    } else {
                        // An unregistered phone inside LoginActivity switches to the
                        // name-and-password fragment and hides the code-login and WeChat-binding
                        // fragments. Any other host activity completes the login instead.
                        if (fragmentActivity instanceof LoginActivity) {
                            fragmentActivity.findViewById(R.id.code_login_fragment).setVisibility(View.GONE);
                            fragmentActivity.findViewById(R.id.wx_binding_fragment).setVisibility(View.GONE);
                            fragmentActivity.findViewById(R.id.setting_name_psw_fragment).setVisibility(View.VISIBLE);
                            Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentById(R.id.setting_name_psw_fragment);
                            if (fragment instanceof SetNameFragment) {
                                SetNameFragment setNameFragment = (SetNameFragment) fragment;
                                // The phone and the already-used code are passed on only if the
                                // fragment in that container is a SetNameFragment.
                                setNameFragment.setCredentials(phone, code);
                            }
                        } else {
                            if (DeviceManager.getInstance().isBindingEnabled()) {
                                checkDeviceBinding();
                            } else {
                                onLoginSuccess(fragmentActivity);
                            }
                        }
                    }
                } else if ("1101".equals(result.getErrorCode())) {
                    // Unlike the other branches, this one returns right away; either way onResult
                    // returns false.
                    verifyAndLogin(phone, code);
                    return false;
                } else if ("1104".equals(result.getErrorCode())) {
                    Toast.makeText(getContext(), "验证码不正确！", Toast.LENGTH_SHORT).show();
                } else if (result.getMessage().contains("SocketTimeoutException")) {
                    DialogUtils.showConfirmMessage(getContext(), "网络连接超时，请检查网络连接！");
                } else if (result.getMessage().contains("UnknownHostException")) {
                    DialogUtils.showConfirmMessage(getContext(), "无网络，请检查网络是否连接！");
                } else if (result.getMessage().contains("发送频繁")) {
                    DialogUtils.showConfirmMessage(getContext(), "验证码发送频繁，请稍后再试！");
                } else {
                    DialogUtils.showConfirmMessage(getActivity(), result.getMessage().split("\n")[0]);
                }
                return false;
            }

            @Override
            public void onCancel(Context context) throws Exception {

            }
        }).execute();

    }

    /**
     * Requesting a code always needs a solved puzzle first. The phone and the puzzle answer go to
     * requestVerifyCode together.
     */
    private void sendVerifyCode(String phone) {
        BlockPuzzleDialog blockPuzzleDialog = new BlockPuzzleDialog(getActivity(), 1);
        blockPuzzleDialog.setOnResultsListener(new BlockPuzzleDialog.OnResultsListener() {
            @Override
            public void onResultsClick(final String jigsaw) {
                // The puzzle is closed before the request starts, so the loading dialog is not
                // stacked over it.
                blockPuzzleDialog.dismiss();
                new LoadingTask(getActivity(), "发送中……", new TaskCallback() {

                    @Override
                    public Object call() throws Exception {
                        return SsoAccountManager.getInstance().requestVerifyCode(phone, jigsaw);
                    }

                    @Override
                    public boolean onResult(Context context, Object data) throws Exception {
                        ApiResult result = (ApiResult) data;
                        if (result.isSuccess()) {
                            Toast.makeText(getContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
                            // The button is disabled and recoloured only after the server accepts
                            // the request. It is re-enabled by the countdown's onFinish.
                            getCodeButton.setEnabled(false);
                            getCodeButton.setTextColor(getResources().getColor(R.color.blue_700));
                            countDown();
                        } else if (result.getMessage().contains("SocketTimeoutException")) {
                            DialogUtils.showConfirmMessage(getContext(), "网络连接超时，请检查网络连接！");
                        } else if (result.getMessage().contains("UnknownHostException")) {
                            DialogUtils.showConfirmMessage(getContext(), "无网络，请检查网络是否连接！");
                        } else if (result.getMessage().contains("发送频繁")) {
                            DialogUtils.showConfirmMessage(getContext(), "验证码发送频繁，请稍后再试！");
                        } else {
                            DialogUtils.showConfirmMessage(getActivity(), result.getMessage().split("\n")[0]);
                        }
                        return false;
                    }

                    @Override
                    public void onCancel(Context context) throws Exception {

                    }
                }).execute();
            }
        });
        blockPuzzleDialog.show();
    }

    /**
     * Shows the form for the current mode. In both modes the WeChat layout is hidden, the bottom
     * layout is shown, and the mode link names the other mode.
     */
    private void updateLoginType() {
        if (isPswLogin) {
            loginTypeText.setText("验证码登录");
            loginButton.setText("登录");
            pswLoginLayout.setVisibility(View.VISIBLE);
            codeLoginLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            weixinLoginLayout.setVisibility(View.GONE);
            loginTypeText.setVisibility(View.VISIBLE);
        } else {
            loginTypeText.setText("密码登录");
            loginButton.setText("登录");
            pswLoginLayout.setVisibility(View.GONE);
            codeLoginLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            weixinLoginLayout.setVisibility(View.GONE);
            loginTypeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换模式 支持测试和正式两种模式
     */
    private void switchEnvMode() {
        // Flips SWITCHMODEL between "official" and "test", then asks for a restart. The new value
        // is written before the dialog appears.
        String env = AppConfig.getInstance().getStringOr("SWITCHMODEL", "official");
        // An empty value is treated like "official" and switches to test. Any value other than
        // these two does nothing.
        if (env.equals("official") || TextUtils.isEmpty(env)) {
            AppConfig.getInstance().setString("SWITCHMODEL", "test");
            DialogUtils.showConfirmWithCallback(getActivity(),"模式切换",
                    "正式模式已关闭,进入测试模式,程序即将关闭，重启程序后生效。",new DialogClickHandler(getActivity()) {
                        @Override
                        public void onDialogClickTry(DialogInterface dialog, int which) throws Exception {
                            // If a listener is registered and its openLogin returns true, the
                            // process keeps running. Otherwise it exits so the new mode takes
                            // effect on the next start.
                            boolean b = AuthManager.getInstance().getListener() != null && AuthManager.getInstance().getListener().openLogin(getActivity());
                            if (!b) {
                                //退出程序
                                System.exit(1);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    });
        } else if (env.equals("test")) {
            AppConfig.getInstance().setString("SWITCHMODEL", "official");
            DialogUtils.showConfirmWithCallback(getActivity(),"模式切换",
                    "测试模式已关闭,进入正式模式,程序即将关闭，重启程序后生效。",new DialogClickHandler(getActivity()) {
                        @Override
                        public void onDialogClickTry(DialogInterface dialog, int which) throws Exception {
                            boolean b = AuthManager.getInstance().getListener() != null && AuthManager.getInstance().getListener().openLogin(getActivity());
                            if (!b) {
                                //退出程序
                                System.exit(1);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    });
        }

    }

    /**
     * 微信授权状态
     */
    public AtomicBoolean getWeixinAuthing() {
        // Returns this fragment's own AtomicBoolean instance, so callers read and change the same
        // flag that the WeChat tap arms.
        return weixinAuthing;

    }

    /**
     * 微信开发平台返回的code信息处理
     */
    public synchronized void loginWithWxCode(final String wxCode) {
        // Handles a WeChat authorization code in two server steps: fetch a validation token, then
        // log in with the token and the code.
        new LoadingTask(getActivity(), "登录中……", new TaskCallback() {
            String token;
            @Override
            public Object call() throws Exception {
                ApiResult result;
                // If the token request fails, its result is returned as is and loginByWechat is
                // never called.
                result = SsoAccountManager.getInstance().getWechatValidateCode();
                if (result.isSuccess()) {
                    token = (String) result.getData();
                    return SsoAccountManager.getInstance().loginByWechat(token, wxCode, null, 1);
                }
                return result;
            }

            @Override
            public boolean onResult(Context context, Object data) throws Exception {
                FragmentActivity activity = null;
                ApiResult result = (ApiResult) data;
                if (result.isSuccess()) {
                    LoginFragment loginFragment = LoginFragment.this;
                    activity = loginFragment.getActivity();
                    // The bound check reads LoginState.userInfo after the WeChat login succeeds. A
                    // bound account finishes through the same binding check or onLoginSuccess as
                    // the other routes.
                    if (LoginState.userInfo.isBound()) {//微信已经绑定
                        if (DeviceManager.getInstance().isBindingEnabled()) {
                            checkDeviceBinding();
                        } else {
                            onLoginSuccess(activity);
                        }
                    } else {//显示绑定界面
                        // An unbound WeChat account shows the WeChat-binding fragment and hides
                        // the code-login and name-and-password fragments.
                        activity.findViewById(R.id.code_login_fragment).setVisibility(View.GONE);
                        activity.findViewById(R.id.setting_name_psw_fragment).setVisibility(View.GONE);
                        activity.findViewById(R.id.wx_binding_fragment).setVisibility(View.VISIBLE);
                    }
                } else if (result.getMessage().contains("SocketTimeoutException")) {
                    DialogUtils.showConfirmMessage(getActivity(), "网络连接超时，请检查网络连接！");
                } else if (result.getMessage().contains("UnknownHostException")) {
                    DialogUtils.showConfirmMessage(getActivity(), "无网络，请检查网络是否连接！");
                } else {
                    // Unlike the other failure paths, the whole message is shown here, not only
                    // its first line.
                    DialogUtils.showConfirmMessage(getActivity(), result.getMessage());
                }
                return false;
            }

            @Override
            public void onCancel(Context context) throws Exception {

            }
        }).execute();
    }

    /**
     * Final step of every successful route. It stores the current mode for the next launch, shows
     * the success toast, then hands off to the host or closes the activity.
     */
    public void onLoginSuccess(Activity fragmentActivity) {
        // The mode is stored even for WeChat logins, where it records whichever form was showing.
        AppConfig.getInstance().setBoolean("LOGIN_SUC_TYPE",this.isPswLogin);
        Toast.makeText(fragmentActivity, "登录成功", Toast.LENGTH_LONG).show();
        if (AuthManager.getInstance().getListener() != null) {
            // The activity is finished with result 4657 both when no listener is registered and
            // when openMain returns false; when openMain returns true, the activity stays open.
            if (!AuthManager.getInstance().getListener().openMain(getActivity())) {
                fragmentActivity.setResult(4657, new Intent());
                fragmentActivity.finish();
            }
        } else {
            fragmentActivity.setResult(4657, new Intent());
            fragmentActivity.finish();
        }

    }
}
