// The stand-ins the login talks to (SSO, captcha, IP lookup), started together and closed together.
package stubs;

public class LoginServers implements AutoCloseable {

    public final CaptchaServer captcha;
    public final SsoServer sso;
    public final IpLookupServer ipLookup;

    public LoginServers() throws Exception {
        this(new Accounts());
    }

    /** The SSO stand-in keeps its users and tokens in the given store. */
    public LoginServers(Accounts accounts) throws Exception {
        captcha = new CaptchaServer();
        sso = new SsoServer(captcha, accounts);
        ipLookup = new IpLookupServer();
    }

    @Override
    public void close() {
        ipLookup.close();
        sso.close();
        captcha.close();
    }
}
