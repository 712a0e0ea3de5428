/*
 * Keeps login state in static fields shared across the process: one UserInfo, two ActivityNames
 * instances with different keys, and flags for the working range and the login modes.
 */
package app.login;

import java.util.HashSet;
import java.util.Set;

/**
 * 登录状态
 */
@Deprecated
public class LoginState {

    public static UserInfo userInfo = new UserInfo();

    @Deprecated
    public static ActivityNames userLogin = new ActivityNames("USER_LOGININFO_ENCRYPT_JSON");
    /**
     * Only this key makes ActivityNames create an Encryptor.
     */
    public static ActivityNames tileLogin = new ActivityNames("TILE_LOGININFO_ENCRYPT_JSON");

    public static Set<Object> otherUserStates = new HashSet<>();

    //是否使用工作范围
    public static boolean isUseWorkingRange = false;

    //工作范围id
    public static String workingRangeCode;

    //是否为统一登录模式(柔性模式)
    public static boolean isUserGDCASign = false;

    //平板登录是否失效
    public static boolean isTileLoginInvalid = false;
}
