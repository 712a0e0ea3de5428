package model;

import android.graphics.Bitmap;

/**
 * One field app in the portal's launcher, as listed by the server's getAppList.
 */
public class AppInfo {

    private String appName;
    private String packageName;
    private String subModelInfo;
    private String apkDownloadUrl;
    private int maxOfflineTime; // 离线天数
    private String runArgs; // 启动的activity
    private boolean permission;
    private String logo;
    private String appCode;
    private String authCode;
    private int sort;
    private Bitmap icon; // 本地图标

    public AppInfo(String appName, String packageName, String subModelInfo, String apkDownloadUrl,
                   int maxOfflineTime, String runArgs, boolean permission, String logo,
                   String appCode, String authCode, int sort) {
        this.appName = appName;
        this.packageName = packageName;
        this.subModelInfo = subModelInfo;
        this.apkDownloadUrl = apkDownloadUrl;
        this.maxOfflineTime = maxOfflineTime;
        this.runArgs = runArgs;
        this.permission = permission;
        this.logo = logo;
        this.appCode = appCode;
        this.authCode = authCode;
        this.sort = sort;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * 下载时显示（及保存安装包）用的名称
     */
    public String getShowName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSubModelInfo() {
        return subModelInfo;
    }

    public String getApkDownloadUrl() {
        return apkDownloadUrl;
    }

    /**
     * 获取下载地址的请求地址
     */
    public String getUpdateUrl() {
        return apkDownloadUrl;
    }

    public int getMaxOfflineTime() {
        return maxOfflineTime;
    }

    public String getRunArgs() {
        return runArgs;
    }

    public boolean hasPermission() {
        return permission;
    }

    public String getLogo() {
        return logo;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getAppId() {
        return appCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public int getSort() {
        return sort;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
