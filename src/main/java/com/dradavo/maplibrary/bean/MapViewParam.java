/*
 * Holds the settings a map view is configured with: server url, credentials, ids, an area code and
 * display options such as zoom, scale and debug mode. Code outside this class gets instances only
 * from Builder.build(). The builder's constructor copies every setting and makes sure the url ends
 * with a slash. Once setMapView has attached a MapControlView, the setters for connection fields
 * hand this object back to that view so it can rebuild its network data controller. The display
 * setters only store their value.
 */
package com.dradavo.maplibrary.bean;

import com.dradavo.maplibrary.view.MapControlView;

public class MapViewParam {

    /**
     * These field initialisers only matter for the private no-arg constructor. The Builder-based
     * constructor overwrites this field and every other display field, so a built instance has
     * zoomSize 13 unless the builder was told otherwise.
     */
    private int zoomSize = -1;

    private double scale = 1.0;

    private double extentZoomTimes = 2.0;

    private boolean isMultilayer = false;

    //地图debug模式
    private boolean debugMode = false;
    private String debugModeHtml = "";

    private int pointQuerySize = 14;

    private boolean isLocationRealTime = false;

    private String locationType = "";

    /**
     * Null until setMapView is called. While it is null, the connection setters store their value
     * without notifying any view.
     */
    private MapControlView mapControlView;

    private String url;

    private String token;

    private String appId;

    private int schemeId;

    private String category;

    private String serviceId;

    private String productCustomMapData;

    private boolean showControlView;

    private boolean loadMapDataByMsp;

    private String currentAreaCode;

    /**********************
     ***
     ***  setter
     ***
     *********************/

    public void setAppId(String appId) {

        this.appId = appId;

        // Only runs once a view is attached. The whole parameter object is passed, so the view
        // sees every current value, not just the changed one. setCategory, setSchemeId,
        // setServiceId, setToken, setCurrentAreaCode and setUrl do the same.
        if (mapControlView != null) {
            mapControlView.setNewNetWorkDataController(this);
        }
    }

    public void setCategory(String category) {
        this.category = category;

        if (mapControlView != null) {
            mapControlView.setNewNetWorkDataController(this);
        }
    }

    public void setCurrentAreaCode(String currentAreaCode) {
        this.currentAreaCode = currentAreaCode;

        // The network controller is rebuilt first, and only then is the view asked to highlight
        // the new area code.
        if (mapControlView != null) {
            mapControlView.setNewNetWorkDataController(this);
            mapControlView.highLightArea(currentAreaCode);
        }
    }

    public void setSchemeId(int schemeId) {
        this.schemeId = schemeId;

        if (mapControlView != null) {
            mapControlView.setNewNetWorkDataController(this);
        }


    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;

        if (mapControlView != null) {
            mapControlView.setNewNetWorkDataController(this);
        }
    }

    public void setToken(String token) {
        this.token = token;

        if (mapControlView != null) {
            mapControlView.setNewNetWorkDataController(this);
        }
    }

    public void setUrl(String url) {
        this.url = url;
        // Forces a trailing slash: "abc" becomes "abc/" and "abc/" stays as it is. A null argument
        // is first stored in the field and then throws NullPointerException at endsWith.
        if (!this.url.endsWith("/")) {    // 如果没有"/"，在最后加上"/"
            this.url = this.url + "/";
        }

        // setUrl is the only setter that also rebuilds the point query model as well as the
        // network controller.
        if (mapControlView != null) {
            mapControlView.setNewNetWorkDataController(this);
            mapControlView.setNewPointQueryModel(this);
        }

    }

    private MapViewParam() {
    }

    /**
     * Requires builder.url to be non-null, otherwise endsWith throws NullPointerException before
     * the object exists. mapControlView is left null here, so changes made through setters reach a
     * view only after setMapView has been called.
     */
    private MapViewParam(Builder builder) {
        this.url = builder.url;
        // Same normalisation as setUrl, so a url is guaranteed to end with "/" however it was
        // supplied.
        if (!this.url.endsWith("/")) {    // 如果没有"/"，在最后加上"/"
            this.url = this.url + "/";
        }
        this.token = builder.token;
        this.appId = builder.appId;
        this.schemeId = builder.schemeId;
        this.category = builder.category;
        this.serviceId = builder.serviceId;
        this.productCustomMapData = builder.productCustomMapData;
        this.showControlView = builder.showControlView;
        this.loadMapDataByMsp = builder.loadMapDataByMsp;
        this.currentAreaCode = builder.currentAreaCode;

        extentZoomTimes = builder.extentZoomTimes;
        isMultilayer = builder.isMultilayer;
        isLocationRealTime = builder.isLocationRealTime;

        debugMode = builder.debugMode;
        debugModeHtml = builder.debugModeHtml;
        zoomSize = builder.zoomSize;
        scale = builder.scale;

        pointQuerySize = builder.pointQuerySize;
        locationType = builder.locationType;


    }

    public String getAppId() {
        return appId;
    }

    public String getCategory() {
        return category;
    }

