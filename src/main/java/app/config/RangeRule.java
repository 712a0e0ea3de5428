package app.config;

/**
 * 获取坐标配置：经度、纬度、高程字段及其小数位（-1 表示使用字段自身的小数位）、默认投影
 */
public class RangeRule {

    private String longitudeField;
    private String latitudeField;
    private String altitudeField;
    private int longitudeDecimals = -1;
    private int latitudeDecimals = -1;
    private int altitudeDecimals = -1;
    private String defaultProjection;

    public RangeRule(String longitudeField, String latitudeField, String altitudeField,
                     int longitudeDecimals, int latitudeDecimals, int altitudeDecimals,
                     String defaultProjection) {
        this.longitudeField = longitudeField;
        this.latitudeField = latitudeField;
        this.altitudeField = altitudeField;
        this.longitudeDecimals = longitudeDecimals;
        this.latitudeDecimals = latitudeDecimals;
        this.altitudeDecimals = altitudeDecimals;
        this.defaultProjection = defaultProjection;
    }

    public String getLongitudeField() {
        return longitudeField;
    }

    public String getLatitudeField() {
        return latitudeField;
    }

    public String getAltitudeField() {
        return altitudeField;
    }

    public int getLongitudeDecimals() {
        return longitudeDecimals;
    }

    public int getLatitudeDecimals() {
        return latitudeDecimals;
    }

    public int getAltitudeDecimals() {
        return altitudeDecimals;
    }

    public String getDefaultProjection() {
        return defaultProjection;
    }
}
