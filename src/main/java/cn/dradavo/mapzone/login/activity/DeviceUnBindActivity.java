/*
 * Hosts the device-unbinding screen in the shared login layout and controls the back key. If the
 * launching intent's ISCLOSE extra is true or missing, back behaves normally. Otherwise the first
 * press shows a toast and arms exitPressCount. A second press before the reset either exits the
 * process or defers to the auth listener. The reset comes from an EXIT message that messageHandler
 * receives about 2.1 seconds after the first press.
 */
package cn.dradavo.mapzone.login.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import account.AuthManager;

import app.account.ui.UnbindDeviceFragment;
import app.callback.MessageHandler;

import cn.dradavo.mapzoneloginmodule.R;

import com.calvira.dradavo.base.MzTryActivity;

public class DeviceUnBindActivity extends MzTryActivity {
	public static final int EXIT = 2;
	/**
	 * 0 means not armed. 1 means a first back press happened and the delayed EXIT message has not
	 * yet reset it.
	 */
	private int exitPressCount = 0;

	private boolean closeOnBack = true;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.activity_login);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing key defaults to true, so a launch without this extra keeps normal back
			// behavior.
			closeOnBack = bundle.getBoolean(LoginActivity.ISCLOSE, true);
		}
		UnbindDeviceFragment unbindDeviceFragment = new UnbindDeviceFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.code_login_fragment, unbindDeviceFragment).commit();
	}

	@Override
	public boolean isImmersiveStatusBar() {
		return true;
	}

	@Override
	public boolean isLightStatusBar() {
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only the first down event of a press counts. Auto-repeat events from a held key fall
			// through to the super call at the end.
			if (event.getRepeatCount() == 0) {
				if (this.closeOnBack) {
					return super.dispatchKeyEvent(event);
				}
				if (this.exitPressCount == 0) {
					String msg = "\u518d\u6309\u4e00\u6b21\u9000\u51fa" + this.getResources().getString(R.string.app_name);
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					exitPressCount = 1;
					new Thread() {
						@Override
						public void run() {
							Message message = Message.obtain();
							message.what = EXIT;
							// 通过Handler发送延迟消息，在主线程中处理
							messageHandler.sendMessageDelayed(message, 2100);
						}
					}.start();
					return true;
				} else if (this.exitPressCount == 1) {
					// A true result means the listener took over the back action, so normal
					// dispatch continues. A false result terminates the process.
					if (AuthManager.getInstance().getListener().handleBack(this)) {
						return super.dispatchKeyEvent(event);
					} else {
						System.exit(1);
						android.os.Process.killProcess(android.os.Process.myPid());
						return true;
					}
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Runs processMessage for each message the back handler posts. EXIT puts exitPressCount back
	 * to 0, so a later press shows the toast again.
	 */
	MessageHandler messageHandler = new MessageHandler(this) {

		@Override
		public void processMessage(Message msg) throws Exception {
			switch (msg.what) {
			case EXIT:
				exitPressCount = 0;
				break;
			default:
				break;
			}
		}
	};
}
