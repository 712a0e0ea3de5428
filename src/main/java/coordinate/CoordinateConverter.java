package coordinate;

/**
 * Degree formats and plane coordinates for typed map positions. Plane coordinates are
 * Gauss-Krüger on the CGCS2000 ellipsoid in 3-degree zones; X carries the zone number before its
 * 6 integer digits (e.g. 39512345.67) and Y is the northing.
 */
public class CoordinateConverter {

    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257222101;
    private static final double E2 = F * (2 - F);
    private static final double EP2 = E2 / (1 - E2);
    private static final double K0 = 1.0;
    private static final double FALSE_EASTING = 500000.0;

    /**
     * @return e.g. "116°23′45″"; a negative value gets a leading "-"
     */
    public static String toDms(double degrees) {
        double[] parts = toDmsParts(degrees);
        String sign = degrees < 0 && parts[0] == 0 ? "-" : "";
        return sign + (int) parts[0] + "°" + (int) parts[1] + "′" + (int) parts[2] + "″";
    }

    /**
     * @return {degrees (signed), minutes, seconds}, seconds rounded to whole seconds
     */
    public static double[] toDmsParts(double degrees) {
        double abs = Math.abs(degrees);
        long totalSeconds = Math.round(abs * 3600);
        long deg = totalSeconds / 3600;
        long min = (totalSeconds % 3600) / 60;
        long sec = totalSeconds % 60;
        return new double[]{degrees < 0 ? -deg : deg, min, sec};
    }

    /**
     * Reads text like "116°23′45″" (or "-75°30′0″") back to decimal degrees.
     */
    public static double toDecimal(String dms) {
        String text = dms.trim();
        boolean negative = text.startsWith("-");
        String[] parts = text.replace("-", "").split("[°′″'\"\\s]+");
        double value = 0;
        double unit = 1;
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            value += Double.parseDouble(part) / unit;
            unit *= 60;
        }
        return negative ? -value : value;
    }

    /**
     * @return {X (easting with zone prefix), Y (northing)} in metres
     */
    public static double[] toPlane(double longitude, double latitude) {
        int zone = (int) Math.round(longitude / 3);
        double centralMeridian = zone * 3;
        double lat = Math.toRadians(latitude);
        double dLon = Math.toRadians(longitude - centralMeridian);
        double sin = Math.sin(lat);
        double cos = Math.cos(lat);
        double tan = Math.tan(lat);
        double n = A / Math.sqrt(1 - E2 * sin * sin);
        double t = tan * tan;
        double c = EP2 * cos * cos;
        double a = cos * dLon;
        double m = meridianArc(lat);
        double x = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * EP2) * Math.pow(a, 5) / 120);
        double y = K0 * (m + n * tan * (a * a / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * EP2) * Math.pow(a, 6) / 720));
        return new double[]{zone * 1000000.0 + FALSE_EASTING + x, y};
    }

    private static double meridianArc(double lat) {
        double e4 = E2 * E2;
        double e6 = e4 * E2;
        return A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * lat
                - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * lat)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * lat)
                - (35 * e6 / 3072) * Math.sin(6 * lat));
    }
}
