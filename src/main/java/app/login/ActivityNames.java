/*
 * Holds login result codes, preference key names and the login activity route. An instance is
 * tagged with a key, and it answers login questions from the shared LoginState.userInfo rather
 * than from its own fields.
 */
package app.login;

import crypto.Encryptor;

/**
 *
 * <h2>只是记录一下登录需要的几个 activity 包名</h2>
 *
 * <h3>不需要</h3>
 */
@Deprecated
public class ActivityNames {

    public static final int LOGIN_ERROR = 0;
    public static final int LOGIN_ERROR_USER_PASSWORD = -1;
    public static final int LOGIN_SUCCESS = 1;
    public static final String LOGIN_LAST_TIME = "LOGIN_LAST_TIME_MSP";
    public static final String LOGIN_SUC_TIME = "LOGIN_SUC_TIME_MSP";
    public static final String LOGIN_INFOR = "loginInfor";

    public static String LOGIN_ACTIVITY = "/login/LoginCASActivity";

    public String key;

    private Encryptor encryptor = null;
    private int state = 0;

    public ActivityNames(String key) {
        this.key = key;
        // Only the exact key TILE_LOGININFO_ENCRYPT_JSON creates an Encryptor; a null key throws
        // NullPointerException here.
        if (key.equals("TILE_LOGININFO_ENCRYPT_JSON")) {
            encryptor = new Encryptor();
        }
    }

    /**
     * Whether a user is logged in (the shared LoginState.userInfo holds a token).
     */
    public boolean isLogin() {
        return LoginState.userInfo.isLoggedIn();
    }

    /**
     * The logged-in user's information.
     */
    public UserInfo getLoginInfo() {
        return LoginState.userInfo;
    }

}
