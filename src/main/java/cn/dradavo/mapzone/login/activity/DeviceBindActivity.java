/*
 * Hosts the device-binding screen. After base initialization it inflates the shared login layout
 * and puts a new BindDeviceFragment into the code_login_fragment container. The status bar is
 * immersive and uses the light style.
 */
package cn.dradavo.mapzone.login.activity;

import android.os.Bundle;

import app.account.ui.BindDeviceFragment;

import cn.dradavo.mapzoneloginmodule.R;

import com.calvira.dradavo.base.MzTryActivity;

public class DeviceBindActivity extends MzTryActivity {
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.activity_login);
		BindDeviceFragment bindDeviceFragment = new BindDeviceFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.code_login_fragment, bindDeviceFragment).commit();
	}

	@Override
	public boolean isImmersiveStatusBar() {
		return true;
	}

	@Override
	public boolean isLightStatusBar() {
		return true;
	}
}
