// The stand-ins the portal's login talks to (SSO, captcha, IP lookup), started together and closed together.
package stubs;

public class LoginServers implements AutoCloseable {

    public final CaptchaServer captcha;
    public final SsoServer sso;
    public final IpLookupServer ipLookup;

    public LoginServers() throws Exception {
        captcha = new CaptchaServer();
        sso = new SsoServer(captcha);
        ipLookup = new IpLookupServer();
    }

    @Override
    public void close() {
        ipLookup.close();
        sso.close();
        captcha.close();
    }
}
