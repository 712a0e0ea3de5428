package start;

import androidx.core.content.FileProvider;

import app.update.UpdateManager;
import app.upgrade.GpsLocator;
import app.upgrade.GrayscaleUpdater;
import app.util.AppConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the test's Application again on fresh singletons, as a new process would: the settings
 * store, the update checkers and the locator outlive a test's Application, and the file provider
 * keeps the roots of an earlier test's folders.
 */
public final class Restart {

    private Restart() {
    }

    public static void application() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        for (Class<?> singleton : new Class<?>[] {AppConfig.class, GrayscaleUpdater.class, GpsLocator.class,
                UpdateManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            Constructor<?> made = singleton == UpdateManager.class ? singleton.getDeclaredConstructor() : null;
            if (made != null) {
                made.setAccessible(true);
            }
            instance.set(null, made == null ? null : made.newInstance());
        }
        RuntimeEnvironment.getApplication().onCreate();
    }
}
