/*
 * Bridges page script to native code: each @JavascriptInterface method can be called from
 * JavaScript under the alias MapView registers it with. Most event methods pass the raw string
 * payload to every registered MapListener in insertion order. MapView adds itself after the
 * optional constructor listener, so that listener hears each event first. A few methods act
 * natively instead, showing a toast or dialog or returning the stored style as JSON, and some have
 * empty bodies that ignore the call.
 */
package com.dradavo.maplibrary.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.util.AsyncLog;

import com.dradavo.maplibrary.bean.MapZqLayerStyle;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapJSInterface {

    /**
     * Duplicates are allowed here, unlike MapView's gesture list, so a listener added twice gets
     * each event twice.
     */
    private final List<MapListener> mapListenerList = new ArrayList<>();
    private Context mContext;
    private MapZqLayerStyle style;

    public MapJSInterface(Context context) {
        this(context, null);
    }

    public void addMapListen(MapListener mapListener) {
        mapListenerList.add(mapListener);
    }

    @JavascriptInterface
    public void drawFinish(String drawLayerName, String drawFeatures) {
        for (MapListener mapListener : mapListenerList) {
            mapListener.drawFinish(drawLayerName, drawFeatures);
        }
    }

    @JavascriptInterface
    public void getShowLayers(String showLayersStr) {
        for (MapListener mapListener : mapListenerList) {
            mapListener.getShowLayers(showLayersStr);
        }
    }

    @JavascriptInterface
    public String getZqLayerDefaultStyle() {
        // Script gets an empty string, not JSON, until setStyle supplies a style; after that Gson
        // turns the bean's fields into a JSON object string.
        if (style == null) return "";
        return new Gson().toJsonTree(style).toString();
    }

    @JavascriptInterface
    public void initMapFailure() {
        for (MapListener mapListener : mapListenerList) {
            mapListener.initMapFailure();//初始化失败
        }
    }

    @JavascriptInterface
    public void loadFinished() {
        for (MapListener mapListener : mapListenerList) {
            mapListener.loadFinished();
        }
    }

    @JavascriptInterface
    public void log(String message) {
        // Each script log line also goes to the app log with a JSLog prefix before listeners see
        // it.
        AsyncLog.logInfo("JSLog--->" + message);
        for (MapListener mapListener : mapListenerList) {
            mapListener.log(message);
        }
    }

    @JavascriptInterface
    public void mapPointCheck(String params) {
        for (MapListener mapListener : mapListenerList) {
            mapListener.mapPointCheck(params);
        }
    }

    /**
     * The three user getters are exposed to script but have empty bodies and return nothing.
     */
    @JavascriptInterface
    @Deprecated
    public void getUserId() {
    }

    @JavascriptInterface
    @Deprecated
    public void getUserInfo() {
    }

    @JavascriptInterface
    @Deprecated
    public void getUserName() {
    }

    /**
     * Script zoom and extent notices are accepted here and dropped; only setZoom and setCenter
     * reach listeners.
     */
    @JavascriptInterface
    public void mapZoom(String rotation, String zoomSize) {
    }

    @JavascriptInterface
    public void setCenter(String position) {
        for (MapListener mapListener : mapListenerList) {
            mapListener.setCenter(position);
        }
    }

    @JavascriptInterface
    public void setExtent(String position) {
    }

    @JavascriptInterface
    public void setZoom(String zoom) {
        for (MapListener mapListener : mapListenerList) {
            mapListener.setZoom(zoom);
        }
    }

    @JavascriptInterface
    public void showDialog(String propertyStr) {
        for (MapListener mapListener : mapListenerList) {
            mapListener.showDialog(propertyStr);
        }
    }

    @JavascriptInterface
    public void showError(String message) {
        // Bridge methods run off the UI thread, so the dialog is built inside runOnUiThread; a
        // context that is not an Activity shows no dialog.
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(mContext)
                            .setTitle("网页内容错误")
                            .setMessage(message)
                            .setPositiveButton("确定", null)
                            .create()
                            .show();
                }
            });
        }
        // Listeners are notified whether or not a dialog was shown, without waiting for it.
        for (MapListener mapListener : mapListenerList) {
            mapListener.showError(message);
        }
    }

    @JavascriptInterface
    public void showThemeticLayerDetails(String dataStr) {
        for (MapListener mapListener : mapListenerList) {
            mapListener.showThemeticLayerDetails(dataStr);
        }
    }

    @JavascriptInterface
    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes only the first entry equal to the argument and reports whether one was found; a
     * listener added twice stays registered once.
     */
    public boolean removeListener(MapListener mapListener) {
        Iterator<MapListener> iterator = mapListenerList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(mapListener)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * A null listener is skipped, leaving the list empty until addMapListen is called.
     */
    public MapJSInterface(Context context, MapListener mapListener) {
        mContext = context;
        if (mapListener != null) {
            mapListenerList.add(mapListener);
        }
    }

    public void setStyle(MapZqLayerStyle style) {
        this.style = style;
    }
}
