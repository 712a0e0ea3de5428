package camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera and shows its preview on a SurfaceView for the measuring screens.
 */
public class CameraHelper {

    private static CameraHelper instance;

    public static synchronized CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    /** The back camera, or null when it cannot be opened. */
    public Camera openCamera() {
        try {
            return Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Picks the preview size closest to the view's shape and continuous focus when offered. */
    public void initParameters(Context context, Camera camera, SurfaceView surfaceView) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        int w = Math.max(surfaceView.getWidth(), surfaceView.getHeight());
        int h = Math.min(surfaceView.getWidth(), surfaceView.getHeight());
        Camera.Size best = null;
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes != null && w > 0 && h > 0) {
            double ratio = (double) w / h;
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs((double) size.width / size.height - ratio)
                        < Math.abs((double) best.width / best.height - ratio)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            params.setPreviewSize(best.width, best.height);
        }
        List<String> modes = params.getSupportedFocusModes();
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Shows the preview on the holder, turned to the screen's rotation. */
    public void startPreview(Activity activity, Camera camera, SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setDisplayOrientation(displayOrientation(activity));
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void releaseCamera(Camera camera) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static int displayOrientation(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: break;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
