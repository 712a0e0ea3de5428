/*
 * Downloads attachment files from a server to local paths on a background LoadingTask, after
 * checking that a network is up and, on mobile data, asking the user to confirm. Three public
 * entry points, downloadAdjunct, downloadAdjunctIfPresent and downloadResourceIfPresent, each
 * record startTime and check connectivity. Each then either opens a confirmation dialog or starts
 * a task directly, and every task that reaches the transfer streams the body to disk through
 * downloadFile with OkHttp. State is static and shared by all calls. errorMessage is written by
 * the worker steps and read by the result handlers, and confirmedMobile stays set after the user
 * accepts mobile data once. dialogShowing and pendingDownloads queue downloadAdjunct requests that
 * arrive while its confirm dialog is open.
 */
package app.adjunct;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.util.AppConfig;
import app.util.AsyncLog;
import app.util.HttpManager;
import app.dialog.DialogUtils;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.base.adjunct.IAdjunct;

import adjunct.Adjunct;
import adjunct.AdjunctManager2;
import adjunct.Project;
import model.PhotoItem;
import task.LoadingTask;
import task.TaskCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 附件下载管理器
 */
public class AdjunctDownloader {
    /**
     * Last failure text, shared by every download in progress: each check or transfer step resets
     * it or fills it on the worker, and the result handlers read it afterwards to build their
     * error message.
     */
    private static String errorMessage;
    /**
     * True while the mobile-data dialog from confirmMobileDownload is open; its click handler
     * clears it whichever button was pressed.
     */
    private static boolean dialogShowing;
    /**
     * Set when the user accepts a mobile-data dialog and never reset in this class, so later
     * downloads on mobile start without asking again.
     */
    private static boolean confirmedMobile;
    /**
     * downloadAdjunct requests that arrived while the confirm dialog was open; the confirm button
     * starts each of them and then empties the list.
     */
    private static List<PendingDownload> pendingDownloads = new ArrayList();
    /**
     * Written by each public entry point; result handlers log the time elapsed since it, so
     * overlapping downloads measure from the most recent start.
     */
    private static long startTime;


    /**
     * Result sink for downloadAdjunct; every error path in this class passes -1 as the code, with
     * the text taken from errorMessage or a fixed message.
     */
    public interface DownloadListener {
        void onSuccess(IAdjunct adjunct);

        void onError(int code, String msg, IAdjunct adjunct);
    }
    /**
     * Dialog opened by showMessageDialog, kept so that a second message is dropped while one is
     * still visible; its button handler clears it after dismissing.
     */
    private static AlertDialog currentDialog = null;




