package lifecycle;

import android.content.Context;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

/**
 * What the application offers its screens: the activity stack, key handling and exit.
 */
public interface AppContext {

    void addActivity(Object activity);

    void removeActivity(Object activity);

    boolean onKeyEvent(FragmentActivity activity, KeyEvent event);

    void exitApp(Context context);

    void release();
}
