/*
 * Holds the map screen's shared state: the shown layers, the area history, the subject selection,
 * the map setting, the layer config and the shape map. Callers read and write it through setters
 * and getters, and clear resets every field to the value its initializer gives. The area history,
 * the shown layers and the current subject are handed out as copies. Every other getter returns
 * the stored reference. Nothing is synchronized.
 */
package com.dradavo.maplibrary.manager;

import android.util.ArrayMap;

import app.util.AsyncLog;

import com.dradavo.maplibrary.bean.AreaBean;
import com.dradavo.maplibrary.bean.LayerBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataManager {

    /**
     * 已经显示的layer
     */
    private List<LayerBean> layerShownList = new ArrayList<>();
    /**
     * 临时保存的所有地图列表
     */
    private List<String> mapLayerShownList;
    /**
     * 是否显示控制图层的
     */
    private boolean showLayer = true;
    /**
     * 地图总配置
     */
    private JsonObject mapSetting;

    /**
     * 地图总配置 里面的地图配置
     */
    private Map<String, List<LayerBean>> layers;

    private Map<String, String> shape = new ArrayMap<>();

    /**
     * Scans back to front and replaces, in place, each entry whose id matches, so its position is
     * kept. It appends only when no id matched. Example: ids [3,5] plus a layer with id 5 gives a
     * list still of size 2, with index 1 replaced.
     */
    public void addLayer(LayerBean layer) {
        boolean same = false;
        for (int i = layerShownList.size() - 1; i >= 0; i--) {
            if (layerShownList.get(i).getId() == layer.getId()) {
                same = true;
                layerShownList.set(i, layer);
            }
        }
        if (!same) {
            layerShownList.add(layer);
        }
    }


    private AreaBean baseArea;

    /**
     * 当前选中的主题
     */
    private LayerBean currentSubject;


    /**
     * "当前组内主题记录" 为了记录当前点击的是哪个主题
     */
    private LayerBean currentGroupSubject;

    /**
     * "上一组内主题记录" 设置新的当前组内主题时保存之前的当前组内主题
     */
    private LayerBean lastGroupSubject;


    private List<AreaBean> areaHistoryList = new ArrayList<>();

    /**
     * Collections get new instances rather than being emptied, so lists passed in earlier through
     * setters are left untouched.
     */
    public void clear() {
        baseArea = null;
        currentSubject = null;
        currentGroupSubject = null;
        lastGroupSubject = null;

        areaHistoryList = new ArrayList<>();
        layerShownList = new ArrayList<>();
        mapLayerShownList = null;
        showLayer = true;
        mapSetting = null;
        layers = null;
        shape = new ArrayMap<>();

    }

    /**
     * Pops the newest area, and does nothing when the history is empty.
     */
    public void removeLastArea() {
        if (areaHistoryList.size() > 0) {
            areaHistoryList.remove(areaHistoryList.size() - 1);
            AsyncLog.logInfo("removeLastArea: areaHistoryList.size() = " + areaHistoryList.size());

        }
    }

    /**
     * Reads ids from a snapshot and removes from the live list back to front, so lower indices
     * stay valid and every match goes. Example: ids [5,2,5] with id 5 gives [2], removing i=2 and
     * then i=0.
     */
    public void removeLayer(LayerBean layer) {
        AsyncLog.logInfo("removeLayer");

        List<LayerBean> cacheList = new ArrayList<>(layerShownList);
        for (int i = cacheList.size() - 1; i >= 0; i--) {
            int id = cacheList.get(i).getId();
            if (id == layer.getId()) {
                layerShownList.remove(i);
            }
        }
    }


    /**
     * Copies the elements into the existing list, so later changes to the argument don't reach
     * this state.
     */
    public void setAreaHistoryList(List<AreaBean> areaHistoryList) {
        this.areaHistoryList.clear();
        this.areaHistoryList.addAll(areaHistoryList);
    }


    public void setBaseArea(AreaBean area) {
        if (this.baseArea != null && this.baseArea.equals(area)) {
            return;
        }
        this.baseArea = area;
    }

    /**
     * The current value moves into lastGroupSubject before it is overwritten. Setting the same
     * layer twice therefore makes last and current equal.
     */
    public void setCurrentGroupSubject(LayerBean currentGroupSubject) {
        this.lastGroupSubject = this.currentGroupSubject;
        this.currentGroupSubject = currentGroupSubject;
    }

    public List<AreaBean> getAreaHistoryList() {
        return new ArrayList<>(areaHistoryList);
    }

    public AreaBean getBaseArea() {
        return baseArea;
    }

    public LayerBean getCurrentGroupSubject() {
        return currentGroupSubject;
    }

    /**
     * Round-trips through JSON, so the caller gets its own copy and edits to it never reach the
     * stored subject. Each call builds a new Gson and a new object.
     */
    public LayerBean getCurrentSubject() {
        final Gson gson = new Gson();
        //这里要用深拷贝
        return gson.fromJson(gson.toJson(currentSubject), LayerBean.class);
    }


    public LayerBean getLastGroupSubject() {
        return lastGroupSubject;
    }

    /**
     * The list is a copy, but the LayerBean objects in it are shared.
     */
    public List<LayerBean> getLayerShownList() {
        return new ArrayList<>(layerShownList);
    }

    public Map<String, List<LayerBean>> getLayers() {
        return layers;
    }

    public List<String> getMapLayerShownList() {
        return mapLayerShownList;
    }


    public JsonObject getMapSetting() {
        return mapSetting;
    }


    public Map<String, String> getShape() {
        return shape;
    }

    public boolean isShowLayer() {
        return showLayer;
    }

    public void setCurrentSubject(LayerBean currentSubject) {
        this.currentSubject = currentSubject;
    }

    public void setLastGroupSubject(LayerBean lastGroupSubject) {
        this.lastGroupSubject = lastGroupSubject;
    }

    /**
     * Stores the caller's list itself, so later addLayer and removeLayer calls change that list.
     */
    public void setLayerShownList(List<LayerBean> layerShownList) {
        this.layerShownList = layerShownList;
    }

    public void setLayers(Map<String, List<LayerBean>> layers) {
        this.layers = layers;
    }


    public void setMapLayerShownList(List<String> mapLayerShownList) {
        this.mapLayerShownList = mapLayerShownList;
    }

    public void setMapSetting(JsonObject mapSetting) {
        this.mapSetting = mapSetting;
    }

    public void setShape(Map<String, String> shape) {
        this.shape = shape;
    }

    public void setShowLayer(boolean showLayer) {
        this.showLayer = showLayer;
    }


}
