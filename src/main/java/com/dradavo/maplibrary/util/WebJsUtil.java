/*
 * Drives a web map page by turning Java calls into calls on a page-side JavaScript object named
 * mobile. Every public method builds a javascript: string from its arguments and hands it to the
 * private evaluateJavascript. That method posts the string to the held MapView, so it runs later
 * on the view's thread. Every call passes a null result callback, so no value ever comes back to
 * Java. The class keeps no state besides the MapView given to the constructor.
 */
package com.dradavo.maplibrary.util;

import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSON;
import com.dradavo.maplibrary.bean.LayerBean;
import com.dradavo.maplibrary.web.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * js操作地图类
 */
public class WebJsUtil {
    /**
     * The view that every script is posted to. It is set once in the constructor and never
     * null-checked, so a null view fails at the first call.
     */
    private MapView mapview;

    public WebJsUtil(MapView mapview) {
        this.mapview = mapview;

    }

    /**
     * 设置地图zoom级别
     */
    public void setZoom(int height) {
        // The int is wrapped in single quotes, so the page receives a string such as '12' rather
        // than a number.
        evaluateJavascript("javascript:mobile.setZoom('" + height + "')", null);
    }

    /**
     * 在地图视图线程中执行js方法
     *
     * @param js            完整的js，比如："javascript:mobile.getZoom()"
     * @param valueCallback 回调
     */
    private void evaluateJavascript(final String js, final ValueCallback<String> valueCallback) {
        // post queues the work instead of running it now. The method returns at once, scripts run
        // in the order they were posted, and evaluation happens on the view's UI thread even when
        // the caller is on a background thread.
        mapview.post(new Runnable() {
            @Override
            public void run() {
                mapview.evaluateJavascript(js, valueCallback);
            }
        });
    }

    /**
     * 初始化地图配置参数
     */

    public void initMapSetParam(String webMapId, int height) {
        // webMapId is passed through fastjson's JSON.toJSON and concatenated by its string form,
        // while height goes in as a bare number.
        evaluateJavascript("javascript:mobile.initMap(" + JSON.toJSON(webMapId) + "," + height + ")", null);
    }

    public void initSwipeMap(List<LayerBean> layerBeans) {
        // Each bean becomes an object with the keys layerId and layerName, where layerName is
        // taken from getNodeName. An empty list yields [], and a null list throws
        // NullPointerException at the loop.
        List<JsonObject> jsonBeans = new ArrayList<>();
        for (LayerBean bean : layerBeans) {
            JsonObject jo = new JsonObject();
            jo.addProperty("layerId", bean.getLayerId());
            jo.addProperty("layerName", bean.getNodeName());
            jsonBeans.add(jo);
        }
        // Gson writes the objects as a JSON array string. It is inserted without quotes, so the
        // script receives an array literal such as
        // mobile.initSwipeMap([{"layerId":...,"layerName":...}]).
        String json = new Gson().toJsonTree(jsonBeans).getAsJsonArray().toString();
        evaluateJavascript("javascript:mobile.initSwipeMap(" + json + ")", null);
    }


    /**
     * 测量距离
     */

    public void measureLine() {
        evaluateJavascript("javascript:mobile.measureLine()", null);
    }

    /**
     * 测量面积
     */

    public void measureArea() {
        evaluateJavascript("javascript:mobile.measureArea()", null);
    }

    /**
     * 清理测量
     */

    public void clearMeasure() {
        evaluateJavascript("javascript:mobile.clearMeasure()", null);
    }

    /**
     * 清理绘制
     */

    public void clearDraw() {
        evaluateJavascript("javascript:mobile.clearDraw()", null);
    }

    /**
     * 清理地图上所有的layer
     */

    public void clearLayers() {
        evaluateJavascript("javascript:mobile.clearLayers()", null);
    }

    /**
     * 关闭绘制图形
     */

    public void finishDraw() {
        evaluateJavascript("javascript:mobile.finishDraw()", null);
    }

    /**
     * 获取地图上的图层名称列表。
     */

    public void getShowLayers() {
        // The callback is null, so whatever the script returns is dropped; the same holds for
        // getCenter and getZoom.
        evaluateJavascript("javascript:mobile.getShowLayers()", null);
    }

