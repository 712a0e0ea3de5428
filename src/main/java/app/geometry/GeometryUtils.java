package app.geometry;

public final class GeometryUtils {
    public static final float DEFAULT_EPSILON = 1.0e-4f;

    /**
     * Interpolates linearly from <tt>start</tt> to <tt>end</tt>.
     *
     * @param start      value returned for a completion of 0
     * @param end        value returned for a completion of 1
     * @param completion interpolation fraction
     * @return start * (1-completion) + end * completion
     */
    public static float lerp(float start, float end, float completion) {
        return start * (1.0f - completion) + end * completion;
    }

    /**
     * Returns the Euclidean distance between (x0, y0) and (x1, y1).
     */
    public static float distance(float x0, float y0, float x1, float y1) {
        final float xD = (x1 - x0);
        final float yD = (y1 - y0);
        return (float) Math.hypot(xD, yD);
    }

    public static float maxDistance(float x, float y, float x0, float y0, float x1, float y1) {
        float distX0Y0 = distance(x, y, x0, y0);
        float distX1Y0 = distance(x, y, x1, y0);
        float distX1Y1 = distance(x, y, x1, y1);
        float distX0Y1 = distance(x, y, x0, y1);
        return max4(distX0Y0, distX1Y0, distX1Y1, distX0Y1);
    }

    private static float max4(float a, float b, float c, float d) {
        float max;
        if (a > b && a > c && a > d) {
            max = a;
        } else if (b > c && b > d) {
            max = b;
        } else if (c > d) {
            max = c;
        } else {
            max = d;
        }
        return max;
    }
}
