package cn.dradavo.lincao.portal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.account.ui.LoginFragment2;

import cn.dradavo.mapzone.login.activity.LoginActivity;
import cn.dradavo.mapzoneloginmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The portal boots MzApplication (login mode 2) and its launcher shows the two-factor login.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalStartTest {

    @Test
    public void startOpensTheTwoFactorLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.code_login_fragment);
        assertTrue(fragment instanceof LoginFragment2);
        View view = fragment.getView();
        assertNotNull(view.findViewById(R.id.edt_psw_phone));
        assertNotNull(view.findViewById(R.id.edt_password));
        assertNotNull(view.findViewById(R.id.btn_login));
    }
}