    /**
     * 获取地图当前中心点
     */

    public void getCenter() {
        evaluateJavascript("javascript:mobile.getCenter()", null);
    }

    /**
     * 获取地图当前zoom值
     */

    public void getZoom() {
        evaluateJavascript("javascript:mobile.getZoom()", null);
    }


    /**
     * 隐藏掉指定id layer
     *
     * @param layerId 图层id
     */
    public void hideLayer(String layerId) {
        evaluateJavascript("javascript:mobile.hideLayer('" + layerId + "')", null);
    }


    /**
     * 设置图层高亮
     *
     * @param layerId 图层id
     */
    public void setCommonHighlightLayer(String layerId, String ids) {
        // Both values end up inside one quoted string, so the page gets a single argument: layerId
        // a with ids 1,2 gives mobile.setCommonHighlightLayer('a,1,2').
        evaluateJavascript("javascript:mobile.setCommonHighlightLayer('" + layerId + "," + ids + "')", null);
    }


    /**
     * 设置点图层
     *
     * @param lonlat    点坐标
     * @param layerName 显示的layerName
     * @param id        显示的要素id
     */

    public void setPointLayer(Double[] lonlat, String layerName, String id) {
        // fastjson turns lonlat into a JSON array, which is then quoted, so {120.5, 30.2} arrives
        // as the string '[120.5,30.2]'. layerName is inserted without quotes and is read as script
        // text, while id is quoted.
        evaluateJavascript("javascript:mobile.setPointLayer('" + JSON.toJSON(lonlat) + "'," + layerName + ",'" + id + "')", null);
    }

    /**
     * 设置定位点
     *
     * @param lonlat 点坐标
     * @param size   点的标注的尺寸
     * @param style  点的标注的样式
     */

    public void setLocationPoint(Double[] lonlat, float size, String style) {
        // The float uses Java's string form, so size 24f with style red gives
        // mobile.setLocationPoint('[120.5,30.2]',24.0,'red').
        evaluateJavascript("javascript:mobile.setLocationPoint('" + JSON.toJSON(lonlat) + "'," + size + ",'" + style + "')", null);
    }

    /**
     * 清除定位
     */

    public void clearLocation() {
        evaluateJavascript("javascript:mobile.clearLocation()", null);
    }

    /**
     * 清除点图层
     */

    public void clearPointLayer() {
        evaluateJavascript("javascript:mobile.clearPointLayer()", null);
    }

    /**
     * 显示图层
     *
     * @param layerId 图层id
     */
    public void showLayer(String layerId) {
        evaluateJavascript("javascript:mobile.showLayer('" + layerId + "')", null);
    }

    /**
     * 打开调试窗口
     */
    public void showVconsole() {
        evaluateJavascript("javascript:mobile.showVconsole()", null);

    }

    /**
     * 关闭调试窗口
     */
    public void hideVconsole() {
        evaluateJavascript("javascript:mobile.hideVconsole()", null);

    }

    /**
     * 显示地图的 Zoom 水平
     */
    public void showZoomLevel() {
        evaluateJavascript("javascript:mobile.showZoomLevel()", null);

    }

    /**
     * 隐藏地图的 Zoom 水平
     */
    public void hideZoomLevel() {
        evaluateJavascript("javascript:mobile.hideZoomLevel()", null);

    }

    /**
     * 使地图的Zoom级别加一
     */
    public void mapZoomUp() {
        evaluateJavascript("javascript:mobile.mapZoomUp()", null);

    }

    /**
     * 使地图的Zoom级别减一
     */
    public void mapZoomDown() {
        evaluateJavascript("javascript:mobile.mapZoomDown()", null);

    }

    /**
     * 依照经纬度定位地图
     */
    public void locateByLngLat(double x, double y) {
        // The doubles use Java's default formatting, so very small values appear in exponent form
        // such as 1.0E-5, which JavaScript still parses as a number.
        evaluateJavascript("javascript:mobile.locateByLngLat(" + x + "," + y + ")", null);
    }

    /**
     * 依照坐标定位地图
     */
    public void locateByXY(double x, double y) {
        evaluateJavascript("javascript:mobile.locateByXY(" + x + "," + y + ")", null);
    }

