package app;

import android.app.Activity;

/**
 * Implemented by an Application that must clean up before a crash ends the process.
 */
public interface AppExitHook {

    void onCrashExit(Activity activity);
}
