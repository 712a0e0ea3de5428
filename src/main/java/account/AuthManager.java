package account;

import callback.LoginListener;

/**
 * Holds the one LoginListener the host application registers for the login screens.
 */
public class AuthManager {

    private static AuthManager instance;

    private LoginListener listener;

    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    public void setLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    public LoginListener getListener() {
        return listener;
    }
}
