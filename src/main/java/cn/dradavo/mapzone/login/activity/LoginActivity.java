/*
 * Hosts the login screen in the shared login layout and chooses its fragments from LoginSession. A
 * session configured with login mode 2 gets a single LoginFragment2. Otherwise the screen gets a
 * LoginFragment plus name-setting and WeChat-binding fragments, each in its own container. Once
 * the fragments are placed, a saved auto-login goes straight to the main screen through the auth
 * listener. That happens only if it loads from offline data and reports logged in. While resumed,
 * a receiver for the "authlogin" action passes a WeChat authorization code to whichever login or
 * binding container is visible.
 */
package cn.dradavo.mapzone.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import account.AuthManager;
import account.SsoAccountManager;

import androidx.core.content.ContextCompat;

import app.account.ui.LoginFragment;
import app.account.ui.LoginFragment2;
import app.account.ui.SetNameFragment;
import app.account.ui.WxBindingFragment;
import app.callback.MessageHandler;
import app.login.LoginState;

import session.LoginSession;

import cn.dradavo.mapzoneloginmodule.R;

import com.calvira.dradavo.base.MzTryActivity;

public class LoginActivity extends MzTryActivity {
	/**
	 * This key is also read by DeviceUnBindActivity. True or missing means back closes normally.
	 * False turns on the two-press exit.
	 */
	public static String ISCLOSE = "ISCLOSE";
	public static String APPID = "APPID";
	public static String PRODUCTID = "PRODUCTID";
	public static String SERVICE = "SERVICE";
	private boolean closeOnBack = true;
	private int exitPressCount = 0;
	public static final int EXIT = 2;
	private LoginReceiver loginReceiver;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.activity_login);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			closeOnBack = bundle.getBoolean(ISCLOSE, true);
		}

		initTitle();
		initFragments();
		// 自动登录：保存的登录在离线有效期内时直接进入主页，超期或系统时间被调回时留在登录页
		if (LoginSession.getInstance().isAutoLogin()
				&& SsoAccountManager.getInstance().loadOfflineLogin() == SsoAccountManager.LOAD_USER_INFO_SUC
				&& LoginState.userInfo.isLoggedIn()) {
			// The fragments are already committed at this point, so the login UI is still built
			// before the main screen opens.
			AuthManager.getInstance().getListener().openMain(this);
		}
	}

	@Override
	protected void cleanup() throws Exception {
		super.cleanup();
		unregisterReceiver(loginReceiver);
	}

	@Override
	protected void handleResume() throws Exception {
		super.handleResume();

		loginReceiver = new LoginReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("authlogin");
		// From API 33 onward, registering with RECEIVER_NOT_EXPORTED means only broadcasts from
		// this app reach the receiver. Older versions register without a flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, intentFilter);
		}
	}

	protected LoginFragment loginFragment;
	protected LoginFragment2 loginFragment2;
	protected SetNameFragment setNameFragment;
	protected WxBindingFragment wxBindingFragment;

	protected void initFragments() {
		// In mode 2 only LoginFragment2 is created. loginFragment, setNameFragment and
		// wxBindingFragment stay null in that case.
		if (LoginSession.getInstance().isConfigured() && LoginSession.getInstance().getLoginMode() == 2) {
			loginFragment2 = new LoginFragment2();
			getSupportFragmentManager().beginTransaction().replace(R.id.code_login_fragment, loginFragment2).commit();
		} else {
			loginFragment = new LoginFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.code_login_fragment, loginFragment).commit();

			setNameFragment = new SetNameFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.setting_name_psw_fragment, setNameFragment).commit();

			wxBindingFragment = new WxBindingFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.wx_binding_fragment, wxBindingFragment).commit();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getRepeatCount() == 0) {
				// This is the two-press exit. The first press arms exitPressCount and posts EXIT
				// to handler 2100 ms later, which resets the count. A second press before then
				// exits the process unless the auth listener handles it.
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
							handler.sendMessageDelayed(message, 2100);
						}
					}.start();
					return true;
				} else if (this.exitPressCount == 1) {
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

	MessageHandler handler = new MessageHandler(this) {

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

	private void initTitle() {
		setTitle("\u767b\u5f55");
	}

	@Override
	public boolean isImmersiveStatusBar() {
		return true;
	}

	@Override
	public boolean isLightStatusBar() {
		return true;
	}

	/**
	 * Each broadcast carries a "code" extra. The login container is checked first when both
	 * containers are visible. compareAndSet on the fragment's flag lets a broadcast start a login
	 * or bind only while that flag is false. Broadcasts that arrive while the flag is true are
	 * dropped.
	 */
	class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			View loginView = findViewById(R.id.code_login_fragment);
			View wx_binding = findViewById(R.id.wx_binding_fragment);
			if (loginView.getVisibility() == View.VISIBLE) {
				if (loginFragment.getWeixinAuthing().compareAndSet(false, true)) {
					String code = intent.getStringExtra("code");
					loginFragment.loginWithWxCode(code);
				}
			} else if (wx_binding.getVisibility() == View.VISIBLE) {
				if (wxBindingFragment.getWxBindFlag().compareAndSet(false, true)) {
					String code = intent.getStringExtra("code");
					wxBindingFragment.bindByWxCode(code);
				}
			}
		}
	}

	public static final int REQUEST_CODE = 291;

	public static final int RESULT_CODE_FALSE = 4656;
	public static final int RESULT_CODE_SUCCESS = 4657;


}
