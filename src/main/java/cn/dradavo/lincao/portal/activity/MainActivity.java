/*
 * Main screen that hosts the app-list fragment and passes activity results and restarts on to it.
 * It exits only on a second back press within two seconds.
 */
package cn.dradavo.lincao.portal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.dradavo.lincao.portal.R;
import cn.dradavo.lincao.portal.fragment.AppListFragmentNew;

import com.calvira.dradavo.base.MzTryActivity;

public class MainActivity extends MzTryActivity {
	private AppListFragmentNew appListFragment;
	private long lastBackPressTime = 0;// 记录上一次按下返回按钮的时间

	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
		super.handleActivityResult(requestCode, resultCode, data);
		// Every result is forwarded with only its request code, whatever resultCode is.
		appListFragment.onDownloadDialogResult(this, requestCode);
	}

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.activity_main);
		appListFragment = new AppListFragmentNew();
		// replace swaps out any fragment already in the frame.
		this.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, appListFragment).commit();
	}

	@Override
	protected void cleanup() throws Exception {
		super.cleanup();
		Log.i("TAGG", "onDestroy_try");
	}

	@Override
	public boolean isImmersiveStatusBar() {
		return true;
	}

	@Override
	protected void handleRestart() throws Exception {
		super.handleRestart();
		// Reloads the list each time the activity comes back after being stopped.
		appListFragment.loadAppList();
	}

	@Override
	public void onBackPressed() {
		// lastBackPressTime starts at 0, so the first press always shows the toast. A second press
		// 1500 ms later exits. A press 2500 ms later shows the toast again and restarts the
		// two-second window.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) { // 如果上次按返回按钮的时间超过2秒
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis(); // 记录这次按返回按钮的时间
		} else {
			super.onBackPressed();
			this.finish();
		}
	}
}
