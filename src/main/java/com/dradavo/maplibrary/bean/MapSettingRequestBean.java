/*
 * Carries an app id and a scheme id for a map-setting request, both fixed at construction with no
 * getters.
 */
package com.dradavo.maplibrary.bean;

@SuppressWarnings("all")
public class MapSettingRequestBean {

    private String appId;
    private int schemeId;

    public MapSettingRequestBean(String appId, int schemeId) {
        this.appId = appId;
        this.schemeId = schemeId;
    }
}
