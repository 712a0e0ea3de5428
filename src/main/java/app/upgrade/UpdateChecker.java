/*
 * Asks an update server whether this app version should be updated, then downloads the new package
 * to local storage. requestUpdateStatus posts device and app details as JSON and reports the
 * answer to a ResultHandler; from a successful answer it stores the version, notes, force flag and
 * download address that downloadSoftware later reads. So requestUpdateStatus must succeed before
 * downloadSoftware has a real address and file name. Failures and "nothing to update" answers are
 * also posted to messageHandler, which runs on the constructing thread's Looper, opens
 * DialogActivity for errors and stops UpdateLocationService.
 */
package app.upgrade;

import app.callback.ResultHandler;
import app.model.UpdateResult;
import app.util.AppConfig;
import app.util.AsyncLog;
import net.http.HttpConfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dradavo.update.grauscaleupdate.DialogActivity;
import com.dradavo.update.grauscaleupdate.UpdateLocationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    /**
     * Holds the last download_address from a successful check, even when empty, and is passed on
     * inside the UpdateResult.
     */
    private String downloadAddress = "";
    private Context context;
    /**
     * Set on each requestUpdateStatus call and forwarded later to the download dialog. It may be
     * null.
     */
    private Location lastLocation;

    /**
     * Filled from the server's downversion field. It names the downloaded file and goes to the
     * download dialog, so it is empty until a successful check sets it.
     */
    public String newVersion = "";
    private String updateInfo = "";
    /**
     * Copied from force_update on each successful check, and false when the field is absent.
     */
    private boolean forceUpdate;
    /**
     * When non-null, downloadSoftware hands it the download path and skips its own download.
     */
    private ResultHandler<String> downloadInterceptor;

    /**
     * Both Handler fields are created here through field initializers with the no-argument Handler
     * constructor. They bind to this thread's Looper, so the constructing thread must have one,
     * such as the main thread.
     */
    public UpdateChecker(Context context) {
        super();
        this.context = context;
    }

    /**
     * Reports a failed check twice: at once to the caller through resultHandler, which may be
     * null, and one second later to messageHandler, which shows an error dialog.
     */
    private void notifyCheckFailed(int code, String message, ResultHandler<UpdateResult> resultHandler) {
        if (null != resultHandler) {
            resultHandler.dispatch(code, message, null);
        }

        // what=2 with arg1=1 takes the error branch of messageHandler. arg2 carries the failure
        // code, and obj carries the text the dialog shows.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = "检查更新失败，返回：" + message;
        msg.arg1 = 1;
        msg.arg2 = code;

        // The delay runs the dialog step on the handler's own thread even when this is called from
        // an OkHttp callback thread.
        messageHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Turns update events into UI actions on the Looper thread. what=1 and what=2 with arg1=1 show
     * an error dialog. what=2 with arg1=0 shows the download dialog. what=6 and what=7 only stop
     * the location service.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null context was passed to the constructor, so no activity can be started and the
            // message is dropped.
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) {
                        Intent mIntent = new Intent(context, DialogActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.putExtra(UpdateConstants.IntentType, UpdateConstants.INTENTTYPE_ERROR);
                        mIntent.putExtra(UpdateConstants.MESSAGE, (String) msg.obj);
                        context.startActivity(mIntent);
                    }
                    break;
                case 2:
                    // The download dialog gets the version, notes and force flag stored by the
                    // last successful check, so they are empty or false if no check has succeeded
                    // yet.
                    if (msg.arg1 == 0) {
                        // 弹出下载对话框
                        Intent mIntent = new Intent(context, DialogActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.putExtra(UpdateConstants.IntentType, UpdateConstants.INTENTTYPE_DOWNLOAD);
                        // The location travels as a one-item ParcelableArrayList under the key
                        // "Location". The item is null when the check ran without a location.
                        ArrayList<Location> list = new ArrayList<>();
                        list.add(lastLocation);
                        mIntent.putParcelableArrayListExtra("Location", list);
                        mIntent.putExtra(UpdateConstants.NEWVERSION, UpdateChecker.this.newVersion);
                        mIntent.putExtra(UpdateConstants.UPDATEINFO, UpdateChecker.this.updateInfo);
                        mIntent.putExtra(UpdateConstants.FORCEUPDATE, UpdateChecker.this.forceUpdate);
                        context.startActivity(mIntent);
                    } else if (msg.arg1 == 1) {
                        Intent mIntent = new Intent(context, DialogActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.putExtra(UpdateConstants.IntentType, UpdateConstants.INTENTTYPE_ERROR);
                        mIntent.putExtra(UpdateConstants.MESSAGE, (String) msg.obj);
                        context.startActivity(mIntent);
                        //Service stop
                        stopServiceHandler.sendEmptyMessageAtTime(1, 1000);
                    }

                    break;
                // 6 and 7 are sent by requestUpdateStatus for the server codes 1010 (already
                // latest) and 1020 (no matching version).
                case 6:
                    stopServiceHandler.sendEmptyMessageAtTime(1, 1000);
                    AsyncLog.logDebug("当前已是最新版本。");
                    break;
                case 7:
                    stopServiceHandler.sendEmptyMessageAtTime(1, 1000);
                    AsyncLog.logDebug("没有符合更新的版本。");
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Any message stops UpdateLocationService, whatever its what value. It is skipped when context
     * is null.
     */
    public Handler stopServiceHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            if (context == null) {
                return;
            }
            Intent mIntent = new Intent(context, UpdateLocationService.class);
            context.stopService(mIntent);
        }
    };

    /**
     * Reports everything through handler with a Message: what=1 means failure with the reason in
     * obj, and what=2 means progress with the percent in arg1 and the file path in obj. The
     * dispatch code is 1 in both cases, so callers must read msg.what.
     */
    public void downloadSoftware(ResultHandler<Message> handler) {
        // With an interceptor set, only the URL is handed over, with code 200, and nothing is
        // downloaded.
        if (downloadInterceptor != null) {
            downloadInterceptor.dispatch(200, "拦截默认下载", UpdateConstants.downLoadBaseUpdatePath);
            return;
        }
        // Long timeouts leave room for large packages. The request itself comes from HttpConfig's
        // client, and only this OkHttpClient runs the call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .writeTimeout(600, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        // This static path is replaced by requestUpdateStatus whenever the server returns a
        // non-empty download_address.
        String url = UpdateConstants.downLoadBaseUpdatePath;
        AsyncLog.logDebug("downloadSoftware->url " + url);
        // Rejects an empty path and also the literal text "null". Both are reported as a bad
        // package address.
        if (TextUtils.isEmpty(url) || url == null || url.equals("null")) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = "下载软件失败，失败原因：返回的安装包地址错误";
            handler.dispatch(1, "下载软件失败，失败原因：返回的安装包地址错误", msg);

            return;
        }
        // enqueue runs the callbacks on an OkHttp worker thread, so handler.dispatch is called off
        // the caller's thread.
        Call call = client.newCall(HttpConfig.getInstance().getClient().buildGet(url));
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {

                final Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = "下载软件失败，失败原因：" + e.getMessage();
                AsyncLog.logDebug("下载软件失败，服务返回信息：" + e.getMessage());
                handler.dispatch(1, "下载软件失败，失败原因：" + e.getMessage(), msg);
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                try {
                    Headers headers = response.headers();
                    Log.e("uploadSoftwareInfo", "s1:   " + headers.get("Content-Disposition"));
                    Log.e("uploadSoftwareInfo", "headers:   " + headers.toString() + "       response.toString()" + response.toString() + "   response.message()" + response.message());
                    Log.e("uploadSoftwareInfo", "downloadSoftware:  code  " + response.code());
                    // A non-2xx status falls to the else branch and is reported as a failure.
                    if (response.isSuccessful()) {
                        int downloadSize = 0;
                        ResponseBody responseBody = response.body();
                        long contentLength = responseBody.contentLength();
                        Log.e("uploadSoftwareInfo", "contentLength :  " + contentLength);
                        // 获取不到下载大小就通知下载失败
                        if (contentLength <= 0) {
                            final Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = "下载软件失败，失败原因：返回的安装包大小错误 ContentLength = " + contentLength;
                            handler.dispatch(1, "下载软件失败，失败原因：返回的安装包大小错误", msg);
                            return;
                        }
                        // No context means there is no files directory to resolve, so the method
                        // returns without reporting anything.
                        if (context == null) {
                            return;
                        }
                        String filePath = "";
                        InputStream inputStream = responseBody.byteStream();
                        // The file name is userId + "v" + newVersion. For example, user 42 and
                        // version 2.1 give "42v2.1.apk".
                        String fileName = AppConfig.getInstance().getUserId() + "v" + UpdateChecker.this.newVersion;
                        String apkName = fileName + ".apk";
                        // If userId or newVersion contains a path separator, getName returns only
                        // the last part and no longer matches. The download then stops before any
                        // file is made, so the file stays in the chosen directory.
                        if (!new File(apkName).getName().equals(apkName)) {
                            inputStream.close();
                            final Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = "下载软件失败，失败原因：安装包文件名错误 " + apkName;
                            handler.dispatch(1, "下载软件失败，失败原因：安装包文件名错误", msg);
                            return;
                        }
                        // From Android N on, the file goes to the app's internal files directory.
                        // Older versions use the configured download directory via
                        // getDownloadFilePath.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            filePath = context.getFilesDir().getAbsolutePath() + "/" + fileName + ".apk";
                        } else {
                            filePath = getDownloadFilePath(fileName + ".apk");
                        }

                        Log.e("uploadSoftwareInfo", "path :  " + filePath);
                        File file = new File(filePath);
                        // Any earlier file with the same name is removed first, so a repeat
                        // download of one version replaces it.
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        //循环读取流数据
                        byte[] bbuf = new byte[1024];
                        int hasRead = 0;
                        // Each chunk is written and then reported. There is no separate completion
                        // message, so the last progress message, with arg1 of 100 when the full
                        // length arrives, marks the end.
                        while ((hasRead = inputStream.read(bbuf)) != -1) {
                            downloadSize += hasRead;
                            Log.e("uploadSoftwareInfo", "downloadSize :  " + downloadSize);
                            fos.write(bbuf, 0, hasRead);
                            final Message msg = Message.obtain();
                            msg.what = 2;
                            // The 100L makes the math long, so sizes above about 21 MB do not
                            // overflow int. Example: 1024 of 2048 bytes gives 102400 / 2048 = 50.
                            msg.arg1 = (int) (downloadSize * 100L / contentLength);
                            msg.obj = filePath;
                            Log.e("uploadSoftwareInfo", "arg1 :  " + msg.arg1);
                            handler.dispatch(1, "下载软件中", msg);
                        }
                        inputStream.close();
                        fos.close();
                        Log.e("uploadSoftwareInfo", "write over :  ");
                    } else {
                        final Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = "下载软件失败，失败原因：Response.isSuccessful() = false";
                        handler.dispatch(1, "下载软件失败，失败原因：返回的安装包大小错误", msg);
                        return;
                    }
                } catch (Exception e) {
                    // Any I/O or file error during the transfer ends up here as a what=1 failure
                    // with the exception message.
                    final Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = "下载软件失败，失败原因：" + e.getMessage();
                    handler.dispatch(1, "下载软件失败", msg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resolves a file name under AppConfig's download directory and creates the missing parent
     * directories before returning the absolute path.
     */
    public String getDownloadFilePath(String localFilePath) {
        String parentDir = AppConfig.getInstance().getDownloadDir();
        File file = new File(parentDir, localFilePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 向服务端验证当前版本是否需要更新，结果通过 resultHandler 回调
     *
     * @param userId 授权码
     * @param appId
     * @param deviceId
     * @param regionCode 未使用
     * @param versionName 当前应用版本
     * @param location 可为空
     * @param resultHandler
     */
    public void requestUpdateStatus(String userId, final String appId, String deviceId, String regionCode, String versionName, Location location, final ResultHandler<UpdateResult> resultHandler) {
        // The run mode is "0" when the SWITCHMODEL setting is "test" and "1" otherwise, including
        // when it is unset and defaults to "official".
        String runMode;
        if (AppConfig.getInstance().getStringOr("SWITCHMODEL", "official").equals("test")) {
            runMode = "0";
        } else {
            runMode = "1";
        }
        // Stored before validation, so even a rejected call replaces the location the download
        // dialog will use.
        this.lastLocation = location;
        // A missing parameter fails with code 1 through notifyCheckFailed, and no request is sent.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(runMode)
                || TextUtils.isEmpty(versionName)) {
            notifyCheckFailed(1, "存在使用的参数为空的情况", resultHandler);
            return;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .writeTimeout(600, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        AsyncLog.logDebug("baseUpdatePath->" + UpdateConstants.baseUpdatePath);
        AsyncLog.logDebug("verifyAppUpdatePath->" + UpdateConstants.verifyAppUpdatePath);
        String url = UpdateConstants.baseUpdatePath + UpdateConstants.verifyAppUpdatePath;
        AsyncLog.logDebug("url->" + url);
        // The location fields are always present: real values when a location is given, empty
        // strings otherwise. The server always gets the same keys.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(UpdateConstants.auth_code, userId);
            jsonObject.put(UpdateConstants.app_id, appId);
            jsonObject.put(UpdateConstants.device_id, deviceId);
            jsonObject.put(UpdateConstants.run_mode, runMode);

            // Coordinates are sent as strings, and the fix time is formatted as "yyyy-MM-dd
            // HH:mm:ss".
            if (location != null) {
                jsonObject.put(UpdateConstants.location_lon, "" + location.getLongitude());
                jsonObject.put(UpdateConstants.location_lat, "" + location.getLatitude());
                String locationTime = DateFormatUtil.format(location.getTime(), "yyyy-MM-dd HH:mm:ss");
                jsonObject.put(UpdateConstants.location_time, "" + locationTime);
            } else {
                Log.e("getUpdateStatus", "location != null false ");
                AsyncLog.logDebug("GrayscaleUpdate->location = null");
                jsonObject.put(UpdateConstants.location_lon, "");
                jsonObject.put(UpdateConstants.location_lat, "");
                jsonObject.put(UpdateConstants.location_time, "");
            }
            jsonObject.put(UpdateConstants.device_model, Build.MODEL);
            jsonObject.put(UpdateConstants.device_brand, Build.BRAND);
            jsonObject.put(UpdateConstants.android_version, "" + Build.VERSION.SDK_INT);
            jsonObject.put(UpdateConstants.system_version, Build.VERSION.RELEASE);
            jsonObject.put(UpdateConstants.app_version, versionName);

        } catch (JSONException e) {
            // A JSON error is only printed, and the request still goes out with whatever fields
            // were added before it.
            e.printStackTrace();
        }
        // 日志中隐藏授权码
        String logJson = jsonObject.toString().replace(JSONObject.quote(userId), "\"***\"");
        // The replace matches the quoted JSON form of userId. For example, "abc" becomes "***", so
        // only whole string values equal to the auth code are masked, and only in logs.
        Log.e("getUpdateStatus", "jsonObject.toString():" + logJson);
        AsyncLog.logDebug("getUpdateStatus: " + logJson);
        // The body is built from a fresh toString, so the real auth code is sent.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());

        Call call = client.newCall(HttpConfig.getInstance().getClient().buildPost(url, body));
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Log.e("getUpdateStatus", "onFailure e: " + e.toString());
                AsyncLog.logDebug("GrayscaleUpdate->getUpdateStatus 验证更新失败，服务返回信息：" + e.toString());
                notifyCheckFailed(1, e.toString(), resultHandler);
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                int code = response.code();
                Log.e("getUpdateStatus", "onResponse code: " + code);
                AsyncLog.logDebug("GrayscaleUpdate->onResponse code: " + code);
                // Only HTTP 200 is parsed. Any other status is reported with code 1 and the status
                // in the message.
                if (code == 200) {
                    try {
                        String string = response.body().string();
                        Log.e("getUpdateStatus", "onResponse string: " + string);
                        AsyncLog.logDebug("GrayscaleUpdate->onResponse string: " + string);
                        JSONObject jsonObject = new JSONObject(string);
                        // code, success and msg must all be present with those types. A missing
                        // key or a numeric code throws, and the outer catch reports it with code
                        // 1.
                        if (jsonObject.has("code")) {
                            String code1 = (String) jsonObject.get("code");
                            boolean success = (boolean) jsonObject.get("success");
                            String msg = (String) jsonObject.get("msg");
                            Log.e("getUpdateStatus", "onResponse successCode: " + code1);
                            AsyncLog.logDebug("GrayscaleUpdate->getUpdateStatus onResponse successCode: " + code1);
                            // 1000 is the server's success code. Its details must be under datas,
                            // and without datas the failure is reported with code 1000.
                            if (code1.equals("1000")) {
                                // 请求成功
                                if (jsonObject.has("datas")) {
                                    String data_String = jsonObject.get("datas").toString();
                                    Log.e("getUpdateStatus", "onResponse datas: " + data_String);
                                    AsyncLog.logDebug("GrayscaleUpdate->getUpdateStatus onResponse datas: " + data_String);
                                    JSONObject datas_JsonObject = new JSONObject(data_String);
                                    boolean need_update = false;
                                    if (datas_JsonObject.has(UpdateConstants.need_update)) {
                                        need_update = datas_JsonObject.getBoolean(UpdateConstants.need_update);
                                    }
                                    // An empty address is still kept in downloadAddress but does
                                    // not replace the static download path, so the previous path
                                    // remains.
                                    if (datas_JsonObject.has(UpdateConstants.download_address)) {
                                        downloadAddress = datas_JsonObject.getString(UpdateConstants.download_address);
                                        if (TextUtils.isEmpty(downloadAddress) == false) {
                                            UpdateConstants.downLoadBaseUpdatePath = downloadAddress;
                                        }
                                    }
                                    if (datas_JsonObject.has(UpdateConstants.downversion)) {
                                        newVersion = datas_JsonObject.getString(UpdateConstants.downversion);
                                    }
                                    if (datas_JsonObject.has(UpdateConstants.update_info)) {
                                        updateInfo = datas_JsonObject.getString(UpdateConstants.update_info);
                                    }
                                    // need_update and force_update default to false when the
                                    // server leaves them out.
                                    boolean force_update = false;
                                    if (datas_JsonObject.has(UpdateConstants.force_update)) {
                                        force_update = datas_JsonObject.getBoolean(UpdateConstants.force_update);
                                    }
                                    forceUpdate = force_update;
                                    // The message text joins version and notes with a colon. For
                                    // example, "2.1:fixes" goes with the full UpdateResult.
                                    if (null != resultHandler) {
                                        String responseMsg = newVersion + ":" + updateInfo;
                                        resultHandler.dispatch(1000, responseMsg, new UpdateResult(need_update, downloadAddress, newVersion, updateInfo, force_update));
                                    }
                                } else {
                                    Log.e("getUpdateStatus", "jsonObject.has(datas) false ");
                                    AsyncLog.logDebug("GrayscaleUpdate->getUpdateStatus jsonObject.has(datas) false ");
                                    notifyCheckFailed(1000, "JsonObject not has(datas)", resultHandler);
                                }
                            } else if (code1.equals("1010")) {
                                AsyncLog.logDebug("GrayscaleUpdate->当前已经是最新版本 ");
                                messageHandler.sendEmptyMessageAtTime(6, 100);
                                resultHandler.dispatch(1010, "当前已经是最新版本", null);
                            } else if (code1.equals("1020")) {
                                AsyncLog.logDebug("GrayscaleUpdate->没有符合更新的版本 ");
                                messageHandler.sendEmptyMessageAtTime(7, 100);
                                resultHandler.dispatch(1020, "没有符合更新的版本", null);
                            } else {
                                // Other server codes are passed on as numbers with the server's
                                // msg. A non-numeric code makes parseInt throw, and that exception
                                // is only printed, so no failure is reported.
                                try {
                                    notifyCheckFailed(Integer.parseInt(code1), msg, resultHandler);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            notifyCheckFailed(1, "返回的JSON结构中没有code", resultHandler);
                        }
                    } catch (Exception e) {
                        // Covers parse errors, type mismatches and failures inside the branches
                        // above, all reported with code 1.
                        e.printStackTrace();
                        Log.e("getUpdateStatus", "Exception :" + e.toString());
                        AsyncLog.logDebug("GrayscaleUpdate->getUpdateStatus Exception " + e.getMessage());
                        notifyCheckFailed(1, e.toString(), resultHandler);
                    }
                } else {
                    notifyCheckFailed(1, "返回code = " + code, resultHandler);
                }
            }
        });
    }
}
