/*
 * Downloads an APK on an RxJava I/O thread while a modal progress dialog tracks it on the main
 * thread, then hands the saved file to the system package installer. Installation first records
 * the APK path in memory and in AppConfig. On Android 8.0+ it then either launches the installer
 * or, lacking the unknown-sources grant, opens that settings page with a request code so the
 * caller can resume; getLastInstallApk recovers the path afterwards. The other helpers read the
 * app label, version code and name, and a device summary, resolving this package through the
 * current process name and reading system properties by reflection.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.dialog.DialogUtils;
import com.calvira.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;

import net.http.HttpConfig;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * APK 安装类
 */
public class ApkInstaller {
    /**
     * AppConfig key under which installApk persists the last APK path.
     */
    public static final String SP_KEY_LAST_INSTALL_APK = "lastInstallApk";

    /**
     * Request code for the unknown-sources settings screen opened through installApkDefault; match
     * it in onActivityResult.
     */
    public static final int REQUEST_CODE_INSTALL_APK = 653;

    /**
     * In-memory copy of the last APK path, set by installApk and lazily reloaded from AppConfig by
     * getLastInstallApk.
     */
    private static String installApkPath;


    /**
     * 下载并安装apk
     *
     * @param activity 上下文对象
     * @param apkUrl   服务器要下载的apk地址
     * @param savePath apk 保存地址
     */
    public static void downloadAndInstall(final Activity activity, final String apkUrl, final String savePath) {
        // One-element array so the anonymous observer can update the time of its last progress
        // redraw.
        final long[] lastUpdate = {0L};
        String fileName = FileUtils.getFileName(savePath);
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setIcon(R.drawable.ic_launcher);
        pDialog.setTitle("软件下载");
        pDialog.setMessage("正在下载 " + fileName);
        pDialog.setMax(100);
        //指定进度条样式
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancellable, so the dialog stays until onComplete or onError dismisses it.
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The request is built by HttpConfig's client but executed synchronously on
                // HttpManager's default client, on the io scheduler thread.
                Request build = HttpConfig.getInstance().getClient().newRequest(apkUrl);
                Response response = HttpManager.getDefaultClient().newCall(build).execute();
                String error = "";
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // A body is accepted when its length is unknown (-1) or over 1024 bytes;
                    // anything smaller is treated as a wrong download URL.
                    if (body != null && (body.contentLength() > 1024 || body.contentLength() == -1)) {
                        HttpManager.saveResponseBody(body, savePath, emitter);
                        emitter.onComplete();
                        return;
                    }
                    error = "软件的下载路径不正确：" + apkUrl;
                } else {
                    error = "网络请求失败。";
                }
                // Both failure paths end in onError, which closes the dialog and shows the reason.
                emitter.onError(new Exception(error));
            }
        }).subscribeOn(Schedulers.io())
                //切换到主线程，安全更新到UI
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String value) {
                        long currentTimeMillis = System.currentTimeMillis();

                        // Redraws at most about every 50 ms so progress events don't flood the
                        // main thread.
                        if (currentTimeMillis - lastUpdate[0] > 50) {
                            // Values are parsed as "current/max"; e.g. "512/2048" sets the bar to
                            // 512*100/2048 = 25.
                            String[] split = value.split("/");
                            long current = Long.parseLong(split[0]);
                            long max = Long.parseLong(split[1]);
                            pDialog.setProgress((int) (current * 100 / max));
                            lastUpdate[0] = currentTimeMillis;
                        }
                    }

                    //下载成功
                    @Override
                    public void onComplete() {
                        pDialog.setProgress(100);
                        pDialog.dismiss();
                        // Runs on the main thread after the download completes; may open the
                        // permission settings instead of installing.
                        installApkDefault(activity, savePath);
                    }

                    //下载失败
                    @Override
                    public void onError(Throwable e) {
                        pDialog.setProgress(100);
                        pDialog.dismiss();
                        // Falls back to an empty reason when no Throwable is passed.
                        String message = e != null ? e.getMessage() : "";
                        DialogUtils.showMessageWithTitle(activity, "下载失败", "失败原因:" + message);
                    }
                });
    }

    public static String getAppLabel(Context context) {
        if (context != null) {
            try {
                // Returns "" when context is null or the package is not found.
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // The label is resolved as a string resource of this app.
                int labelRes = pi.applicationInfo.labelRes;
                String label = context.getResources().getString(labelRes);
                return label;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getCurrentProcessName(Context context) {
        // Scans running processes for this pid; returns "" when it is not listed.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return "";
    }

    /**
     * 获取软件版本号。
     */
    public static int getVersionCode(Context context) {
        if (context == null) return 0;
        // The process name is used as the package name, which it equals in the app's default
        // process; gives 0 for a null context and -1 for an empty or unknown name.
        String processName = getCurrentProcessName(context);
        int verCode = getVersionCodeOf(context, processName);
        return verCode;
    }

    /**
     * 获取指定包名的软件版本号。
     */
    public static int getVersionCodeOf(Context context, String packageName) {
        // -1 signals an empty name or a package that is not installed.
        if (TextUtils.isEmpty(packageName)) return -1;
        PackageInfo packInfo = null;
        try {
            packInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packInfo == null) return -1;
        int verCode = packInfo.versionCode;
        return verCode;
    }

    public static String getVersionName(Context context) {
        // Same process-name lookup as getVersionCode; "" when the name is empty or the package is
        // missing.
        String processName = getCurrentProcessName(context);
        String verName = getVersionNameOf(context, processName);
        return verName;
    }

    /**
     * 获取指定包名的软件版本名称。
     */
    public static String getVersionNameOf(Context context, String packageName) {
        // "" for an empty name or a missing package.
        if (TextUtils.isEmpty(packageName)) return "";
        PackageInfo packInfo = null;
        try {
            packInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packInfo == null) return "";
        String verName = packInfo.versionName;
        return verName;
    }

    /**
     * 获取软件及设备的版本信息。
     */
    public static String getAppInfo(Context context) {
        // Each line starts with "\n", so the result begins with a newline; an exception keeps
        // whatever lines were already appended.
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("\n软件名称：" + getStringSafe(context, R.string.app_name));
            // Shows the version string resource with the numeric code in brackets, e.g. "1.2
            // (12)".
            builder.append("\n软件版本：" + getStringSafe(context, R.string.app_version) + " (" + getVersionCode(context) + ")");
            if (isHarmonyOs()) {
                builder.append("\n鸿蒙版本：" + getHarmonyVersion());
            }
            builder.append("\nAndroid版本：" + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
            builder.append("\n品牌：" + Build.BRAND);
            builder.append("\n设备型号：" + Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * 获取上次安装的 apk 路径。
     */
    public static String getLastInstallApk() {
        // Reloads from AppConfig only while the field is empty, e.g. after a process restart, then
        // caches the value.
        if (TextUtils.isEmpty(installApkPath)) {
            installApkPath = AppConfig.getInstance().getStringOrEmpty(SP_KEY_LAST_INSTALL_APK);
        }
        return installApkPath;
    }

    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // android.os.SystemProperties is a hidden platform class reached by reflection; get is
            // static, so the receiver passed to invoke is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            value = (String) get.invoke(c, key);
            // An empty property, like any reflection failure, yields defaultValue.
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    private static String getStringSafe(Context context, int id) {
        // Returns "" for a null context or a missing resource instead of throwing.
        String string = "";
        if (context != null) {
            try {
                string = context.getString(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return string;
    }

    /**
     * 判断是否有安装未知来源应用的权限，若没有权限则将用户跳转到系统设置界面页面进行权限的开启。
     */
    public static boolean installApk(Activity activity, String apkFilePath, int requestCode) {
        boolean isNeedInstall = false;
        // Stored before the permission check so the path survives the trip to the settings screen
        // and can be read back through getLastInstallApk.
        installApkPath = apkFilePath;
        AppConfig.getInstance().setString(SP_KEY_LAST_INSTALL_APK, apkFilePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//设置监听权限
            // Android 8.0+ needs the per-app unknown-sources grant before the installer may be
            // launched.
            boolean hasInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
            if (hasInstallPermission) {//有权限，开始安装应用程序
                startInstallIntent(activity, apkFilePath);
                isNeedInstall = true;
            } else {//无权限，将用户引导至未知来源安装权限设置界面
                String processName = ApkInstaller.getCurrentProcessName(activity);
                Uri packageURI = Uri.parse("package:" + processName);
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                // Leaves the result false; the caller gets requestCode back in onActivityResult
                // and can retry with the saved path.
                activity.startActivityForResult(intent, requestCode);
            }
        } else {
            startInstallIntent(activity, apkFilePath);
            isNeedInstall = true;
        }
        // true means startInstallIntent was called, even if it stopped early because the file was
        // missing.
        return isNeedInstall;
    }

    /**
     * 安装 apk
     */
    public static void startInstallIntent(Context context, String filePath) {
        File target = new File(filePath);
        // A missing file only shows a toast; no exception is thrown.
        if (!target.exists()) {
            Toast.makeText(context, "安装apk路径不存在：" + filePath, Toast.LENGTH_LONG).show();
            return;
        }
        Intent installIntent = new Intent("android.intent.action.VIEW");
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            // Must match a FileProvider authority declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            String authority = ApkInstaller.getCurrentProcessName(context) + ".fileprovider";
            Uri apkUri = FileProvider.getUriForFile(context, authority, file);
            installIntent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // The activity that resolves the intent gets temporary read access to the content Uri.
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK lets a non-Activity context start the installer.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Below API 24 a plain file Uri is passed.
            installIntent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(installIntent);
    }

    public static boolean isHarmonyOs() {
        try {
            // Reflects a vendor class; where it is absent the Throwable is swallowed and false is
            // returned.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            // Compares the reported OS brand to "harmony", ignoring case.
            return "harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
        }
        return false;
    }

    public static String getHarmonyVersion() {
        // "" when the property is absent or unreadable.
        String version = getSystemProperty("hw_sc.build.platform.version", "");
        return version;
    }

    public static boolean installApkDefault(Activity activity, String apkFilePath) {
        // Passes REQUEST_CODE_INSTALL_APK as the settings request code and returns installApk's
        // result.
        boolean installApk = installApk(activity, apkFilePath, REQUEST_CODE_INSTALL_APK);
        return installApk;
    }
}
