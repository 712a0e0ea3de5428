/*
 * Shows a download dialog that resolves an app's installer address, saves the package to internal
 * storage and starts installation once progress reaches 100 percent. The download runs on a
 * background thread, which reports failure and progress as Message objects through messageHandler,
 * using what 1 for failure and what 2 for progress. The handler moves all view work onto the UI
 * thread. A failure shows a confirmation message and dismisses the dialog. Progress updates the
 * bar and, at 100, hands apkPath to ApkInstaller. The request code used there is matched again in
 * onInstallResult.
 */
package app.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.callback.ResultHandler;
import app.dialog.DialogUtils;
import app.util.ApkInstaller;
import app.util.AsyncLog;
import app.util.HttpManager;
import app.upgrade.UpdateConstants;

import cn.dradavo.lincao.portal.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import model.AppInfo;

import app.login.LoginState;

public class DownloadDialogFragment extends DialogFragment {

    private ProgressBar progressBar;
    /**
     * Supplies the update URL, auth code, app id, package name and display name that drive both
     * the request and the saved file name.
     */
    private AppInfo appInfo;
    private TextView downloadNumView;
    /**
     * Used only to find the internal files directory; the no-argument constructor leaves it null.
     */
    private Context context;
    /**
     * Filled from the first progress message, so it is known before updateProgress reaches 100 and
     * starts installation.
     */
    private String apkPath;
    private OkHttpClient httpClient;

