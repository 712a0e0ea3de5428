package register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import account.SsoAccountManager;
import app.login.ApiResult;
import app.login.RegisterForm;

/**
 * Sends the verification code and the registration through SsoAccountManager off the UI thread
 * and reports the answers to the RegisterView.
 */
public class RegisterPresenter {
    private final RegisterView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RegisterPresenter(RegisterView view) {
        this.view = view;
    }

    public void requestVerifyCode(final String phone) {
        view.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResult result = SsoAccountManager.getInstance().sendPhoneVerifyCode(phone);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        if (result != null && result.isSuccess()) {
                            RegisterSession.getInstance().setCodePhone(phone);
                            view.onVerifyCodeSent(phone);
                        } else {
                            view.onVerifyCodeError(result == null ? "验证码发送失败" : result.getMessage());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * extras may carry "account" and "realName"; without them the phone number is the account.
     */
    public void register(Bundle extras, final String phone, String code, String password) {
        if (!phone.equals(RegisterSession.getInstance().getCodePhone())) {
            view.showTipDialog("请先获取该手机号的验证码");
            return;
        }
        String account = extras == null ? null : extras.getString("account");
        String realName = extras == null ? null : extras.getString("realName");
        final RegisterForm form = new RegisterForm(phone, code, password,
                account == null ? phone : account, realName == null ? phone : realName);
        view.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResult result = SsoAccountManager.getInstance().register(form);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        if (result != null && result.isSuccess()) {
                            RegisterSession.getInstance().init();
                            view.onRegisterSuccess("注册成功");
                        } else {
                            view.onRegisterError(result == null ? "注册失败" : result.getMessage());
                        }
                    }
                });
            }
        }).start();
    }
}
