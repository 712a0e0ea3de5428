/*
 * Static helpers that read the active network from the system ConnectivityManager. One reports
 * whether that network is available, and the other classifies it as none, Wi-Fi or other, using
 * the three int constants.
 */
package com.dradavo.maplibrary.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvira.dradavo.error.AutoRunSafeTask;

/**
 * 网络类
 */
public class NetworkUtils {
    /**
     * Return values of getNetType.
     */
    public static final int NET_TYPE_NOT_NET = 0;// 无网络时网络类型
    public static final int NET_TYPE_WIFI = 1;// WIFI网络类型
    public static final int NET_TYPE_OTHER = 2;// 其它网络类型

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // A one-element array is used because the anonymous class cannot assign to a captured
        // local variable, but it can set an element of an effectively final array.
        final boolean[] isAvailable = new boolean[1];
        // The result is only true if run_try has already run by the time this constructor returns;
        // otherwise the default false is returned.
        new AutoRunSafeTask(context) {
            @Override
            public void run_try(Context context) throws Exception {
                if (context != null) {
                    @SuppressLint("WrongConstant") ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager
                            .getActiveNetworkInfo();
                    // With no active network, networkInfo is null and the result stays false.
                    if (networkInfo != null) {
                        isAvailable[0] = networkInfo.isAvailable();
                    }
                }
            }
        };

        return isAvailable[0];
    }

    /**
     * 判断网络类型
     */
    public static int getNetType(Context context) {
        int netType = NET_TYPE_NOT_NET;
        // Unlike isNetworkConnected, there is no null check or wrapper here, so the context must
        // be non-null.
        @SuppressLint("WrongConstant") ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager
                .getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            // Any type other than Wi-Fi, for example mobile data, maps to NET_TYPE_OTHER (2).
            netType = mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI ? NET_TYPE_OTHER
                    : NET_TYPE_WIFI;
        }
        return netType;
    }
}
