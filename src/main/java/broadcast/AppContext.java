package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Broadcasts inside this process only: receivers registered here get the intents sent here, on
 * the main thread, and nothing leaves the app.
 */
public class AppContext {

    private static AppContext instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private AppContext(Context context) {
        this.appContext = context;
    }

    public static synchronized AppContext relation(Context context) {
        if (instance == null) {
            instance = new AppContext(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            receivers.put(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    /**
     * @return true when at least one registered receiver matches the intent
     */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (receivers) {
            for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                if (entry.getValue().match(intent.getAction(), intent.getType(), intent.getScheme(),
                        intent.getData(), intent.getCategories(), "AppContext") >= 0) {
                    targets.add(entry.getKey());
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    receiver.onReceive(appContext, intent);
                }
            }
        });
        return true;
    }
}
