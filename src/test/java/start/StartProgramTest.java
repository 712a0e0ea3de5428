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

import stubs.LoginServers;
import stubs.PortalServers;

/**
 * The start command: boots the program named by -Dprogram, opens its launcher Activity (or the one
 * named by -Dactivity), prints the texts on the screen and writes a picture of it to
 * target/start-&lt;program&gt;.png.
 */
@RunWith(ProgramRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgramTest {

    private LoginServers servers;
    private PortalServers portalServers;

    /**
     * The portal logs in on the SSO, captcha and IP-lookup stand-ins, and its home uses the app-list,
     * place-search and update stand-ins (res/values/servers_*.xml point at them).
     */
    @Before
    public void startServers() throws Exception {
        if (Programs.name().equals("portal")) {
            servers = new LoginServers();
            portalServers = new PortalServers("demo");
        }
    }

    @After
    public void closeServers() {
        if (servers != null) {
            servers.close();
            portalServers.close();
        }
    }

    @Test
    public void startsTheLauncherScreen() throws Exception {
        String name = Programs.name();
        // a screen of the program that none of its own screens opens: -Dactivity=<class>
        String activityName = System.getProperty("activity", "");
        Class<? extends Activity> launcher = Class.forName(activityName.isEmpty() ? Programs.get(name)[1] : activityName)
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