    /**
     * 依照坐标定位地图
     */
    public void locateByXY(int maxX, int maxY, int minX, int minY, int width, int height) {
        // Six bare integers are sent in the order maxX, maxY, minX, minY, width, height, not the
        // order of a usual bounding box.
        evaluateJavascript("javascript:mobile.locateByXY(" + maxX + "," + maxY + "," + minX + "," + minY + "," + width + "," + height + ")", null);
    }


    public void drawGeometry(String geometryName) throws Exception {
        // The check is case-sensitive and runs before anything is posted, so "point" throws. A
        // null name throws NullPointerException from equals instead of the checked Exception.
        if (geometryName.equals("Point") || geometryName.equals("LineString") || geometryName.equals("Polygon")) {
            evaluateJavascript("javascript:mobile.drawGeometry('" + geometryName + "')", null);
        } else {
            throw new Exception("type must be one of Point,LineString or Polygon");
        }

    }

    /**
     * 设置高度渲染字段
     */
    public void setHeightLayer(String field, int maxHeight) {
        // field goes through fastjson's JSON.toJSON like the map id in initMapSetParam, and
        // maxHeight is inserted bare.
        evaluateJavascript("javascript:mobile.setHeightLayer(" + JSON.toJSON(field) + "," + maxHeight + ")", null);
    }

    public void clearHeightLayer() {
        evaluateJavascript("javascript:mobile.clearHeightLayer()", null);
    }

    /**
     * 设置zq图层高度渲染
     */
    public void setzqHeightLayer(String geojson) {
        // The GeoJSON text is wrapped in single quotes, so the page receives it as a string to
        // parse.
        evaluateJavascript("javascript:mobile.setzqHeightLayer('" + geojson + "')", null);
    }

    public void clearZqLayer() {
        evaluateJavascript("javascript:mobile.clearZqLayer()", null);
    }

    /**
     * 打开/关闭点查询
     */
    public void setPointQueryActive(boolean active) {
        // true becomes 1 and false becomes 0, and the page function called is setActive.
        evaluateJavascript("javascript:mobile.setActive(" + (active ? "1" : "0") + ")", null);
    }

    /**
     * 设置遮罩
     */
    public void setMaskById(String MaskId) {
        // Calls the page function changeMask, passing the id as a quoted string.
        evaluateJavascript("javascript:mobile.changeMask('" + MaskId + "')", null);
    }

    /**
     * 关闭卷簾地图
     */
    public void cancelSwipeMap() {
        evaluateJavascript("javascript:mobile.cancelSwipeMap()", null);
    }

    /**
     * 设置中心点
     */
    public void setCenter(Double[] center) {
        // Unlike setPointLayer, the coordinate array is not quoted here: {120.5, 30.2} gives
        // mobile.setCenter([120.5,30.2]).
        evaluateJavascript("javascript:mobile.setCenter(" + JSON.toJSON(center) + ")", null);
    }

    public void setSwipeLayers(List<LayerBean> layerBeans) {
        // Builds the same layerId/layerName array as initSwipeMap; only the page function called
        // differs.
        List<JsonObject> jsonBeans = new ArrayList<>();
        for (LayerBean bean : layerBeans) {
            JsonObject jo = new JsonObject();
            jo.addProperty("layerId", bean.getLayerId());
            jo.addProperty("layerName", bean.getNodeName());
            jsonBeans.add(jo);
        }
        String json = new Gson().toJsonTree(jsonBeans).getAsJsonArray().toString();
        evaluateJavascript("javascript:mobile.setSwipeLayers(" + json + ")", null);
    }

    public void startSwipe(List<LayerBean> layerBeans) {
        // Same array construction as initSwipeMap, sent to mobile.startSwipe.
        List<JsonObject> jsonBeans = new ArrayList<>();
        for (LayerBean bean : layerBeans) {
            JsonObject jo = new JsonObject();
            jo.addProperty("layerId", bean.getLayerId());
            jo.addProperty("layerName", bean.getNodeName());
            jsonBeans.add(jo);
        }
        String json = new Gson().toJsonTree(jsonBeans).getAsJsonArray().toString();
        evaluateJavascript("javascript:mobile.startSwipe(" + json + ")", null);
    }

}
