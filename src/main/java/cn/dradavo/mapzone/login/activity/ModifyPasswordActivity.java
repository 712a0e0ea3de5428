/*
 * Hosts password change as two fragments in one layout. A phone-verification fragment sits in
 * check_code_fragment and the password form in edit_password_fragment. The isEditPhone intent
 * extra, false by default, is passed to the verification fragment's constructor. This class never
 * makes the form visible. The back key only reverses that step, returning from a visible form to
 * verification.
 */
package cn.dradavo.mapzone.login.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.account.ui.ModifyPasswordFragment;
import app.account.ui.VerifyPhoneFragment;

import cn.dradavo.mapzoneloginmodule.R;

import com.calvira.dradavo.base.MzTryActivity;

public class ModifyPasswordActivity extends MzTryActivity {
	public static final String INTENT_PROJECT_ID = "intent_project_id";
	public static final String INTENT_SERVICE = "intent_service";
	public static final String INTENT_USER = "intent_user";
	public static final String INTENT_PASSWORD = "intent_password";
	public static final String INTENT_DEPUTYID = "intent_deputyid";
	VerifyPhoneFragment verifyPhoneFragment;
	ModifyPasswordFragment modifyPasswordFragment;

	boolean isEditPhone;

	private void initFragments() {
		verifyPhoneFragment = new VerifyPhoneFragment(isEditPhone);
		modifyPasswordFragment = new ModifyPasswordFragment();

		getSupportFragmentManager().beginTransaction().replace(R.id.check_code_fragment,
				verifyPhoneFragment).commit();
		getSupportFragmentManager().beginTransaction().replace(R.id.edit_password_fragment,
				modifyPasswordFragment).commit();
	}

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.activity_edit_password);
		isEditPhone = getIntent().getBooleanExtra("isEditPhone", false);
		initTitle();
		initFragments();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getRepeatCount() == 0) {
				// Only the first down press while the form is visible is consumed. When
				// verification is showing, back goes on to the base class.
				if (findViewById(R.id.edit_password_fragment).getVisibility() == View.VISIBLE) {
					findViewById(R.id.check_code_fragment).setVisibility(
							View.VISIBLE);
					findViewById(R.id.edit_password_fragment).setVisibility(
							View.GONE);
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void initTitle() {
		setTitle("\u4fee\u6539\u5bc6\u7801");
	}

	@Override
	public boolean isImmersiveStatusBar() {
		return true;
	}

	/**
	 * Returns the form created in initFragments. It is null until onInit has run.
	 */
	public ModifyPasswordFragment getModifyPasswordFragment() {
		return modifyPasswordFragment;
	}
}
