/*
 * Combines a web-rendered map with native controls: an area picker, layer, legend and subject
 * popups, zoom buttons, a location button and an error retry panel. The constructors inflate the
 * binding and wire the click and switch listeners. initData must then be called with a
 * MapViewParam: it creates the point-query and network controllers, registers this view as the
 * page's JavaScript interface and loads the page. The page reports back through the MapListener
 * methods, which update DataManager state and the labels, while user actions send commands to the
 * page through mapView.getWebJsUtil(). DataManager holds the shared state: the current subject,
 * the shown layer ids and the area history.
 */
package com.dradavo.maplibrary.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AsyncLog;
import app.util.ListUtils;
import app.util.ToastUtils;
import app.widget.LoadingDialog;
import app.pointquery.PointQueryController;
import popup.PointQueryWebWindow;
import popup.PointQueryWindow;

import com.dradavo.maplibrary.R;
import com.dradavo.maplibrary.bean.AreaBean;
import com.dradavo.maplibrary.bean.FullAreaBean;
import com.dradavo.maplibrary.bean.LayerBean;
import com.dradavo.maplibrary.bean.LegendBean;
import com.dradavo.maplibrary.bean.MapPointBean;
import com.dradavo.maplibrary.bean.MapViewParam;
import com.dradavo.maplibrary.bean.SpecialQueryPointBean;
import com.dradavo.maplibrary.databinding.LayoutMapControlBinding;
import com.dradavo.maplibrary.interfaces.IPointQueryBusiness;
import com.dradavo.maplibrary.interfaces.MzInterfaces;
import com.dradavo.maplibrary.manager.DataManager;
import com.dradavo.maplibrary.manager.NetWorkDataController;
import com.dradavo.maplibrary.network.NetCallback;
import com.dradavo.maplibrary.service.LocationService;
import com.dradavo.maplibrary.util.BaseUtil;
import com.dradavo.maplibrary.util.OnSingleClickListener;
import com.dradavo.maplibrary.web.MapControlViewCallBackHelper;
import com.dradavo.maplibrary.web.MapListener;
import com.dradavo.maplibrary.web.MapListenerHelper;
import com.dradavo.maplibrary.web.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorvetec.common.biz.pointquery.bean.IPointQueryCallback;
import com.lorvetec.common.biz.pointquery.bean.LayerQueryData;
import com.lorvetec.common.biz.pointquery.bean.WindowParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * 地图控件,集地图显示和操作于一体
 * 包含地图接口类，业务逻辑等。
 * <p>
 */

public class MapControlView extends ConstraintLayout implements MapListener {

    /**
     * Set once in initView and used for system services, dialogs, toasts and resources throughout.
     */
    private Context mContext;

    public MapView mapView;
    public AreaPopupWindow areaPopupWindow;
    public LayerPopupWindow layerPopupWindow;
    public LegendPopupWindow legendPopupWindow;
    public SubjectPopupWindow subjectPopupWindow;
    /**
     * Main-looper handler that setZoom and highLightArea use to post UI updates and delayed zoom
     * queries.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by showMzProgressDialog and reused after that, and closed by
     * closeMzProgressDialog.
     */
    private LoadingDialog mzProgressDialog;

