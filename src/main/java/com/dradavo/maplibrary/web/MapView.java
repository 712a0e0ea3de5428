/*
 * Hosts the map page in a WebView and drives it from Android. Construction configures the WebView,
 * starts the location service, registers a location broadcast receiver and starts a sensor
 * provider. Location fixes from either source are pushed to the page through WebJsUtil when the
 * params ask for real-time location. Script events arrive through MapJSInterface, which calls this
 * view as a MapListener, and most are relayed to the listener stored by loadUrlWithStatusCallBack.
 * MapViewParam, and for server-loaded config a NetWorkDataController, must be set before the page
 * reports loadFinished, and onDestroy unregisters the receiver and stops the sensors.
 */
package com.dradavo.maplibrary.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.util.AsyncLog;

import com.dradavo.maplibrary.bean.MapViewParam;
import com.dradavo.maplibrary.interfaces.ISensorProvider;
import com.dradavo.maplibrary.interfaces.ISensorProvider.IGestureListen;
import com.dradavo.maplibrary.interfaces.SensorProviderB;
import com.dradavo.maplibrary.manager.NetWorkDataController;
import com.dradavo.maplibrary.network.NetCallback;
import com.dradavo.maplibrary.service.LocationService;
import com.dradavo.maplibrary.util.BaseUtil;
import com.dradavo.maplibrary.util.WebJsUtil;
import com.google.gson.JsonObject;

