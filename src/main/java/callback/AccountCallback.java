package callback;

/**
 * Callback set on SsoAccountManager by the host application.
 */
public abstract class AccountCallback {

    /**
     * Told the outcome of a login (ActivityNames.LOGIN_SUCCESS, LOGIN_ERROR, ...).
     */
    public abstract void loginComplete(int result);

    /**
     * Called when the user taps a protocol link: 1 = user agreement, 2 = privacy policy. Does
     * nothing unless the host overrides it.
     */
    public void onProtocolClick(int type) {
    }
}
