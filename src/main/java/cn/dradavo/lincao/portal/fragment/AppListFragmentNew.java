/*
 * Runs the portal home screen: a web map showing the user's position, above a two-level grid of
 * app groups and their apps, from which other apps are launched or downloaded. onCreateContentView
 * wires the views, starts the map and calls loadAppList. loadAppList fetches the group list in a
 * background task, falls back to a per-user cache, parses the result into groups and allApps, and
 * then fills the group grid. Tapping a group fills the child grid, and tapping an app goes through
 * launchApp, which checks install state and minimum versions before starting the target activity
 * with a portalapp URI. Finishing the map page restores the last saved position and starts polling
 * LocationService once a second until a fix arrives, while EventBus events and a connectivity
 * receiver reset or reload the map.
 */
package cn.dradavo.lincao.portal.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConfig;
import app.util.AsyncLog;
import app.util.HttpManager;
import app.util.ListUtils;

import app.dialog.DialogUtils;
import app.download.DownloadDialogFragment;

import cn.dradavo.lincao.portal.R;
import cn.dradavo.lincao.portal.activity.MainActivity;
import cn.dradavo.lincao.portal.activity.MineActivity;
import cn.dradavo.lincao.portal.activity.SearchActivity;

import com.dradavo.maplibrary.bean.MapViewParam;
import com.dradavo.maplibrary.service.LocationService;
import com.dradavo.maplibrary.util.BaseUtil;
import com.dradavo.maplibrary.view.MapControlView;
import com.dradavo.maplibrary.web.MapView;
import com.dradavo.maplibrary.web.MapViewCallBackHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crypto.StringCodec;

import android.text.TextUtils;

import o0.AppAdapter;
import o0.GroupAdapter;

import p0.AppGroup;
import model.AppInfo;
import app.event.LogoutEvent;
import model.MapLocationEvent;

import task.LoadingTask;
import task.TaskCallback;

import app.base.BaseFragment;

import app.login.ApiResult;
import app.login.LoginState;

public class AppListFragmentNew extends BaseFragment {

    /**
     * Span count of the top-level group grid; childGridColumns is the span count of the app grid
     * below it and the threshold used by the span-size lookup in the group click handler.
     */
    private static int gridColumns = 5;
    private static int childGridColumns = 4;
    private DownloadDialogFragment downloadDialog; // 下载对话框
    private MapControlView mapControlView;
    private RecyclerView childRecycler;
    private GroupAdapter groupAdapter;
    private AppAdapter appAdapter;
    private LinearLayout bottomLayout;
    private LinearLayout collapseLayout;
    private LinearLayout detailLayout;
    private FrameLayout searchLayout;
    private TextView levelText; // 当前地图级别
    private AppGroup selectedGroup; // 当前选中分组

    // 当前经纬度
    private double latitude;
    private double longitude;

    /**
     * Map description with a center, zoom 13, levels 1 to 21 and two XYZ image tile layers that
     * share the same extent and tiling; the second layer has zindex 5000 against 100 for the
     * first, so it stacks above it.
     */
    private String mapConfigJson = "{\"mapName\":\"\",\"center\":[116.403963,39.915119],\"zoom\":13,\"minLevel\":1,\"maxLevel\":21,\"dataVersion\":1,\"version\":\"1.0\",\"services\":[{\"layerId\":1,\"layerName\":\"天地图影像\",\"visible\":1,\"minLevel\":1,\"maxLevel\":21,\"opacity\":1,\"downloadable\":0,\"extent\":[-180,-90,180,90],\"districtCode\":\"200000\",\"districtName\":\"全国\",\"serviceType\":\"XYZ\",\"origin\":[-180,90],\"srid\":4490,\"mapServiceUrl\":\"https://portal.example/online/aggregation/{z}/{x}/{y}/tile.png?maps=YOUR_IMAGE_MAP_ID&tk=YOUR_TILE_TOKEN\",\"firstDpi\":1.40625,\"size\":256,\"isYAxisToNorth\":0,\"mapServiceParameter\":null,\"dataType\":\"image\",\"imageInfo\":{\"imageDateServiceUrl\":null,\"imageDateIdentifyName\":\"\"},\"vectorInfo\":null,\"zindex\":100},{\"layerId\":2,\"layerName\":\"天地图影像标注\",\"visible\":1,\"minLevel\":1,\"maxLevel\":21,\"opacity\":1,\"downloadable\":0,\"extent\":[-180,-90,180,90],\"districtCode\":\"200000\",\"districtName\":\"全国\",\"serviceType\":\"XYZ\",\"origin\":[-180,90],\"srid\":4490,\"mapServiceUrl\":\"https://portal.example/online/aggregation/{z}/{x}/{y}/tile.png?maps=YOUR_LABEL_MAP_ID&tk=YOUR_TILE_TOKEN\",\"firstDpi\":1.40625,\"size\":256,\"isYAxisToNorth\":0,\"mapServiceParameter\":null,\"dataType\":\"image\",\"imageInfo\":{\"imageDateServiceUrl\":null,\"imageDateIdentifyName\":\"\"},\"vectorInfo\":null,\"zindex\":5000}]}";

    /**
     * Written by refreshCurrentLocation and read by locationRunnable to decide whether to poll
     * again.
     */
    private boolean locationFound = false; // 是否已获取到定位

    /**
     * Rebuilt on every parseAppInfo call and always added as an extra group with sort 100 and an
     * empty app list.
     */
    AppGroup mineGroup;
    /**
     * Both maps are filled by initIconMaps; parseAppInfo reads iconByPackage to attach a bundled
     * bitmap to known packages and iconByGroup to pick a group icon by group name.
     */
    private Map<String, Integer> iconByPackage = new HashMap<>();
    private Map<String, Integer> iconByGroup = new HashMap<>();
    /**
     * Holds every parsed app, including the sampling package that parseAppInfo keeps out of the
     * visible groups, so the click handler and launchApp can still look that package up here.
     */
    private List<AppInfo> allApps; // 所有应用
    private List<AppInfo> mineApps;
    private List<AppGroup> groups; // 源数据
    private View rootView;

