package account;

import callback.LoginListener;

/**
 * Holds the host app's login listener for the login module.
 */
public class AuthManager {

    private static final AuthManager instance = new AuthManager();

    private LoginListener listener;

    public static AuthManager getInstance() {
        return instance;
    }

    public void setLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    public LoginListener getListener() {
        return listener;
    }
}
