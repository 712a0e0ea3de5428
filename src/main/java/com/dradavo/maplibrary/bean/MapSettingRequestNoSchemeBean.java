/*
 * Carries only an app id, fixed at construction, for a map-setting request without a scheme id.
 */
package com.dradavo.maplibrary.bean;

@SuppressWarnings("ALL")
public class MapSettingRequestNoSchemeBean {
    private String appId;

    public MapSettingRequestNoSchemeBean(String appId) {
        this.appId = appId;
    }
}
