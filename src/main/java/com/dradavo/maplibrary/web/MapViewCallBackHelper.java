/*
 * Offers a static notify helper for each MapViewCallBack event, including URL override and page
 * error with description, code and failing URL. Every body is empty, so a call accepts a null
 * callback and forwards nothing.
 */
package com.dradavo.maplibrary.web;

import android.webkit.WebResourceRequest;

/**
 * 地图回调事件的空实现
 */
public final class MapViewCallBackHelper {

    public static void notifyPageError(MapView.MapViewCallBack callBack,
                                       String description,
                                       int errorCode,
                                       String failingUrl) {
    }

    public static void notifyPageFinished(MapView.MapViewCallBack callBack) {
    }

    public static void notifyPageStarted(MapView.MapViewCallBack callBack, String url) {
    }

    public static void notifyProgressChanged(MapView.MapViewCallBack callBack, int progress) {
    }

    public static void notifyShouldOverrideUrlLoading(MapView.MapViewCallBack callBack, WebResourceRequest request) {
    }
}
