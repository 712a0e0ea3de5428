package start;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: boots the program named by -Dprogram, opens its launcher Activity (or the screen named by
 * -Dscreen, after the start user's login), prints the texts on the screen and writes a picture of it to
 * target/start-&lt;program&gt;.png.
 */
@RunWith(ProgramRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgramTest {

    private StartServers servers;

    /**
     * The portal and the login program log in on the SSO, captcha and IP-lookup stand-ins, and the portal's home
     * uses the app-list, place-search, update and map stand-ins (res/values/servers_*.xml point at them). The
     * update program checks on the update stand-in, and the utilities upload crash logs to the object-store one.
     */
    @Before
    public void startServers() throws Exception {
        servers = new StartServers(Programs.name());
        if (servers.user != null) {
            System.out.println("== user: " + StartServers.PHONE + " / " + StartServers.PASSWORD);
        }
    }

    @After
    public void closeServers() {
        servers.close();
    }

    @Test
    public void startsTheLauncherScreen() throws Exception {
        String name = Programs.name();
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty() && servers.user != null) {
            servers.logIn();
        }
        Class<? extends Activity> launcher = Class.forName(screen.isEmpty() ? Programs.get(name)[1] : screen)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + name + ": " + launcher.getName());
        for (String text : texts) {
            System.out.println(text);
        }
        File png = new File("target/start-" + name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: " + png.getAbsolutePath());
        assertFalse("the launcher screen shows no text", texts.isEmpty());
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                texts.add(shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
