package session;

/**
 * Login module settings chosen by the host application at start.
 */
public class LoginSession {

    private static final LoginSession instance = new LoginSession();

    private int loginMode;
    private boolean autoLogin;
    private int registerMode;
    private boolean registerEnabled;
    private boolean configured;

    public static LoginSession getInstance() {
        return instance;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
        configured = true;
    }

    /**
     * @return true once the host has chosen a login mode
     */
    public boolean isConfigured() {
        return configured;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setRegisterMode(int registerMode) {
        this.registerMode = registerMode;
    }

    public void setRegisterEnabled(boolean registerEnabled) {
        this.registerEnabled = registerEnabled;
    }
}
