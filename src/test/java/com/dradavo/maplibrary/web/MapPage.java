package com.dradavo.maplibrary.web;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.dradavo.lincao.portal.PortalHome;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The map page's side in tests. Robolectric's WebView runs no script: this shadow keeps each call
 * that Java makes on the page (mobile.*, and "load" for a page load), in order, and the test answers
 * as the page would through its "android" bridge (MapJSInterface).
 */
@Implements(WebView.class)
public class MapPage extends ShadowWebView {
    private final List<String> calls = new ArrayList<>();

    @Implementation
    protected void loadUrl(String url) {
        calls.add("load " + url);
        super.loadUrl(url);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        calls.add(script.replace("javascript:mobile.", ""));
        super.evaluateJavascript(script, callback);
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
