/*
 * Holds one update-log entry read from a JSON object. update_time, version_code, version and
 * content are all kept as strings, and a null source leaves every field null.
 */
package app.update;

import java.io.Serializable;

import core.JsonConfig;

public class UpdateLog implements Serializable {

	private String updateTime;
	private String versionCode;
	private String version;
	private String content;

	public UpdateLog(JsonConfig jsonConfig){
		if(jsonConfig != null){
			updateTime = jsonConfig.getString("update_time");
			versionCode = jsonConfig.getString("version_code");
			version = jsonConfig.getString("version");
			content = jsonConfig.getString("content");
		}
	}

	public String getContent() {
		return content;
	}

	public String getVersionCode() {
		return versionCode;
	}
}
