/*
 * Describes one layer query: server address, table and layer ids, z-index, geometry type, and
 * either a clicked coordinate or a view extent. getQueryParams picks which of the two to use from
 * the geometry type, defaulting to Polygon, and formats it as comma-separated numbers. isEmpty
 * treats a missing query string like a missing id. zoomExtent rescales the extent list in place,
 * and toJSONObject and toString serialise the fields.
 */
package com.lorvetec.common.biz.pointquery.bean;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求图层参数
 */
public class LayerParams {
    /**
     * 服务器地址
     */
    private String serverUrl;

    /**
     * 表Id
     */
    private String tableId;

    /**
     * 图层Id
     */
    private String layerId;

    /**
     * 图层名称
     */
    private String layerName;

    /**
     * 图层ZIndex
     */
    private int zIndex;

    /**
     * 几何类型
     */
    private String geometryType;

    /**
     * 坐标点
     */
    private List<Double> coordinate;

    /**
     * 视图范围
     */
    private List<Double> extent;

    /**
     * A null or empty type is overwritten in the field with "Polygon", so toJSONObject and
     * toString, which read the field directly, see it only after this getter has run.
     */
    public String getGeometryType() {
        if (TextUtils.isEmpty(geometryType)) {
            geometryType = "Polygon";
        }
        return geometryType;
    }

    /**
     * Polygon uses the clicked point, e.g. [120.5, 30.2] gives "120.5,30.2". Any other type uses
     * the extent, e.g. [0.0, 0.0, 10.0, 5.0] gives "0.0,0.0,10.0,5.0". Values beyond the first two
     * or four are ignored, and too few values give "".
     */
    public String getQueryParams() {
        if (getGeometryType().equalsIgnoreCase("Polygon")) {
            if (coordinate == null || coordinate.size() < 2) return "";
            return String.valueOf(coordinate.get(0)) + "," + String.valueOf(coordinate.get(1));
        } else {
            if (extent == null || extent.size() < 4) return "";
            return String.valueOf(extent.get(0)) + "," +
                    String.valueOf(extent.get(1)) + "," +
                    String.valueOf(extent.get(2)) + "," +
                    String.valueOf(extent.get(3));
        }
    }

    public LayerParams() {
    }

    /**
     * Appends "/" unless the address already ends with / or \ and stores the result, so repeat
     * calls add nothing more; serverUrl must be set first or endsWith throws NullPointerException.
     */
    public String getServerUrl() {
        if (!serverUrl.endsWith("/") && !serverUrl.endsWith("\\")) {
            serverUrl += "/";
        }
        return serverUrl;
    }

    /**
     * Extent must be non-null here. The six-argument constructor leaves coordinate null, which is
     * written as an empty array.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("serverUrl", serverUrl);
            object.put("tableId", tableId);
            object.put("layerId", layerId);
            object.put("layerName", layerName);
            object.put("geometryType", geometryType);
            object.put("zIndex", zIndex);
            JSONArray array = new JSONArray();
            if (coordinate != null) {
                for (Double d : coordinate) {
                    array.put(d.doubleValue());
                }
            }
            object.put("coordinate", array);
            array = new JSONArray();
            for (Double d : extent) {
                array.put(d.doubleValue());
            }
            object.put("extent", array);
        } catch (JSONException e) {
            // JSONArray.put(double) throws for NaN or infinite values; the exception is only
            // printed and the object filled so far is returned.
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("serverUrl", serverUrl);
            object.put("tableId", tableId);
            object.put("layerId", layerId);
            object.put("layerName", layerName);
            object.put("geometryType", geometryType);
            // getQueryParams runs after geometryType was already written from the field, so on a
            // first call with a null type the key is absent (org.json put with null removes it)
            // while the query string follows Polygon rules.
            object.put("queryParams", getQueryParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 以视图中心为基准缩放视图范围
     *
     * @param scale 缩放倍数（大于1时生效）
     */
    public void zoomExtent(double scale) {
        if (scale <= 1) return;
        // A missing extent or one with fewer than four values is left as is.
        if (extent == null || extent.size() < 4) return;
        Double minX = extent.get(0);
        Double minY = extent.get(1);
        Double maxX = extent.get(2);
        Double maxY = extent.get(3);

        // Example: extent [0, 0, 10, 4] with scale 2 has centre (5, 2) and half sizes 10 and 4,
        // giving [-5, -2, 15, 6].
        double centerX = (minX + maxX) / 2d;
        double centerY = (minY + maxY) / 2d;
        double halfW = (maxX - minX) * scale / 2d;
        double halfH = (maxY - minY) * scale / 2d;
        // Writes into the stored list itself, so a list passed to the constructor is changed for
        // its other holders too, and it must support set.
        extent.set(0, centerX - halfW);
        extent.set(1, centerY - halfH);
        extent.set(2, centerX + halfW);
        extent.set(3, centerY + halfH);
    }

    public LayerParams(int _zIndex) {
        this.zIndex = _zIndex;
    }

    /**
     * Leaves coordinate null and zIndex 0, so for a Polygon type the query string stays empty
     * until setCoordinate is called.
     */
    public LayerParams(String serverUrl, String tableId, String layerId, String layerName,
                       String geometryType, List<Double> extent) {
        this.serverUrl = serverUrl;
        this.tableId = tableId;
        this.layerId = layerId;
        this.layerName = layerName;
        this.geometryType = geometryType;
        this.extent = extent;
    }

    public List<Double> getCoordinate() {
        return coordinate;
    }

    public List<Double> getExtent() {
        return extent;
    }

    public String getLayerId() {
        return layerId;
    }

    public String getLayerName() {
        return layerName;
    }

    public String getTableId() {
        return tableId;
    }

    public int getZIndex() {
        return zIndex;
    }

    /**
     * Also true when getQueryParams returns "" because the coordinate or extent needed for the
     * geometry type is missing or short.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.serverUrl) || TextUtils.isEmpty(this.tableId) ||
                TextUtils.isEmpty(this.layerId) || TextUtils.isEmpty(this.getQueryParams());
    }

    public void setCoordinate(List<Double> coordinate) {
        this.coordinate = coordinate;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
