/*
 * Sends a crash report to object storage. uploadCrashLog first checks the network, then builds a
 * storage folder from two resource strings, the login summary, and the current date and time. It
 * writes the crash text to a file under the app root and uploads it, then uploads the photo if one
 * exists. It returns true only when each upload it tries returns non-null; any exception is
 * printed and gives false.
 */
package app.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.storage.StorageClient;
import app.storage.StorageConfig;
import app.util.AppConfig;
import app.util.DesCipher;

import com.calvira.R;
import com.calvira.dradavo.error.AutoRunSafeTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashLogUploader {

	public final String userInfoPrefsName = "user_info";
	public final String lastLoginPhoneKey = "last_login_phone";

	public boolean uploadCrashLog(boolean append, String crashContent, String crashPhotoPath, Context context) throws Exception{
		try {
			context.getSharedPreferences(userInfoPrefsName, Context.MODE_PRIVATE);
			if (!isNetworkAvailable(context)) {
				return false;
			}

			// The time has 14 digits in yyyyMMddHHmmss form; the folder date uses yyyy-MM-dd.
			String crashTimestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String dateDirName = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

			StorageClient client = new StorageClient(StorageConfig.ACCESSKEYID, StorageConfig.ACCESSKEYSECRET, StorageConfig.ENDPOINT, "mapzonelog");
			String secondary_mapzone_id = context.getString(R.string.secondary_mapzone_id);
			// An empty resource string falls back to a fixed second path segment.
			if (TextUtils.isEmpty(secondary_mapzone_id)) {
				secondary_mapzone_id = "mapzone";
			}
			String crashItemName = getLoginSummary();
			String singleSpace = context.getString(R.string.mapzone_id) + "/" + secondary_mapzone_id + "/bengkuilog/mapzone/" + dateDirName + "/" + crashTimestamp + "/";
			// A non-empty login summary replaces the fixed fourth path segment, giving
			// id/secondary/log/summary/date/time/.
			if (!TextUtils.isEmpty(crashItemName)) {
				singleSpace = context.getString(R.string.mapzone_id) + "/" + secondary_mapzone_id + "/" + "bengkuilog" + "/" + crashItemName + "/" + dateDirName + "/" + crashTimestamp + "/";
			}

			String crashInfoPath = AppConfig.getInstance().getRootDir() + "/崩溃内容.txt";
			File saveExceptionFile = new File(crashInfoPath);
			// Deleting and recreating the file means it holds only this crash's text.
			if (saveExceptionFile.exists()) {
				saveExceptionFile.delete();
			}

			if (!TextUtils.isEmpty(crashInfoPath)) {
				File  ff = new File(crashInfoPath);
				if (ff.createNewFile())
				{
					FileOutputStream fileOutputStream = new FileOutputStream(ff);
					// getBytes() uses the platform default charset.
					byte[] myByte = crashContent.getBytes();
					fileOutputStream.write(myByte, 0, myByte.length);
					fileOutputStream.close();
				}
				// A null upload result counts as failure and returns before the photo is sent.
				if (client.upload("mapzonelog", singleSpace + ff.getName(), ff) == null) return false;
			}

			if (!TextUtils.isEmpty(crashPhotoPath)) {
				File ff = new File(crashPhotoPath);
				// A missing photo file is skipped and does not count as failure.
				if (ff.exists()) {
					if (client.upload("mapzonelog", singleSpace + ff.getName(), ff) == null) return false;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 网络不可用的时候，不要去执行上传、上传失败
	 * */
	public boolean isNetworkAvailable( Context mContext) {
		// The one-element array lets the anonymous task body store a result that this method then
		// returns. It stays false when the context is null or there is no active network.
		boolean[] isAvailable = new boolean[1];
		isAvailable[0] = false;
		new AutoRunSafeTask(mContext)
		{
			@Override
			public void run_try(Context context) throws Exception
			{
				if (context == null) return;
				ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo info= connectivity.getActiveNetworkInfo();
				if (info == null) return;

				isAvailable[0] = info.isAvailable();
			}
		};
		return isAvailable[0];
	}

	/**
	 * Decrypts user, plus zqInfo and userTel when present, and joins them with hyphens, for
	 * example "u-z-t", or "u--" when both optional fields are absent. Returns "" when no stored
	 * login JSON exists.
	 */
	public String getLoginSummary() {
		String loginInfo = AppConfig.getInstance().getStringOrEmpty("LOGININFO_ENCRYPT_JSON");
		if (TextUtils.isEmpty(loginInfo)) {
			return "";
		}

		String userId = "", zqInfo = "", userTel = "";
		try {
			JSONObject object = new JSONObject(loginInfo);
			userId = DesCipher.decryptBase64(object.getString("user"));
			if (object.has("zqInfo")) {
				zqInfo = DesCipher.decryptBase64(object.getString("zqInfo"));
			}
			if (object.has("userTel")) {
				userTel = DesCipher.decryptBase64(object.getString("userTel"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return userId + "-" + zqInfo + "-" + userTel;
	}

}
