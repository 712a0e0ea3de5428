/*
 * Defines the events the map page reports back through MapJSInterface; MapView implements it and
 * relays each event to the listener it holds. Payloads arrive as raw strings from script.
 */
package com.dradavo.maplibrary.web;

public interface MapListener {

    /**
     * 返回绘制完成后的图形
     */
    void drawFinish(String type, String drawData);

    /**
     * 返回当前地图显示的图层
     *
     * @param layerStr 当前地图显示的图层
     */
    void getShowLayers(String layerStr);

    /**
     * 地图初始化失败
     */
    void initMapFailure();

    /**
     * 加载完成
     */
    void loadFinished();

    /**
     * 日志
     *
     * @param message 内容
     */
    void log(String message);

    /**
     * Receives the page's point-query parameters unparsed.
     */
    void mapPointCheck(String params);

    void setCenter(String center);

    void setZoom(String zoom);

    void showDialog(String propertyStr);

    /**
     * 提示信息
     */
    void showError(String message);

    /**
     * 专题图详情
     */
    void showThemeticLayerDetails(String dataStr);
}
