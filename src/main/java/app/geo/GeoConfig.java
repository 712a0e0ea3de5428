/*
 * Holds geolocation service settings in one eagerly created instance reached through getInstance;
 * the private constructor prevents other instances. The fields keep their initial values, and only
 * serviceUrl can be read from outside.
 */
package app.geo;

public class GeoConfig{
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, one day, which fits easily in an int.
     */
    public static final int DATE_TIME_MS = 24 * 60 * 60 * 1000;

    public static final String USER_SERVICE_VERSION = "USER_SERVICE_VERSION";

    public static final String USER_SERVICE_TRANSPORT_PROTOCOL = "USER_SERVICE_TRANSPORT_PROTOCOL";

    private static GeoConfig instance = new GeoConfig();//使用饿汉式创建单例对象

    private String appCode = "CZLH";

    private String restPath = "geoLocation/rest";
    // 最小版本
    private int minVersion = 1;
    // 最大版本
    private int maxVersion = 1;

    private boolean enabled = false;
    // 重联次数
    private int retryCount = 7;

    private boolean debugMode = false;

    private boolean verbose = false;

    /** 服务器链接 */
    private String serviceUrl;

    public static GeoConfig getInstance() {

        return instance;
    }

    private GeoConfig() {
    }



    public String getServiceUrl() {
        return serviceUrl;
    }

}
