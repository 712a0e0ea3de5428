package app.camera;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes from fewest to most pixels (width first when the areas tie), so the
 * largest size comes last.
 */
public class SizeComparator implements Comparator<Camera.Size> {

    @Override
    public int compare(Camera.Size lhs, Camera.Size rhs) {
        long a = (long) lhs.width * lhs.height;
        long b = (long) rhs.width * rhs.height;
        if (a != b) {
            return a < b ? -1 : 1;
        }
        return Integer.compare(lhs.width, rhs.width);
    }
}
