package callback;

import android.app.Activity;

/**
 * What the host app does at the login module's turning points.
 */
public interface LoginListener {

    void onLogout();

    /**
     * @return true when the host handled it
     */
    boolean openLogin(Activity activity);

    /**
     * Opens the host's main screen after a successful login.
     *
     * @return true when the host handled it
     */
    boolean openMain(Activity activity);

    /**
     * @return true when the host handled the back key
     */
    boolean handleBack(Activity activity);

    void onCancel();
}
