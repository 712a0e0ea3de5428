package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Input checks and small helpers of the login and profile screens.
 */
public class CheckUtils {

    public static final int PERMISSION_REQUEST_CODE = 112;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("^1\\d{10}$");
    }

    public static boolean isValidPhone(String phone) {
        return isPhoneNumber(phone);
    }

    public static boolean isWeixinInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWechatInstalled(Context context) {
        return isWeixinInstalled(context);
    }

    /**
     * True when camera and microphone may be used; otherwise asks for them (request code 112)
     * and returns false.
     */
    public static boolean hasPermissions(Activity activity) {
        boolean granted = true;
        for (String permission : CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
        return granted;
    }

    /**
     * Cuts the middle square out of the bitmap and scales it to size x size.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(bitmap, left, top, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);
        if (square != bitmap && square != scaled) {
            square.recycle();
        }
        return scaled;
    }

    /**
     * The file behind a picked file or content Uri; content that has no file path is copied to
     * the cache folder first.
     */
    public static String getPathFromUri(Context context, Uri uri) throws Exception {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // no DATA column: copied below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return copy.getAbsolutePath();
    }
}