    /**
     * 是否有网络连接
     */
    private static boolean isNetworkAvailable(Context context) {
        // Counts as available only when there is an active network that reports itself available;
        // with no active network the result is false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }



    /**
     * 检查网络类型
     */
    private static int getActiveNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // -1 marks no usable network; otherwise the platform type constant is returned, and
        // callers treat 0 (TYPE_MOBILE) as mobile data.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return -1;
        } else {
            return networkInfo.getType();
        }
    }

    /**
     * 展示弹窗
     */
    private static void showMessageDialog(Context context, String message) {
        // Only one message dialog at a time: while currentDialog is showing, a new message is
        // discarded rather than queued.
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }
        DialogUtils.ClickHandler clickListener = new DialogUtils.ClickHandler() {
            @Override
            public void onHandle(View v, final Dialog dialog) {
                dialog.dismiss();
                currentDialog = null;
            }
        };
        currentDialog = DialogUtils.showTypedDialog(context,
                AppConfig.getInstance().getUserId(),
                message,
                true, clickListener);
    }

    /**
     * 以HEAD请求获取地址的状态码，请求失败时返回-1
     */
    public static int getHttpStatusCode(String urlStr) {
        int code = -1;
        // Any exception leaves the code at -1 and stores errorMessage, with an unknown host
        // reported as an unconfigured server address; callers treat -1 as a failure that is
        // already described.
        try {
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            code = connection.getResponseCode();

        } catch (Exception e) {
            if (e instanceof UnknownHostException) {
                errorMessage = "请配置下载附件服务地址,错误信息：" + e.toString();
            } else {
                errorMessage = "判断附件在服务器是否存在，错误信息：" + e.toString();
                AsyncLog.logInfo("判断图片在服务器是否存在url=" + urlStr);
            }
            AsyncLog.logException(e);
        }
        return code;
    }

    /**
     * 使用移动网络时需要询问用户确认下载文件
     */
    private static void confirmMobileDownload(final Context context, final IAdjunct adjunct, final DownloadListener listener) {
        if (dialogShowing) {
            // 如果弹窗已显示，将当前请求放入列表等待处理
            pendingDownloads.add(new PendingDownload(context, adjunct, listener));
            return;
        }
        // Set before the dialog is shown so that requests arriving before the user answers are
        // queued instead of opening a second dialog.
        dialogShowing = true;

        DialogUtils.ClickHandler clickListener = new DialogUtils.ClickHandler() {

            @Override
            public void onHandle(View v, final Dialog dialog) {
                // Only the confirm button starts downloads; any other button just dismisses,
                // leaving confirmedMobile false so the next call asks again.
                if (v.getId() == R.id.dialog_sure) {
                    confirmedMobile = true;
                    downloadAdjunctAsync(context, adjunct, listener); // 弹出异步下载的加载弹窗

                    // 批量处理等待中的下载请求
                    for (PendingDownload pendingDownload : pendingDownloads) {
                        downloadAdjunctAsync(pendingDownload.context, pendingDownload.adjunct, pendingDownload.listener);
                    }
                    pendingDownloads.clear(); // 清空等待列表
                }
                dialog.dismiss(); // 关闭弹窗
                dialogShowing = false;
            }
        };
        DialogUtils.showTypedDialog(context,
                AppConfig.getInstance().getUserId(),
                "当前正在使用移动网络下载" + adjunct.getAdjunctType().getTypeName() + "，确定继续下载吗？",
                false, clickListener);

    }

    /**
     * Same confirmation for the Adjunct path, but without the dialogShowing check or the queue, so
     * each call that reaches it opens its own dialog.
     */
    private static void confirmMobileAdjunctDownload(final Context context, final Adjunct adjunct, final SuccessCallback callback) {
        DialogUtils.ClickHandler clickListener = new DialogUtils.ClickHandler() {

            @Override
            public void onHandle(View v, final Dialog dialog) {
                if (v.getId() == R.id.dialog_sure) {
                    confirmedMobile = true;
                    downloadAdjunctTask(context, adjunct, callback);// 弹出异步下载的加载弹窗
                }
                dialog.dismiss(); // 关闭弹窗
            }
        };
        DialogUtils.showTypedDialog(context,
                AppConfig.getInstance().getUserId(),
                "当前正在使用移动网络下载附件，确定继续下载吗？",
                false, clickListener);
    }

    /**
     * Confirmation for a PhotoItem: the confirm button starts downloadResourceTask, and dismissing
     * clears dialogShowing as confirmMobileDownload does.
     */
    private static void confirmMobileResourceDownload(final Context context, final PhotoItem resource, final ResourceCallback callback) {
        DialogUtils.ClickHandler clickListener = new DialogUtils.ClickHandler() {

            @Override
            public void onHandle(View v, final Dialog dialog) {
                if (v.getId() == R.id.dialog_sure) {
                    confirmedMobile = true;
                    downloadResourceTask(context, resource, callback);// 弹出异步下载的加载弹窗
                }
                dialog.dismiss(); // 关闭弹窗
                dialogShowing = false;
            }
        };
        DialogUtils.showTypedDialog(context,
                AppConfig.getInstance().getUserId(),
                "当前正在使用移动网络下载附件，确定继续下载吗？",
                false, clickListener);
    }








    /**
     * 使用异步任务下载文件的具体实现
     */
    private static void downloadAdjunctAsync(Context context, final IAdjunct adjunct, final DownloadListener listener) {
        // call runs on the LoadingTask worker and returns either null, for a failure already
        // described in errorMessage, or the Boolean from downloadFile; onResult then turns that
        // into a listener call.
        TaskCallback taskCallback = new TaskCallback() {

            @Override
            public Object call() throws IOException {
                errorMessage = "";
                String fileDownloadUrl = adjunct.getDownloadAdjunctPath();
                String filePath = adjunct.getAdjunctPath();

                AsyncLog.logInfo("下载附件：" + fileDownloadUrl);
                if (TextUtils.isEmpty(fileDownloadUrl)) {
                    errorMessage = "下载附件失败，未获取到下载附件路径\nurl=" + fileDownloadUrl;
                    return null;
                }
                // 先判断图片在服务端是否存在
                int httpCode = getHttpStatusCode(fileDownloadUrl);
                // Only 200 goes on to the transfer. For example, a 404 returns null with the
                // not-found text plus the code and url, and a code not listed here, such as 401,
                // gets the general text with its code.
                if (httpCode == -1) {
                    return null;
                } else if (httpCode == 200) {
                    return downloadFile(fileDownloadUrl, filePath);
                } else if (httpCode == 400) {
                    errorMessage = "下载附件失败，请求错误\n服务器返回code=" + httpCode + "\nurl=" + fileDownloadUrl;
                    return null;
                } else if (httpCode == 403) {
                    errorMessage = "下载附件失败，服务器拒绝请求\n服务器返回code=" + httpCode + "\nurl=" + fileDownloadUrl;
                    return null;
                } else if (httpCode == 404) {
                    errorMessage = "下载附件失败，服务器请求的地址不存在\n服务器返回code=" + httpCode + "\nurl=" + fileDownloadUrl;
                    return null;
                } else if (httpCode == 500) {
                    errorMessage = "下载附件失败，服务器遇到错误，无法完成请求\n服务器返回code=" + httpCode + "\nurl=" + fileDownloadUrl;
                    return null;
                } else if (httpCode == 502) {
                    errorMessage = "下载附件失败，网关无响应\n服务器返回code=" + httpCode + "\nurl=" + fileDownloadUrl;
                    return null;
                } else if (httpCode == 408) {
                    errorMessage = "下载附件失败，请求超时\n服务器返回code=" + httpCode + "\nurl=" + fileDownloadUrl;
                    return null;
                } else {
                    errorMessage = "下载附件失败\n服务器返回code=" + httpCode + "\nurl=" + fileDownloadUrl;
                    return null;
                }
            }

            @Override
            public boolean onResult(Context context, Object result) {
                // null covers every pre-check failure, while false comes from downloadFile after a
                // failed transfer whose file has already been deleted.
                if (result == null) {
                    if (listener != null) listener.onError(-1, errorMessage, adjunct);
                    return false;
                } else {
                    if ((Boolean) result) {
                        if (listener != null) {
                            // Adjunct info is filled only when a listener exists to receive the
                            // success.
                            CameraUtil.fillAdjunctInfo(adjunct);
                            listener.onSuccess(adjunct);
                        }

                    } else {
                        listener.onError(-1, errorMessage, adjunct);
                    }
                }
                // The timing log is reached only for non-null results; the early null return above
                // skips it.
                AsyncLog.logInfo("下载附件耗时：" + (System.currentTimeMillis() - startTime));
                return false;
            }

            @Override
            public void onCancel(Context context) {

            }
        };
        new LoadingTask(context, "下载" + adjunct.getAdjunctType().getTypeName() + "中……", taskCallback).execute();
    }





    /**
     * 使用异步任务下载文件的具体实现
     */
    public static void downloadAdjunctTask(Context context, final Adjunct adjunct, final SuccessCallback callback) {
        // Unlike downloadAdjunctAsync there is no HEAD pre-check: the URL is built from the
        // current project, and the target path joins the photo directory for the adjunct's dir and
        // subdir names with its file name.
        TaskCallback taskCallback = new TaskCallback() {
            @Override
            public Object call() {
                Project project = AdjunctManager2.getInstance().getCurrentProject();
                String fileDownloadUrl = buildAdjunctUrl(project, adjunct);
                String filePath = AppConfig.getInstance().getPhotoDir(adjunct.getDirName(), adjunct.getSubDirName()) + adjunct.getFileName();
                return downloadFile(fileDownloadUrl, filePath);
            }

            @Override
            public boolean onResult(Context context, Object result) {
                // The callback gets successes only; a failure shows a message dialog built from
                // errorMessage instead.
                if ((Boolean) result) {
                    if (callback != null) callback.onSuccess(adjunct);
                } else {
                    showMessageDialog(context, "附件下载失败。" + errorMessage);
                }
                Log.i("TAG", "下载附件耗时：" + (System.currentTimeMillis() - startTime));
                return false;
            }

            @Override
            public void onCancel(Context context) {

            }
        };
        new LoadingTask(context, "下载附件中……", taskCallback).execute();
    }

    /**
     * Counterpart of downloadAdjunctTask for a PhotoItem: the file goes to the item's own path,
     * and the URL uses its mzguid and name.
     */
    private static void downloadResourceTask(Context context, final PhotoItem resource, final ResourceCallback callback) {
        TaskCallback taskCallback = new TaskCallback() {
            @Override
            public Object call() {
                Project project = AdjunctManager2.getInstance().getCurrentProject();
                String fileDownloadUrl = buildResourceUrl(project, resource);
                String filePath = resource.getPath();
                return downloadFile(fileDownloadUrl, filePath);
            }

            @Override
            public boolean onResult(Context context, Object result) {
                if ((Boolean) result) {
                    if (callback != null) callback.onSuccess(resource);
                } else {
                    showMessageDialog(context, "附件下载失败。" + errorMessage);
                }
                Log.i("TAG", "下载附件耗时：" + (System.currentTimeMillis() - startTime));
                return false;
            }

            @Override
            public void onCancel(Context context) {

            }
        };
        new LoadingTask(context, "下载附件中……", taskCallback).execute();
    }

    /**
     * 下载文件的具体实现
     */
    private static boolean downloadFile(String url, String filePath) {
        // Returns true only when the server answers with a success status and the whole body is
        // copied; every other outcome leaves a message in errorMessage and returns false.
        boolean result = false;
        OutputStream outputStream = null;
        errorMessage = "";
        try {
            File finalFile = new File(filePath);
            // Missing parent directories are created before the output stream opens, because
            // FileOutputStream cannot create them.
            if (!finalFile.getParentFile().exists()) {
                finalFile.getParentFile().mkdirs();
            }
            long contentLength = 0;
            // The file is opened for overwrite before the request is sent, so a failed request
            // still truncates an existing file; the delete below then removes it.
            outputStream = new FileOutputStream(finalFile, false);
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = HttpManager.getDefaultClient().newCall(request).execute();
            if (response.isSuccessful()) {
                contentLength = response.body().contentLength();
                InputStream in = response.body().byteStream();
                // Copies in 100 KB chunks (102400 bytes) until read returns -1 at the end of the
                // stream.
                byte[] buf = new byte[1024 * 100];
                int count;
                while ((count = in.read(buf)) != -1) {
                    outputStream.write(buf, 0, count);
                }
                outputStream.flush();
                result = true;
            } else {
                errorMessage = "下载附件失败\nurl=" + url + "\n服务器返回code=" + response.code()
                        + "\n错误信息: " + response.message();
            }
        } catch (FileNotFoundException e) {
            // Caught before IOException because it is a subclass; it covers a target file that
            // cannot be opened for writing.
            e.printStackTrace();
            errorMessage = "下载附件失败\nurl=" + url + "\n错误信息：" + e.toString();
        } catch (IOException e) {
            // A timeout and a refused connection get their own user-facing text; other I/O errors
            // fall back to the general message, and only this branch logs the exception.
            if (e instanceof SocketTimeoutException) {
                errorMessage = "下载附件失败：连接超时,请重新下载\nurl=" + url + "\n错误信息：" + e.toString();
            } else if (e instanceof ConnectException) {
                errorMessage = "下载附件失败：网络连接断开，请检查网络设置\nurl=" + url + "\n错误信息：" + e.toString();
            } else {
                errorMessage = "下载附件失败\nurl=" + url + "\n错误信息：" + e.toString();
            }
            AsyncLog.logException(e);
        } finally {
            // Close errors are ignored so they cannot change the download result that has already
            // been decided.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        File downLoadFile = new File(filePath);
        if (result) {
            AsyncLog.logInfo("下载附件成功：url " + url + "\n 保存路径：" + downLoadFile.getPath());
        } else {
            // On any failure the target path is deleted, so callers never find a partial or
            // truncated file there.
            downLoadFile.delete();
            AsyncLog.logInfo("下载附件失败：url " + url + "\n 保存路径：" + downLoadFile.getPath() + "\n  错误信息：" + errorMessage);
        }
        return result;
    }

    /**
     * 下载附件的接口
     *
     * @param context 上下文
     * @param adjunct 附件对象
     * @param listener 下载结果监听器
     */
    public static void downloadAdjunct(final Context context, final IAdjunct adjunct, final DownloadListener listener) {
        startTime = System.currentTimeMillis();
        // The listener is called here without a null check, so it must be non-null when there is
        // no network.
        if (!isNetworkAvailable(context)) {
            listener.onError(-1, "该附件需要从服务器下载，请连接网络后再重试。", adjunct);
            return;
        }
        // 是否为手机网络
        boolean isMobile = getActiveNetworkType(context) == 0;
        // Type 0 is ConnectivityManager.TYPE_MOBILE; on any other network, or once confirmedMobile
        // is set, the download starts at once.
        if (isMobile && !confirmedMobile) {
            confirmMobileDownload(context, adjunct, listener);
        } else {
            downloadAdjunctAsync(context, adjunct, listener);
        }
    }

    /**
     * 下载附件，先检查本地和网络状态，然后决定是否下载
     *
     * @param context 上下文环境
     * @param adjunct 需要下载的附件对象
     * @param callback 下载成功后的回调
     */
    public static void downloadAdjunctIfPresent(final Context context, final Adjunct adjunct, final SuccessCallback callback) {
        startTime = System.currentTimeMillis();
        // Checks run in order: local existence, then connectivity, then mobile confirmation; each
        // failed check shows a message dialog and stops before the next one.
        if (!isLocalAdjunctExists()) {
            showMessageDialog(context, "附件文件不存在。");
            return;
        }

        if (!isNetworkAvailable(context)) {
            showMessageDialog(context, "该附件需要从服务器下载，请连接网络后再重试。");
            return;
        }

        // 检查是否为手机网络
        boolean isMobile = getActiveNetworkType(context) == 0;

        if (isMobile && !confirmedMobile) {
            confirmMobileAdjunctDownload(context, adjunct, callback);
        } else {
            downloadAdjunctTask(context, adjunct, callback);
        }
    }



    /**
     * Same order of checks as downloadAdjunctIfPresent, ending in downloadResourceTask for a
     * PhotoItem and reporting through ResourceCallback.
     */
    public static void downloadResourceIfPresent(final Context context, final PhotoItem resource, final ResourceCallback callback) {
        startTime = System.currentTimeMillis();
        if (!isLocalAdjunctExists()) {
            showMessageDialog(context, "附件文件不存在。");
            return;
        }

        if (!isNetworkAvailable(context)) {
            showMessageDialog(context, "该附件需要从服务器下载，请连接网络后再重试。");
            return;
        }

        // 检查是否为手机网络
        boolean isMobile = getActiveNetworkType(context) == 0;

        if (isMobile && !confirmedMobile) {
            confirmMobileResourceDownload(context, resource, callback);
        } else {
            downloadResourceTask(context, resource, callback);
        }
    }

    // 获取当前工程，本地附件始终视为不存在
    private static boolean isLocalAdjunctExists() {
        AdjunctManager2.getInstance().getCurrentProject();
        return false;
    }

    // 构建附件下载URL的方法：附件服务（设置 adjunct_server_url）上工程、记录下的文件
    public static String buildAdjunctUrl(Project project, Adjunct adjunct) {
        return buildUrl(project, adjunct.getMainBodyGuid(), adjunct.getFileName());
    }

    private static String buildResourceUrl(Project project, PhotoItem resource) {
        return buildUrl(project, resource.getMzguid(), resource.getName());
    }

    /**
     * Appends the segments adjunct, the guid and the file name to the server base, then adds the
     * project id as a query; appendPath encodes each segment, so a name containing a slash stays
     * one segment. A null id becomes an empty parameter. For example, guid g1, name a.jpg and id 7
     * give base/adjunct/g1/a.jpg?project=7.
     */
    private static String buildUrl(Project project, String mainBodyGuid, String fileName) {
        String server = AppConfig.getInstance().getContext().getString(R.string.adjunct_server_url);
        return Uri.parse(server).buildUpon().appendPath("adjunct").appendPath(mainBodyGuid).appendPath(fileName)
                .appendQueryParameter("project", project.getId() == null ? "" : project.getId()).build().toString();
    }

    /**
     * Holds the arguments of a downloadAdjunct call queued behind the confirm dialog, so that the
     * call can be replayed unchanged.
     */
    private static class PendingDownload {
        public final Context context;
        public final IAdjunct adjunct;
        public final DownloadListener listener;

        public PendingDownload(Context context, IAdjunct adjunct, DownloadListener listener) {
            this.context = context;
            this.adjunct = adjunct;
            this.listener = listener;
        }
    }

    /**
     * Success-only callback for downloadAdjunctTask; failures go to a message dialog instead.
     */
    public interface SuccessCallback{
        void onSuccess(Adjunct adjunct);
    }

    /**
     * Success-only callback for downloadResourceTask; failures go to a message dialog instead.
     */
    public interface ResourceCallback {
        void onSuccess(PhotoItem resource);

        
    }
}