    /**
     * Last accepted reading and its time in milliseconds; sensorListener replaces them only when
     * both the value and the time have moved past its thresholds.
     */
    private float lastSensorValue = 0;
    private long lastSensorTime = 0;
    /**
     * Shared by the search bar and the collapse bar; the view id decides which action runs.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_search:
                    // 跳转搜索
                    Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                    searchIntent.putExtra("x", longitude);
                    searchIntent.putExtra("y", latitude);
                    // The map's level label passes the current zoom to the search screen; an empty
                    // label sends level 0.
                    String levelStr = levelText.getText().toString();
                    int level = 0;
                    if (!TextUtils.isEmpty(levelStr)) {
                        level = Integer.parseInt(levelStr);
                    }
                    searchIntent.putExtra("level", level);
                    startActivity(searchIntent);
                    break;
                // Collapsing hides the app grid and clears the remembered group's selection, so
                // the group grid redraws without a highlighted entry.
                case R.id.linear_shouqi:
                    detailLayout.setVisibility(View.GONE);
                    if (selectedGroup != null) {
                        selectedGroup.setSelected(false);
                        groupAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    private Handler handler = new Handler();
    /**
     * Polls LocationService until a fix exists: each run without a fix reschedules itself 1000 ms
     * later, and a found fix ends the chain. The first run is posted 500 ms after the map page
     * finishes loading.
     */
    private Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            refreshCurrentLocation();
            if (locationFound) {
                handler.removeCallbacks(locationRunnable);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Set once the map page reports it has finished; until then NetWorkStateReceiver retries
     * initWebMap whenever a network appears.
     */
    boolean pageLoaded = false; // 地图是否加载完成

    /**
     * Shows the remaining offline days at most once per calendar day, keyed on the stored
     * yyyy-MM-dd of the last display. The remaining count is MAX_OFFLINE_TIME minus whole days
     * since the stored login time. For example, a login 3 days and 5 hours ago gives diff /
     * 86,400,000 = 3, so with a maximum of 7 the dialog reports 4 days.
     */
    private void showOfflineReminder() {
        String todayDate = getTodayDate();
        String lastShowDate = AppConfig.getInstance().getStringOr("OFFLINE_TIME_NOW", "");
        if (!todayDate.equals(lastShowDate)) {
            Date now = new Date();
            // The login time is stored encoded under LOGIN_SUC_TIME_2, and the decoded text is
            // parsed as epoch milliseconds.
            Date loginDate = new Date(Long.parseLong(StringCodec.decode(AppConfig.getInstance().getStringOr("LOGIN_SUC_TIME_2", ""))));
            long diff = now.getTime() - loginDate.getTime();
            // Integer division drops partial days, so any time under 24 hours since login counts
            // as 0 used days.
            int usedDays = Integer.parseInt(String.valueOf(diff / (24 * 60 * 60 * 1000)));
            // parseAppInfo writes the largest maxOfflineTime among the listed apps to this key; 7
            // applies only when no positive value has been stored.
            int maxDays = AppConfig.getInstance().getInt2("MAX_OFFLINE_TIME", 7);
            // A login older than the maximum makes this negative, and the negative number is shown
            // as is.
            int remainingDays = maxDays - usedDays;
            DialogUtils.showConfirmMessage(getActivity(), "登录有效期还剩余" + remainingDays + "天\n请离线外业调查者注意剩余时长，以免影响离线使用，到期后需要再次联网登录");
            // 更新最后显示日期
            AppConfig.getInstance().setString("OFFLINE_TIME_NOW", todayDate);
        }
    }


    /**
     * Set by the logout event and consumed by handleStart, so the map is rebuilt once on the next
     * start after a logout.
     */
    private boolean needReload = false;
    /**
     * Logout empties the map's stored setting and layers; the map itself is only reloaded later,
     * in handleStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent event) {
        if (mapControlView != null) {
            // 地图清空并重置
            mapControlView.getDataManager().setMapSetting(null);
            mapControlView.getDataManager().setLayers(null);
            needReload = true;
        }
    }

    /**
     * Rebuilds the web map only when a logout has cleared it since the last start, then clears the
     * flag so later starts skip the reload.
     */
    @Override
    public void handleStart() throws Exception {
        super.handleStart();
        if(needReload) {
            initWebMap();
            needReload = false;
        }
    }

    /**
     * Order matters here: initViews must run before initWebMap, which passes searchLayout and
     * bottomLayout to the map control, and before loadAppList, whose result is pushed into
     * groupAdapter.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onRelease, so the subscriber methods stay active for
        // the whole life of the content view.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.fragment_select_app_new, container, false);
        initViews(rootView);
        initWebMap(); // 地图初始化
        loadAppList();
        initIconMaps(); // 初始化图标映射
        // The receiver reacts to connectivity changes only while the map page has not loaded;
        // onRelease unregisters it.
        getActivity().registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return rootView;
    }
    /**
     * Two filters run before a reading is stored. Wall-clock events less than 300 ms apart are
     * dropped, then readings are skipped if the first value moved by less than 1 or the sensor
     * timestamp moved by less than 200 ms.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {

        long lastEventTime;

        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentTimestamp = System.currentTimeMillis();
            if (currentTimestamp - lastEventTime < 300) {
                // 小于300毫秒，不处理
                return;
            }
            lastEventTime = currentTimestamp;

            try {
                // SensorEvent timestamps are in nanoseconds, so dividing by 1,000,000 gives
                // milliseconds comparable with the 200 ms threshold.
                long timestamp = event.timestamp / 1000000;
                float value = event.values[0];
                if (Math.abs(value - lastSensorValue) < 1) {
                    return;
                }
                if (Math.abs(timestamp - lastSensorTime) < 200) {
                    return;
                }

                lastSensorValue = value;
                lastSensorTime = timestamp;
            } catch (Exception e) {
                BaseUtil.handlingError(e);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Draws a point sent through EventBus. The data must be a JSON array with at least two
     * numbers, x first and y second, and any other shape is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MapLocationEvent event) {

        if (!event.getData().isJsonArray()) {
            return;
        }
        JsonElement element = event.getData();
        if (element.isJsonArray()) {
            JsonArray jsonArray = element.getAsJsonArray();
            if (jsonArray.size() < 2) {
                return;
            }
            double x = jsonArray.get(0).getAsJsonPrimitive().getAsDouble();
            double y = jsonArray.get(1).getAsJsonPrimitive().getAsDouble();
            // Any x above 999 is dropped without touching the map.
            if (x > 999) {
                return;
            }
            Double[] locationData = new Double[]{x, y};
            mapControlView.mapView.getWebJsUtil().clearPointLayer();
            // The point is drawn at the level currently shown in the map's level label with a
            // fixed scale string of "0.5", unlike showLocationOnMap, which always uses level 13.
            mapControlView.mapView.getWebJsUtil().setPointLayer(locationData, levelText.getText().toString(), "0.5");
        }

    }

    @Override
    public void handlePause() throws Exception {
        // The EventBus registration made in createView lasts until onRelease, so logout and location
        // events posted by the pages above the home reach it.
        super.handlePause();
        // Stops the location polling while paused; the position is saved so onPageFinished can
        // restore it on a later map load.
        handler.removeCallbacks(locationRunnable);
        saveCurrentLocation();
    }

    /**
     * Undoes both registrations made in onCreateContentView.
     */
    @Override
    protected void onRelease() throws Exception {
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(netReceiver);
    }

    /**
     * Saves the position on every resume, keyed by the logged-in user's id.
     */
    @Override
    public void handleResume() throws Exception {
        super.handleResume();
        saveCurrentLocation();
    }

    /**
     * Reacts only before the map page has loaded: if ConnectivityManager reports any network,
     * initWebMap is retried on the UI thread.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("NetWorkStateReceiver", "网络状态改变");
            if (!pageLoaded) {
                ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network[] all =  connectMgr.getAllNetworks();
                if (all != null && all.length > 0) {
                    // 已联网
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initWebMap();
                        }
                    });
                }
            }
        }
    }
    /**
     * A single instance, so the same object that onCreateContentView registers is the one
     * onRelease unregisters.
     */
    NetWorkStateReceiver netReceiver = new NetWorkStateReceiver();

    /**
     * The default-locale yyyy-MM-dd string is compared only for equality with the stored one,
     * which makes the reminder change once per local calendar day.
     */
    private String getTodayDate() {
        // 获取当前时间
        Date now = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(now);
    }

    /**
     * Copies a current fix into latitude and longitude, redraws the point on the map and sets
     * locationFound; without a fix only the flag is cleared, so locationRunnable tries again.
     */
    private void refreshCurrentLocation() {
        Location location = LocationService.getCurrentLocation();
        if (location != null) {
            Log.i("TAGG", "获取到当前位置");
            AsyncLog.logInfo("onLocationZq: currentLocation = " + location.getLatitude() + ", " + location.getLongitude() + "  " + location.getProvider());
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            showLocationOnMap(longitude, latitude);
            locationFound = true;
        } else {
            locationFound = false;
        }
    }

    /**
     * Fills the two icon lookups: one by package name for bundled app bitmaps and one by server
     * group name for group icons.
     */
    private void initIconMaps() {
        iconByPackage.put("cn.com.dradavo.gtlhxmltapp", R.drawable.img_lcxmlt);
        iconByPackage.put("cn.dradavo.yjjc", R.drawable.img_lcsyjjc);
        iconByPackage.put("cn.dradavo.qgcyjcpjrj", R.drawable.img_cyjcpj);
        iconByPackage.put("com.rts.lyjyl", R.drawable.img_lshyddc);
        iconByPackage.put("com.nwif.lczfjd", R.drawable.img_lczf);
        iconByPackage.put("com.xy.android.gjzzdc", R.drawable.img_lcszpc);
        iconByPackage.put("com.ellipspace.npfb", R.drawable.img_swdyx);
        iconByPackage.put("cn.dradavo.scxcb", R.drawable.img_scxcfk);
        iconByPackage.put("com.itsv.yyyb", R.drawable.img_ysdwyyyy);
        iconByPackage.put("uni.UNIC5657E1", R.drawable.img_scbzh_new);
        iconByGroup.put("国土绿化", R.drawable.img_guotulvhua);
        iconByGroup.put("资源管理", R.drawable.img_ziyuanguanli);
        iconByGroup.put("生物安全", R.drawable.img_shengwuanquan);
        iconByGroup.put("灾害应急", R.drawable.img_zaihaiyingji);
        iconByGroup.put("我的", R.drawable.img_wode);
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {
        // Binds the layout views and sets up two grids: groups on top with gridColumns spans, apps
        // of the selected group below with childGridColumns spans. The search and collapse bars
        // share searchClickListener.
        mapControlView = view.findViewById(R.id.mcv_map); // 地图
        searchLayout = view.findViewById(R.id.ll_search);
        detailLayout = view.findViewById(R.id.linear_detail);
        bottomLayout = view.findViewById(R.id.linear_bottom);
        collapseLayout = view.findViewById(R.id.linear_shouqi);
        // 第一层
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), gridColumns);
        recyclerView.setLayoutManager(layoutManager);
        groupAdapter = new GroupAdapter(getActivity());
        recyclerView.setAdapter(groupAdapter);
        // The group's selected flag decides the outcome: selected opens that group's content,
        // unselected hides the app grid. The group is remembered either way so the collapse bar
        // can clear it.
        groupAdapter.setOnGroupClickListener(new GroupAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(View view, AppGroup group) {
                selectedGroup = group;
                if (group.isSelected()) {
                    String name = group.getName();
                    // The group named 我的 opens MineActivity instead of listing apps in the grid.
                    if (name.equals("我的")) {
                        detailLayout.setVisibility(View.GONE);
                        Intent intent = new Intent(getActivity(), MineActivity.class);
                        startActivity(intent);
                    } else {
                        List<AppInfo> appInfos = group.getAppList();
                        detailLayout.setVisibility(View.VISIBLE);
                        if (!ListUtils.isEmpty(appInfos) && appInfos.size() > 0) {
                            GridLayoutManager childLayoutManager = new GridLayoutManager(getActivity(), childGridColumns);
                            // With fewer apps than columns, each app takes one span. Otherwise
                            // each takes all childGridColumns spans. For example, 3 apps sit side
                            // by side in one row, while 5 apps take one full row each.
                            childLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    final int itemCount = appAdapter.getItemCount();
                                    if (position < itemCount && itemCount < childGridColumns) {
                                        // 当当前展示的数量比 spanCount 少时，使用 1 个单位
                                        return 1;
                                    }
                                    // 否则还是使用 spanCount 个单位
                                    return childGridColumns;
                                }
                            });
                        }
                        // Set even for an empty list, so apps from a previously opened group are
                        // cleared.
                        appAdapter.setData(appInfos);
                        appAdapter.notifyDataSetChanged();
                    }
                } else {
                    detailLayout.setVisibility(View.GONE);
                }
            }
        });
        // 第二层
        childRecycler = view.findViewById(R.id.recycle_view_child);
        layoutManager = new GridLayoutManager(getActivity(), childGridColumns);
        childRecycler.setLayoutManager(layoutManager);
        appAdapter = new AppAdapter(getActivity());
        // An app runs when it has permission. One package may also run without its own permission
        // when the sampling app found in allApps has permission; otherwise a toast reports the
        // missing permission.
        appAdapter.setOnAppClickListener(new AppAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(View view, AppInfo app) {
                // An entry with this exact name opens the manual launch dialog instead of
                // launching anything.
                if ("测试应用（自测）".equals(app.getAppName())) {
                    showTestDialog();
                } else {
                    if (app.hasPermission()) {
                        launchApp(app);
                    } else {
                        if (app.getPackageName().equals("com.rts.lyjyl")) {
                            AppInfo caiyangApp = null;
                            for (AppInfo info : allApps) {
                                if ("cn.dradavo.qgcyjcpjrj".equals(info.getPackageName())) {
                                    caiyangApp = info;
                                    break;
                                }
                            }
                            if (caiyangApp == null || !caiyangApp.hasPermission()) {
                                Toast.makeText(getActivity(), "当前用户没有" + app.getAppName() + "的使用权限", Toast.LENGTH_LONG).show();
                            } else {
                                launchApp(app);
                            }
                        } else {
                            Toast.makeText(getActivity(), "当前用户没有" + app.getAppName() + "的使用权限", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        childRecycler.setAdapter(appAdapter);
        searchLayout.setOnClickListener(searchClickListener);
        collapseLayout.setOnClickListener(searchClickListener);

    }

    /**
     * 创建地图
     */
    private void initWebMap() {
        // Builds the map from the portal server address, the logged-in token and the secondary app
        // id, with zoom 13 and scale 0.5, then loads the page. Re-running after logout or
        // reconnection repeats all of it, including fetching levelText again.
        Log.i("TAG", "initWebMap");
        String mapzoneAppId = getResources().getString(R.string.secondary_mapzone_id);
        // 地图初始化参数
        MapViewParam mapViewParam = new MapViewParam.Builder()
                //要打开的mapzone 的web地址
                .setUrl(getResources().getString(R.string.portal_app_server))
                // token
                .setToken(LoginState.userInfo.getToken())
                // app id
                .setAppId(mapzoneAppId)
                // 设置放大级别
                .setZoomSize(13)
                //调整比例尺
                .setScale(0.5)
                //是否开启位置实时显示
                .setLocationRealTime(true).build();
        mapControlView.initData(mapViewParam);
        mapControlView.findViewById(R.id.ll_area_prompt_layout).setVisibility(View.GONE);
        mapControlView.findViewById(R.id.tv_location_desc).setVisibility(View.GONE);
        levelText = (TextView) mapControlView.findViewById(R.id.map_level);
        mapControlView.setCustomPopWindowLocation(true);
        // Hands the search bar and the bottom panel to the map control, which places them at the
        // bottom of the map.
        mapControlView.setToBottomView(searchLayout, bottomLayout);
        mapControlView.mapView.loadUrlWithStatusCallBack(new MapView.MapViewCallBack() {
            @Override
            public void onPageFinished() {
                // From here on NetWorkStateReceiver no longer retries the map load.
                pageLoaded = true;
                // 加载完当前位置
                String pos = AppConfig.getInstance().getStringOrEmpty(LoginState.userInfo.getId());
                // The position saved by saveCurrentLocation is stored under the user id as
                // "longitude,latitude" and is redrawn before a live fix is looked for.
                if (!TextUtils.isEmpty(pos)) {
                    if(pos.contains(",")) {
                        // 保存格式：经度,纬度
                        String[] lonAndLat = pos.split(",");
                        double first = Double.parseDouble(lonAndLat[0]);
                        double second = Double.parseDouble(lonAndLat[1]);
                        showLocationOnMap(first, second);
                    }
                }
                // Starts the one-second location polling chain half a second after the page is
                // ready.
                handler.postDelayed(locationRunnable, 500); // 定位
            }

            @Override
            public void onPageError(String s, int i, String s1) {
                // The remaining callbacks only forward their arguments to MapViewCallBackHelper.
                MapViewCallBackHelper.notifyPageError(this, s, i, s1);
            }

            @Override
            public void shouldOverrideUrlLoading(WebResourceRequest webResourceRequest) {
                MapViewCallBackHelper.notifyShouldOverrideUrlLoading(this, webResourceRequest);
            }

            @Override
            public void onProgressChanged(int i) {
                MapViewCallBackHelper.notifyProgressChanged(this, i);
            }

            @Override
            public void onPageStarted(String s) {
                MapViewCallBackHelper.notifyPageStarted(this, s);
            }
        });
    }

    /**
     * 打开应用测试对话框
     */
    private void showTestDialog() {
        // Prefills the manual launch dialog with the package and activity last saved by
        // launchTestApp; the button hands the fields and the dialog to launchTestApp. Any
        // exception while building the dialog is swallowed, so nothing appears.
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View root = layoutInflater.inflate(R.layout.dialog_test__, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(root);
            builder.setCancelable(true);
            builder.setTitle("打开应用测试");
            Dialog dialog = builder.create();
            dialog.show();
            final EditText packEt = (EditText) root.findViewById(R.id.open_app_package);
            final EditText actEt = (EditText) root.findViewById(R.id.open_app_activity);
            final String packageName2 = AppConfig.getInstance().getStringOrEmpty("open_app_package");
            final String activityName2 = AppConfig.getInstance().getStringOrEmpty("open_app_activity");
            packEt.setText(packageName2);
            actEt.setText(activityName2);
            root.findViewById(R.id.btn_open_app).setOnClickListener((view) -> launchTestApp(packEt, actEt, dialog, view));
        } catch (Exception e) {

        }
    }

    /**
     * 从应用内解析服务器返回的json数据
     *
     * @param appInfoStr 应用列表json
     */
    private void parseAppInfo(String appInfoStr) {
        // Rebuilds groups and allApps from a JSON array whose items each need appList, groupName
        // and sort, with every app needing all eleven fields read below. A JSONException stops
        // parsing, but groups added before it are kept. The 我的 group is always appended, groups
        // are sorted by sort, the previous selection is restored and the largest offline time is
        // stored.
        Log.i("TAGG", "appInfoStr=" + appInfoStr);
        // 获取上次分组选中
        int selectIndex = -1;
        // Remembers the position, not the identity, of the group selected before the refresh.
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                AppGroup item = groups.get(i);
                if (item.isSelected()) {
                    selectIndex = i;
                    break;
                }
            }
        }
        // Both lists are replaced instead of cleared, so references already passed to adapters
        // keep their old contents until onResult hands the new groups to groupAdapter.
        groups = new ArrayList<>();
        allApps = new ArrayList<>();
        try {
            JSONArray appData = new JSONArray(appInfoStr);
            for (int i = 0; i < appData.length(); i++) {
                JSONObject obj = appData.getJSONObject(i);
                JSONArray appList = obj.getJSONArray("appList"); // 当前分组的应用列表
                String groupName = obj.getString("groupName");
                int sort = obj.getInt("sort");
                AppGroup group;
                // Group names without a mapped icon use the same icon as the first mapped group.
                if (iconByGroup.containsKey(groupName)) {
                    group = new AppGroup(groupName, iconByGroup.get(groupName));
                } else {
                    group = new AppGroup(groupName, R.drawable.img_guotulvhua); // 国土绿化
                }
                group.setSort(sort);
                for (int j = 0; j < appList.length(); j++) {
                    JSONObject o = appList.getJSONObject(j);
                    AppInfo app = new AppInfo(o.getString("appName"), o.getString("packageName"), o.getString("subModelInfo"),
                            o.getString("apkDownloadUrl"), o.getInt("maxOfflineTime"), o.getString("runArgs"),
                            o.getBoolean("permission"), o.getString("logo"), o.getString("appCode"), o.getString("authCode"), o.getInt("sort"));
                    // 本地图片
                    if (iconByPackage.containsKey(app.getPackageName())) {
                        // A failed decode just leaves the app without a bundled icon.
                        try {
                            app.setIcon(decodeIcon(iconByPackage.get(app.getPackageName())));
                        } catch (Exception ignored) {
                        }
                    }
                    allApps.add(app);
                    // The sampling package is kept only in allApps, so it never appears as a tile
                    // but stays available for the permission check and launch details of the app
                    // that depends on it.
                    if (!"cn.dradavo.qgcyjcpjrj".equals(app.getPackageName())) {
                        group.getAppList().add(app);
                    }
                    // Resorting after each insert keeps the group's apps in ascending sort order;
                    // Collections.sort is stable, so equal sort values keep their input order.
                    Collections.sort(group.getAppList(), new Comparator<AppInfo>() {
                        @Override
                        public int compare(AppInfo o1, AppInfo o2) {
                            return Integer.compare(o1.getSort(), o2.getSort());
                        }
                    });
                }
                groups.add(group);
            }
        } catch (JSONException e) {
            AsyncLog.logError(appInfoStr + " " + e.getMessage());
        }

        // 我的
        mineApps = new ArrayList<>();
        mineGroup = new AppGroup("我的", R.drawable.img_wode);
        // Sort 100 puts 我的 after every group with a smaller sort; groups with equal sort keep
        // their relative order because the sort is stable.
        mineGroup.setSort(100);
        mineGroup.setAppList(mineApps);
        groups.add(mineGroup);

        Collections.sort(groups, new Comparator<AppGroup>() {
            @Override
            public int compare(AppGroup o1, AppGroup o2) {
                return Integer.compare(o1.getSort(), o2.getSort());
            }
        });

        // The old index is applied to the new sorted list, so it may select a different group if
        // the order changed, and it is dropped if the new list is shorter.
        if (selectIndex != -1) {
            // 如果有已选中
            if (selectIndex < groups.size()) {
                AppGroup old = groups.get(selectIndex);
                old.setSelected(true);
            }
        }

        // For example, apps with 7, 15 and 0 days store 15. If no app has a positive value, the
        // previously stored maximum stays in place.
        int maxTime = 0;
        for (AppInfo info : allApps) {
            if (info.getMaxOfflineTime() > maxTime) {
                maxTime = info.getMaxOfflineTime();
            }
        }
        if (maxTime > 0) {
            AppConfig.getInstance().setInt("MAX_OFFLINE_TIME", maxTime);
        }

    }

    /**
     * Decodes a bundled drawable resource at the density chosen by the resources.
     */
    public Bitmap decodeIcon(int id) {
        return BitmapFactory.decodeResource(getResources(), id);
    }

    /**
     * Forwards the install result to the download dialog that launchApp created, so it relies on
     * that dialog having been shown first.
     */
    public void onDownloadDialogResult(MainActivity activity, int code) {
        downloadDialog.onInstallResult(activity, code);
    }

    /**
     * 直接向服务器请求，所有的应用列表
     */
    private ApiResult fetchAppList() {
        // Performs a blocking POST, so it must run off the main thread; loadAppList calls it from
        // the LoadingTask body. The token goes both in the mapzoneToken form field and the header.
        // Only HTTP 200 reads the JSON body: success stores datas, while failure builds a message
        // from code, msg and errorMsg; the request URL is added to every failure message.
        Log.i("cry", "getAppList");
        ApiResult apiResult = new ApiResult();
        OkHttpClient client = HttpManager.getDownloadClient();
        String baseUrl = AppConfig.getInstance().getContext().getString(R.string.portal_app_server);
        String fullUrl = baseUrl + "/ops-service/v1/mobile/getAppList";
        try {
            MultipartBody fromBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("mapzoneToken", LoginState.userInfo.getToken())
                    .build();

            Request request = new Request.Builder()
                    .url(fullUrl)
                    .addHeader("mapzoneToken", LoginState.userInfo.getToken())
                    .post(fromBody).build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            apiResult.setCode(code);
            // Any status other than 200 produces only a message with that status and the URL; the
            // body is not read.
            if (code == 200) {
                String responseBodyStr = response.body().string();
                apiResult.setBody(responseBodyStr);
                JSONObject resObj = new JSONObject(responseBodyStr);
                boolean suc = resObj.getBoolean("success");
                apiResult.setSuccess(suc);
                if (suc) {
                    String datas = resObj.getString("datas");
                    apiResult.setData(datas);
                } else {
                    // All three fields are read with getString, so a failure body missing any of
                    // them raises JSONException and takes the generic failure path below.
                    String code1 = resObj.getString("code");
                    apiResult.setErrorCode(code1);
                    String msg = resObj.getString("msg");
                    String errorMsg = resObj.getString("errorMsg");
                    apiResult.setMessage(msg + "\n\n相关信息:\n" + "code=" + code1 + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg + "\n地址：" + fullUrl);
                }
            } else {
                apiResult.setMessage("获取应用列表失败" + "\n\n相关信息:\n" + "code=" + code + "\n地址：" + fullUrl);
            }
        } catch (JSONException e) {
            // A malformed body or a missing field ends here and is reported with success false.
            e.printStackTrace();
            apiResult.setSuccess(false);
            apiResult.setMessage("获取应用列表失败" + "\n\n相关信息:\n" + "IOException=" + e.toString() + "\n地址：" + fullUrl);
        } catch (IOException e) {
            apiResult.setSuccess(false);
            apiResult.setMessage("获取应用列表失败" + "\n\n相关信息:\n" + "IOException=" + e.toString() + "\n地址：" + fullUrl);
            // An I/O failure (server down) is returned like any other failure, so loadAppList
            // falls back to the list cached for this user.
        }
        return apiResult;
    }

    /**
     * 加载应用列表，有网络时先尝试从服务器端获取，如果获取不到，从缓存中获取
     */
    public void loadAppList() {
        // The LoadingTask body returns an error string or null. Offline, it reads the per-user
        // cache. Online, it fetches the list and refreshes the cache on success, or falls back to
        // the cache on failure, returning the server message only when no cache exists.
        new LoadingTask(getActivity(), "加载中......", false, new TaskCallback() {
            @Override
            public Object call() throws Exception {
                String appData;
                if (!HttpManager.isNetworkAvailable(AppConfig.getInstance().getContext())) {
                    // 无网络
                    appData = AppConfig.getInstance().getStringOrEmpty(LoginState.userInfo.getId() + "-appInfo");
                    if (TextUtils.isEmpty(appData)) {
                        return "获取应用列表失败";
                    }
                } else {
                    ApiResult apiResult = fetchAppList();
                    if (apiResult.isSuccess()) {
                        appData = (String) apiResult.getData();
                        // 缓存一份应用列表
                        AppConfig.getInstance().setString(LoginState.userInfo.getId() + "-appInfo", appData);
                    } else {
                        // 获取应用列表失败
                        appData = AppConfig.getInstance().getStringOrEmpty(LoginState.userInfo.getId() + "-appInfo");
                        if (TextUtils.isEmpty(appData)) {
                            return apiResult.getMessage();
                        }
                    }
                }
                // 解析应用列表
                parseAppInfo(appData);
                // null tells onResult that parsing ran and the adapter can be filled.
                return null;
            }

            @Override
            public void onPreExecute(Context context) throws Exception {

            }

            @Override
            public boolean onResult(Context context, Object o) throws Exception {
                // A non-empty string is the error to show; otherwise the freshly parsed groups
                // replace the grid's contents.
                String error = (String) o;
                if (!TextUtils.isEmpty(error)) {
                    DialogUtils.showConfirmMessage(context, error);
                } else {
                    groupAdapter.setData(groups);
                    groupAdapter.notifyDataSetChanged();
                }
                // 获取有效期，显示警告，如果当天没显示过的话
                showOfflineReminder();
                // The returned false is passed back to LoadingTask; what it controls is decided
                // there.
                return false;
            }
        }).execute();
    }

    /**
     * Launches an arbitrary package and activity from the test dialog using the same portalapp URI
     * format as launchApp, with a fixed 7-day expiry. Any failure, including a missing activity,
     * shows a not-found message. The dialog closes after any launch attempt, but not when a field
     * is left empty.
     */
    private void launchTestApp(EditText packEt, EditText actEt, Dialog dialog, View view) {
        try {
            String packageName = packEt.getText().toString();
            String activityName = actEt.getText().toString();
            // Returning here skips dismiss, so the dialog stays open for the user to fill in the
            // missing field.
            if (packageName.isEmpty()) {
                Toast.makeText(getActivity(), "输入应用包名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (activityName.isEmpty()) {
                Toast.makeText(getActivity(), "输入启动activity", Toast.LENGTH_SHORT).show();
                return;
            }
            // 保存
            AppConfig.getInstance().setString("open_app_package", packageName);
            // Saved before launching so the next dialog is prefilled even if the launch fails.
            AppConfig.getInstance().setString("open_app_activity", activityName);

            Intent startIntent = new Intent();
            startIntent.setClassName(packageName, activityName);
            // NEW_TASK starts the target in its own task, separate from this app's back stack.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            JSONObject obj = new JSONObject();
            try {
                obj.put("token", LoginState.userInfo.getToken());
                JSONObject moduleObj = new JSONObject();
                // 组装userInfo
                JSONObject userInfo = new JSONObject();
                userInfo.put("id", LoginState.userInfo.getId());
                userInfo.put("realname", LoginState.userInfo.getRealName());
                userInfo.put("phone", LoginState.userInfo.getPhone());
                userInfo.put("account", LoginState.userInfo.getAccount());
                userInfo.put("birthday", LoginState.userInfo.getBirthday());
                userInfo.put("sex", LoginState.userInfo.getSex());
                userInfo.put("headAddr", LoginState.userInfo.getHeadAddr());
                userInfo.put("headAddr", LoginState.userInfo.getHeadAddr());
                moduleObj.put("userInfo", userInfo);
                moduleObj.put("subModuleInfo", "");
                obj.put("sub_module_info", moduleObj);
                // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which still fits in an int before
                // being added to the long login time.
                obj.put("expiration_time", Long.parseLong(StringCodec.decode(AppConfig.getInstance().getStringOr("LOGIN_SUC_TIME_2", ""))) + 7 * 24 * 60 * 60 * 1000);
            } catch (JSONException e) {
                // A JSON failure becomes a RuntimeException, which the outer catch turns into the
                // not-found message.
                throw new RuntimeException(e);
            }

            // The whole JSON string travels as the param query value of the portalapp URI.
            startIntent.setData(Uri.parse("portalapp://target?param=" + obj.toString()));
            startActivity(startIntent);
        } catch (Exception e) {
            DialogUtils.showConfirmMessage(getActivity(), "未找到指定应用");
        }
        dialog.dismiss();
    }

    /**
     * Checks whether the app's package is installed; a missing package or any other failure offers
     * the download dialog. Four packages have minimum versionCodes, and an older install also gets
     * the download offer. Otherwise the activity named by runArgs starts with a portalapp URI
     * carrying the token, an expiry of login time plus maxOfflineTime days, the user details and
     * subModelInfo.
     */
    private void launchApp(AppInfo app) {
        Intent startIntent;
        PackageManager packageManager = getActivity().getPackageManager();
        // 先判断是否安装了这个应用
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
            //versionCode是int值，记录的是manifest中 versionCode指定的值
            //versionName是String型，manifest中为 versionName指定的值
            if (packageInfo != null) {
                // 检测版本和最低版本是否一致
                boolean needUpdate = false;
                // Packages not listed here are launched whatever their installed version.
                switch (app.getPackageName()) {
                    case "cn.dradavo.yjjc":
                        needUpdate = packageInfo.versionCode < 12000;
                        break;
                    case "cn.dradavo.scxcb":
                        needUpdate = packageInfo.versionCode < 2000;
                        break;
                    case "cn.com.dradavo.gtlhxmltapp":
                        needUpdate = packageInfo.versionCode < 2999;
                        break;
                    case "cn.dradavo.qgcyjcpjrj":
                        needUpdate = packageInfo.versionCode < 111000;
                        break;
                }

                // The prompt only dismisses itself on cancel; the confirm button opens a
                // non-cancelable download dialog, or a toast when the app has no download URL.
                if (needUpdate) {
                    DialogUtils.showTypedDialog(getActivity(), getResources().getString(R.string.app_name),
                            "设备未安装" + app.getAppName() + "或当前安装版本过旧，是否下载并安装" + app.getAppName(), false, new DialogUtils.ClickHandler() {
                                @Override
                                public void onHandle(View view, Dialog dialog) throws Exception {
                                    dialog.dismiss();
                                    if (view.getId() == R.id.dialog_sure) {
                                        // 更新
                                        if (TextUtils.isEmpty(app.getApkDownloadUrl())) {
                                            Toast.makeText(getActivity(), "未设置app的下载地址", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        // 弹出下载dialog
                                        downloadDialog = new DownloadDialogFragment(getActivity(), app);
                                        // The dialog is kept in a field so onDownloadDialogResult
                                        // can pass it the install result.
                                        downloadDialog.setCancelable(false);
                                        downloadDialog.show(getActivity().getSupportFragmentManager(), "DownLoadAppDialog");
                                    }
                                }
                            });
                } else {
                    startIntent = new Intent();
                    // runArgs from the server is used as the target activity's class name.
                    startIntent.setClassName(app.getPackageName(), app.getRunArgs());
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    JSONObject obj = new JSONObject();
                    obj.put("token", LoginState.userInfo.getToken());
                    // 24L forces long arithmetic: 30 days is 2,592,000,000 ms, more than the int
                    // maximum of 2,147,483,647, so int math would overflow.
                    obj.put("expiration_time", Long.parseLong(StringCodec.decode(AppConfig.getInstance().getStringOr("LOGIN_SUC_TIME_2", ""))) + app.getMaxOfflineTime() * 24L * 60 * 60 * 1000);
                    JSONObject moduleObj = new JSONObject();
                    // 组装userInfo
                    JSONObject userInfo = new JSONObject();
                    userInfo.put("id", LoginState.userInfo.getId());
                    userInfo.put("realname", LoginState.userInfo.getRealName());
                    userInfo.put("phone", LoginState.userInfo.getPhone());
                    userInfo.put("account", LoginState.userInfo.getAccount());
                    moduleObj.put("userInfo", userInfo);
                    moduleObj.put("subModuleInfo", app.getSubModelInfo());
                    obj.put("sub_module_info", moduleObj);

                    // This app also receives the sampling app's launch, permission and download
                    // details, which are left out when the sampling package is absent from allApps.
                    if (app.getPackageName().equals("com.rts.lyjyl")) {
                        AppInfo caiyangApp = null;
                        for (AppInfo info : allApps) {
                            if ("cn.dradavo.qgcyjcpjrj".equals(info.getPackageName())) {
                                caiyangApp = info;
                                break;
                            }
                        }
                        // Nested under cy_info go the sampling app's permission, package and
                        // activity, a complete launch payload for it, and its download details.
                        if (caiyangApp != null) {
                        // 需要传递采样应用的相关信息
                        JSONObject cyObj = new JSONObject();
                        cyObj.put("cy_permission", caiyangApp.hasPermission()); // 是否有采样权限
                        cyObj.put("cy_app_package", caiyangApp.getPackageName()); // 采样包名
                        cyObj.put("cy_app_startactivity", caiyangApp.getRunArgs()); // 采样激活地址
                        JSONObject obj2 = new JSONObject(); // 采样打开app的信息
                        obj2.put("token", LoginState.userInfo.getToken());
                        obj2.put("expiration_time", Long.parseLong(StringCodec.decode(AppConfig.getInstance().getStringOr("LOGIN_SUC_TIME_2", ""))) + caiyangApp.getMaxOfflineTime() * 24L * 60 * 60 * 1000);
                        JSONObject moduleObj2 = new JSONObject();
                        // 组装userInfo
                        JSONObject userInfo2 = new JSONObject();
                        userInfo2.put("id", LoginState.userInfo.getId());
                        userInfo2.put("realname", LoginState.userInfo.getRealName());
                        userInfo2.put("phone", LoginState.userInfo.getPhone());
                        userInfo2.put("account", LoginState.userInfo.getAccount());
                        moduleObj2.put("userInfo", userInfo2);
                        moduleObj2.put("subModuleInfo", caiyangApp.getSubModelInfo());
                        obj2.put("sub_module_info", moduleObj2);

                        cyObj.put("open_cy_info", obj2);

                        JSONObject obj3 = new JSONObject(); // 采样下载采样的最新版本信息
                        obj3.put("downloadurl", caiyangApp.getApkDownloadUrl());
                        // run_mode and app_version are fixed values; the download URL, app code
                        // and auth code come from the sampling app's server entry.
                        obj3.put("run_mode", "0");
                        obj3.put("app_version", "1");
                        obj3.put("app_id", caiyangApp.getAppCode());
                        obj3.put("auth_code", caiyangApp.getAuthCode());

                        cyObj.put("download_cy_info", obj3);

                        obj.put("cy_info", cyObj);
                        }
                    }

                    // Sent only on this launch path, so an install that is missing or too old
                    // never receives the payload.
                    startIntent.setData(Uri.parse("portalapp://target?param=" + obj.toString()));
                    startActivity(startIntent);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装
            DialogUtils.showTypedDialog(getActivity(), getResources().getString(R.string.app_name),
                    "设备未安装" + app.getAppName() + "或当前安装版本过旧，是否下载并安装" + app.getAppName(), false, new DialogUtils.ClickHandler() {
                        // The not-installed path offers the same download prompt as the
                        // outdated-version path above.
                        @Override
                        public void onHandle(View view, Dialog dialog) throws Exception {
                            dialog.dismiss();
                            if (view.getId() == R.id.dialog_sure) {
                                // 更新
                                if (TextUtils.isEmpty(app.getApkDownloadUrl())) {
                                    Toast.makeText(getActivity(), "未设置app的下载地址", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // 弹出下载dialog
                                downloadDialog = new DownloadDialogFragment(getActivity(), app);
                                downloadDialog.setCancelable(false);
                                downloadDialog.show(getActivity().getSupportFragmentManager(), "DownLoadAppDialog");
                            }
                        }
                    });
        } catch (Exception e) {
            // Any other failure shows the same download prompt. This includes a missing or
            // unparsable login time, a JSON error or a missing target activity.
            DialogUtils.showTypedDialog(getActivity(), getResources().getString(R.string.app_name),
                    "设备未安装" + app.getAppName() + "或当前安装版本过旧，是否下载并安装" + app.getAppName(), false, new DialogUtils.ClickHandler() {
                        @Override
                        public void onHandle(View view, Dialog dialog) throws Exception {
                            dialog.dismiss();
                            if (view.getId() == R.id.dialog_sure) {
                                // 更新
                                if (TextUtils.isEmpty(app.getApkDownloadUrl())) {
                                    Toast.makeText(getActivity(), "未设置app的下载地址", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // 弹出下载dialog
                                downloadDialog = new DownloadDialogFragment(getActivity(), app);
                                downloadDialog.setCancelable(false);
                                downloadDialog.show(getActivity().getSupportFragmentManager(), "DownLoadAppDialog");
                            }
                        }
                    });
        }
    }

    /**
     * Stores the current fix as "longitude,latitude" under the user id, the format onPageFinished
     * splits on the comma; without a fix the stored value and fields stay unchanged.
     */
    private void saveCurrentLocation() {
        // 保存当前位置，用户+经纬度
        Location location = LocationService.getCurrentLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            AppConfig.getInstance().setString(LoginState.userInfo.getId(), longitude + "," + latitude);
        }
    }

    private void showLocationOnMap(double x, double y) {
        // Clearing first keeps a single position marker on the map.
        mapControlView.mapView.getWebJsUtil().clearPointLayer();
        // The level is fixed at "13", and the scale is formatted to two decimals in the CHINA
        // locale, so the 0.5 scale set in initWebMap becomes "0.50" with a dot separator.
        mapControlView.mapView.getWebJsUtil().setPointLayer(new Double[]{x, y}, "13",
                String.format(Locale.CHINA, "%.2f", mapControlView.getMapViewParam().getScale()));
        // Also zooms the map to level 13, matching the level passed with the point.
        mapControlView.mapView.getWebJsUtil().setZoom(13);
    }
}
