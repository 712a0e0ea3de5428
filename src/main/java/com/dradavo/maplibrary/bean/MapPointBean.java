/*
 * Pairs a list of layer query parameters with one coordinate list and pushes that coordinate into
 * each entry when the entries are read.
 */
package com.dradavo.maplibrary.bean;

import app.util.ListUtils;

import com.lorvetec.common.biz.pointquery.bean.LayerParams;

import java.util.List;

public class MapPointBean {

    private List<LayerParams> queryData;
    private List<Double> coordinate;

    /**
     * Before returning, sets every entry's coordinate to this bean's coordinate list, so each call
     * overwrites whatever coordinate an entry held; a null or empty list is returned unchanged.
     */
    public List<LayerParams> getQueryData() {
        if (!ListUtils.isEmpty(queryData)) {
            for (LayerParams datum : queryData) {
                datum.setCoordinate(coordinate);
            }
        }
        return queryData;
    }

    public List<Double> getCoordinate() {
        return coordinate;
    }

    /**
     * True when there is no query data or the coordinate has fewer than two values; for example, a
     * coordinate holding one value counts as empty.
     */
    public boolean isEmpty() {
        return queryData == null || queryData.isEmpty() || coordinate == null || coordinate.size() < 2;
    }

    public void setCoordinate(List<Double> coordinate) {
        this.coordinate = coordinate;
    }

    public void setQueryData(List<LayerParams> queryData) {
        this.queryData = queryData;
    }
}