    /**
     * Page loaded when debug mode is off, both by initData and by the error-panel retry.
     */
    private static final String url = "http://127.0.0.1/mobileWebMap.html";
    private MapViewParam mapViewParam;
    private DataManager manager;
    /**
     * Read from the showControlView XML attribute, default true, and copied into mapViewParam by
     * initData.
     */
    private boolean showControlView = true;
    /**
     * Time of the previous showThemeticLayerDetails call, used for its one-second debounce; 0 lets
     * the first call through.
     */
    private long lastClickTime = 0L;
    private NetWorkDataController netWorkDataController;
    private PointQueryController queryModel;
    private MzInterfaces.OnAreaItemClickListener onAreaItemClickListener;
    private MzInterfaces.MzListItemOnClickListener onLayerItemClickListener;
    private MzInterfaces.MzListItemOnClickListener onSubjectItemClickListener;
    /**
     * One listener is shared by every control button and picks the action by comparing the clicked
     * view against the binding's views.
     */
    private final OnSingleClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.equals(binding.llAreaPromptLayout)) {
                showAreaPromptListWindow();
            } else if (v.equals(binding.clLocationContainer) || v.equals(binding.ibMainLocation)) {
                onLocationZq();
            } else if (v.equals(binding.llMainLegend)) {
                showLegendPopupWindow();
            } else if (v.equals(binding.llMainLayer)) {
                showLayerPopupWindow();
            } else if (v.equals(binding.llMainTopic)) {
                showSubjectPopupWindow();
            } else if (v.equals(binding.ibMainMapUp)) {
                // After zooming, getZoom asks the page to report its level, which comes back
                // through setZoom and updates the level label.
                mapView.getWebJsUtil().mapZoomUp();
                mapView.getWebJsUtil().getZoom();
            } else if (v.equals(binding.ibMainMapDown)) {
                mapView.getWebJsUtil().mapZoomDown();
                mapView.getWebJsUtil().getZoom();
            } else if (v.equals(binding.clErrorContainer)) {
                // Retry reloads the same page that initData chose, then clears the map view's
                // error flag.
                if (mapViewParam.isDebugMode()) {
                    mapView.loadUrl(mapViewParam.getDebugModeHtml());
                } else {
                    mapView.loadUrl(url);
                }
                mapView.setHasError(false);
            }
        }
    };
    /**
     * Optional hook. When set, mapPointCheck passes it to the query instead of callBack, and
     * onBack and onPause dismiss its window.
     */
    private IPointQueryBusiness pointQueryBusiness;
    private MzInterfaces.MzSpecialQueryPointShownListener specialQueryPointCallBack;

    /**
     * Default point-query callback, used by mapPointCheck when no pointQueryBusiness is set.
     */
    private final IPointQueryCallback callBack = new IPointQueryCallback() {
        @Override
        public void onShowPopupWindow(Activity activity, LayerQueryData queryData, WindowParam param) {
            // Real display metrics supply the density that turns the 16 and 85 offsets into
            // pixels, e.g. density 3 gives 48 and 255.
            WindowManager systemService = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            systemService.getDefaultDisplay().getRealMetrics(dm);
            // An open result window is refreshed in place, so repeated queries do not stack new
            // windows.
            if (pointQueryWindow != null && pointQueryWindow.isShowing()) {
                pointQueryWindow.refresh(queryData);
            } else {
                pointQueryWindow = new PointQueryWindow(activity, queryData, param.width, param.height);
                pointQueryWindow.show(binding.llAreaPromptLayout, (int) (dm.density * 16), (int) (dm.density * 85));
            }
            // Highlights the queried feature's shape, or only clears the previous highlight when
            // the shape is empty.
            selectShape(queryData.getShape());
        }

        @Override
        public void onShowWebWindow(Activity activity, LayerQueryData queryData, WindowParam param, String templateContent) {
            WindowManager systemService = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            systemService.getDefaultDisplay().getRealMetrics(dm);
            // A web window is built on every call and not kept in a field, so later results cannot
            // refresh it.
            PointQueryWebWindow popupWindow = new PointQueryWebWindow(activity, queryData, templateContent, param.width, param.height);
            popupWindow.show(binding.llAreaPromptLayout, (int) (dm.density * 16), (int) (dm.density * 85));
            selectShape(queryData.getShape());
        }

        @Override
        public boolean beforeShowWindow(Activity activity, List<LayerQueryData> queryDataList) {
            // True when the list is null or empty, or when its first entry is null or empty. Only
            // the first entry is checked.
            return ListUtils.isEmpty(queryDataList) || queryDataList.get(0) == null || queryDataList.get(0).isEmpty();
        }

        @Override
        public boolean showError(int code, String message) {
            AsyncLog.logInfo("onError: errorCode= " + code + ", errorMessage= " + message);
            return false;
        }
    };

    private MzInterfaces.MzItemCheckListener subjectButtonCheckedListener;
    private MzInterfaces.MzListItemOnClickListener onSubjectGroupItemClickListener;
    private MzInterfaces.MzItemCheckListener layerButtonCheckedListener;
    private int popwindowHeight = 0;
    private LinearLayout llBottom;
    private FrameLayout llSearch;
    /**
     * When true, showLayerPopupWindow places the layer popup between the views given to
     * setToBottomView instead of below the legend button.
     */
    private boolean isCustomLocation = false;
    public LayoutMapControlBinding binding;

    /**
     * Every constructor routes to initView, so the binding, mapView and listeners exist as soon as
     * construction ends.
     */
    public MapControlView(Context context) {
        super(context);
        initView(context, null);
    }

    public MapControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MapControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public MapControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Nine views share singleClickListener. A new clickable control must be registered here and
     * given a branch in that listener.
     */
    private void initListener() {
        binding.llAreaPromptLayout.setOnClickListener(singleClickListener);
        binding.llMainLegend.setOnClickListener(singleClickListener);
        binding.llMainLayer.setOnClickListener(singleClickListener);
        binding.llMainTopic.setOnClickListener(singleClickListener);
        binding.clLocationContainer.setOnClickListener(singleClickListener);
        binding.ibMainLocation.setOnClickListener(singleClickListener);
        binding.ibMainMapUp.setOnClickListener(singleClickListener);
        binding.ibMainMapDown.setOnClickListener(singleClickListener);
        binding.clErrorContainer.setOnClickListener(singleClickListener);
    }


    /**
     * Inflates the layout into this view, and mapView is read from the binding only after that. If
     * the showControlView attribute is false, hideControlView runs here, before initData, so
     * mapViewParam is still null and only the views are hidden.
     */
    private void initView(Context context, AttributeSet attrs) {
        mContext = context;
        binding = LayoutMapControlBinding.inflate(LayoutInflater.from(context), this, true);
        mapView = binding.mvMapContainer;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MapControlView);
            showControlView = typedArray.getBoolean(R.styleable.MapControlView_showControlView, true);
            //回收TypedArray
            typedArray.recycle();
            if (!showControlView) {
                hideControlView();
            }
        }
        manager = new DataManager();
        initListener();
        // The main switch shows or hides the current subject's layer. The external listener is
        // told of the change first, even when no subject is selected and nothing else happens.
        binding.scMainSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (subjectButtonCheckedListener != null) {
                subjectButtonCheckedListener.onCheckedChanged(isChecked);
            }
            LayerBean layerBean = manager.getCurrentSubject();
            if (layerBean == null) return;
            if (isChecked) {
                mapView.getWebJsUtil().showLayer(layerBean.getLayerId());
            } else {
                mapView.getWebJsUtil().hideLayer(layerBean.getLayerId());
            }
        });
        // One-shot layout listener that removes itself, so the scale is computed once. It reads
        // mapViewParam, so initData must have run before the first layout.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Bitmap imageFromAssetsFile = BaseUtil.getImageFromAssetsFile(mContext, "mobileMap/images/location.png");
                // Scale is the map width over 50 over the icon width, e.g. 1080 / 50 / 36 = 0.6,
                // which onLocationZq later passes to the page.
                mapViewParam.setScale(mapView.getWidth() / 50d / imageFromAssetsFile.getWidth());
            }
        });
        mapView.setMapControlViewCallBack(new MapView.MapControlViewCallBack() {
            @Override
            public void onPageStarted(String url) {
                MapControlViewCallBackHelper.notifyPageStarted(this, url);
            }

            @Override
            public void onProgressChanged(int newProgress) {
            }

            @Override
            public void onPageFinished() {
                // Visibility changes are posted to the root view so they run on the UI thread
                // whatever thread reports the page event.
                binding.getRoot().post(() -> {
                    if (binding.clErrorContainer.getVisibility() == View.VISIBLE) {
                        binding.clErrorContainer.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onPageError() {
                binding.getRoot().post(() -> binding.clErrorContainer.setVisibility(VISIBLE));
            }
        });
    }

    /**
     * Stores the parameters and links them back to this view, then builds both controllers before
     * loading the page. The order matters because page callbacks such as setCenter use
     * netWorkDataController. addJavascriptInterface(this) makes the MapListener methods below
     * callable from the page.
     */
    public void initData(MapViewParam mapViewParam) {
        this.mapViewParam = mapViewParam;
        this.mapViewParam.setMapView(this);
        this.mapViewParam.setShowControlView(showControlView);
        queryModel = new PointQueryController(mContext, mapViewParam.getUrl());
        netWorkDataController = new NetWorkDataController(this, mapViewParam);
        mapView.setMapViewParam(this.mapViewParam);
        mapView.addJavascriptInterface(this);
        mapView.setNetWorkDataController(netWorkDataController);
        if (mapViewParam.isDebugMode()) {
            mapView.loadUrl(mapViewParam.getDebugModeHtml());
        } else {
            mapView.loadUrl(url);
        }
    }

    /**
     * 地图加载完成
     */
    @Override
    public void loadFinished() {
        // Forwards the page's load-finished event to MapListenerHelper listeners.
        MapListenerHelper.notifyLoadFinished(this);
    }

    /**
     * 日志回调
     */
    @Override
    public void log(String msg) {
        MapListenerHelper.notifyLog(this, msg);
    }

    /**
     * 显示对话框
     */
    @Override
    public void showDialog(String msg) {
        MapListenerHelper.notifyShowDialog(this, msg);
    }

    /**
     * 错误回调
     */
    @Override
    public void showError(String msg) {
        MapListenerHelper.notifyShowError(this, msg);
    }

    /**
     * 绘图完成回调
     */
    @Override
    public void drawFinish(String param, String msg) {
        MapListenerHelper.notifyDrawFinish(this, param, msg);
    }

    /**
     * Expects a bracketed list such as "[1,2,3]". The first and last characters are removed and
     * the rest is split on commas into "1", "2", "3", which are stored in DataManager and pushed
     * to the layer popup when it exists.
     */
    @Override
    public void getShowLayers(String msg) {
        AsyncLog.logInfo("getShowLayers: msg = " + msg);
        String[] split = msg.substring(1, msg.length() - 1).split(",");
        // Arrays.asList returns a fixed-size list backed by the split array.
        List<String> strings = Arrays.asList(split);
        manager.setMapLayerShownList(strings);
        if (layerPopupWindow != null) {
            layerPopupWindow.setShowLayers(split);
        }
    }

    /**
     * 地图加载失败
     */
    @Override
    public void initMapFailure() {
        MapListenerHelper.notifyInitMapFailure(this);
    }

    /**
     * 开始定位区
     */
    private void onLocationZq() {
        // Without a known location a toast is shown and nothing is sent to the page.
        Location currentLocation = LocationService.getCurrentLocation();
        if (currentLocation == null) {
            BaseUtil.showToastTop(mContext, "\u62b1\u6b49\u672a\u83b7\u53d6\u5230\u4f4d\u7f6e\u4fe1\u606f\uff0c\u8bf7\u68c0\u67e5\u5b9a\u4f4d\u6743\u9650\u662f\u5426\u5f00\u542f\uff01", 0, Gravity.CENTER);
            return;
        }
        AsyncLog.logInfo("onLocationZq: currentLocation = " + currentLocation.getLatitude() + ", " + currentLocation.getLongitude());

        // Rounds each coordinate to seven decimals by formatting and parsing back, e.g.
        // 39.123456789 becomes 39.1234568. Locale.CHINA formats with a dot decimal separator,
        // which parseDouble accepts.
        double latitude = Double.parseDouble(String.format(Locale.CHINA, "%.7f", currentLocation.getLatitude()));
        double longitude = Double.parseDouble(String.format(Locale.CHINA, "%.7f", currentLocation.getLongitude()));
        // The old location marker is cleared before the new one is placed.
        mapView.getWebJsUtil().clearPointLayer();
        // The point is sent as longitude then latitude, with the current zoom as a string and the
        // scale to two decimals, e.g. 0.6 becomes "0.60".
        mapView.getWebJsUtil().setPointLayer(new Double[]{longitude, latitude}, String.valueOf(mapViewParam.getZoomSize()), String.format(Locale.CHINA, "%.2f", mapViewParam.getScale()));
        // Zoom is queried 200 ms later so that the level the page reports through setZoom reflects
        // the move to the location.
        new Handler(Looper.getMainLooper()).postDelayed(() -> mapView.getWebJsUtil().getZoom(), 200);
    }

    /**
     * 中心点位置信息
     */
    @Override
    public void setCenter(String msg) {
        // The centre arrives as "[lon,lat]", e.g. "[116.4,39.9]" splits into "116.4" and "39.9".
        // Fewer than two parts means the message is ignored.
        String[] split = msg.substring(1, msg.length() - 1).split(",");
        if (split.length < 2) return;
        // Reverse-looks up the area at the centre. On success the label shows the formatted
        // coordinates and the area name with the literal 全国 removed. On failure it shows a fixed
        // text.
        netWorkDataController.getAreaByLonLat(split[0], split[1], new NetCallback<AreaBean>() {
            @Override
            public void onFailed(int errorCode, String msg) {
                super.onFailed(errorCode, msg);
                binding.tvLocationDesc.setText("未获取到政区");
            }

            @Override
            public void onCompleted(AreaBean response) {
                String lon = BaseUtil.formatLonAndLat(split[0]);
                String lat = BaseUtil.formatLonAndLat(split[1]);
                binding.tvLocationDesc.setText(String.format(getResources().getString(R.string.location_desc), lon, lat, response.getName().replace("全国", "")));
            }
        });
        AsyncLog.logInfo("setCenter:msg = " + msg);
    }

    /**
     * 当前地图级别回调
     */
    @Override
    public void setZoom(String msg) {
        AsyncLog.logInfo("setZoom:msg = " + msg);
        try {
            // The zoom label and mapViewParam are updated on the main thread, because this
            // callback can arrive from the page on another thread. The message is parsed before
            // the task is posted and rounded, so "12.6" becomes 13.
            long zoom = Math.round(Double.parseDouble(msg));
            handler.post(() -> {
                mapViewParam.setZoomSize((int) zoom);
                binding.mapLevel.setText(String.valueOf(zoom));
            });

        } catch (Exception e) {
            AsyncLog.logException(e);
        }
    }

    /**
     * 选择查询范围回调
     */
    @Override
    public void mapPointCheck(String msg) {
        // Point queries run only when the map zoom is at least getPointQuerySize(). With a
        // threshold of 10, a tap at zoom 9 returns here.
        AsyncLog.logInfo("mapPointCheck = " + msg);
        if (mapViewParam.getPointQuerySize() > mapView.getRealZoomSize()) return;
        try {
            Gson gson = new Gson();
            MapPointBean bean = gson.fromJson(msg, MapPointBean.class);

            if (bean == null || bean.isEmpty()) return;

            // A business hook returning true from onBeforePointQuery handles the tap itself, and
            // no query is sent.
            if (pointQueryBusiness != null && pointQueryBusiness.onBeforePointQuery(bean)) {
                return;
            }

            // The hook, when set, receives the results in place of the default callBack.
            if (pointQueryBusiness != null) {
                queryModel.query(mapViewParam.getToken(), bean.getQueryData(), pointQueryBusiness);
            } else {
                queryModel.query(mapViewParam.getToken(), bean.getQueryData(), callBack);
            }
        } catch (Exception e) {
            AsyncLog.logInfo("点查数据解析失败---> " + e.getMessage());
        }
    }

    /**
     * Kept so that callBack can refresh an open result window instead of opening a new one.
     */
    private PointQueryWindow pointQueryWindow;

    /**
     * 展示政区列表
     */
    private void showAreaPromptListWindow() {
        // A new area popup is created on every open. A position of 0 or more adds the chosen area
        // to the history, or moves it, and selects it. A negative position steps back: the last
        // history entry is removed and the new last entry, or the base area when the history is
        // empty, becomes current. The label, a loading dialog and the current area code are then
        // updated; highLightArea's callbacks close that dialog.
        areaPopupWindow = new AreaPopupWindow(this, (position, response) -> {
            if (onAreaItemClickListener != null) {
                onAreaItemClickListener.onItemClick(position, response);
            }
            AreaBean currentDistrict = null;
            if (position >= 0) {
                manager.setAreaHistoryList(BaseUtil.addOrSwitch(manager.getAreaHistoryList(), response));
                currentDistrict = response;
            } else {
                manager.removeLastArea();
                if (!manager.getAreaHistoryList().isEmpty()) {
                    currentDistrict = manager.getAreaHistoryList().get(manager.getAreaHistoryList().size() - 1);
                } else {
                    currentDistrict = manager.getBaseArea();
                }
            }
            binding.dtAreaPromptText.setText(currentDistrict.getName());
            showMzProgressDialog("加载中");
            mapViewParam.setCurrentAreaCode(currentDistrict.getCode());
        });
        // Width is set after showing, as twice the label's width.
        areaPopupWindow.show(binding.dtAreaPromptText);
        areaPopupWindow.setWindowWidth(binding.dtAreaPromptText.getWidth() * 2);
        AsyncLog.logInfo("showAreaPromptListWindow: currentDistrictCode = " + mapViewParam.getCurrentAreaCode());
        // Loads the children of the current area. A null child list becomes an empty list so the
        // popup shows no stale entries.
        netWorkDataController.initAreaData(mapViewParam.getCurrentAreaCode(), new NetCallback<FullAreaBean>() {
            @Override
            public void onCompleted(FullAreaBean response) {
                if (response.getItem() != null) {
                    binding.dtAreaPromptText.setText(response.getItem().getName());
                }
                if (response.getChild() != null) {
                    areaPopupWindow.setData(response.getChild());
                } else {
                    areaPopupWindow.setData(new ArrayList<>());
                }
            }
        });
    }

    /**
     * 展示图层弹窗
     */
    private void showLayerPopupWindow() {
        // The layer popup is created once and reused, but its data is refetched and its listeners
        // are set again on every open.
        if (layerPopupWindow == null) {
            layerPopupWindow = new LayerPopupWindow(this);
            // The master switch reads the shown layers, which the page reported before the window
            // existed.
            if (manager.getMapLayerShownList() != null) {
                layerPopupWindow.setShowLayers(manager.getMapLayerShownList().toArray(new String[0]));
            }
        }
        netWorkDataController.initLayerData(new NetCallback<Map<String, List<LayerBean>>>() {
            @Override
            public void onCompleted(Map<String, List<LayerBean>> response) {
                // Fills the popup from the "layer" entry of the response map; the subject popup
                // uses the "subject" entry of the same call.
                layerPopupWindow.setData(response.get("layer"));
            }
        });
        // In custom mode the popup is right-aligned under the search bar, with x equal to the
        // screen width minus the popup width. Its height is the gap down to the bottom bar, e.g. a
        // bottom bar top of 1800 and a search bar bottom of 300 give 1500.
        if (isCustomLocation) {
            Resources resources = mContext.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int dimension = BaseUtil.getDimension(mContext, R.dimen.popu_window_width);
            //搜索栏底部到底部栏顶部之间的高度
            int y = llBottom.getTop() - llSearch.getBottom();
            layerPopupWindow.setPopupWindowHeight(y);
            layerPopupWindow.showAsDropDown(llSearch, screenWidth - dimension, 0);
        } else {
            layerPopupWindow.showAsDropDown(binding.ibLegendImg, 0, -20);
        }
        layerPopupWindow.setOnCheckedChangeListener(isChecked -> {
            if (layerButtonCheckedListener != null) {
                layerButtonCheckedListener.onCheckedChanged(isChecked);
            }
            // The popup's main switch applies the checked state to all of the popup's layers
            // through BaseUtil.
            BaseUtil.refreshLayerData(isChecked, layerPopupWindow.getLayerData(), manager, mapView);
        });
        layerPopupWindow.setOnItemClickListener((position, data) -> {
            if (onLayerItemClickListener != null) {
                onLayerItemClickListener.itemClick(position, data);
            }
            // The clicked item's isSelected() value is taken as the new shown state.
            changeLayerShownStatus(data, data.isSelected());
        });
    }

    /**
     * 展示图例弹窗
     */
    private void showLegendPopupWindow() {
        // Legend data is fetched only when the current subject has a layer id, which is parsed as
        // an integer. With no subject the popup still opens, with an empty title.
        LayerBean currentSubject = manager.getCurrentSubject();
        if (legendPopupWindow == null) {
            legendPopupWindow = new LegendPopupWindow(this);
        }
        if (currentSubject != null && !TextUtils.isEmpty(currentSubject.getLayerId())) {
            netWorkDataController.initLegendData(Integer.parseInt(currentSubject.getLayerId()), new NetCallback<List<LegendBean>>() {
                @Override
                public void onCompleted(List<LegendBean> response) {
                    legendPopupWindow.setData(response);
                }
            });
        }
        legendPopupWindow.show(binding.ibLegendImg, 0, -20);
        String title = currentSubject != null ? currentSubject.getNodeName() : "";
        legendPopupWindow.setTitle(title);
    }

    /**
     * 展示专题弹窗
     */
    private void showSubjectPopupWindow() {
        // Created once, with two listeners. Group clicks record the current group subject in
        // DataManager. Item clicks switch the shown subject through changeSubjectShownStatus.
        if (subjectPopupWindow == null) {
            subjectPopupWindow = new SubjectPopupWindow(this, (position, response) -> {
                manager.setCurrentGroupSubject(response);
                if (onSubjectGroupItemClickListener != null) {
                    onSubjectGroupItemClickListener.itemClick(position, response);
                }
            }, (position, response) -> {
                if (onSubjectItemClickListener != null) {
                    onSubjectItemClickListener.itemClick(position, response);
                }
                changeSubjectShownStatus(response, response.isSelected());
            }, binding.llAreaPromptLayout);
        }
        netWorkDataController.initLayerData(new NetCallback<Map<String, List<LayerBean>>>() {
            @Override
            public void onCompleted(Map<String, List<LayerBean>> response) {
                subjectPopupWindow.setData(response.get("subject"));
            }
        });
        // Anchored under the area prompt bar on each open, after the subject data request is sent.
        subjectPopupWindow.showAsDropDown(binding.llAreaPromptLayout, 0, 0, Gravity.BOTTOM);
    }

    /**
     * 改变图层显示状态
     */
    public void changeLayerShownStatus(LayerBean info, boolean showLayer) {
        // Updates DataManager and the page together, then asks the page for its shown layers. The
        // answer arrives at getShowLayers and resyncs the stored list.
        AsyncLog.logInfo("图层item点击显示或隐藏(showLayer = " + showLayer + "), layerId = " + info.getLayerId());
        if (showLayer) {
            manager.addLayer(info);
            mapView.getWebJsUtil().showLayer(info.getLayerId());
        } else {
            manager.removeLayer(info);
            mapView.getWebJsUtil().hideLayer(info.getLayerId());
        }
        mapView.getWebJsUtil().getShowLayers();
    }

    /**
     * 改变专题显示状态
     */
    public void changeSubjectShownStatus(LayerBean info, boolean showLayer) {
        // Only one subject is shown at a time. Any current subject is hidden first, then the
        // clicked one is shown and made current, or hidden and the current subject cleared. With A
        // shown, selecting B hides A, shows B and makes B current.
        boolean isShown = manager.getCurrentSubject() != null;
        if (isShown) {
            AsyncLog.logInfo("专题item点击隐藏上一个专题  layerId = " + manager.getCurrentSubject().getLayerId());
            mapView.getWebJsUtil().hideLayer(manager.getCurrentSubject().getLayerId());
        }
        AsyncLog.logInfo("专题item点击显示或隐藏(showLayer = " + showLayer + "), layerId = " + info.getLayerId());
        if (showLayer) {
            mapView.getWebJsUtil().showLayer(info.getLayerId());
            manager.setCurrentSubject(info);
        } else {
            mapView.getWebJsUtil().hideLayer(info.getLayerId());
            manager.setCurrentSubject(null);
        }
        mapView.getWebJsUtil().getShowLayers();
    }


    public NetWorkDataController getNetWorkDataController() {
        return netWorkDataController;
    }

    /**
     * Replaces only this view's reference; the instance handed to mapView by initData is not
     * changed by this call.
     */
    public void setNewNetWorkDataController(MapViewParam mapViewParam) {
        netWorkDataController = new NetWorkDataController(this, mapViewParam);
    }

    public DataManager getDataManager() {
        return manager;
    }

    public PointQueryController getQueryModel() {
        return queryModel;
    }

    /**
     * Builds a new point-query controller from the given parameters' URL; later taps in
     * mapPointCheck use it.
     */
    public void setNewPointQueryModel(MapViewParam mapViewParam) {
        queryModel = new PointQueryController(mContext, mapViewParam.getUrl());
    }

    /**
     * Acts only when the controls are hidden; with controls shown the call does nothing.
     */
    public void hideLayerById(String layerId) {
        if (!mapViewParam.isShowControlView()) {
            mapView.getWebJsUtil().hideLayer(layerId);
        }
    }

    public void setOnAreaItemClickListener(MzInterfaces.OnAreaItemClickListener onAreaItemClickListener) {
        this.onAreaItemClickListener = onAreaItemClickListener;
    }

    public void setOnLayerItemClickListener(MzInterfaces.MzListItemOnClickListener onLayerItemClickListener) {
        this.onLayerItemClickListener = onLayerItemClickListener;
    }

    public void setOnSubjectItemClickListener(MzInterfaces.MzListItemOnClickListener onSubjectItemClickListener) {
        this.onSubjectItemClickListener = onSubjectItemClickListener;
    }

    public void setOnSubjectGroupItemClickListener(MzInterfaces.MzListItemOnClickListener onSubjectGroupItemClickListener) {
        this.onSubjectGroupItemClickListener = onSubjectGroupItemClickListener;
    }

    public MapViewParam getMapViewParam() {
        return mapViewParam;
    }

    /**
     * 加载中的进度条
     */
    public void showMzProgressDialog(String msg) {
        // The message reaches the dialog only when it is created; later calls reuse the existing
        // dialog and just show it again.
        if (mzProgressDialog == null) {
            mzProgressDialog = new LoadingDialog(mContext, msg);
        }
        mzProgressDialog.setCanceledOnTouchOutside(false);
        mzProgressDialog.show();
    }

    /**
     * 关闭进度条
     */
    public void closeMzProgressDialog() {
        if (null != mzProgressDialog) {
            mzProgressDialog.dismissIfShowing();
        }
    }

    /**
     * Can run from initView before initData, when mapViewParam is still null; the views are hidden
     * either way.
     */
    public void hideControlView() {
        if (mapViewParam != null) {
            mapViewParam.setShowControlView(false);
        }
        binding.llAreaPromptLayout.setVisibility(GONE);
        binding.llMainTopic.setVisibility(GONE);
        binding.clLocationContainer.setVisibility(GONE);
        binding.tvLocationDesc.setVisibility(GONE);
    }

    /**
     * 专题渲染
     */
    @Override
    public void showThemeticLayerDetails(String msgStr) {
        AsyncLog.logInfo("showThemeticLayerDetails = " + msgStr);
        //范围点查点击回调
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            JsonElement jsonElement = JsonParser.parseString(msgStr);
            // Only JSON objects that contain a "type" field are forwarded to the listener, and
            // only when a listener is set.
            if (specialQueryPointCallBack != null && jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("type")) {
                Gson gson = new Gson();
                SpecialQueryPointBean bean = gson.fromJson(msgStr, SpecialQueryPointBean.class);
                specialQueryPointCallBack.specialQueryPointClick(bean);
            }
        }
        lastClickTime = System.currentTimeMillis();
    }

    public void setSubjectButtonCheckedListener(MzInterfaces.MzItemCheckListener listener) {
        this.subjectButtonCheckedListener = listener;
    }

    public void setLayerButtonCheckedListener(MzInterfaces.MzItemCheckListener listener) {
        this.layerButtonCheckedListener = listener;
    }

    public void setLayerPopWindowHeight(int windowHeight) {
        this.popwindowHeight = windowHeight;
    }

    public void setToBottomView(FrameLayout llSearch, LinearLayout llBottom) {
        this.llBottom = llBottom;
        this.llSearch = llSearch;
    }

    public void setSpecialQueryPointCallBack(MzInterfaces.MzSpecialQueryPointShownListener specialQueryListener) {
        this.specialQueryPointCallBack = specialQueryListener;
    }

    /**
     * Looks up the system status_bar_height dimension and returns 0 when the resource is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void setCustomPopWindowLocation(boolean isCustom) {
        isCustomLocation = isCustom;
    }

    /**
     * Does nothing when initData has not created the network controller. Both callbacks close the
     * loading dialog opened by an area selection.
     */
    public void highLightArea(String areaCode) {
        if (netWorkDataController != null) {
            netWorkDataController.getCurrentDistrict(areaCode, new NetCallback<AreaBean>() {
                @Override
                public void onFailed(int errorCode, String msg) {
                    closeMzProgressDialog();
                }

                @Override
                public void onCompleted(AreaBean response) {
                    closeMzProgressDialog();
                    // The returned id must equal the current area code, otherwise a toast is shown
                    // and the map is left unchanged.
                    if (response.getId() == null || !response.getId().equals(mapViewParam.getCurrentAreaCode())) {
                        ToastUtils.showToast(mContext, "政区数据格式异常");
                        return;
                    }
                    // The previous area highlight is cleared before the new name and shape are
                    // applied, and zoom is queried 200 ms later so the level label follows the
                    // map.
                    mapView.getWebJsUtil().clearZqLayer();
                    binding.dtAreaPromptText.setText(response.getName());
                    if (response.getShape() != null) {
                        mapView.getWebJsUtil().setzqHeightLayer(response.getShape());
                    }
                    handler.postDelayed(() -> mapView.getWebJsUtil().getZoom(), 200);
                }
            });
        }
    }

    public void setPointQueryBusiness(IPointQueryBusiness pointQueryBusiness) {
        this.pointQueryBusiness = pointQueryBusiness;
    }

    public IPointQueryBusiness getPointQueryBusiness() {
        return pointQueryBusiness;
    }

    /**
     * Returns true when it closed the business hook's window, so the caller can treat the back
     * press as consumed.
     */
    public boolean onBack() {
        if (pointQueryBusiness != null && pointQueryBusiness.isShowing()) {
            pointQueryBusiness.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Clears the web map before destroying it, then clears the DataManager state.
     */
    public void onDestroy() {
        mapView.clear();
        mapView.onDestroy();
        manager.clear();
    }

    /**
     * The previous highlight is always cleared first, so an empty shape just removes it. The new
     * shape is drawn at the current zoom.
     */
    public void selectShape(String shape) {
        clearShape();
        if (!TextUtils.isEmpty(shape)) {
            mapView.getWebJsUtil().setHeightLayer(shape, mapViewParam.getZoomSize());
        }
    }

    public void clearShape() {
        mapView.getWebJsUtil().clearHeightLayer();
    }

    /**
     * Closes any open business window before pausing the web map.
     */
    public void onPause() {
        if (pointQueryBusiness != null && pointQueryBusiness.isShowing()) {
            pointQueryBusiness.dismiss();
        }
        mapView.onPause();
    }

    /**
     * Resumes the web map; no other state is restored here.
     */
    public void onResume() {
        mapView.onResume();
    }
}
