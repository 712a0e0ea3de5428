/*
 * Drives a camera screen by linking a PhotoCamera engine, an OrientationDetector sensor and a
 * CameraViewCallback view through a small four-state machine held in state. The presenter
 * registers itself with both the sensor and the engine, and forwards their orientation and preview
 * events to the engine or the view. onResume opens and sizes the camera and enters preview, and
 * onPause stops the sensor and releases the camera. A picture from startPreview moves the screen
 * to SHOW_PICTURE; startVideo records, and toggleFlash stops recording, whose save callback moves
 * to PREVIEW_VIDEO. savePhoto then hands the result to the CameraListener on a pool thread.
 */
package app.camera;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adjunct3.CaptureConfig;
import app.camera2.OrientationDetector;
import app.camera2.PhotoCamera;
import media.CameraViewCallback;

import com.lorvetec.camera.view.MzCameraView;
import com.calvira.dradavo.error.SafeTask;

import java.util.concurrent.Executor;

public class CameraPresenter implements //
        OrientationDetector.OrientationCallback, //
        PhotoCamera.PreviewListener {

    /**
     * State codes for setCameraState; state starts at -1, which matches none of them, so onStill,
     * onBackPressed and savePhoto take no state-specific branch until setCameraState has run once.
     */
    public final static int CAMERA_STATE_PREVIEW = 0;
    public final static int CAMERA_STATE_SHOW_PICTURE = 1;
    public final static int CAMERA_STATE_TAKE_VIDEO = 2;
    public final static int CAMERA_STATE_PREVIEW_VIDEO = 3;
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private Context context;
    private int state = -1;
    private CameraViewCallback view;
    private OrientationDetector sensor;
    private PhotoCamera engine;
    private MzCameraView.CameraListener listener;

    /**
     * Passed to stopRecording; a null or empty path leaves the state unchanged, while a real path
     * moves to PREVIEW_VIDEO with that path.
     */
    private PhotoCamera.SaveCallback photoCallback = new PhotoCamera.SaveCallback() {

        @Override
        public void onSaved(String videoPath, Bitmap mBitmap) {

            if (!TextUtils.isEmpty(videoPath)) {
                setCameraState(CAMERA_STATE_PREVIEW_VIDEO, videoPath);
            }
        }
    };

    /**
     * Nothing is opened here; the camera is opened and sized only in onResume.
     */
    public CameraPresenter(Context context, CameraViewCallback view) {
        this.context = context;
        this.view = view;
        engine = new PhotoCamera();
        sensor = new OrientationDetector(context);
        sensor.setListener(this);
        engine.setListener(this);
    }

    /**
     * On API 23 and up returns false if RECORD_AUDIO or WRITE_EXTERNAL_STORAGE is missing and asks
     * for both with request code 200; the answer arrives later in the activity, so the caller
     * simply does not proceed this time. Below API 23 it returns true.
     */
    private boolean checkPermissions(Activity activity) {

        // 版本判断。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            boolean b = true;
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    b = false;
                    // 只要有一个权限没有获得授权，就申请权限
                    ActivityCompat.requestPermissions(activity, permissions, 200);
                }
            }
            return b;
        }

        return true;
    }


    /**
     * state and the view are updated before the per-state work; obj must be a Bitmap for
     * SHOW_PICTURE and a String path for PREVIEW_VIDEO and TAKE_VIDEO, otherwise the cast throws
     * ClassCastException, and it is ignored for PREVIEW.
     */
    public void setCameraState(int newState, Object obj) {

        state = newState;
        view.setState(newState);
        switch (newState) {
            case CAMERA_STATE_SHOW_PICTURE:
                Bitmap imageBitmap = (Bitmap) obj;
                view.showPreview(imageBitmap);// 显示图片
                break;
            case CAMERA_STATE_PREVIEW_VIDEO:
                String savePath = (String) obj;
                view.setSavePath(savePath);// 视频
                break;
            case CAMERA_STATE_TAKE_VIDEO:
                String videoer = (String) obj;
                Point measuredSize = view.getCameraViewSize();
                view.onCameraStarted();
                // The engine is given the fixed 1080 by 1920 size for recording.
                Point point = new Point(1080, 1920);
                engine.startRecording(videoer, point);// 开启录制
                view.resetFocus();
                break;
            case CAMERA_STATE_PREVIEW:
                // Entering PREVIEW calls closeCamera, which starts the engine preview and resets
                // the sensor.
                closeCamera();// 建立预览
                break;
            default:
                break;
        }
    }

    /**
     * Ends a recording: when the view reports isFocusing it stops with true, sets orientation -1
     * and returns to preview; otherwise it stops with false and sets orientation 0, leaving
     * photoCallback to move to PREVIEW_VIDEO once a path is reported.
     */
    public void toggleFlash() {

        if (view.isFocusing()) {
            engine.stopRecording(true, photoCallback);// 停止录制
            view.setOrientation(-1);
            setCameraState(CAMERA_STATE_PREVIEW, null);
        } else {
            engine.stopRecording(false, photoCallback);
            view.setOrientation(0);
        }
    }

    /**
     * The listener supplies the save path, so without one nothing is recorded; the view's context
     * must be an Activity for the permission check.
     */
    public void startVideo() {

        if (listener == null) {
            return;// 未设置回调时，不能录制
        }
        if (checkPermissions((Activity) view.getContext())) {
            setCameraState(CAMERA_STATE_TAKE_VIDEO, listener.getSavePath());// 开启视频录制
        }
    }

    @Override
    public void onCaptureStart() {
        // 预览前
        if (listener != null) {
            listener.onPreviewStart();
        }
    }

    /**
     * Runs only in PREVIEW; the point is the display centre, e.g. 1080 by 1920 pixels gives (540,
     * 960), with integer division before the float conversion, so a width of 1081 still gives 540.
     * Focus state 2 means success and 3 failure.
     */
    @Override
    public void onStill() {
        // 预览画面稳定后，在屏幕中心对焦
        if (state == CAMERA_STATE_PREVIEW) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float mX = dm.widthPixels / 2;
            float mY = dm.heightPixels / 2;
            engine.autoFocus(context, mX, mY, new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    view.setFocusState(success ? 2 : 3);
                }
            });
            view.focusAt(mX, mY);
        }
    }

    public void release() {
        engine.destroy();
        sensor.stop();
    }

    public void focusAt(float x, float y) {
        // 对焦
        view.focusAt(x, y);
        // Quiets the sensor for 5000 ms after a tap, keeping its own still-triggered centre focus
        // from replacing this one.
        sensor.suppressUntil(System.currentTimeMillis() + 5000);
        engine.autoFocus(context, x, y, new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                view.setFocusState(success ? 2 : 3);
            }
        });
    }

    /**
     * Always reports the press as consumed; in the two review states the result is discarded
     * through stopVideo, otherwise the listener is told through onCameraError.
     */
    public boolean onBackPressed() {

        if (state == CAMERA_STATE_SHOW_PICTURE || //
                state == CAMERA_STATE_PREVIEW_VIDEO) {
            stopVideo();
        } else {
            if (listener != null) {
                listener.onCameraError();
            }
        }
        return true;
    }

    /**
     * The recorded file is deleted only in PREVIEW_VIDEO, while the bitmap is recycled in any
     * state before returning to preview.
     */
    public void stopVideo() {

        if (state == CAMERA_STATE_PREVIEW_VIDEO) {
            view.clearFocusView();// 重新拍摄，清除对焦框
            engine.deleteVideoFile();
        }
        engine.recycleBitmap();
        setCameraState(CAMERA_STATE_PREVIEW, null);
    }

    /**
     * Three gates run in order: write permission on API 22 and up, all-files access on API 30 and
     * up when CaptureConfig asks for it, then the background save; a failing gate returns early,
     * so the call must be repeated after the user grants access.
     */
    public void savePhoto(final Context context) {

        // 保存图片/视频
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            boolean b = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == //
                    PackageManager.PERMISSION_GRANTED;

            if (!b) {
                //具有android动态权限的相机，返回false时，需要进行动态权限申请
                ActivityCompat.requestPermissions((Activity) context, PERMISSIONS, 13432);
                return;
            }
        }

        if (CaptureConfig.CHECK_PERMISSIONS_BEFORE_SAVING) {
            if (SDK_INT >= Build.VERSION_CODES.R && context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!Environment.isExternalStorageManager()) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                    return;
                }
            }
        }

        // The dialog text depends on state at call time: picture in SHOW_PICTURE, video in any
        // other state.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在保存" + (state == CAMERA_STATE_SHOW_PICTURE ? "照片" : "视频") + "，请稍候……");
        dialog.show();
        Window window = dialog.getWindow();
        window.setDimAmount(0.0f);

        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        // state and listener are read when the task runs, not when it is queued.
        executor.execute(new SafeTask(context) {

            @Override
            public void run_try(Context context) throws Exception {

                try {
                    if (listener == null) {
                        return;
                    }
                    if (state == CAMERA_STATE_SHOW_PICTURE) {
                        // Photo bytes are fetched before recycleBitmap; a false result from
                        // onPictureData is reported through onCameraError.
                        byte[] photoData = engine.getPhotoData();
                        engine.recycleBitmap();
                        boolean flag = listener.onPictureData(photoData);
                        if (!flag) {
                            listener.onCameraError();
                        }
                    } else if (state == CAMERA_STATE_PREVIEW_VIDEO) {
                        String videoPath = engine.getVideoPath();
                        listener.onVideoRecorded(videoPath);
                        listener.onCameraError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Releasing here makes isOpened false, so the next onResume reopens and resizes the camera.
     */
    public void onPause() {
        sensor.stop();
        engine.stopPreview();
        engine.releaseCamera();
    }

    /**
     * context must be an Activity; the zoom ratio and PREVIEW state are refreshed on every resume,
     * even when the camera was still open.
     */
    public void onResume() {
        sensor.start((Activity) context);

        if (!engine.isOpened()) {
            engine.openCamera();
            Point measuredSize = view.getCameraViewSize();
            engine.configureSizes(measuredSize.x, measuredSize.y);
            view.setFocusListener(engine);
        }
        view.setMaxZoomRatio(engine.getZoomFactor());
        setCameraState(CAMERA_STATE_PREVIEW, null);
    }

    public void closeCamera() {
        // 开启预览画面
        engine.startPreview(context);
        sensor.reset();
    }

    /**
     * Sets focus state 1 first; on success the sensor is quiet for 1500 ms, and on false a toast
     * says the camera cannot zoom.
     */
    public void zoomIn(int step) {
        // 拉进一格
        view.setFocusState(1);
        if (engine.setZoom(step)) {
            sensor.suppressUntil(System.currentTimeMillis() + 1500);
        } else {
            Toast.makeText(context, "当前相机不支持变焦", Toast.LENGTH_LONG).show();
        }
    }

    public void zoomOut(int step) {
        // 拉出一格
        view.setFocusState(1);
        // Unlike zoomIn, this step goes through zoomBy rather than setZoom.
        if (engine.zoomBy(step)) {
            sensor.suppressUntil(System.currentTimeMillis() + 1500);
        } else {
            Toast.makeText(context, "当前相机不支持变焦", Toast.LENGTH_LONG).show();
        }
    }

    public void setPreviewView(SurfaceView surfaceView) {
        engine.setPreviewSurface(surfaceView);
    }

    /**
     * Returns takePicture's result; the picture callback is posted to the UI thread before the
     * state changes, and context must be an Activity.
     */
    public boolean startPreview() {
        // 拍照
        if (engine.takePicture(context, new PhotoCamera.PictureListener() {
            @Override
            public void onPictureReady(byte[] data, final Bitmap bitmap, boolean rotated) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCameraState(CAMERA_STATE_SHOW_PICTURE, bitmap);
                    }
                });
            }
        })) {
            return true;
        }
        return false;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        engine.setOrientation(orientation);
    }

    @Override
    public void onRotationChanged(int orientation) {
        engine.setDeviceOrientation(orientation);
    }

    @Override
    public void onZoomChanged(float ratio, int x, int y) {
        view.showFocusAt(ratio, x, y);
    }

    @Override
    public void onPreviewSizeChanged(Camera.Size size) {
        view.setSurfaceViewSize(size);
    }

    /**
     * Returns the engine's picture size, not its preview size.
     */
    public Camera.Size getPreviewSize() {
        return engine.getPictureSize();
    }


    public Camera.Size getVideoSize() {
        return engine.getVideoSize();
    }

    public void setListener(MzCameraView.CameraListener listener) {
        this.listener = listener;
    }


    /**
     * The size goes to the engine as its preview size.
     */
    public void setPictureSize(Camera.Size size) {
        engine.setPreviewSize(size);
    }
}
