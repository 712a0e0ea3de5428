/*
 * Keeps text at the default size by resetting the whole configuration to defaults whenever its
 * font scale is not 1, both when resources are read and when the configuration changes.
 */
package cn.dradavo.mapzone.verification;

import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		if (resources.getConfiguration().fontScale != 1) {//非默认值
			Configuration configuration = new Configuration();
			configuration.setToDefaults();//设置默认
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
		return resources;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Calling getResources here resets the scale before the superclass handles the new
		// configuration.
		if (newConfig.fontScale != 1)//非默认值
			getResources();
		super.onConfigurationChanged(newConfig);
	}

}
