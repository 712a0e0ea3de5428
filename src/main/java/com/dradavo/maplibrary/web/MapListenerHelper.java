/*
 * Provides one static notify method per MapListener event, taking the listener and that event's
 * arguments. All bodies are empty, so nothing is forwarded and a null listener causes no error.
 * MapView.initMapFailure goes through notifyInitMapFailure, so that event stops here.
 */
package com.dradavo.maplibrary.web;

/**
 * 地图监听器事件的空实现
 */
public final class MapListenerHelper {

    public static void notifyDrawFinish(MapListener l, String type, String drawData) {
    }

    public static void notifyShowLayers(MapListener l, String showLayersStr) {
    }

    public static void notifyInitMapFailure(MapListener l) {
    }

    public static void notifyLoadFinished(MapListener l) {
    }

    public static void notifyLog(MapListener l, String message) {
    }

    public static void notifyMapPointCheck(MapListener l, String params) {
    }

    public static void notifySetCenter(MapListener l, String center) {
    }

    public static void notifySetZoom(MapListener l, String zoom) {
    }

    public static void notifyShowDialog(MapListener l, String propertyStr) {
    }

    public static void notifyShowError(MapListener l, String message) {
    }

    public static void notifyShowThemeticLayerDetails(MapListener l, String dataStr) {
    }
}
