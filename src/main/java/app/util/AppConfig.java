/*
 * Holds app-wide settings in one shared instance. Typed setters write to SharedPreferences and
 * then tell registered listeners, and getters read values back with a default the caller gives.
 * Every read and write goes through getPreferences, so an installed PreferencesProvider can send a
 * key to another preferences file, with the private "MAPZONE_3_SETTING" file as the fallback. It
 * also builds storage paths (root, data, log, config, download, photo and video folders) from a
 * root that is either a custom path or a folder on external storage. initInstance must run before
 * any getInstance call, because only that path sets the context and the default preferences.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import core.EnvironmentVariables;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppConfig implements Serializable {
    private Context context;
    private SharedPreferences preferences;
    private EnvironmentVariables deviceConfig;
    private static AppConfig instance;
    /**
     * Listeners are called in list order, on the thread that makes the change, after the value has
     * gone to the preferences editor.
     */
    private List<SettingListener> listeners = new ArrayList<SettingListener>();

    /**
     * When set, this may supply a different preferences file for each key; a null answer falls
     * back to the default file.
     */
    private PreferencesProvider preferencesProvider;

    public interface SettingListener {
        void onSettingChanged(String key, Object value);
    }

    public interface PreferencesProvider {
        /**
         * 获取参数文件
         *
         * @param keyValue 参数名称
         */
        SharedPreferences getPreferences(String keyValue);
    }

    /**
     * Cached by getXmlRoot; it stays empty until the XML path has a parent directory.
     */
    private String xmlDir;

    private String userId;

    private String projectName;

    /**
     * When non-empty, getRootDir uses this instead of the external-storage root.
     */
    private String customRootPath;

    private String dataDirName = "数据";
    private String attachmentDirName = "附件";
    private String unmountedTableName = "未挂接表";
    private String rootDirName = "mapzone3";
    private String productDirName = "product";

    private int retryLimit = 30;

    private boolean enabled = false;

    // ================================================================================
    // private constructor
    // ================================================================================

    private AppConfig() {
    }

    /**
     * This is the only constructor that fills context, preferences and deviceConfig; the
     * no-argument one leaves them null.
     */
    private AppConfig(Context varContext) {
        this.context = varContext;
        this.preferences = context.getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);
        this.deviceConfig = EnvironmentVariables.getInstance();
    }

    // ================================================================================
    // instance method
    // ================================================================================
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * The instance is created only when none exists yet. If getInstance already made the
     * context-less one, the context passed here is ignored and that instance is returned.
     */
    public static AppConfig initInstance(Context varContext) {
        if (instance == null) {
            instance = new AppConfig(varContext);
        }
        return instance;
    }

    /**
     * The provider is asked first for every key; its absence or a null answer selects the default
     * file. A read and a write of the same key therefore reach the same file as long as the
     * provider answers the same way.
     */
    private SharedPreferences getPreferences(String key) {
        SharedPreferences result = preferences;
        if (preferencesProvider != null) {
            SharedPreferences provided = preferencesProvider.getPreferences(key);
            if (provided != null) {
                result = provided;
            }
        }
        return result;
    }

    private void notifyListeners(String key, Object value) {
        for (SettingListener listener : listeners) {
            listener.onSettingChanged(key, value);
        }
    }

    // ================================================================================
    // public method
    // ================================================================================
    public void setBoolean(String key, boolean value) {
        SharedPreferences prefers = getPreferences(key);
        // apply() updates the in-memory copy at once and writes to disk in the background, so the
        // listeners notified next already see the new value through the getters.
        prefers.edit().putBoolean(key, value).apply();
        notifyListeners(key, value);
    }

    public void setInt(String key, int value) {
        SharedPreferences prefers = getPreferences(key);
        prefers.edit().putInt(key, value).apply();
        notifyListeners(key, value);
    }

    public void setLong(String key, long value) {
        SharedPreferences prefers = getPreferences(key);
        prefers.edit().putLong(key, value).apply();
        notifyListeners(key, value);
    }

    public void setString(String key, String value) {
        SharedPreferences prefers = getPreferences(key);
        prefers.edit().putString(key, value).apply();
        notifyListeners(key, value);
    }

    /**
     * 记录最后一次登陆的时间
     */
    public void recordLogin(String userName) {
        // These are two separate writes, so listeners hear "lastLoginTime" first and then
        // "LOGIN_NAME_KEY".
        setLong("lastLoginTime", System.currentTimeMillis());
        setString("LOGIN_NAME_KEY", userName);
    }

    /**
     * 获取xml文件根目录
     */
    public String getXmlRoot() {
        // Computed once from the parent of getXmlPath; for "/sdcard/p/a.xml" it caches
        // "/sdcard/p". With no stored path, getXmlPath gives "", whose parent is null, so the
        // lookup repeats on the next call.
        if (TextUtils.isEmpty(xmlDir)) {
            File file = new File(getXmlPath());
            xmlDir = file.getParent();
        }
        return xmlDir;
    }

    public String getXmlPath() {
        // The package-specific key wins; only an empty or absent value there falls back to the
        // shared "XMLPATH" key, and then to an empty string.
        String xmlpath = getStringOr(context.getPackageName() + "_XMLPATH", null);

        if (TextUtils.isEmpty(xmlpath)) {
            return getStringOr("XMLPATH", "");
        } else {
            return xmlpath;
        }
    }

    /**
     * 获取照片存储路径
     *
     * @param projectName   工程名称
     * @param xmlConfigName 项目名称
     * @return 照片存储路径
     */
    public String getPhotoDir(String projectName, String xmlConfigName) {
        // The branch follows the field projectName, not the argument of the same name. When the
        // field is empty, photos go under the data directory whatever the arguments are.
        if (TextUtils.isEmpty(this.projectName)) {
            return getDataDir() + "/" + "照片" + "/";
        } else if (TextUtils.isEmpty(projectName) || TextUtils.isEmpty(xmlConfigName)) {
            // A missing argument sends photos to the shared unmounted-table folder. With both
            // arguments, XML root "/x", config "c" and project "p" give "/x/附件/c/p/照片/".
            return getXmlRoot() + File.separator + attachmentDirName + File.separator + unmountedTableName + "/" + "照片" + "/";
        } else {
            return getXmlRoot() + File.separator + attachmentDirName + File.separator + xmlConfigName + File.separator + projectName + "/" + "照片" + "/";
        }
    }

    public String getRootDir() {
        // A non-empty custom path replaces the default root entirely, so every derived folder
        // (data, log, config, download) moves with it.
        if (!TextUtils.isEmpty(customRootPath)) {
            return customRootPath;
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + rootDirName;
        }
    }

    /**
     * Makes the same three-way choice as getPhotoDir, ending in a 视频 folder instead.
     */
    public String getVideoDir(String projectName, String xmlConfigName) {
        if (TextUtils.isEmpty(this.projectName)) {
            return getDataDir() + "/" + "视频" + "/";
        }
        if (TextUtils.isEmpty(projectName) || TextUtils.isEmpty(xmlConfigName)) {
            return getXmlRoot() + File.separator + attachmentDirName + File.separator + unmountedTableName + "/" + "视频" + "/";
        } else {
            return getXmlRoot() + File.separator + attachmentDirName + File.separator + xmlConfigName + File.separator + projectName + "/" + "视频" + "/";
        }
    }

    public static final int DEFAULT_OFFLINE_PATH = 0X01;

    public String getProjectId() {
        return projectName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoginUserId(String loginUserId) {
        // The value is only persisted; setUserId, by contrast, keeps the id in memory and writes
        // nothing.
        setString("LOGIN_USERID_KEY", loginUserId);
    }

    public void setCustomRootPath(String path) {
        this.customRootPath = path;
    }

    // ================================================================================
    // getter/setter method
    // ================================================================================

    public String getDataDir() {

        // Data files live in the attachment-named folder under the root, and the path ends with a
        // separator.
        return getRootDir() + File.separator + attachmentDirName + File.separator;
    }

    public String getAttachmentDirName() {
        return attachmentDirName;
    }

    public String getRootDirName() {
        return rootDirName;
    }

    public String getLogDir() {
        return getRootDir() + "/日志/";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getConfigDir() {

        return getRootDir() + "/config/";
    }

    public String getDownloadDir() {
        return getRootDir() + File.separator + "Download" + File.separator;
    }

    public String getStringOrEmpty(String varText) {
        return getStringOr(varText, "");
    }

    public String getStringOr(String key, String valueIfAbsent) {
        // Reads go through the same per-key routing as the setters.
        return getPreferences(key).getString(key, valueIfAbsent);
    }

    /**
     * The stored text, or null when the key was never set.
     */
    public String getString(String key) {
        return getStringOr(key, null);
    }

    /**
     * The application's label, as shown in dialog titles.
     */
    public String getAppName() {
        // Needs the context that initInstance sets.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public int getInt2(String key, int valueIfAbsent) {
        return getPreferences(key).getInt(key, valueIfAbsent);
    }

    public boolean getBoolean(String key, boolean valueIfAbsent) {
        return getPreferences(key).getBoolean(key, valueIfAbsent);
    }

    public Context getContext() {
        return context;
    }

    public int getIntValue(String prefKey, int defaultValue) {
        // Same as getInt2.
        return getInt2(prefKey, defaultValue);
    }

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static HashMap<String ,Long> lastTimes = new HashMap<>();
    public static String			ZDBPASSWORD		= "YOUR_DB_PASSWORD";
    public static int               SYSTEMID                = -1;
    public static boolean            IS_ENCRYPT_DATABASE     = false;
    private static int screenOrientation;

    public static void setScreenOrientation(int screenOrientation) {
        AppConfig.screenOrientation = screenOrientation;
        // Updates the static copy and also persists it under "AppScreenOrientation" through the
        // shared instance, which notifies listeners.
        AppConfig.getInstance().setInt("AppScreenOrientation",screenOrientation);
    }
}
