package lifecycle;

import android.content.Context;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

/**
 * The application's view of its open activities.
 */
public interface AppContext {

    void addActivity(Object activity);

    void removeActivity(Object activity);

    boolean onKeyEvent(FragmentActivity fragmentActivity, KeyEvent event);

    void exitApp(Context context);

    void release();
}