import broadcast.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapView extends WebView implements MapListener {

    /**
     * Created and started in the constructor and closed in onDestroy; both location paths read its
     * heading.
     */
    private ISensorProvider sensorProvider;
    /**
     * Extra listeners that get each sensor update after the view's own handling; addGestureListen
     * keeps entries unique.
     */
    private final List<IGestureListen> gestureListens = new ArrayList<>();
    /**
     * Sensor callback given to the provider: on each update it pushes the service's latest fix
     * with the current heading, then passes the rotation matrix to gestureListens. mapViewParam is
     * read only when a fix exists.
     */
    private final IGestureListen gestureListen = new IGestureListen() {
        @Override
        public void onSensorChanged(float[] rotateMatrix) {
            Location location = LocationService.getCurrentLocation();
            if (location != null) {
                AsyncLog.logInfo("onReceive: LocationBroadcast Longitude = " + location.getLongitude() + " Latitude = " + location.getLatitude() + " degree = " + sensorProvider.getDegree());
                if (mapViewParam.isLocationRealTime()) {
                    webJsUtil.setLocationPoint(new Double[]{location.getLongitude(), location.getLatitude()}, sensorProvider.getDegree(), mapViewParam.getLocationType());
                }
            }
            AsyncLog.logInfo("onReceive: location.sensor" + Arrays.toString(rotateMatrix));
            AsyncLog.logInfo("onReceive: location.degree" + sensorProvider.getSensorInfo());
            AsyncLog.logInfo("onReceive: location.degree1" + sensorProvider.getOrientation());
            for (IGestureListen gestureListen : gestureListens) {
                gestureListen.onSensorChanged(rotateMatrix);
            }
        }
    };
    private MapJSInterface registerInJs;
    private WebJsUtil webJsUtil;
    private NetWorkDataController netWorkDataController;
    private MapViewCallBack mapViewCallBack;
    private MapControlViewCallBack mapControlViewCallBack;
    /**
     * Target of relayed script events; only loadUrlWithStatusCallBack sets it, and while it is
     * null those events are dropped.
     */
    private MapListener mapListener;
    /**
     * Set from outside with setHasError; while true, loadFinished returns at once, so map setup
     * and finish callbacks are skipped.
     */
    private boolean hasError = false;
    private LocationBroadcastReceiver locationBroadcastReceiver;
    /**
     * 当前地图显示的级别
     */
    private int realZoomSize = 0;
    private MapViewParam mapViewParam;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so every instance starts the service, receiver and sensor as a
     * side effect of being built.
     */
    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    private void initSettings() {
        //初始化js调用方法
        webJsUtil = new WebJsUtil(this);
        //滚动条显示方式
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        //设置WebView属性
        WebSettings webSettings = getSettings();

        //设置不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //https页面下加载http资源采用兼容模式（图片等被动资源可加载，脚本等主动内容不加载）
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // JavaScript must stay enabled, or neither bridge calls nor WebJsUtil commands can run.
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //设置自定义Webvew
        setWebViewClient(new MapViewClient(this));
        setWebChromeClient(new MapChromeClient(this));

        // Runs after webJsUtil is created at the top of this method, because the receiver and
        // sensor callbacks read it.
        registerLocationReceiver();
        registerSensor();
    }

    /**
     * 注册位置广播接收器
     */
    private void registerLocationReceiver() {
        //启动服务
        Intent serviceIntent = new Intent(this.getContext(), LocationService.class);
        // From Android O on, a background start must use startForegroundService, and the service
        // must then promptly call startForeground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.getContext().startService(serviceIntent);
        } else {
            this.getContext().startForegroundService(serviceIntent);
        }
        //绑定定位信息广播
        locationBroadcastReceiver = new LocationBroadcastReceiver();
        //注册广播接收器，以便能够接收定位广播
        AppContext.relation(this.getContext()).registerReceiver(locationBroadcastReceiver, new IntentFilter("com.dradavo.maplibrary.location"));
    }

    private void registerSensor() {
        // Field initializers run before the constructor body, so gestureListen is already non-null
        // when handed to the provider here.
        sensorProvider = new SensorProviderB(getContext(), gestureListen);
        sensorProvider.start(getContext());
    }

    public void addGestureListen(IGestureListen gestureListen) {
        // The equality check stops a listener from being notified twice per update.
        if (gestureListens.contains(gestureListen)) return;
        gestureListens.add(gestureListen);
    }

    public void addJavascriptInterface(MapListener mapListener) {
        addJavascriptInterface("android", mapListener);
    }

    /**
     * Each call builds a new MapJSInterface and replaces registerInJs. The given listener and the
     * one from loadUrlWithStatusCallBack are separate routes, so passing the same object to both
     * delivers each event to it twice.
     */
    public void addJavascriptInterface(String alias, MapListener mapListener) {
        registerInJs = new MapJSInterface(getContext(), mapListener);
        registerInJs.addMapListen(this);
        addJavascriptInterface(registerInJs, alias);
    }


    /**
     * Clears cached files on disk as well as memory, SSL choices, back history and form data; the
     * current page is neither reloaded nor destroyed.
     */
    public void clear() {
        //清除网页访问留下的缓存
        clearCache(true);
        //清除SSL偏好设置
        clearSslPreferences();
        //清除当前webview访问的历史记录
        clearHistory();
        //清除表单数据
        clearFormData();
    }


    @Override
    public void drawFinish(String type, String drawData) {
        if (mapListener != null) {
            mapListener.drawFinish(type, drawData);
        }
    }

    @Override
    public void getShowLayers(String showLayersStr) {
        if (mapListener != null) {
            mapListener.getShowLayers(showLayersStr);
        }
    }

    @Override
    public void loadFinished() {
        if (hasError)
            return;
        Log.i("MapView", "loadFinished: ");
        webJsUtil.hideZoomLevel();
        // Config comes either from a server request through netWorkDataController or from product
        // data already held in mapViewParam; both paths end in setDataToMapFinish.
        if (mapViewParam.isLoadMapDataByMsp()) {
            setMapDataByMsp();
        } else {
            webJsUtil.initMapSetParam(mapViewParam.getProductCustomMapData(), 0);
            setDataToMapFinish();
        }
    }


    public void loadUrlWithStatusCallBack(MapListener mapListener) {
        loadUrlWithStatusCallBack(null, mapListener);
    }


    @Override
    public void log(String message) {
        if (mapListener != null) {
            mapListener.log(message);
        }
    }

    @Override
    public void mapPointCheck(String params) {
        if (mapListener != null) {
            mapListener.mapPointCheck(params);
        }
    }

    /**
     * Returns true when history navigation used the back press, and false when the caller must
     * handle it.
     */
    public boolean onBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Unregisters through the same AppContext.relation helper used to register, then closes the
     * sensors before destroying the WebView.
     */
    public void onDestroy() {
        if ((this.getContext() != null) && (this.locationBroadcastReceiver != null)) {
            //解绑广播接收器
            AppContext.relation(this.getContext()).unregisterReceiver(locationBroadcastReceiver);
        }
        //停止传感器数据收集
        sensorProvider.close();
        super.destroy();
    }

    @Override
    public void onPause() {
        // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
        // one; onResume undoes the two steps in reverse order.
        super.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        super.resumeTimers();
    }

    @Override
    public void setCenter(String center) {
        if (mapListener != null) {
            mapListener.setCenter(center);
        }
    }

    @Override
    public void setZoom(String zoom) {
        // Example: "12.6" gives 13, and "12.5" also gives 13 because Math.round rounds half up. A
        // non-numeric or null string is logged, the event is not forwarded, and realZoomSize keeps
        // its old value, which is 0 before any valid zoom.
        try {
            double zoomDouble = Double.parseDouble(zoom);
            realZoomSize = (int) Math.round(zoomDouble);
        } catch (Exception e) {
            AsyncLog.logException(e);
            return;
        }
        if (mapListener != null) {
            mapListener.setZoom(zoom);
        }
    }

    @Override
    public void showDialog(String propertyStr) {
        if (mapListener != null) {
            mapListener.showDialog(propertyStr);
        }
    }

    @Override
    public void showError(String message) {
        if (mapListener != null) {
            mapListener.showError(message);
        }
    }

    @Override
    public void showThemeticLayerDetails(String dataStr) {
        if (mapListener != null) {
            mapListener.showThemeticLayerDetails(dataStr);
        }
    }

    public void loadUrlWithStatusCallBack(MapViewCallBack mapViewCallBack) {
        loadUrlWithStatusCallBack(mapViewCallBack, null);
    }

    /**
     * No URL is loaded here; only the callback and listener are stored. Every overload overwrites
     * both fields, so the callback-only form sets the listener to null and the listener-only form
     * sets the callback to null.
     */
    public void loadUrlWithStatusCallBack(MapViewCallBack mapViewCallBack, MapListener mapListener) {
        this.mapViewCallBack = mapViewCallBack;
        this.mapListener = mapListener;
    }

    private void setDataToMapFinish() {
        // new Handler() binds to the calling thread's Looper, and the body runs there 500 ms
        // later.
        new Handler().postDelayed(() -> {
            if (mapViewCallBack != null) {
                mapViewCallBack.onPageFinished();
            }
            if (mapControlViewCallBack != null) {
                mapControlViewCallBack.onPageFinished();
            }
            webJsUtil.setPointQueryActive(true);
            webJsUtil.getShowLayers();
            // A zoom size of zero or less keeps the page's own zoom; getZoom is requested either
            // way.
            if (mapViewParam.getZoomSize() > 0) {
                webJsUtil.setZoom(mapViewParam.getZoomSize());
            }
            webJsUtil.getZoom();
        }, 500);
    }

    /**
     * 调用服务接口获取地图配置
     */
    private void setMapDataByMsp() {
        // netWorkDataController must be set first. This callback overrides only onCompleted, and
        // setDataToMapFinish runs only from there, so the finish callbacks fire only after a
        // completed response.
        netWorkDataController.initMapSettingData(new NetCallback<JsonObject>() {
            @Override
            public void onCompleted(JsonObject componentId) {
                // The server response is merged with mapViewParam into the parameter string sent
                // to the page.
                String queryParam = BaseUtil.formatMapData(getContext(), mapViewParam, componentId);
                AsyncLog.logInfo("SetMapParam : " + queryParam);
                webJsUtil.initMapSetParam(queryParam, 0);
                setDataToMapFinish();
            }
        });
    }

    public void removeGestureListen(IGestureListen gestureListen) {
        gestureListens.remove(gestureListen);
    }

    public void setNetWorkDataController(NetWorkDataController controller) {
        netWorkDataController = controller;
    }

    public MapControlViewCallBack getMapControlViewCallBack() {
        return mapControlViewCallBack;
    }

    public void setMapControlViewCallBack(MapControlViewCallBack mapControlViewCallBack) {
        this.mapControlViewCallBack = mapControlViewCallBack;
    }

    public MapJSInterface getMapJSInterface() {
        return registerInJs;
    }

    public MapViewCallBack getMapViewCallBack() {
        return mapViewCallBack;
    }

    public void setMapViewCallBack(MapViewCallBack mapViewCallBack) {
        this.mapViewCallBack = mapViewCallBack;
    }

    public MapViewParam getMapViewParam() {
        return mapViewParam;
    }

    public void setMapViewParam(MapViewParam mapViewParam) {
        this.mapViewParam = mapViewParam;
    }

    @Override
    public void initMapFailure() {
        // Goes through MapListenerHelper, whose method body is empty, so unlike the other events
        // this one is not relayed to mapListener.
        MapListenerHelper.notifyInitMapFailure(this);
    }

    public int getRealZoomSize() {
        return realZoomSize;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public WebJsUtil getWebJsUtil() {
        return webJsUtil;
    }

    /**
     * Page lifecycle callbacks with error details and URL override; within this class only
     * onPageFinished is called.
     */
    public interface MapViewCallBack {

        /**
         * URL 重定向
         */
        void shouldOverrideUrlLoading(WebResourceRequest request);

        /**
         * 访问错误
         *
         * @param description 错误信息
         * @param errorCode   错误码
         * @param failingUrl  访问错误的URL地址
         */
        void onPageError(String description, int errorCode, String failingUrl);

        /**
         * 访问开始
         *
         * @param url 准备访问的URL地址
         */
        void onPageStarted(String url);

        /**
         * 访问结束
         */
        void onPageFinished();

        /**
         * 页面刷新
         *
         * @param progress 最小范围为 0 最大为100
         */
        void onProgressChanged(int progress);
    }

    /**
     * A lighter lifecycle callback without error details or URL override; within this class only
     * onPageFinished is called, right after MapViewCallBack's.
     */
    public interface MapControlViewCallBack {

        /**
         * 访问错误
         */
        void onPageError();

        /**
         * 访问开始
         *
         * @param url 准备访问的URL地址
         */
        void onPageStarted(String url);

        /**
         * 访问结束
         */
        void onPageFinished();

        /**
         * 页面刷新
         *
         * @param progress 最小范围为 0 最大为100
         */
        void onProgressChanged(int progress);
    }

    /**
     * An inner class, so it can read the owning view's sensorProvider, mapViewParam and webJsUtil.
     * It repeats the fix-pushing step of gestureListen, but takes the fix from the broadcast.
     */
    class LocationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dradavo.maplibrary.location")) {
                // A broadcast without the location extra yields null and is ignored.
                Location location = intent.getParcelableExtra("location");
                if (location != null) {
                    AsyncLog.logInfo("onReceive: LocationBroadcast Longitude = " + location.getLongitude() + " Latitude = " + location.getLatitude() + " degree = " + sensorProvider.getDegree());
                    if (mapViewParam.isLocationRealTime()) {
                        webJsUtil.setLocationPoint(new Double[]{location.getLongitude(), location.getLatitude()}, sensorProvider.getDegree(), mapViewParam.getLocationType());
                    }
                }
            }
        }
    }
}
