package register;

/**
 * What RegisterPresenter reports back to the registration screen; all calls come on the UI thread.
 */
public interface RegisterView {

    void showLoading();

    void hideLoading();

    void onRegisterSuccess(String registerUserId);

    void showMessage(String msg);

    void onRegisterError(String userId);

    void onVerifyCodeError(String phoneNum);

    void onVerifyCodeSent(String phoneNum);

    void showTipDialog(String msg);
}
