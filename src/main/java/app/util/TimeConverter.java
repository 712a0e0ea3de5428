package app.util;

/**
 * GPS 定位时间的修正
 */
public class TimeConverter {

    /**
     * GPS 周数回绕（1024 周）的毫秒数
     */
    private static final long GPS_WEEK_ROLLOVER = 1024L * 7 * 24 * 60 * 60 * 1000;

    /**
     * 部分设备受 GPS 周数回绕影响，报告的定位时间比实际早 1024 周；这种时间补回 1024 周，其他时间原样返回
     *
     * @param gpsTime 定位时间（毫秒）
     * @return 显示用的时间（毫秒）
     */
    public static long convert(long gpsTime) {
        long now = System.currentTimeMillis();
        // 与当前时间相差约 1024 周（误差一周内）视为回绕
        if (Math.abs(now - (gpsTime + GPS_WEEK_ROLLOVER)) < 7L * 24 * 60 * 60 * 1000) {
            return gpsTime + GPS_WEEK_ROLLOVER;
        }
        return gpsTime;
    }
}
