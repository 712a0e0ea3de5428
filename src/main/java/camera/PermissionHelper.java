package camera;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the permissions a measuring screen needs and tells the user when one was refused.
 */
public class PermissionHelper {

    public static final int REQUEST_CODE = 0x3001;

    /** Requests those of the permissions not yet granted. */
    public static void requestPermission(Activity activity, String[] permissions) {
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** Tells the user when a requested permission was refused. */
    public static void onPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "未获得相机权限，无法测量", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
