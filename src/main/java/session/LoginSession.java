package session;

import account.SsoAccountManager;

/**
 * Login screen settings chosen by the host application at start-up.
 */
public class LoginSession {

    private static LoginSession instance;

    /**
     * 2 = phone, password and one-time code (LoginFragment2); other values use LoginFragment.
     */
    private int loginMode = -1;
    private boolean autoLogin;
    private int registerMode;

    public static synchronized LoginSession getInstance() {
        if (instance == null) {
            instance = new LoginSession();
        }
        return instance;
    }

    /**
     * True once the host has chosen a login mode.
     */
    public boolean isConfigured() {
        return loginMode != -1;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setRegisterMode(int registerMode) {
        this.registerMode = registerMode;
    }

    /**
     * With registration on, a new phone's code login goes on to set its name and password, and each login
     * fetches the user's rights (SsoAccountManager.isRightsEnabled).
     */
    public void setRegisterEnabled(boolean registerEnabled) {
        SsoAccountManager.getInstance().setRightsEnabled(registerEnabled);
    }
}