    public String getCurrentAreaCode() {
        return currentAreaCode;
    }

    public String getDebugModeHtml() {
        return debugModeHtml;
    }

    public double getExtentZoomTimes() {
        return extentZoomTimes;
    }

    public String getLocationType() {
        return locationType;
    }

    public int getPointQuerySize() {
        return pointQuerySize;
    }

    public String getProductCustomMapData() {
        return productCustomMapData;
    }

    public double getScale() {
        return scale;
    }

    public int getSchemeId() {
        return schemeId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public int getZoomSize() {
        return zoomSize;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isLoadMapDataByMsp() {
        return loadMapDataByMsp;
    }

    public boolean isLocationRealTime() {
        return isLocationRealTime;
    }

    public boolean isMultilayer() {
        return isMultilayer;
    }

    public boolean isShowControlView() {
        return showControlView;
    }

    /**
     * From here down the setters only store the value and never call the attached view, so it is
     * not told about the change.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;

    }

    public void setDebugModeHtml(String debugModeHtml) {
        this.debugModeHtml = debugModeHtml;
    }

    public void setExtentZoomTimes(double extentZoomTimes) {
        this.extentZoomTimes = extentZoomTimes;
    }

    public void setLoadMapDataByMsp(boolean loadMapDataByMsp) {
        this.loadMapDataByMsp = loadMapDataByMsp;
    }

    public void setLocationRealTime(boolean locationRealTime) {
        isLocationRealTime = locationRealTime;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    /**
     * Attaching a view does not refresh anything by itself. Only later calls to the connection
     * setters push this object to it, and a later call here replaces the view that receives those
     * updates.
     */
    public void setMapView(MapControlView mapView) {
        this.mapControlView = mapView;
    }

    public void setMultilayer(boolean multilayer) {
        isMultilayer = multilayer;
    }

    public void setPointQuerySize(int pointQuerySize) {
        this.pointQuerySize = pointQuerySize;
    }

    public void setProductCustomMapData(String productCustomMapData) {
        this.productCustomMapData = productCustomMapData;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setShowControlView(boolean showControlView) {
        this.showControlView = showControlView;
    }

    public void setZoomSize(int zoomSize) {
        this.zoomSize = zoomSize;
    }

    /**
     * Collects values for build(). url has no default and must be set. The other fields start from
     * the defaults below, for example schemeId -1 and an empty category. Every setter returns
     * this, so calls can be chained.
     */
    public static class Builder {
        private String url;
        private String token;
        private String appId;
        private int schemeId = -1;
        private String category = "";
        private String productCustomMapData = "";
        private String serviceId = "2021";
        private boolean showControlView = true;
        private boolean loadMapDataByMsp = true;
        private String currentAreaCode = "200000";

        private boolean debugMode = false;
        private String debugModeHtml = "";
        private int zoomSize = 13;
        private double scale = 1.0;
        private double extentZoomTimes = 2;
        private boolean isMultilayer = false;
        private int pointQuerySize = 14;
        private boolean isLocationRealTime = false;
        private String locationType = "";


        /**
         * Each call makes a new MapViewParam from the builder's current state, so one builder can
         * produce several instances. Throws NullPointerException if setUrl was never called or was
         * given null.
         */
        public MapViewParam build() {
            return new MapViewParam(this);
        }

        public Builder productCustomMapData(String productCustomMapData) {
            this.productCustomMapData = productCustomMapData;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setCurrentAreaCode(String currentAreaCode) {
            this.currentAreaCode = currentAreaCode;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setDebugModeHtml(String debugModeHtml) {
            this.debugModeHtml = debugModeHtml;
            return this;
        }

        /**
         * Accepts only whole numbers, which are widened to the double field, so 3 becomes 3.0. The
         * setter on a built MapViewParam takes a double.
         */
        public Builder setExtentZoomTimes(int extentZoomTimes) {
            this.extentZoomTimes = extentZoomTimes;
            return this;
        }

        public Builder setIsMultilayer(boolean isMultilayer) {
            this.isMultilayer = isMultilayer;
            return this;
        }

        public Builder setLoadMapDataByMsp(boolean loadMapDataByMsp) {
            this.loadMapDataByMsp = loadMapDataByMsp;
            return this;
        }

        public Builder setLocationRealTime(boolean locationRealTime) {
            isLocationRealTime = locationRealTime;
            return this;
        }

        public Builder setLocationType(String locationType) {
            this.locationType = locationType;
            return this;
        }

        public Builder setPointQuerySize(int pointQuerySize) {
            this.pointQuerySize = pointQuerySize;
            return this;
        }

        public Builder setScale(double scale) {
            this.scale = scale;
            return this;
        }

        public Builder setSchemeId(int schemeId) {
            this.schemeId = schemeId;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setShowControlView(boolean showControlView) {
            this.showControlView = showControlView;
            return this;
        }


        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * Stored exactly as given; the MapViewParam constructor adds the trailing slash.
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setZoomSize(int zoomSize) {
            this.zoomSize = zoomSize;
            return this;
        }


    }


}
