package app.additional;

/**
 * 采集坐标的附加记录：所属表、记录标识、经纬度、投影带号及投影坐标
 */
public class AdditionalRecord {

    private final String tableId;
    private final String guid;
    private final double longitude;
    private final double latitude;
    private final int zone;
    private final String remark;
    private final double x;
    private final double y;

    public AdditionalRecord(String tableId, String guid, double longitude, double latitude,
                            int zone, String remark, double x, double y) {
        this.tableId = tableId;
        this.guid = guid;
        this.longitude = longitude;
        this.latitude = latitude;
        this.zone = zone;
        this.remark = remark;
        this.x = x;
        this.y = y;
    }

    public String getTableId() {
        return tableId;
    }

    public String getGuid() {
        return guid;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getZone() {
        return zone;
    }

    public String getRemark() {
        return remark;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
