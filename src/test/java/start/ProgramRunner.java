package start;

import android.app.Application;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

/**
 * Runs a test under the Application of the program named by -Dprogram (portal by default). The
 * Application is the global configuration's (Robolectric never calls buildGlobalConfig).
 */
public class ProgramRunner extends RobolectricTestRunner {

    public ProgramRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector().bind(GlobalConfigProvider.class, ProgramRunner::programConfig).build());
    }

    private static Config programConfig() {
        try {
            String application = Programs.get(Programs.name())[0];
            return new Config.Builder()
                    .setApplication(Class.forName(application).asSubclass(Application.class))
                    .build();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
