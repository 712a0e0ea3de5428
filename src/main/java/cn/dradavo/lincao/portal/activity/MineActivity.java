/*
 * Account screen that shows the signed-in account with its province and city, and has rows for
 * going back, opening the about screen, exiting the app and logging out. The region is read once
 * in onInit from the JSON in LoginState.userInfo, and the account is read again on each resume.
 * Exit and logout each ask for confirmation first. Logout clears the stored login, sets the logout
 * flag, ends the SSO session, posts a LogoutEvent and routes to the login screen through
 * ActivityRouter.
 */
package cn.dradavo.lincao.portal.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.login.ActivityNames;
import app.login.LoginState;
import app.dialog.DialogUtils;
import app.event.LogoutEvent;
import app.util.ActivityRouter;
import app.util.AppConfig;

import account.SsoAccountManager;
import org.greenrobot.eventbus.EventBus;

import cn.dradavo.lincao.portal.R;
import cn.dradavo.lincao.portal.application.MzApplication;
import cn.dradavo.mapzone.login.activity.LoginActivity;

import com.calvira.dradavo.base.MzTryActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends MzTryActivity {
	private TextView accountView;
	private TextView zoneView;

	private void notifyCreated() throws JSONException {
		// The value must be a JSON object. "sheng" and "shi" are joined with no separator, and a
		// missing key counts as empty, so {"sheng":"X"} shows "X". Text that is not JSON throws
		// JSONException, which onInit turns into a RuntimeException.
		String strDiQu = LoginState.userInfo.getValue();
		JSONObject obj = new JSONObject(strDiQu);
		String strProvince = obj.has("sheng") ? obj.get("sheng").toString() : "";
		String strCity = obj.has("shi") ? obj.get("shi").toString() : "";
		this.zoneView.setText(strProvince + strCity);

	}

	private void initViews() {
		this.accountView = (TextView) findViewById(R.id.tv_account);
		this.zoneView = (TextView) findViewById(R.id.tv_zq);
		findViewById(R.id.btn_back).setOnClickListener(clickListener);
		findViewById(R.id.ll_about).setOnClickListener(clickListener);
		findViewById(R.id.ll_exit_login).setOnClickListener(clickListener);
		findViewById(R.id.ll_exit_app).setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					finish();
					break;
				case R.id.ll_about:
					Intent intent = new Intent(MineActivity.this, AboutActivity.class);
					startActivity(intent);
					break;
				case R.id.ll_exit_app://退出应用
					DialogUtils.showTypedDialog(MineActivity.this, AppConfig.getInstance().getUserId(),
							"确定要退出程序？", false, new DialogUtils.ClickHandler() {
								@Override
								public void onHandle(View v, Dialog dialog) {
									// The dialog is dismissed whichever button was pressed; only
									// the cancel id stops the exit.
									dialog.dismiss();
									if (v.getId() == R.id.dialog_cancel) {
										return;
									}
									MzApplication.getInstance().exitApp(MineActivity.this);
								}
							});
					break;
				case R.id.ll_exit_login://退出登录
					DialogUtils.getInstance();
					DialogUtils.showTypedDialog(MineActivity.this, AppConfig.getInstance().getUserId(),
							"确定要退出当前登录的账号？", false, new DialogUtils.ClickHandler() {
								@Override
								public void onHandle(View v, Dialog dialog) {
									dialog.dismiss();
									if (v.getId() == R.id.dialog_cancel) {
										return;
									}
									// 清空登录信息
									AppConfig.getInstance().setString(LoginState.userLogin.key, "");
									AppConfig.getInstance().setBoolean("logout", true);
									SsoAccountManager.getInstance().logout();
									EventBus.getDefault().post(new LogoutEvent());
									Intent intent = new Intent(MineActivity.this, LoginActivity.class);
									Bundle bundle = new Bundle();
									bundle.putBoolean(LoginActivity.ISCLOSE, false);
									intent.putExtras(bundle);
									// The router builds its own Intent from the bundle, which
									// carries ISCLOSE as false. If LOGIN_ACTIVITY has no
									// registered class, or navigation is blocked, nothing opens.
									// The result comes back with request code 291.
									ActivityRouter.getInstance().navigate(MineActivity.this, ActivityNames.LOGIN_ACTIVITY, bundle, 291);
								}
							});
					break;
			}
		}
	};

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.select_app_activity_mine);
		try {
			// initViews must run first, because notifyCreated writes to zoneView.
			initViews();
			notifyCreated();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isImmersiveStatusBar() {
		return true;
	}

	@Override
	protected void handleResume() throws Exception {
		super.handleResume();
		// Refreshed on every resume, so an account change made elsewhere shows on return.
		this.accountView.setText(LoginState.userInfo.getAccount());
	}
}
