package com.dradavo.maplibrary.bean;

/**
 * Request body for the layer tree (getPublicTree.do); fields have no getters.
 */
@SuppressWarnings("all")
public class LayerRequestBean {

    private String appId;
    private String type;

    public LayerRequestBean(String appId, String type) {
        this.appId = appId;
        this.type = type;
    }
}
