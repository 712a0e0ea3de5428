/*
 * Holds one server answer about the latest release: the version string, numeric codes derived from
 * it and from the forced-update version, and the parts used to build the download address and the
 * local apk name. The numeric codes are computed once in the constructor and are later compared
 * with the installed version code to decide whether to prompt, and whether the prompt is forced.
 */
package app.update;

import android.text.TextUtils;

import app.util.StringParser;

import java.io.File;

public class AppVersionInfo {
	/**版本号**/
	private String version;
	/**版本编号**/
	private long versionCode;
	/**强制更新的版本编号，比该编号小的版本需要更新**/
	private long forceVersionCode;
	/**授权编码**/
	private String authCode;
	/**v1下二级目录名称**/
	private String fileName;
	/**应用包名**/
	private String appPackage;
	/**apk文件名**/
	private String apkFileName;
	private String appName;
	private String downloadUrl;

	public AppVersionInfo(String appName, String versionName, String forceName,
			String appPackage, String authCode,String fileName ,
			String downloadUrl){
		this.appName = appName;
		//版本信息。
		this.version = versionName;
		// For example, "1.2.3" becomes 123. An empty or null forceName gives 0, which never
		// exceeds an installed version code.
		this.versionCode = parseVersionCode(versionName);
		this.forceVersionCode = parseVersionCode(forceName);
		this.authCode = authCode;
		this.fileName=fileName;
		this.appPackage = appPackage;
		this.downloadUrl = downloadUrl;
		// For app name "Demo" and version "1.2.3", this gives "Demo_v1.2.3.apk".
		this.apkFileName = appName + "_v" + versionName + ".apk";

	}
	/**
	 * 去掉空格和点之后解析为数字，如：1.2.3 => 123
	 */
	private long parseVersionCode(String version){
		// Null or empty input returns 0 without calling the parser. Otherwise " 1.2.3 " is reduced
		// to "123" before it is passed to StringParser.parseLong.
		if(!TextUtils.isEmpty(version)){
			version = version.trim();
			version = version.replace(" ", "").replace(".", "");
			return StringParser.parseLong(version);

		}
		return 0;
	}

	public String getApkFileName(){
		return this.apkFileName;
	}

	public String getAppName(){
		return this.appName;
	}

	public String getDownloadUrl() {
		// The address is the shared APP_DOWNLOAD_URL base, then authCode and a separator, then
		// fileName, which is the server's deputy_id.
		StringBuffer downloadUrl=new StringBuffer();
		downloadUrl.append(UpdateHelper.APP_DOWNLOAD_URL);
		downloadUrl.append(authCode+File.separator);
		downloadUrl.append(fileName);
		return downloadUrl.toString();
	}

	public long getForceVersionCode(){
		return this.forceVersionCode;
	}

	/**
	 * 返回完整版本号，如：0.5.0
	 */
	public String getVersion(){
		return this.version;
	}
	/**
	 * 返回版本代号，即去掉点之后的版本号数字。
	 */
	public long getVersionCode(){
		return this.versionCode;
	}
}
