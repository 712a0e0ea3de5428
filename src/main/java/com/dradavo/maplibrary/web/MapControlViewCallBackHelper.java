/*
 * Holds static notify methods for MapControlViewCallBack events. Every body is empty, so a call
 * neither checks the callback for null nor invokes it.
 */
package com.dradavo.maplibrary.web;

/**
 * 地图回调事件的空实现
 */
public final class MapControlViewCallBackHelper {

    public static void notifyPageError(MapView.MapControlViewCallBack callBack) {
    }

    public static void notifyPageFinished(MapView.MapControlViewCallBack callBack) {
    }

    public static void notifyPageStarted(MapView.MapControlViewCallBack callBack, String url) {
    }

    public static void notifyProgressChanged(MapView.MapControlViewCallBack callBack, int progress) {
    }
}
