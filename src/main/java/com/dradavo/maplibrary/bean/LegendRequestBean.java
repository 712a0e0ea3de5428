/*
 * Carries only a layer id, fixed at construction and exposed by no getter.
 */
package com.dradavo.maplibrary.bean;

@SuppressWarnings("all")
public class LegendRequestBean {
    private int layerId;

    public LegendRequestBean(int layerId) {
        this.layerId = layerId;
    }
}