    /**
     * Called from the download thread, so every view change here is posted to the UI thread. The
     * first argument of dispatch is always 1; the branch depends only on msg.what.
     */
    private ResultHandler<Message> messageHandler = new ResultHandler<Message>() {
        @Override
        protected void onResult(int i, String s, Message msg) throws Exception {
            if (msg.what == 1) {// 失败
                String message = (String) msg.obj;
                showErrorAndDismiss(message);
            } else if (msg.what == 2) {// 过程
                final int progress = msg.arg1;
                // Every progress message carries the same path, so only the first one needs to set
                // it.
                if (TextUtils.isEmpty(apkPath)) {
                    apkPath = (String) msg.obj;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        updateProgress(progress);
                    }
                }); // 一定要放在UI线程
            }
        }
    };

    /**
     * Android needs a public no-argument constructor to re-create fragments; this one leaves
     * appInfo and context null.
     */
    public DownloadDialogFragment() {
        this.httpClient = HttpManager.getDownloadClient();
    }

    public DownloadDialogFragment(Context context, AppInfo appInfo) {
        this.appInfo = appInfo;
        this.context = context;
        this.httpClient = HttpManager.getDownloadClient();
    }

    /**
     * Runs in two phases on a new thread. Unless the URL equals the fixed direct address, it first
     * asks the update URL for the real download address. It then streams the response body to a
     * file, sending a progress message after each chunk.
     */
    private void startDownload() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    //1. 获取下载地址
                    //1.1 准备请求参数
                    String downUrl = appInfo.getUpdateUrl();
                    // 该地址直接指向安装包，无需先请求下载地址
                    if (!"http://files.example/mobile-apk/app/0000000/demo/version/demo-1.0.02.apk".equals(downUrl)) {
                        // The request body always carries the auth code, app id, run_mode "0" and
                        // app_version "1". One package also gets fixed location values.
                        JSONObject json = new JSONObject();
                        json.put(UpdateConstants.auth_code, appInfo.getAuthCode());
                        // These two packages expect the literal key "appId" rather than the
                        // UpdateConstants key.
                        if ("com.itsv.yyyb".equals(appInfo.getPackageName())
                                || "com.ellipspace.npfb".equals(appInfo.getPackageName())) {
                            json.put("appId", appInfo.getAppId());
                        } else {
                            json.put(UpdateConstants.app_id, appInfo.getAppId());
                        }
                        json.put(UpdateConstants.run_mode, "0");
                        json.put(UpdateConstants.app_version, "1");
                        if ("cn.dradavo.scxcb".equals(appInfo.getPackageName())) {
                            json.put(UpdateConstants.location_lon, 116);
                            json.put(UpdateConstants.location_lat, 39);
                        }
                        // Built for every package but only sent by the POST branch; the two GET
                        // branches ignore it.
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());
                        //1.2 获取下载地址
                        Request request;
                        // One package is queried by plain GET. Another uses GET with the logged-in
                        // user's phone appended as a query parameter. All others POST the JSON
                        // body.
                        if ("com.rts.lyjyl".equals(appInfo.getPackageName())) {
                            request = new Request.Builder().url(downUrl).get().build();
                        } else if ("uni.UNIC5657E1".equals(appInfo.getPackageName())) {
                            request = new Request.Builder().url(downUrl + "?phone=" + LoginState.userInfo.getPhone()).get().build();
                        } else {
                            request = new Request.Builder().url(downUrl).post(requestBody).build();
                        }

                        Response response = httpClient.newCall(request).execute();
                        int code = response.code();
                        // Only exactly 200 passes; other 2xx codes are reported as failures here.
                        if (code != 200) {
                            String mes = "获取下载地址失败，失败原因： code = " + code;
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = mes;
                            messageHandler.dispatch(1, mes, message);
                            return;
                        }

                        String strResponse = response.body().string();

                        JSONObject jsonObject = new JSONObject(strResponse);
                        // 该应用的接口以字符串形式返回结果
                        boolean successBoolean;
                        // That package returns success as a string under the key "sucess". For the
                        // others, a non-boolean "success" value makes the cast throw, which the
                        // generic catch turns into a failure message.
                        if ("com.ellipspace.npfb".equals(appInfo.getPackageName())) {
                            successBoolean = Boolean.parseBoolean(jsonObject.getString("sucess"));
                        } else {
                            successBoolean = (boolean) jsonObject.get("success");
                        }
                        if (!successBoolean) {// 获取下载地址失败
                            String msg = (String) jsonObject.get("msg");
                            String error = "获取下载地址失败，失败原因： " + msg;
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = error;
                            messageHandler.dispatch(1, error, message);
                            return;
                        }
                        // 获取文件下载地址

                        String datas = jsonObject.get("datas").toString();
                        Log.e("getUpdateStatus", "onResponse datas: " + datas);
                        AsyncLog.logDebug("GrayscaleUpdate->getUpdateStatus onResponse datas: " + datas);
                        // "datas" is turned into text and parsed again, so a nested object or a
                        // JSON-encoded string both yield a JSONObject.
                        JSONObject json1 = new JSONObject(datas);
                        // For that package the address sits one level deeper, inside
                        // "update_info".
                        if ("com.ellipspace.npfb".equals(appInfo.getPackageName())) {
                            downUrl = (json1.getJSONObject("update_info")).getString(UpdateConstants.download_address);
                        } else {
                            downUrl = json1.getString(UpdateConstants.download_address);
                        }
                    }
                    // 2. 请求文件下载地址，并保存到本地
                    Request downRequest = new Request.Builder()
                            .url(downUrl)
                            .build();
                    //3. 保存到本地
                    Response downResponse = httpClient.newCall(downRequest).execute();
                    // Headers are only logged; nothing below uses Content-Disposition.
                    Headers headers = downResponse.headers();
                    String s1 = headers.get("Content-Disposition");
                    Log.e("uploadSoftwareInfo", "s1:   " + s1);
                    String s2 = headers.toString();
                    Log.e("uploadSoftwareInfo", "headers:   " + s2 + "       response.toString()" + downResponse.toString() + "   response.message()" + downResponse.message());
                    int statuscode = downResponse.code();
                    Log.e("uploadSoftwareInfo", "downloadSoftware:  code  " + statuscode);
                    // Unlike the address request, any 2xx code is accepted for the file itself.
                    if (downResponse.isSuccessful()) {
                        ResponseBody body = downResponse.body();
                        long contentLength = body.contentLength();
                        Log.e("uploadSoftwareInfo", "contentLength :  " + contentLength);
                        // Progress is a percentage of contentLength, so an unknown length (OkHttp
                        // reports -1) or zero is rejected before anything is written.
                        if (contentLength <= 0) {
                            String error = "下载软件失败，失败原因：返回的安装包大小错误 ContentLength = " + contentLength;
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = error;
                            messageHandler.dispatch(1, "下载软件失败，失败原因：返回的安装包大小错误", message);
                            return;
                        }
                        // With no context there is no files directory; the thread ends without
                        // sending any message, so the dialog is not dismissed from here.
                        if (context == null) {
                            return;
                        }
                        InputStream inputStream = body.byteStream();
                        String showName = appInfo.getShowName();
                        // The name comes from the app's display name, so downloading the same app
                        // again overwrites the earlier file.
                        String path = context.getFilesDir().getAbsolutePath() + "/" + showName + ".apk";
                        Log.e("uploadSoftwareInfo", "path :  " + path);
                        File file = new File(path);
                        // Removes any earlier copy so the new file starts empty instead of mixing
                        // old and new bytes.
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        byte[] b = new byte[1024];
                        int len = 0;
                        int downloadSize = 0;
                        // Reads in 1024-byte chunks and sends one progress message per chunk, so a
                        // large file produces many messages.
                        while ((len = inputStream.read(b)) != -1) {
                            downloadSize += len;
                            Log.e("uploadSoftwareInfo", "downloadSize :  " + downloadSize);
                            fileOutputStream.write(b, 0, len);
                            Message message = Message.obtain();
                            message.what = 2;
                            // Long arithmetic keeps 100 * downloadSize from overflowing int on
                            // files over about 21 MB. For example, 512 of 2048 bytes gives 51200 /
                            // 2048 = 25.
                            message.arg1 = (int) (100L * downloadSize / contentLength);
                            message.obj = path;//返回apk地址 用于启动安装
                            Log.e("uploadSoftwareInfo", "arg1 :  " + message.arg1);
                            messageHandler.dispatch(1, "下载软件中", message);
                        }
                        inputStream.close();
                        fileOutputStream.close();
                        Log.e("uploadSoftwareInfo", "write over :  ");
                    } else {
                        String error = "下载软件失败，失败原因：Response.isSuccessful() = false";
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = error;
                        messageHandler.dispatch(1, "下载软件失败，失败原因：返回的安装包大小错误", message);
                    }
                } catch (IOException e) {
                    String mes = "下载软件失败，失败原因：" + e.getMessage();
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = mes;
                    AsyncLog.logDebug("下载软件失败，服务返回信息：" + e.getMessage());
                    messageHandler.dispatch(1, "下载软件失败，失败原因：" + e.getMessage(), message);
                } catch (Exception e) {
                    String mes = "下载软件失败，失败原因：" + e.getMessage();
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = mes;
                    messageHandler.dispatch(1, "下载软件失败", message);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Must run before any progress arrives; updateProgress skips the bar while progressBar is
     * still null.
     */
    private void bindViews(View parent) {
        progressBar = (ProgressBar) parent.findViewById(R.id.progessbar);
        downloadNumView = (TextView) parent.findViewById(R.id.download_num);
    }

    /**
     * Values above 100 are clamped, so a body longer than contentLength still reads as complete.
     * At 100 it installs apkPath with request code 0x28d and closes the dialog. Exceptions are
     * only logged.
     */
    @SuppressLint("ResourceAsColor")
    public void updateProgress(int progress) {
        if (progress > 100) {
            progress = 100;
        }
        try {
            // Guards against progress arriving before the views are bound.
            if (progressBar != null) {
                progressBar.setProgress(progress);
                downloadNumView.setText("完成后自动安装:" + progress + "%");
            }
            if (progress == 100) {
                downloadNumView.setText("完成后自动安装:100%");
                Log.e("uploadSoftwareInfo", "progress == 100 ");
                ApkInstaller.installApk(getActivity(), apkPath, 0x28d);
                dismiss();
            }
        } catch (Exception e) {
            Log.e("setProcess", "setProcess: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The download starts each time the view is created, not when the fragment is constructed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.download_dialog_view, container, false);
        bindViews(parent);
        startDownload();
        return parent;
    }

    /**
     * Posted to the UI thread because it is called from the download thread through
     * messageHandler.
     */
    private void showErrorAndDismiss(String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void run() {
                DialogUtils.showConfirmMessage(getActivity(), message);
                dismiss();
            }
        });
    }

    /**
     * Only reacts to the request code passed to installApk in updateProgress, then retries with
     * the default installer on the same apkPath.
     */
    public void onInstallResult(Activity context, int requestCode) {
        if (requestCode == 0x28d) {
            ApkInstaller.installApkDefault(context, apkPath);
        }
    }

}
