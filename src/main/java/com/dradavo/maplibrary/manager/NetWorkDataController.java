/*
 * Fetches map data for a MapControlView from a remote service: area and district shapes, legends,
 * map settings and a layer tree. Each fetch method checks its arguments and the network state,
 * then sends a Retrofit request through RxHelper. Results go to the caller's NetCallback, posted
 * to the main thread. The view's data manager is shared state: shapes, the map setting and the
 * layer map are read as caches before a request and are filled from successful responses. The
 * short overloads fill url, token, service, app and scheme ids from the MapViewParam given at
 * construction.
 */
package com.dradavo.maplibrary.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.util.AsyncLog;

import com.dradavo.maplibrary.bean.AreaBean;
import com.dradavo.maplibrary.bean.FullAreaBean;
import com.dradavo.maplibrary.bean.LayerBean;
import com.dradavo.maplibrary.bean.LayerRequestBean;
import com.dradavo.maplibrary.bean.LegendBean;
import com.dradavo.maplibrary.bean.LegendRequestBean;
import com.dradavo.maplibrary.bean.MapSettingRequestBean;
import com.dradavo.maplibrary.bean.MapSettingRequestNoSchemeBean;
import com.dradavo.maplibrary.bean.MapViewParam;
import com.dradavo.maplibrary.network.NetCallback;
import com.dradavo.maplibrary.network.RetrofitUtil;
import com.dradavo.maplibrary.network.RxHelper;
import com.dradavo.maplibrary.util.NetworkUtils;
import com.dradavo.maplibrary.view.MapControlView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * <p>
 * Developmental interface for obtaining all kinds of required data
 */
public class NetWorkDataController {
    /**
     * Its data manager is the shared store read and written by these methods: the shape cache,
     * base area, map setting, layer map and the list of layer ids to show.
     */
    private final MapControlView mapControlView;
    private Context mContext;
    /**
     * Bound to the main Looper, so every result that comes back from a request is posted to the
     * callback on the UI thread.
     */
    private Handler mainHandler;

    /**
     * Supplies the url, token, serviceId, appId and schemeId that the shorter overloads pass on to
     * the full versions.
     */
    private MapViewParam param;

