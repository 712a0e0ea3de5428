package plugin;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Implemented by an Application that wants to follow every MzTryActivity.
 */
public interface AppPlugin {

    void onActivityCreate(Activity activity);

    /**
     * Back key on a screen; true when the plugin has handled it.
     */
    boolean onBackKey(Activity activity, KeyEvent event);

    void onActivityResume();

    void onActivityDestroy(Activity activity);
}
