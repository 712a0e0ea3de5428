/*
 * Holds a map's configuration: a name, center, zoom, level range, two version values and a list of
 * service entries. Each Services entry describes one layer service, with nested objects for image
 * details, vector details and service parameters, any of which may be null. Every value is stored
 * exactly as set; nothing here parses, validates or cross-checks fields, so callers must handle
 * nulls, unset zeros and inconsistent ranges themselves.
 */
package com.dradavo.maplibrary.bean;

import java.util.List;

public class MapSettingBean {

    private String mapName;
    /**
     * Typed as Object, so whatever value is supplied is kept without conversion; callers must
     * check its runtime type before treating it as a number.
     */
    private Object zoom;
    /**
     * Both levels are plain ints that default to 0, and nothing enforces minLevel not exceeding
     * maxLevel.
     */
    private int minLevel;
    private int maxLevel;
    /**
     * Two separate version values, an int and a string; neither is compared with the other or
     * parsed here.
     */
    private int dataVersion;
    private String version;
    /**
     * No length is enforced; the list is null until set.
     */
    private List<Double> center;
    /**
     * Null until set; each element describes one service and may carry its own level range and
     * extent.
     */
    private List<Services> services;

    public List<Double> getCenter() {
        return center;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public String getMapName() {
        return mapName;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public List<Services> getServices() {
        return services;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns the raw stored object, so the caller decides how to interpret it.
     */
    public Object getZoom() {
        return zoom;
    }

    public void setCenter(List<Double> center) {
        this.center = center;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public void setServices(List<Services> services) {
        this.services = services;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setZoom(Object zoom) {
        this.zoom = zoom;
    }

    /**
     * The nested Services class has no toString override, so each service prints in the default
     * class-name-and-hash form.
     */
    @Override
    public String toString() {
        return "MapSettingBean{" +
                "mapName='" + mapName + '\'' +
                ", center=" + center +
                ", zoom=" + zoom +
                ", minLevel=" + minLevel +
                ", maxLevel=" + maxLevel +
                ", dataVersion=" + dataVersion +
                ", version='" + version + '\'' +
                ", services=" + services +
                '}';
    }

    /**
     * One service entry: a name, URL, type strings, numeric settings and three optional nested
     * detail objects. Its own minLevel and maxLevel are independent of the outer bean's level
     * range; nothing here compares them.
     */
    public static class Services {

        private ImageInfo imageInfo;
        private VectorInfo vectorInfo;
        private String layerName;
        private String dataType;
        private MapServiceParameter mapServiceParameter;
        private String serviceType;
        /**
         * Stored as an int rather than a boolean; no range is checked, so any integer value is
         * kept.
         */
        private int isYAxisToNorth;
        /**
         * Defaults to 0 when never set.
         */
        private int size;
        private String mapServiceUrl;
        private int layerId;
        private String districtCode;
        /**
         * Like the other int flags here, downloadable, opacity and visible accept any integer; the
         * code gives no range for them.
         */
        private int downloadable;
        private int maxLevel;
        private int minLevel;
        /**
         * Kept as a double, so fractional values survive; it stays 0.0 when never set.
         */
        private double firstDpi;
        private String districtName;
        private int opacity;
        private int visible;
        /**
         * Plain int with no check against known reference systems.
         */
        private int srid;
        /**
         * Kept without sorting or uniqueness checks; callers decide how entries with equal values
         * are ordered.
         */
        private int zindex;
        /**
         * Integer elements, unlike extent, which holds doubles; neither list's length is checked.
         */
        private List<Integer> origin;
        private List<Double> extent;

        public String getDataType() {
            return dataType;
        }

        public String getDistrictCode() {
            return districtCode;
        }

        public String getDistrictName() {
            return districtName;
        }

        public int getDownloadable() {
            return downloadable;
        }

        public List<Double> getExtent() {
            return extent;
        }

        public double getFirstDpi() {
            return firstDpi;
        }

        public ImageInfo getImageInfo() {
            return imageInfo;
        }

        /**
         * Returns the raw int, so callers must decide which values count as true.
         */
        public int getIsYAxisToNorth() {
            return isYAxisToNorth;
        }

        public int getLayerId() {
            return layerId;
        }

        public String getLayerName() {
            return layerName;
        }

        public MapServiceParameter getMapServiceParameter() {
            return mapServiceParameter;
        }

        public String getMapServiceUrl() {
            return mapServiceUrl;
        }

        public int getMaxLevel() {
            return maxLevel;
        }

        public int getMinLevel() {
            return minLevel;
        }

        public int getOpacity() {
            return opacity;
        }

        public List<Integer> getOrigin() {
            return origin;
        }

        public String getServiceType() {
            return serviceType;
        }

        public int getSize() {
            return size;
        }

        public int getSrid() {
            return srid;
        }

        public VectorInfo getVectorInfo() {
            return vectorInfo;
        }

        public int getVisible() {
            return visible;
        }

        public int getZindex() {
            return zindex;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public void setDistrictCode(String districtCode) {
            this.districtCode = districtCode;
        }

        public void setDistrictName(String districtName) {
            this.districtName = districtName;
        }

        public void setDownloadable(int downloadable) {
            this.downloadable = downloadable;
        }

        public void setExtent(List<Double> extent) {
            this.extent = extent;
        }

        public void setFirstDpi(double firstDpi) {
            this.firstDpi = firstDpi;
        }

        public void setImageInfo(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }

        public void setIsYAxisToNorth(int isYAxisToNorth) {
            this.isYAxisToNorth = isYAxisToNorth;
        }

        public void setLayerId(int layerId) {
            this.layerId = layerId;
        }

        public void setLayerName(String layerName) {
            this.layerName = layerName;
        }

        public void setMapServiceParameter(MapServiceParameter mapServiceParameter) {
            this.mapServiceParameter = mapServiceParameter;
        }

        public void setMapServiceUrl(String mapServiceUrl) {
            this.mapServiceUrl = mapServiceUrl;
        }

        public void setMaxLevel(int maxLevel) {
            this.maxLevel = maxLevel;
        }

        public void setMinLevel(int minLevel) {
            this.minLevel = minLevel;
        }

        public void setOpacity(int opacity) {
            this.opacity = opacity;
        }

        public void setOrigin(List<Integer> origin) {
            this.origin = origin;
        }

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setSrid(int srid) {
            this.srid = srid;
        }

        public void setVectorInfo(VectorInfo vectorInfo) {
            this.vectorInfo = vectorInfo;
        }

        public void setVisible(int visible) {
            this.visible = visible;
        }

        public void setZindex(int zindex) {
            this.zindex = zindex;
        }

        /**
         * Image-specific details of a service; the service URL is typed as Object, so its stored
         * value is kept in whatever form it was given.
         */
        public static class ImageInfo {

            private String imageDateIdentifyName;
            private Object imageDateServiceUrl;

            public String getImageDateIdentifyName() {
                return imageDateIdentifyName;
            }

            /**
             * Returns Object, so callers must check the runtime type before using it as a string.
             */
            public Object getImageDateServiceUrl() {
                return imageDateServiceUrl;
            }

            public void setImageDateIdentifyName(String imageDateIdentifyName) {
                this.imageDateIdentifyName = imageDateIdentifyName;
            }

            public void setImageDateServiceUrl(Object imageDateServiceUrl) {
                this.imageDateServiceUrl = imageDateServiceUrl;
            }
        }

        /**
         * Vector-specific details of a service: a table name, geometry type and data URL as
         * strings, plus four int capability fields that accept any integer.
         */
        public static class VectorInfo {

            private String dataTableName;
            private String geoType;
            /**
             * queryable, selectable, editable and snappable are ints rather than booleans and
             * default to 0 when never set.
             */
            private int queryable;
            private int selectable;
            private String dataServiceUrl;
            private int editable;
            private int snappable;

            public String getDataServiceUrl() {
                return dataServiceUrl;
            }

            public String getDataTableName() {
                return dataTableName;
            }

            public int getEditable() {
                return editable;
            }

            public String getGeoType() {
                return geoType;
            }

            public int getQueryable() {
                return queryable;
            }

            public int getSelectable() {
                return selectable;
            }

            public int getSnappable() {
                return snappable;
            }

            public void setDataServiceUrl(String dataServiceUrl) {
                this.dataServiceUrl = dataServiceUrl;
            }

            public void setDataTableName(String dataTableName) {
                this.dataTableName = dataTableName;
            }

            public void setEditable(int editable) {
                this.editable = editable;
            }

            public void setGeoType(String geoType) {
                this.geoType = geoType;
            }

            public void setQueryable(int queryable) {
                this.queryable = queryable;
            }

            public void setSelectable(int selectable) {
                this.selectable = selectable;
            }

            public void setSnappable(int snappable) {
                this.snappable = snappable;
            }
        }

        /**
         * Three string parameters for addressing a map service; they are stored as given, with no
         * parsing or checks.
         */
        public static class MapServiceParameter {

            private String maskid;
            private String maps;
            private String mapId;

            public String getMapId() {
                return mapId;
            }

            public String getMaps() {
                return maps;
            }

            public String getMaskid() {
                return maskid;
            }

            public void setMapId(String mapId) {
                this.mapId = mapId;
            }

            public void setMaps(String maps) {
                this.maps = maps;
            }

            public void setMaskid(String maskid) {
                this.maskid = maskid;
            }
        }
    }

}
