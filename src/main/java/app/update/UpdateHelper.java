/*
 * Talks to the update server and builds the update prompt. requestAppInfo and requestUpdateLogs
 * first check their ids and the network. They then send an asynchronous OkHttp GET to a base path
 * followed by productId and appCode, and report through handler.dispatch with a code: 0 on
 * success, -1 for missing ids, -2 for no network, -3 for an I/O failure, -4 for an unsuccessful
 * HTTP status, and -5 when the JSON success flag is false. showUpdateDialog inflates the prompt
 * and wires its confirm button to download the apk into the app download directory and install it.
 * It then fills in the content text from the newest log once that arrives.
 */
package app.update;

import app.callback.ResultHandler;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.ApkInstaller;
import app.util.AppConfig;
import app.util.HttpManager;

import com.dradavo.update.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.http.HttpConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

import core.JsonConfig;

public class UpdateHelper {
	public static UpdateHelper instance = new UpdateHelper();
	/**应用服务器地址（设置 app_update_server）**/
	private static final String APP_SERVER = AppConfig.getInstance().getContext().getString(R.string.app_update_server);
	/**获取应用更新信息路径**/
	public static final String GET_APP_UPDATE_INFO=APP_SERVER + "appinfo/v1/";
	/**获取下载路径*/
	public static final String APP_DOWNLOAD_URL=APP_SERVER + "apk/v1/";
	/**获取更新日志**/
	public static final String GET_APP_LOGS_LIST = APP_SERVER + "updatelogs/v1/";

	/**缓存下下载的目录**/
	private static String cachedDirectory = null;

	private UpdateHelper(){

	}