    public NetWorkDataController(MapControlView mapControlView, MapViewParam param) {
        this.mContext = mapControlView.getContext();
        this.mapControlView = mapControlView;
        this.param = param;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Walks the tree depth-first and sorts each non-empty children list in place, ascending by
     * getSort. The list passed in is not reordered itself, so callers sort the top level first.
     */
    private void sortItem(List<LayerBean> list) {
        for (LayerBean i : list) {
            if (i.getChildren() != null && !i.getChildren().isEmpty()) {
                // The comparator subtracts sort values, so children with sort 5, 1 and 3 end up in
                // the order 1, 3, 5.
                Collections.sort(i.getChildren(), (o1, o2) -> o1.getSort() - o2.getSort());
                sortItem(i.getChildren());
            }
        }
    }

    /**
     * get district by lon and lat
     *
     * @param lon          lon
     * @param lat          lat
     * @param netCallback 回调
     */
    public void getAreaByLonLat(String lon, String lat, NetCallback<AreaBean> netCallback) {
        // Uses the url, token and serviceId from param, so param must carry a non-empty url and
        // serviceId or the full overload rejects the call.
        getAreaByLonLat(param.getUrl(), param.getToken(), param.getServiceId(), lon, lat, netCallback);
    }

    /**
     * 获取当前区划数据
     *
     * @param currentDistrictCode currentDistrictCode
     * @param netCallback        回调
     */
    public void getCurrentDistrict(String currentDistrictCode, NetCallback<AreaBean> netCallback) {
        // Uses the url, token and serviceId from param. A district already in the data manager's
        // shape cache is returned without a request.
        getCurrentDistrict(param.getUrl(), param.getToken(), param.getServiceId(), currentDistrictCode, netCallback);
    }

    // 二级图层选中状态设置
    public void getMap(LayerBean parent, List<LayerBean> layerBeans) {
        // Marks every node in the tree whose layerId is in the data manager's shown list as
        // selected and adds it to the data manager. A matching node whose nodeType contains an
        // underscore becomes the current subject, and its parent is expanded and becomes the
        // current group subject. This happens only when the node has a parent, so a top-level
        // match is selected but never made the current subject.
        for (LayerBean layerBean : layerBeans) {
            if (mapControlView.getDataManager().getMapLayerShownList() != null && !mapControlView.getDataManager().getMapLayerShownList().isEmpty()) {
                for (String layerId : mapControlView.getDataManager().getMapLayerShownList()) {
                    // Shown ids may be stored with quote characters around them. The quotes are
                    // stripped before comparing, so "\"12\"" matches a layerId of "12".
                    layerId = layerId.replace("\"", "");
                    layerId = layerId.replace("\"", "");
                    if (layerBean.getLayerId().equals(layerId)) {
                        layerBean.setSelected(true);
                        mapControlView.getDataManager().addLayer(layerBean);
                        // 图层是专题时
                        if (layerBean.getNodeType().contains("_")) {
                            if (parent != null) {
                                mapControlView.getDataManager().setCurrentSubject(layerBean);
                                parent.setExpend(true);
                                mapControlView.getDataManager().setCurrentGroupSubject(parent);
                            }
                        }
                    }
                }
            }
            // Recurses with the current node as parent, so nested subjects can set their parent as
            // the current group subject.
            if (layerBean.getChildren() != null && !layerBean.getChildren().isEmpty()) {
                getMap(layerBean, layerBean.getChildren());
            }
        }
    }

    /**
     * 获取区划信息数据
     *
     * @param areaCode    areaCode
     * @param netCallback 回调
     */
    public void initAreaData(String areaCode, NetCallback<FullAreaBean> netCallback) {
        // Uses the url, token and serviceId from param. The first successful response also seeds
        // the data manager's base area.
        initAreaData(param.getUrl(), param.getToken(), param.getServiceId(), areaCode, netCallback);
    }

    /**
     * 获取图层数据
     *
     * @param netCallback 回调
     */
    public void initLayerData(NetCallback<Map<String, List<LayerBean>>> netCallback) {
        // Passes an empty type, so LayerRequestBean is built with "" as its type.
        initLayerData("", netCallback);
    }

    /**
     * 初始化图例数据
     *
     * @param legendId    图例Id
     * @param netCallback 回调
     */
    public void initLegendData(int legendId, NetCallback<List<LegendBean>> netCallback) {
        // Only url and token come from param. legendId is passed as the full overload's schemeId
        // argument.
        initLegendData(param.getUrl(), param.getToken(), legendId, netCallback);
    }

    /**
     * 获取地图配置数据
     *
     * @param netCallback 回调
     */
    public void initMapSettingData(NetCallback<JsonObject> netCallback) {
        // Uses the url, token, appId and schemeId from param. A negative schemeId in param changes
        // the request body that is sent.
        initMapSettingData(param.getUrl(), param.getToken(), param.getAppId(), param.getSchemeId(), netCallback);
    }


    /**
     * get district by lon and lat
     *
     * @param url          url
     * @param token        token
     * @param serviceId    serviceId
     * @param lon          lon
     * @param lat          lat
     * @param netCallback 回调
     */
    public void getAreaByLonLat(String url, String token, String serviceId, String lon, String lat, NetCallback<AreaBean> netCallback) {

        // Empty coordinates, serviceId or url only show a toast on the calling thread, and the
        // callback is never called. An empty token is not rejected here.
        if (TextUtils.isEmpty(lon) || TextUtils.isEmpty(lat) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(url)) {
            Toast.makeText(mContext, "参数格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // The callback is not called when there is no connection either, so callers must not wait
        // on it in that case.
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "网络状况异常,请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
            return;
        }

        //noinspection unchecked
        RxHelper.deployByLonLat(RetrofitUtil.createRetrofitFrom(url).getAreaByLonLat(token, serviceId, lon, lat), new NetCallback<List<AreaBean>>() {
            // Failures from RxHelper are passed on with their code and message unchanged, posted
            // to the main thread.
            @Override
            public void onFailed(int code, String message) {
                super.onFailed(code, message);

                mainHandler.post(() -> {
                    if (netCallback != null) {
                        netCallback.onFailed(code, message);
                    }
                });
            }

            @Override
            public void onCompleted(List<AreaBean> areaBeans) {
                // The whole response list is serialized to JSON only for logging.
                AsyncLog.logInfo("areaData =" + new Gson().toJson(areaBeans));

                // A null or empty list is reported through onFailed with code -1, unlike the other
                // fetches, which only show a toast on empty data.
                if (areaBeans == null || areaBeans.isEmpty()) {
                    mainHandler.post(() -> {
                        if (netCallback != null) {
                            netCallback.onFailed(-1, "datas is null");
                        }
                    });
                } else {
                    // sort area item
                    Collections.sort(areaBeans, (o1, o2) -> o2.getLevel() - o1.getLevel());
                    // The list is sorted in place by level, highest first, and only the first
                    // element is delivered. For example, levels 1, 2 and 3 deliver the level 3
                    // area.
                    mainHandler.post(() -> {
                        if (netCallback != null) {
                            netCallback.onCompleted(areaBeans.get(0));
                        }
                    });
                }
            }
        });
    }

    public void getCurrentDistrict(String url, String token, String serviceId, String currentDistrictCode, NetCallback<AreaBean> netCallback) {

        // Same checks as the lon/lat lookup, except that the district code is required instead of
        // coordinates.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(currentDistrictCode)) {
            Toast.makeText(mContext, "参数格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "网络状况异常,请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
            return;
        }

        // Cache hit: the stored JSON is parsed and delivered synchronously on the calling thread,
        // not through mainHandler. The method then returns without a request.
        if (mapControlView.getDataManager().getShape() != null && mapControlView.getDataManager().getShape().containsKey(currentDistrictCode)
                && mapControlView.getDataManager().getShape().get(currentDistrictCode) != null) {
            // The shape cache holds AreaBean objects serialized as JSON strings, keyed by district
            // code.
            AreaBean areaBean = new Gson().fromJson(mapControlView.getDataManager().getShape().get(currentDistrictCode), AreaBean.class);
            if (areaBean != null && netCallback != null) {
                netCallback.onCompleted(areaBean);
            }
            return;
        }

        //noinspection unchecked
        RxHelper.deployByCode(RetrofitUtil.createRetrofitFrom(url).getAreaDataByCode(token, serviceId, currentDistrictCode), new NetCallback<AreaBean>() {
            @Override
            public void onCompleted(AreaBean areaBean) {
                // Serialized once and reused both for the log and as the value written to the
                // shape cache.
                String json = new Gson().toJson(areaBean);
                AsyncLog.logInfo("areaData =" + json);

                Map<String, String> shapeMap = mapControlView.getDataManager().getShape();

                if (areaBean != null) {
                    mainHandler.post(() -> {
                        // The cache write happens inside the posted block, so the shape map is
                        // only changed on the main thread, just before the callback runs.
                        shapeMap.put(currentDistrictCode, json);
                        if (netCallback != null) {
                            netCallback.onCompleted(areaBean);
                        }
                    });
                } else {
                    // A null body only shows a toast. The callback gets neither onCompleted nor
                    // onFailed.
                    Toast.makeText(mContext, "无数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                super.onFailed(code, message);

                mainHandler.post(() -> {
                    if (netCallback != null) {
                        netCallback.onFailed(code, message);
                    }
                });

            }
        });


    }


    /**
     * 获取区划信息数据
     *
     * @param url         url
     * @param token       token
     * @param serviceId   serviceId
     * @param areaCode    areaCode
     * @param netCallback 回调
     */
    public void initAreaData(String url, String token, String serviceId, String areaCode, NetCallback<FullAreaBean> netCallback) {

        // Requires url, serviceId and areaCode. An empty token is allowed through.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(areaCode)) {
            Toast.makeText(mContext, "参数格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "网络状况异常,请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
            return;
        }

        //noinspection unchecked
        RxHelper.deployNoBase(RetrofitUtil.createRetrofitFrom(url).getAreaData(token, serviceId, areaCode), new NetCallback<FullAreaBean>() {
            @Override
            public void onFailed(int code, String message) {
                super.onFailed(code, message);

                mainHandler.post(() -> {
                    if (netCallback != null) {
                        netCallback.onFailed(code, message);
                    }
                });

            }

            @Override
            public void onCompleted(FullAreaBean areaBean) {
                AsyncLog.logInfo("areaData =" + new Gson().toJson(areaBean));
                // A non-null response is posted to the callback first, and then still handled in
                // this method outside the posted block.
                if (areaBean != null) {
                    mainHandler.post(() -> {
                        if (netCallback != null) {
                            netCallback.onCompleted(areaBean);
                        }
                    });
                    // base area data set
                    if (mapControlView.getDataManager().getBaseArea() == null && areaBean.getItem() != null) {
                        // Only the first response with a non-null item sets the base area. Later
                        // calls leave an existing base area as it is.
                        mapControlView.getDataManager().setBaseArea(areaBean.getItem());
                    }
                } else {
                    // A null response shows a toast only, and no callback method is called.
                    Toast.makeText(mContext, "无数据", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 获取图层数据
     *
     * @param type        type
     * @param netCallback 回调
     */
    public void initLayerData(String type, NetCallback<Map<String, List<LayerBean>>> netCallback) {
        // Takes url, token and appId from param and passes the caller's type into the layer
        // request.
        initLayerData(param.getUrl(), param.getToken(), param.getAppId(), type, netCallback);
    }

    /**
     * 初始化图例数据
     *
     * @param url         url
     * @param token       token
     * @param schemeId    图例Id
     * @param netCallback 回调
     */
    public void initLegendData(String url, String token, int schemeId, NetCallback<List<LegendBean>> netCallback) {
        // Unlike the area lookups, this method checks the token and never uses a serviceId.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token)) {
            Toast.makeText(mContext, "参数格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "网络状况异常,请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
            return;
        }

        // The scheme id is sent in a JSON POST body rather than as a query argument.
        LegendRequestBean requestBean = new LegendRequestBean(schemeId);

        // Gson serializes the request bean into a UTF-8 JSON body, the same encoding used for the
        // map-setting and layer requests.
        RequestBody requestBodyData = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(requestBean));

        //noinspection unchecked
        RxHelper.deploy(RetrofitUtil.createRetrofitFrom(url).getLegendData(token, requestBodyData), new NetCallback<List<LegendBean>>() {

            @Override
            public void onFailed(int code, String message) {
                super.onFailed(code, message);

                mainHandler.post(() -> {
                    if (netCallback != null) {
                        netCallback.onFailed(code, message);
                    }
                });

            }

            @Override
            public void onCompleted(List<LegendBean> legendBeans) {
                // A null or empty legend list is dropped silently: the callback gets neither
                // success nor failure.
                if (legendBeans != null && !legendBeans.isEmpty()) {
                    mainHandler.post(() -> {
                        if (netCallback != null) {
                            netCallback.onCompleted(legendBeans);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取地图配置数据
     *
     * @param url         url
     * @param token       token
     * @param appId       appId
     * @param schemeId    schemeId
     * @param netCallback 回调
     */
    public void initMapSettingData(String url, String token, String appId, int schemeId, NetCallback<JsonObject> netCallback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token) || TextUtils.isEmpty(appId)) {
            Toast.makeText(mContext, "参数格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "网络状况异常,请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
            return;
        }
        // A map setting already in the data manager is returned synchronously on the calling
        // thread, and no request is sent.
        if (mapControlView.getDataManager().getMapSetting() != null) {
            if (netCallback != null) {
                netCallback.onCompleted(mapControlView.getDataManager().getMapSetting());
                return;
            }
        }
        RequestBody requestBodyData = null;
        // A negative schemeId selects the body without a scheme, built from appId alone. For
        // example, -1 sends only appId, while 0 or more also sends the scheme id.
        if (schemeId < 0) {
            MapSettingRequestNoSchemeBean requestBean = new MapSettingRequestNoSchemeBean(appId);

            requestBodyData = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(requestBean));
        } else {
            MapSettingRequestBean requestBean = new MapSettingRequestBean(appId, schemeId);
            requestBodyData = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(requestBean));
        }

        //noinspection unchecked
        RxHelper.deploy(RetrofitUtil.createRetrofitFrom(url).getMapSettingData(token, requestBodyData), new NetCallback<JsonObject>() {
            @Override
            public void onFailed(int code, String message) {
                super.onFailed(code, message);

                mainHandler.post(() -> {
                    if (netCallback != null) {
                        netCallback.onFailed(code, message);
                    }
                });

            }

            @Override
            public void onCompleted(JsonObject mapSettingBean) {
                // A null setting shows a toast and leaves the cache empty, so a later call sends
                // the request again.
                if (mapSettingBean == null) {
                    Toast.makeText(mContext, "无数据，请联系管理员配置数据", Toast.LENGTH_SHORT).show();
                } else {
                    // Cached before the callback is posted, so calls made after this point get the
                    // cached object.
                    mapControlView.getDataManager().setMapSetting(mapSettingBean);
                    AsyncLog.logInfo("mapSettingBean = " + mapSettingBean);
                    mainHandler.post(() -> {
                        if (netCallback != null) {
                            netCallback.onCompleted(mapSettingBean);
                        }
                    });
                }
            }
        });

    }

    /**
     * 获取图层数据
     *
     * @param url         url
     * @param token       token
     * @param appId       appId
     * @param type        type
     * @param netCallback 回调
     */
    public void initLayerData(String url, String token, String appId, String type, NetCallback<Map<String, List<LayerBean>>> netCallback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token) || TextUtils.isEmpty(appId)) {
            Toast.makeText(mContext, "参数格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "网络状况异常,请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
            return;
        }
        // An existing layer map in the data manager is returned synchronously, without a request,
        // and its selection state is left as it is.
        if (mapControlView.getDataManager().getLayers() != null) {
            if (netCallback != null) {
                netCallback.onCompleted(mapControlView.getDataManager().getLayers());
                return;
            }
        }
        // The appId and type go into the JSON body of the layer request.
        LayerRequestBean requestBean = new LayerRequestBean(appId, type);

        RequestBody requestBodyData = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(requestBean));

        //noinspection unchecked
        RxHelper.deploy(RetrofitUtil.createRetrofitFrom(url).getLayerData(token, requestBodyData), new NetCallback<List<LayerBean>>() {
            @Override
            public void onFailed(int code, String message) {
                super.onFailed(code, message);

                mainHandler.post(() -> {
                    if (netCallback != null) {
                        netCallback.onFailed(code, message);
                    }
                });

            }

            @Override
            public void onCompleted(List<LayerBean> layerBeans) {
                Map<String, List<LayerBean>> map = new HashMap<>();
                AsyncLog.logInfo("获取图层数据： = " + new Gson().toJson(layerBeans));
                if (layerBeans != null && !layerBeans.isEmpty()) {

                    // Selection and current-subject state are applied to the whole raw tree before
                    // it is split and sorted. Marking depends only on ids, so the order does not
                    // change which nodes are selected.
                    getMap(null, layerBeans);

                    List<LayerBean> layer = new ArrayList<>();
                    List<LayerBean> subject = new ArrayList<>();
                    for (int i = 0; i < layerBeans.size(); i++) {
                        // Top-level nodes whose nodeType contains an underscore go into the
                        // subject list, and the rest go into the layer list.
                        if (layerBeans.get(i).getNodeType().contains("_")) {
                            subject.add(layerBeans.get(i));
                        } else {
                            layer.add(layerBeans.get(i));
                        }
                    }

                    // The top level is sorted here because sortItem only sorts children lists.
                    // sortItem then orders every nested level.
                    Collections.sort(layer, (o1, o2) -> o1.getSort() - o2.getSort());
                    sortItem(layer);

                    // Consumers read the result through the fixed keys "layer" and "subject".
                    map.put("layer", layer);

                    Collections.sort(subject, (o1, o2) -> o1.getSort() - o2.getSort());
                    sortItem(subject);

                    map.put("subject", subject);

                    // Cached in the data manager, so later calls to initLayerData return this same
                    // map without another request.
                    mapControlView.getDataManager().setLayers(map);
                    mainHandler.post(() -> {
                        if (netCallback != null) {
                            netCallback.onCompleted(map);
                        }
                    });
                } else {
                    // An empty or null layer list only shows a toast. No callback method is called
                    // and the layer cache stays unset.
                    Toast.makeText(mContext, "无数据，请联系管理员配置数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
