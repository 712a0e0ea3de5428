/*
 * Returns true when the activity already holds the permission; otherwise starts a system request
 * and returns false, and the answer reaches the activity's onRequestPermissionsResult under the
 * given requestCode.
 */
package contacts;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
    public static boolean checkAndRequestPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }

            // False means only that a request was started, so the caller has to wait for the
            // result callback.
            return false;
        }
    }
}
