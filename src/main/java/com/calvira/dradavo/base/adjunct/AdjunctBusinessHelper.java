/*
 * Static helpers that take an IAdjunctBusiness as their first argument. Only the save check and
 * the directory lookup reach the business; the other helpers return null, an empty string or
 * nothing.
 */
package com.calvira.dradavo.base.adjunct;

import android.app.Activity;
import android.content.Context;

import bean.AdjunctDataBean;
import camera.LocationProvider;

/**
 * IAdjunctBusiness 的默认实现
 */
public final class AdjunctBusinessHelper {
    public static boolean beforeSaveAdjunct(IAdjunctBusiness business, Context context, AdjunctDataBean dataBean, AdjunctSettings settings, IAdjunct adjunct) {
        // The Context is dropped, and the call goes to the beforeSaveAdjunct overload that takes
        // no Context.
        return business.beforeSaveAdjunct(dataBean, settings, adjunct);
    }

    public static String getAdjunctDir(IAdjunctBusiness business, AdjunctDataBean dataBean, AdjunctType type) {
        // The type argument is ignored and the single-argument getAdjunctDir is called, so every
        // AdjunctType gets the same directory.
        return business.getAdjunctDir(dataBean);
    }

    @Deprecated
    public static String getLegacyAdjunctDir(IAdjunctBusiness business, AdjunctDataBean dataBean) {
        return "";
    }

    public static void getCustomWatermark(IAdjunctBusiness business, LocationProvider locationProvider) {
    }

    public static IAdjunctModel getAdjunctModel(IAdjunctBusiness business) {
        return null;
    }

    public static void setAdjunctModel(IAdjunctBusiness business, IAdjunctModel model) {
    }

    public static void onCameraActivityCreate(IAdjunctBusiness business, Activity activity, boolean isCustomCamera) {
    }

    public static void onCameraActivityDestroy(IAdjunctBusiness business) {
    }
}
