package com.dradavo.update.bean;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

import app.callback.ResultHandler;
import app.util.HttpManager;

/**
 * Waits for the network to come back for an activity and then tells its callback once (code 0),
 * e.g. to retry an update check that failed offline.
 */
public class NetStateReceiver extends BroadcastReceiver {

    private static final Map<Activity, NetStateReceiver> receivers = new HashMap<>();

    private final Activity activity;
    private final ResultHandler<Object> callback;

    private NetStateReceiver(Activity activity, ResultHandler<Object> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static synchronized void register(Activity activity, ResultHandler<Object> callback) {
        if (activity == null || receivers.containsKey(activity)) {
            return;
        }
        NetStateReceiver receiver = new NetStateReceiver(activity, callback);
        receivers.put(activity, receiver);
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregister(Activity activity) {
        NetStateReceiver receiver = receivers.remove(activity);
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (HttpManager.isNetworkAvailable(context)) {
            unregister(activity);
            if (callback != null) {
                callback.dispatch(0, "网络已连接", null);
            }
        }
    }
}
