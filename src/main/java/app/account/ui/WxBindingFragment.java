package app.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.concurrent.atomic.AtomicBoolean;

import account.AuthManager;
import account.SsoAccountManager;
import app.dialog.DialogUtils;
import app.login.ApiResult;
import app.login.LoginState;
import cn.dradavo.mapzone.verification.widget.BlockPuzzleDialog;
import cn.dradavo.mapzoneloginmodule.R;
import config.FeatureConfig;
import task.LoadingTask;
import task.TaskCallback;
import util.CheckUtils;

/**
 * 微信绑定: the login screen's form of WXBindActivity, shown in the wx_binding_fragment container
 * when a WeChat login finds no bound phone. Phone and SMS code (after the slider captcha) are
 * bound with the first WeChat code (loginType 2); a second WeChat authorisation then logs in
 * (loginType 1). LoginActivity's receiver hands each WeChat code to bindByWxCode.
 */
public class WxBindingFragment extends Fragment {

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    private Button bindButton;

    private CountDownTimer countDownTimer;

    // 控制只处理一次微信返回的 code
    private final AtomicBoolean wxBindFlag = new AtomicBoolean(false);

    private boolean bindDone = false;

    public AtomicBoolean getWxBindFlag() {
        return wxBindFlag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_wx_binding, container, false);
        phoneEdit = root.findViewById(R.id.edt_phone);
        phoneEdit.setText(LoginState.userInfo.getPhone());
        codeEdit = root.findViewById(R.id.edt_code);
        getCodeView = root.findViewById(R.id.btn_get_code);
        bindButton = root.findViewById(R.id.btn_binding);
        getCodeView.setOnClickListener(clickListener);
        bindButton.setOnClickListener(clickListener);
        return root;
    }

    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            String phone = phoneEdit.getText().toString();
            if (id == R.id.btn_get_code) {
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!CheckUtils.isValidPhone(phone)) {
                    Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                requestSmsCode(phone);
            } else if (id == R.id.btn_binding) {
                bindDone = false;
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                    Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                wxBindFlag.set(false);
                requestWxAuth();
            }
        }
    };

    private void requestWxAuth() {
        if (!CheckUtils.isWechatInstalled(getActivity())) {
            Toast.makeText(getActivity(), "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
            return;
        }
        IWXAPI wxApi = FeatureConfig.getInstance().getWxApi();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "app_wechat";
        wxApi.sendReq(req);
    }

    /**
     * Takes the code WeChat returned: the first binds the phone, the one after a bind logs in.
     */
    public void bindByWxCode(String wxCode) {
        if (!bindDone) {
            String phone = phoneEdit.getText().toString();
            String verifyCode = codeEdit.getText().toString();
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(getActivity(), "请输入手机号码和验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            bindAccount(phone, verifyCode, wxCode);
        } else {
            loginWithCode(wxCode);
        }
    }

    private void bindAccount(final String phone, final String code, final String wechatCode) {
        new LoadingTask(getActivity(), "绑定中……", new TaskCallback() {
            @Override
            public Object call() throws Exception {
                // 验证验证码的正确性
                ApiResult apiResult = SsoAccountManager.getInstance().verifyPhoneCode(phone, code);
                if (apiResult.isSuccess()) {
                    apiResult = SsoAccountManager.getInstance().getWechatValidateCode();
                    if (apiResult.isSuccess()) {
                        String validateCode = (String) apiResult.getData();
                        apiResult = SsoAccountManager.getInstance().loginByWechat(validateCode, wechatCode, phone, 2);
                    }
                }
                return apiResult;
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {
                ApiResult apiResult = (ApiResult) result;
                if (apiResult.isSuccess()) {
                    // 绑定成功，重新发起微信授权以便登录
                    bindDone = true;
                    wxBindFlag.set(false);
                    requestWxAuth();
                } else {
                    showError(apiResult);
                }
                return false;
            }
        }).execute();
    }

    private void loginWithCode(final String wxCode) {
        new LoadingTask(getActivity(), "登录中……", new TaskCallback() {
            @Override
            public Object call() throws Exception {
                ApiResult apiResult = SsoAccountManager.getInstance().getWechatValidateCode();
                if (apiResult.isSuccess()) {
                    String validateCode = (String) apiResult.getData();
                    apiResult = SsoAccountManager.getInstance().loginByWechat(validateCode, wxCode, null, 1);
                }
                return apiResult;
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {
                ApiResult apiResult = (ApiResult) result;
                if (apiResult.isSuccess()) {
                    onLoginSuccess(getActivity());
                } else {
                    wxBindFlag.set(false);
                    showError(apiResult);
                }
                return false;
            }
        }).execute();
    }

    private void onLoginSuccess(Activity activity) {
        Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
        if (AuthManager.getInstance().getListener() == null
                || !AuthManager.getInstance().getListener().openMain(activity)) {
            activity.setResult(4657, new Intent());
            activity.finish();
        }
    }

    private void showError(ApiResult apiResult) {
        String message = apiResult.getMessage() == null ? "" : apiResult.getMessage();
        if (message.contains("SocketTimeoutException")) {
            DialogUtils.showConfirmMessage(getActivity(), "网络连接超时，请检查网络连接！");
        } else if (message.contains("UnknownHostException")) {
            DialogUtils.showConfirmMessage(getActivity(), "无网络，请检查网络是否连接！");
        } else {
            DialogUtils.showConfirmMessage(getActivity(), message.split("\n")[0]);
        }
    }

    private void requestSmsCode(final String phone) {
        final BlockPuzzleDialog dialog = new BlockPuzzleDialog(getActivity(), 1);
        dialog.setOnResultsListener(new BlockPuzzleDialog.OnResultsListener() {
            @Override
            public void onResultsClick(final String captchaVerification) {
                dialog.dismiss();
                new LoadingTask(getActivity(), "发送中……", new TaskCallback() {
                    @Override
                    public Object call() throws Exception {
                        return SsoAccountManager.getInstance().requestVerifyCode(phone, captchaVerification);
                    }

                    @Override
                    public boolean onResult(Context context, Object result) throws Exception {
                        ApiResult apiResult = (ApiResult) result;
                        if (apiResult.isSuccess()) {
                            Toast.makeText(getActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
                            getCodeView.setEnabled(false);
                            getCodeView.setTextColor(getResources().getColor(R.color.blue_700));
                            startCountDown();
                        } else if (apiResult.getMessage() != null && apiResult.getMessage().contains("发送频繁")) {
                            DialogUtils.showConfirmMessage(getActivity(), "验证码发送频繁，请稍后再试！");
                        } else {
                            showError(apiResult);
                        }
                        return false;
                    }
                }).execute();
            }
        });
        dialog.show();
    }

    /**
     * 开始获取验证码的倒计时
     */
    private void startCountDown() {
        if (countDownTimer != null) {
            return;
        }
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onFinish() {
                countDownTimer = null;
                getCodeView.setEnabled(true);
                getCodeView.setTextColor(getResources().getColor(R.color.login_btn_blue));
                getCodeView.setText("获取验证码");
            }

            @Override
            public void onTick(long ms) {
                getCodeView.setText("重新获取(" + ms / 1000 + "s)");
            }
        };
        countDownTimer.start();
    }
}
