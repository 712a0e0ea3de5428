package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import account.SsoAccountManager;

import app.login.LoginState;
import app.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The saved login state is written with the key MzApplication loads from login.json and read back
 * with it, as the offline reminder reads LOGIN_SUC_TIME_2.
 */
@RunWith(RobolectricTestRunner.class)
public class StringCodecTest {

    @Test
    public void savedLoginStateDecodesWithTheLoadedKey() {
        SsoAccountManager.getInstance().saveLoginState();
        String saved = AppConfig.getInstance().getStringOr("LOGIN_USER_INFO_JSON_2", null);
        assertNotEquals(LoginState.userInfo.toString(), saved);
        assertEquals(LoginState.userInfo.toString(), StringCodec.decode(saved));
    }

    @Test(expected = IllegalStateException.class)
    public void anotherKeyCannotReadIt() {
        String saved = StringCodec.encode("1700000000000");
        StringCodec.setKey("another key");
        StringCodec.decode(saved);
    }
}
