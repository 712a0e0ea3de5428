/*
 * Hosts registration. After base initialization it inflates the shared login layout, sets the
 * title and puts a new RegisterFragment into the code_login_fragment container.
 */
package cn.dradavo.mapzone.login.activity;

import android.os.Bundle;

import app.account.ui.RegisterFragment;

import cn.dradavo.mapzoneloginmodule.R;

import com.calvira.dradavo.base.MzTryActivity;

public class RegistLoginActivity extends MzTryActivity {
	private void initFragment() {
		RegisterFragment fragment = new RegisterFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.code_login_fragment, fragment).commit();
	}

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTitle();
		initFragment();
	}

	private void initTitle() {
		setTitle("\u6ce8\u518c");
	}
}
