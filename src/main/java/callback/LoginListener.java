package callback;

import android.app.Activity;

/**
 * Hooks the host application gives the login module (see AuthManager). Each boolean method returns
 * true when the host has handled the step itself.
 */
public interface LoginListener {

    void onLogout();

    /**
     * Called when the login screen is to be (re)opened, e.g. after switching the server mode.
     */
    boolean openLogin(Activity activity);

    /**
     * Called once a login has succeeded; the host opens its main screen.
     */
    boolean openMain(Activity activity);

    /**
     * Called when the user leaves a login screen with the back key; false lets the module exit.
     */
    boolean handleBack(Activity activity);

    void onCancel();
}
