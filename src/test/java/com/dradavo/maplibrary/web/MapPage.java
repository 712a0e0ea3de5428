package com.dradavo.maplibrary.web;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.dradavo.lincao.portal.PortalHome;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The map page's side in tests. Robolectric's WebView runs no script: this shadow keeps each call
 * that Java makes on the page (mobile.*, and "load" for a page load), in order, and the test answers
 * as the page would through its "android" bridge (MapJSInterface). Like the page, it keeps the layers
 * it shows (initMap's visible services, then showLayer and hideLayer) and reports a tap's layers from them.
 */
@Implements(WebView.class)
public class MapPage extends ShadowWebView {
    private final List<String> calls = new ArrayList<>();
    private final Map<String, JSONObject> services = new HashMap<>();
    private final Set<String> shown = new LinkedHashSet<>();

    @Implementation
    protected void loadUrl(String url) {
        calls.add("load " + url);
        super.loadUrl(url);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        String call = script.replace("javascript:mobile.", "");
        calls.add(call);
        if (call.startsWith("initMap(")) {
            shown.clear();
            try {
                JSONArray list = new JSONObject(call.substring("initMap(".length(), call.length() - 3)).getJSONArray("services");
                for (int i = 0; i < list.length(); i++) {
                    String id = list.getJSONObject(i).getString("layerId");
                    services.put(id, list.getJSONObject(i));
                    if (list.getJSONObject(i).getInt("visible") == 1) {
                        shown.add(id);
                    }
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        } else if (call.startsWith("showLayer('") || call.startsWith("hideLayer('")) {
            String id = call.substring("showLayer('".length(), call.length() - 2);
            if (call.startsWith("show")) {
                shown.add(id);
            } else {
                shown.remove(id);
            }
        }
        super.evaluateJavascript(script, callback);
    }

    /**
     * A tap at (lon, lat), as the page reports it when point query is on: each shown layer that has a
     * service address, with its table, geometry type, z-order and a box of ±0.0005° around the tap.
     */
    public void tap(double lon, double lat) throws JSONException {
        JSONArray layers = new JSONArray();
        for (String id : shown) {
            JSONObject service = services.get(id);
            if (service != null && service.has("serverUrl")) {
                layers.put(new JSONObject(service.toString()).put("zIndex", service.getInt("zindex"))
                        .put("extent", new JSONArray(List.of(lon - 0.0005, lat - 0.0005, lon + 0.0005, lat + 0.0005))));
            }
        }
        android().mapPointCheck(new JSONObject().put("coordinate", new JSONArray(List.of(lon, lat)))
                .put("queryData", layers).toString());
    }

    /** The page of this map view. */
    public static MapPage of(MapView view) {
        return Shadow.extract(view);
    }

    /** The page's bridge to Java, as its script sees it. */
    public MapJSInterface android() {
        return (MapJSInterface) getJavascriptInterface("android");
    }

    /**
     * Runs the app (server answers, its delays of up to a few hundred ms) until it makes this call
     * on the page; returns the calls made since the last look.
     */
    public List<String> until(String call) throws InterruptedException {
        List<String> made = new ArrayList<>();
        PortalHome.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            made.addAll(calls());
            return made.stream().anyMatch(c -> c.startsWith(call));
        });
        return made;
    }

    /** The calls made on the page since the last look, which are then forgotten. */
    public List<String> calls() {
        List<String> made = new ArrayList<>(calls);
        calls.clear();
        return made;
    }
}