	/**
	 * 请求该app的应用信息，结果通过handler回调。
	 */
	static public void requestAppInfo(Context activity, String productId, String appCode, final ResultHandler<AppVersionInfo> handler){
		//校检
		if(TextUtils.isEmpty(productId) || TextUtils.isEmpty(appCode)){
			//未配置正确的产品id和应用编码
			handler.dispatch(-1, "授权编码（产品ID）和应用编码 不能为空。", null);
			return ;
		}
		//网络未就绪。
		if(!HttpManager.isNetworkAvailable(activity)){
			// The -1 and -2 results are dispatched at once on the caller's thread, unlike the
			// network results, which arrive later from OkHttp.
			handler.dispatch(-2, "当前网络环境不可用。", null);
			return ;
		}

		OkHttpClient client = HttpManager.getDefaultClient();
		// For example, productId "p1" and appCode "a1" give APP_SERVER + "appinfo/v1/p1/a1".
		String url = GET_APP_UPDATE_INFO +productId+"/"+appCode;
		// The request is built by HttpConfig's client helper, but it is executed on HttpManager's
		// default client.
		Request request = HttpConfig.getInstance().getClient().buildGet(url);
		client.newCall(request).enqueue(new Callback(){

			@Override
			public void onFailure(Call call, IOException e) {
                                           
				// The IOException is handed to the handler before the -3 dispatch, so that the
				// cause accompanies the error code.
				handler.setError(e);
				handler.dispatch(-3, "网络错误："+e.getMessage(), null);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {

				if(!response.isSuccessful()){
					handler.dispatch(-4, "网络错误："+response.message(), null);
					return;
				}
				// OkHttp lets a response body be read only once, so the whole text is taken here
				// and then parsed.
				String jsonData = response.body().string();
				JsonConfig json = new JsonConfig(jsonData);
				// The server wraps every answer in the same envelope: a boolean "success", a "msg"
				// on failure, and the payload under "datas".
				if(!json.getBoolean("success")){
					handler.dispatch(-5, "服务器返回："+json.getString("msg"), null);
					return;
				}
				JsonConfig datas = json.getChild("datas");
				String latest_version = datas.getString("latest_version");
				String latest_force_version = datas.getString("latest_force_version");
				String download_url = datas.getString("download_url");
				String app_package = datas.getString("app_package");
				String authcode=datas.getString("authcode");
				String deputyId=datas.getString("deputy_id");
				String app_name=datas.getString("app_name");

				// deputy_id is passed as fileName, so it becomes the last path segment of the
				// address that getDownloadUrl builds.
				AppVersionInfo appVersionInfo=new AppVersionInfo(app_name, latest_version, latest_force_version, app_package, authcode, deputyId,download_url);

				handler.dispatch(0, "", appVersionInfo);
			}
		});
	}

	/**
	 * 请求更新日志
	 */
	static public void requestUpdateLogs(Context context, String productId,
			String appCode,
			final ResultHandler<List<UpdateLog>> handler){
		//校检
		if(TextUtils.isEmpty(productId) || TextUtils.isEmpty(appCode)){
			//未配置正确的产品id和应用编码
			handler.dispatch(-1, "授权编码（产品ID）和应用编码 不能为空。", null);
			return ;
		}
		//网络未就绪。
		if(!HttpManager.isNetworkAvailable(context)){
			handler.dispatch(-2, "当前网络环境不可用。", null);
			return ;
		}

		OkHttpClient client = HttpManager.getDefaultClient();
		String url = GET_APP_LOGS_LIST +productId+"/"+appCode;
        Request request = HttpConfig.getInstance().getClient().buildGet(url);
		client.newCall(request).enqueue(new Callback(){

			@Override
			public void onFailure(Call call, IOException e) {

				handler.setError(e);
				handler.dispatch(-3, "网络错误："+e.getMessage(), null);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {

				// The list is created outside the try block, so a JSONException still ends in
				// dispatch(0) with the entries parsed before the error.
				List<UpdateLog> returnList=new ArrayList<UpdateLog>();
				try{
					if(!response.isSuccessful()){
						handler.dispatch(-4, "网络错误："+response.message(), null);
						return;
					}
					String jsonData = response.body().string();
					JsonConfig json = new JsonConfig(jsonData);
					if(!json.getBoolean("success")){
						handler.dispatch(-5, "服务器返回："+json.getString("msg"), null);
						return;
					}

					JSONArray array = json.getJsonArray("datas");
					for(int i=0; i<array.length(); i++) {
						JsonConfig obj = new JsonConfig(array.getJSONObject(i));
						UpdateLog updateLog = new UpdateLog(obj);
						returnList.add(updateLog);
					}

					//按版本编号从大到小排序
					Collections.sort(returnList, new Comparator<UpdateLog>() {
						public int compare(UpdateLog o1, UpdateLog o2)
						{
							// Compares the version_code strings with String.compareTo, with the
							// order reversed so the larger value comes first. For example, "124"
							// is placed before "123".
							return o2.getVersionCode().compareTo(o1.getVersionCode());
						}
					});
				}catch (JSONException e){
					e.printStackTrace();
				}

				// This is also reached after a JSONException, which is only printed.
				handler.dispatch(0,"",returnList);

			}
		});

	}

	/**
	 * 根据文件名返回下载文件的路径。该方法会获取下载目录、相应创建目录。
	 * 如果文件不存在，则返回新文件的路径；如果文件已存在则直接返回该文件路径。
	 * @param fileName 文件名。不包含路径
	 */
	private static String getDownloadPath(String fileName){
		String downloadDir = AppConfig.getInstance().getDownloadDir();
		File file = new File(downloadDir, fileName);
		//创建目录。
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		// Only the directory is created. The file itself is not created here, and an existing file
		// at this path keeps the same returned path.
		return file.getAbsolutePath();
	}

	/**
	 * 显示更新界面，引导用户更新app。
	 */
	public static void showUpdateDialog(final Activity activity, final AppVersionInfo info, boolean isForceUpdate){

		final View dialogView=LayoutInflater.from(activity).inflate(R.layout.dialog_show_upprompt,null);
		TextView appNameText=dialogView.findViewById(R.id.dialog_app_name);
		TextView versionText=dialogView.findViewById(R.id.dialog_app_version);
		TextView contextText=dialogView.findViewById(R.id.dialog_update_content);
		Button dialog_cancel= dialogView.findViewById(R.id.dialog_cancel);
		Button dialog_sure= dialogView.findViewById(R.id.dialog_sure);

		appNameText.setText("应用    "+info.getAppName());
		versionText.setText("版本    v"+info.getVersion());
		// A forced update hides the cancel button and also disables back-key cancelling. A touch
		// outside the dialog never cancels it in either mode.
		if(isForceUpdate) dialog_cancel.setVisibility(View.GONE);
		else dialog_cancel.setVisibility(View.VISIBLE);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(!isForceUpdate);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the download starts. The apk is saved under the
				// download directory with the name from getApkFileName.
				dialog.dismiss();
				//下载并安装新版本的apk。
				String downloadUrl = info.getDownloadUrl();
				String savePath = getDownloadPath(info.getApkFileName());
				ApkInstaller.downloadAndInstall(activity, downloadUrl, savePath);
			}
		});

		Window dialogWindow = dialog.getWindow();
		// Without a window, both the styling and the log request below are skipped, so the content
		// text keeps its layout default.
		if (dialogWindow == null) {
			return;
		}
		dialogWindow.setBackgroundDrawableResource(R.drawable.shape_solid_white_corners_15dp);

		// In portrait, the rounded background is replaced by a transparent one, and the dialog is
		// anchored to the bottom at full screen width.
		if(activity.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
			dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = activity.getResources().getDisplayMetrics().widthPixels;
			dialog.getWindow().setAttributes(lp);
		}

		// The logs are fetched after the dialog is shown, using the manager's stored productId and
		// appCode. Only the first entry, which has the highest version code after sorting, is
		// rendered as HTML.
		UpdateManager.getInstance().fetchUpdateLogs(activity, new ResultHandler<List<UpdateLog>>(){
			@Override
			protected void onResult(int code, String msg, final List<UpdateLog> logs)
					throws Exception{
				activity.runOnUiThread(new Runnable(){
					public void run(){
						// A null or empty list, which every error code produces, leaves the
						// content text unchanged.
						if(logs != null && logs.size() != 0){
							UpdateLog updateLog = logs.get(0);
							contextText.setText(Html.fromHtml(updateLog.getContent()));
						}
					}
				});
			}
		});
	}
}
