package callback;

/**
 * Told by SsoAccountManager when a login attempt completes.
 */
public abstract class AccountCallback {

    public abstract void loginComplete(int result);
}
