package start;

import org.robolectric.RuntimeEnvironment;

import account.SsoAccountManager;
import app.login.ApiResult;
import app.util.AppConfig;
import cn.dradavo.mapzoneloginmodule.R;
import config.FeatureConfig;
import stubs.Accounts;
import stubs.LoginServers;
import stubs.ObjectStoreServer;
import stubs.PortalServers;
import stubs.SsoServer;
import stubs.StubServer;
import stubs.UpdateProgramServer;

/**
 * The stand-ins a program's start runs, with the user who can log in: for the login program and the portal the
 * SSO, captcha and IP-lookup stand-ins, and for the portal (and the map example) its home's servers too, which show
 * that user's apps; all of them keep users and tokens in one store. The update program gets its update stand-in,
 * the utilities their object store.
 */
public class StartServers implements AutoCloseable {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "Abcd1234";
    /** The WeChat AppID the login program's start sets (WeChat login is offered with one). */
    public static final String WX_APP_ID = "wx-stand-in";

    public final LoginServers login;
    public final PortalServers portal;
    public final SsoServer.User user;
    /** The update program's update stand-in, or the utilities' object store. */
    private final StubServer programServer;

    public StartServers(String program) throws Exception {
        Accounts accounts = new Accounts();
        boolean portalStart = program.equals("portal") || program.equals("map");
        login = portalStart || program.equals("login") ? new LoginServers(accounts) : null;
        user = login == null ? null : login.sso.addUser(PHONE, "张三", PASSWORD);
        if (user != null) {
            user.rights.put(RuntimeEnvironment.getApplication().getString(R.string.mapzone_id), "2099-12-31");
            user.province = "北京市";
            user.city = "海淀区";
        }
        portal = portalStart ? new PortalServers(user.id, accounts) : null;
        if (program.equals("map")) {
            portal.appList.signIn(example.MapExample.TOKEN, user.id);
        }
        programServer = program.equals("update") ? UpdateProgramServer.start()
                : program.equals("utilities") ? new ObjectStoreServer(ObjectStoreServer.CRASH_LOG_KEY,
                        ObjectStoreServer.CRASH_LOG_BUCKET) : null;
        if (program.equals("login")) {
            AppConfig.getInstance().setString(FeatureConfig.KEY_WX_APP_ID, WX_APP_ID);
        }
    }

    /** The start user's password login, as the login screen makes it (what a named screen opens after). */
    public ApiResult logIn() {
        return SsoAccountManager.getInstance().loginByPasswordWithCaptcha(PHONE, PASSWORD, null);
    }

    @Override
    public void close() {
        if (programServer != null) {
            programServer.close();
        }
        if (login != null) {
            login.close();
        }
        if (portal != null) {
            portal.close();
        }
    }
}
