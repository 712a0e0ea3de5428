/*
 * Stores string values in one private preferences file named "sp" and builds user-name and
 * password helpers on top of it. The SharedPreferences handle is cached in a static field. The
 * login flag lives in memory only.
 */
package com.dradavo.maplibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferenceUtil {
    private static final String FILENAME = "sp";
    /**
     * Created on first use from whichever context is passed first, then reused for every later
     * call.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Never written to the file, so it is false again each time the process starts.
     */
    private static boolean isLogin;

    /**
     * Writes empty strings instead of removing the keys; get returns "" either way, so hasUserInfo
     * reports false afterwards.
     */
    public static void clearUser(Context mContext) {
        save(mContext, "SHARE_USER_NAME", "");
        save(mContext, "SHARE_USER_PASS", "");
    }

    /**
     * A missing key yields an empty string, never null.
     */
    public static String get(Context mContext, String key) {
        return getSharedPreferences(mContext).getString(key, "");
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(FILENAME,
                    Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static void save(Context mContext, String key, String value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        getSharedPreferences(mContext).edit().putString(key, value).commit();
    }

    /**
     * Despite their names, key is stored as the user name and value as the password.
     */
    public static void saveUser(Context mContext, String key, String value) {
        save(mContext, "SHARE_USER_NAME", key);
        save(mContext, "SHARE_USER_PASS", value);
    }

    public static String getPassWord(Context mContext) {
        return get(mContext, "SHARE_USER_PASS");
    }

    public static String getUserName(Context mContext) {
        return get(mContext, "SHARE_USER_NAME");
    }

    /**
     * True only when both the name and the password are non-empty.
     */
    public static boolean hasUserInfo(Context mContext) {
        return !TextUtils.isEmpty(getUserName(mContext))
                && !TextUtils.isEmpty(getPassWord(mContext));
    }


	public static boolean isLogin() {
		return isLogin;
	}

	public static void setLogin(boolean isLogin) {
		SharedPreferenceUtil.isLogin = isLogin;
	}
}
