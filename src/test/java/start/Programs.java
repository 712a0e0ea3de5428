package start;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import app.login.LoginState;
import app.update.UpdateManager;
import app.upgrade.GpsLocator;
import app.upgrade.GrayscaleUpdater;
import app.util.AppConfig;
import config.FeatureConfig;
import session.LoginSession;

/**
 * The five programs and the library examples: each Application class and the Activity it starts with.
 */
public class Programs {
    private static final Map<String, String[]> PROGRAMS = new LinkedHashMap<>();

    static {
        PROGRAMS.put("portal", new String[] {"cn.dradavo.lincao.portal.application.MzApplication",
                "cn.dradavo.mapzone.login.activity.LoginActivity"});
        PROGRAMS.put("login", new String[] {"cn.dradavo.mapzone.login.application.LoginApplication",
                "cn.dradavo.mapzone.MainActivity"});
        PROGRAMS.put("forms", new String[] {"com.lorvetec.common.activity.CommonApplication",
                "com.lorvetec.common.activity.NewFormMainActivity"});
        PROGRAMS.put("utilities", new String[] {"com.calvira.dradavo.activity.UtilApplcation",
                "com.calvira.dradavo.activity.UtilMainActivity"});
        PROGRAMS.put("survey", new String[] {"android.app.Application",
                "com.draderio.mapzone.example.SurveyExampleActivity"});
        PROGRAMS.put("tools", new String[] {"com.calvira.dradavo.activity.UtilApplcation",
                "com.calvira.dradavo.example.ToolsExampleActivity"});
        PROGRAMS.put("update", new String[] {"com.dradavo.update.application.UpdateApplication",
                "com.dradavo.update.UpdateMainActivity"});
        PROGRAMS.put("map", new String[] {"android.app.Application", "example.MapExample"});
    }

    public static String name() {
        return System.getProperty("program", "portal");
    }

    /**
     * Runs the booted Application's start again on fresh singletons, as a new process would: the settings store,
     * the login settings and state, the WeChat set-up, the update checkers and the locator outlive a test's
     * Application, and the file provider keeps the roots of an earlier test's folders.
     */
    public static void freshStart() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        for (Class<?> singleton : new Class<?>[] {AppConfig.class, GrayscaleUpdater.class, LoginSession.class,
                FeatureConfig.class, GpsLocator.class, UpdateManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            Constructor<?> made = singleton == UpdateManager.class ? singleton.getDeclaredConstructor() : null;
            if (made != null) {
                made.setAccessible(true);
            }
            instance.set(null, made == null ? null : made.newInstance());
        }
        LoginState.userInfo.clear();
        RuntimeEnvironment.getApplication().onCreate();
    }

    public static String[] get(String name) {
        String[] program = PROGRAMS.get(name);
        if (program == null) {
            throw new IllegalArgumentException("no program " + name + "; one of " + PROGRAMS.keySet());
        }
        return program;
    }
}
