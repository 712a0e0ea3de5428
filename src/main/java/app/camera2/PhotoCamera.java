/*
 * Wraps the legacy android.hardware.Camera for one capture screen: it selects the back camera at
 * construction, opens it, sets picture and preview sizes, focus, zoom and rotation, shows a
 * preview on a SurfaceView, takes JPEG pictures and records video through MediaRecorder. The usual
 * order is openCamera, then configureSizes or setPreviewSize, then setPreviewSurface, which starts
 * the preview. stopRecording, stopPreview, releaseCamera and destroy tear these down. Two angles
 * are kept apart: displayRotation drives setDisplayOrientation and the video orientation hint, and
 * deviceOrientation drives the JPEG rotation parameter. Captured pictures go through
 * PictureTakenCallback, which writes photoData and photoBitmap back into this object, while
 * PreviewListener hears about preview size, zoom and capture start.
 */
package app.camera2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.WindowManager;

import app.util.AppConfig;
import app.util.AsyncLog;

import app.adjunct3.CaptureConfig;
import app.db.DataRow;
import app.photo.PhotoUtils;
import app.util.FileUtils;
import account.AccountManager;
import ad.AdManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import main.com.mapzone_utils_camera.CameraActivity;

/**
 * 照相机
 */

@SuppressWarnings("deprecation")
public class PhotoCamera {

    /**
     * Picture保存质量
     */
    @Deprecated
    public static int SAVE_PICTURE_QUALITY = 100;

    /**
     * Called from a thread-pool thread by PictureDecodeTask, with the raw JPEG bytes and the
     * decoded, possibly rotated, bitmap.
     */
    public interface PictureListener{
        void onPictureReady(byte[] originData, Bitmap bitmap, boolean needSave);
    }

    /**
     * Holds copies of width and height for list display. toString counts pixels in units of 万
     * (10,000): 4000x3000 gives 12,000,000/10000 = 1200, shown as "4000x3000  1200万".
     */
    public static class SizeItem {
        public final Size size;
        public int width;
        public int height;

        public SizeItem(Size cs){
            size = cs;
            width = cs.width;
            height = cs.height;
        }

        public boolean matchesSize(Size cs) {
            // Size.equals compares width and height.
            return size.equals(cs);
        }

        @Override
        public String toString() {
            long wan = Math.round(width * height / 10000.0);
            return Integer.toString(width) + "x" + Integer.toString(height) +"  " + wan +"万";
        }

    }

    /**
     * 预览变化通知
     */
    public interface PreviewListener {
        /**
         * 预览尺寸改变
         * @param previewSize 当前预览尺寸
         */
        void onPreviewSizeChanged(Size previewSize);


        /**
         * 焦距改变
         *
         * @param zoomFactor 有效焦距
         * @param zoom 当前焦距
         * @param maxZoom 最大焦距
         */
        void onZoomChanged(float zoomFactor, int zoom, int maxZoom);

        /**
         * 拍照开始
         */
        void onCaptureStart();
    }

    /**
     * 底层的Camera
     */
    private Camera camera;
    /**
     * 后摄像头Id
     */
    private int backCameraId = -1;
    /**
     * 前摄像头Id
     */
    private int frontCameraId = -1;
    /**
     * 当前相机
     */
    private int cameraId = -1;
    /**
     * 是否允许手动调整焦距（平滑缩放不受支持时）
     */
    private boolean zoomEnabled = false;
    /**
     * 焦距放大倍率
     */
    private float zoomRatio = -1;

    /**
     * 当前设备旋转(用于预览旋转)
     */
    private int displayRotation = 0;
    /**
     * 设备旋转角度
     */
    private int deviceOrientation = 0;

    /**
     * 预览回调
     */
    PreviewListener listener;

    /**
     * 预览Surface
     */
    private SurfaceView surfaceView;
    /**
     * 录像
     */
    private MediaRecorder recorder;
    /**
     * 录像中
     */
    private boolean recording;
    /**
     * 录制的视频路径
     */
    private String videoPath;
    /**
     * 当前预览宽度
     */
    private int previewWidth;
    /**
     * 当前预览高度
     */
    private int previewHeight;
    /**
     * 是否正在预览
     */
    private boolean previewing = false;

    /**
     * 当前相机信息
     */
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * 已选择视频尺寸
     */
    private Camera.Size videoSize;

    /**
     * 完成拍的照片
     */
    Bitmap photoBitmap;
    /**
     * 完成拍的照片数据
     */
    byte[] photoData;

    /**
     * 照相机
     */
    public PhotoCamera() {
        // Defaults to the back camera; cameraId stays -1 if findCameraIds found none.
        findCameraIds();
        cameraId = backCameraId;
    }

    /**
     * 支持的预览尺寸（过滤掉过小的尺寸）
     * @return
     */
    private List<Camera.Size> getPreviewSizes() {
        // Drops sizes under 250,000 pixels (500x500): 640x480 = 307,200 is kept and 352x288 =
        // 101,376 is dropped. If every size is that small, the full supported list is returned
        // instead.
        List list = new ArrayList<>();
        int lowerLimit = 500 * 500;
        List<Camera.Size> supportedSizes = camera.getParameters().getSupportedPreviewSizes();
        for (Camera.Size item : supportedSizes) { // 拿到所有分辨率
            int area = item.width * item.height;
            if (area < lowerLimit) {
                continue;
            }
            list.add(item);
        }
        if (list.isEmpty()) {
            return supportedSizes;
        } else {
            return list;
        }
    }

    /**
     * 视频录制准备
     *
     * @param validPreviewSize 预览尺寸
     */
    private void prepareForRecording(Size validPreviewSize) {
        // Opens the camera if needed and switches to continuous-video focus when it is supported,
        // before handing the camera to MediaRecorder.
        if (camera == null) {
            openCamera();
        }

        Camera.Parameters parameters = camera.getParameters();

        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        camera.setParameters(parameters);

        // Clearing previewing keeps setDeviceOrientation, setOrientation and autoFocus from
        // touching the camera while the recorder owns it.
        previewing = false;
        // unlock must come before MediaRecorder.setCamera; if prepare fails with
        // IllegalStateException, startRecording calls lock to take the camera back.
        camera.unlock();
    }

    /**
     * 确定目录存在
     * @param path
     */
    private void ensureParentDir(String path) {
        File file = new File(path);
        // Creates missing parent directories so MediaRecorder can create the output file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
    }

    /**
     * 设置自动对焦模式
     *
     * @param previewOnly 是否优先使用连续对焦
     */
    private boolean setAutoFocusMode(boolean previewOnly) {
        // Preference order: continuous-picture (only when previewOnly is set), then fixed, then
        // infinity, else the first supported mode. Returns false only when no camera is open.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (previewOnly && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            } else {
                parameters.setFocusMode(focusModes.get(0));
            }

            return true;
        }

        return false;
    }


    /**
     * 获取照片旋转角度
     * @param orientation
     * @return
     */
    private int getRotationForOrientation(int orientation) {
        if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
            // Front camera: (sensor orientation - device orientation + 360) % 360; with 270 and 90
            // this gives 180.
            return (cameraInfo.orientation - orientation + 360) % 360;
        }
        // Any other camera uses (sensor orientation + device orientation) % 360; with 90 and 90
        // this gives 180.
        return (cameraInfo.orientation + orientation) % 360;
    }

    /**
     * 获取显示角度
     * @param rotation
     * @return
     */
    private int getDisplayOrientation(int rotation) {
        // Front cameras are mirrored, so the sum is negated: sensor 270 and rotation 90 give
        // (270+90)%360 = 0, then 0. Back camera with sensor 90 and rotation 0: (90-0+360)%360 =
        // 90.
        if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (cameraInfo.orientation + rotation) % 360;
            return (360 - result) % 360;
        }

        return (cameraInfo.orientation - rotation + 360) % 360;
    }

    /**
     * 获取Picture样本大小
     *
     * @return
     */
    final int getPictureSampleSize() {
        // previewWidth and previewHeight hold the sizes passed to configureSizes. Example: picture
        // width 4000 with 1080x1920 gives min(4000/1920, 4000/1080) = min(2, 3) = 2, which
        // PictureDecodeTask uses as inSampleSize.
        Camera.Size pictureSize = camera.getParameters().getPictureSize();
        int max = Math.max(previewHeight, previewWidth);
        int min = Math.min(previewHeight, previewWidth);
        return Math.max(1, Math.min(pictureSize.width / max, pictureSize.width / min));
    }

    /**
     * 计算点触位置的焦点
     *
     * @param x
     * @param y
     * @param coefficient
     * @return
     */
    private static Rect getFocusRect(float x, float y, float coefficient, Context context) {
        // Maps a touch point in display pixels to the camera area space -1000..1000.
        DisplayMetrics display = getDisplayMetrics(context);
        int cameraFocusAreaSize = Float.valueOf(300.0f * coefficient).intValue();  // 聚焦区域边长为 300 乘以系数
        // Example: x=540 on a 1080-pixel-wide screen gives 540/1080*2000-1000 = 0, so with side
        // 300 the rect is (-150,-150,150,150); at x=1080 the centre is 1000 and left clamps to
        // 700.
        int focusCenterX = (int) (x / display.widthPixels * 2000 - 1000);
        int focusCenterY = (int) (y / display.heightPixels * 2000 - 1000);
        int halfAreaSize = cameraFocusAreaSize / 2;
        // Left and top are clamped so that the whole area, including right and bottom, stays
        // within -1000..1000.
        int left = clamp(focusCenterX - halfAreaSize, -1000, 1000 - cameraFocusAreaSize);
        int top = clamp(focusCenterY - halfAreaSize, -1000, 1000 - cameraFocusAreaSize);
        RectF rectF = new RectF(left, top, left + cameraFocusAreaSize,
                top + cameraFocusAreaSize);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * 寻找摄像头Id
     */
    private void findCameraIds() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Later cameras with the same facing overwrite earlier ones, so the highest matching id
        // wins.
        int cameraCount = Camera.getNumberOfCameras();

        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i , info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // What is stored is the loop index i, the camera id.
                backCameraId = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
            }
        }
    }

    /**
     * 执行自动对焦
     *
     * @param x
     * @param y
     * @param cb
     */
    public void autoFocus(Context context, float x, float y, Camera.AutoFocusCallback cb) {
        // Does nothing unless a preview is running.
        if (camera == null || !previewing) {
            return;
        }

        Camera.Parameters params = camera.getParameters();
        Rect focusRect = getFocusRect(x, y, 1.0f, context);
        // Cancels any focus run in progress before the focus areas change.
        camera.cancelAutoFocus();

        // When the device supports focus areas, one area of weight 800 (the API allows 1..1000) is
        // set along with FOCUS_MODE_AUTO. Exceptions are printed and swallowed, and cb is then
        // never called.
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(focusRect, 800));
            params.setFocusAreas(focusAreas);

            try {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(params);
                camera.autoFocus(cb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without focus-area support, cb reports success at once, on the calling thread.
            cb.onAutoFocus(true, camera);
        }
    }

    /**
     * 获取DisplayMetrics
     *
     * @param context
     * @return
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * 打开相机
     */
    public void openCamera() {
        // Releases any open camera first, so a second call reopens it. cameraInfo is refreshed for
        // the rotation math, and zoomEnabled is true only where smooth zoom is unsupported.
        releaseCamera();
        camera = Camera.open(cameraId);
        Camera.getCameraInfo(cameraId, cameraInfo);
        zoomEnabled = isSmoothZoomUnsupported();
    }

    /**
     * 释放相机
     */
    public void releaseCamera() {
        // A null camera makes isOpened false and makes the null-guarded methods return early.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * 设置设备旋转角度
     *
     * @param orientation
     */
    public void setDeviceOrientation(int orientation) {
        // Stored even when no preview is running; startPreview and startRecording read it later.
        displayRotation = orientation;
        // Uses the same lock as setOrientation and startPreview, so rotation is not applied while
        // a preview is being started.
        synchronized (this) {
            if (previewing) {
                int rotation = getDisplayOrientation(orientation);
                camera.setDisplayOrientation(rotation);
            }
        }
    }

    /**
     * 设置预览尺寸
     *
     * @param size the {@link Size} with desired width and height
     */
    public Size setPreviewSize(Size size) {
        Camera.Parameters params;
        if (camera == null) {
            return null;
        }

        // The preview must be stopped while the preview size changes; it restarts below only if it
        // was running.
        if (previewing) {
            camera.stopPreview();
        }

        params = camera.getParameters();
        // The requested size is saved and used unchanged as the picture size, while the preview
        // gets a supported size with a matching aspect ratio. Returns null when no camera is open.
        PhotoUtils.saveLastCameraSize(size);
        List<Camera.Size> supportSizes = getPreviewSizes();
        Camera.Size validPreviewSize = PhotoUtils.findSizeByAspectRatio(supportSizes, size.width, size.height);
        params.setPreviewSize(validPreviewSize.width, validPreviewSize.height);
        if (listener != null) {
            listener.onPreviewSizeChanged(validPreviewSize);
        }
        params.setPictureSize(size.width, size.height);
        camera.setParameters(params);

        if (previewing) {
            camera.startPreview();
        }

        return validPreviewSize;
    }


    /**
     * 设置预览角度，即预览的方向：旋转手机的方向
     *
     * @param orientation 手机方向
     */
    public void setOrientation(int orientation) {
        // Affects the JPEG rotation parameter. It is applied now only during preview; otherwise
        // startPreview or configureSizes picks it up.
        deviceOrientation = orientation;
        synchronized (this) {
            if (previewing) {
                Camera.Parameters params = camera.getParameters();
                int rotation = getRotationForOrientation(deviceOrientation);
                params.setRotation(rotation);
                camera.setParameters(params);
            }
        }
    }

    /**
     * 设置预览Surface
     *
     * @param sv
     */
    public void setPreviewSurface(SurfaceView sv) {
        surfaceView = sv;
        // Starts the preview at once. If the camera is not open, the surface is kept for a later
        // startPreview.
        startPreview(sv.getContext());
    }

    /**
     * 尝试放大
     * @param zoom
     * @return
     */
    public boolean setZoom(int zoom) {
        // Works only when smooth zoom is unsupported. Zoom is clamped to 0..max.
        if (!zoomEnabled) {
            return false;
        }
        Camera.Parameters params = camera.getParameters();
        int max = params.getMaxZoom();
        zoom = Math.min(max, zoom);
        zoom = Math.max(zoom, 0);
        try {
            params.setZoom(zoom);
            if (listener != null) {
                // The effective factor uses zoomRatio, which stays -1 until getZoomFactor sets it.
                // With ratios ending at 400, zoomRatio is 4.0, and zoom 30 of max 60 gives
                // 30*4/60+1 = 3.0. Returns true even if setParameters throws.
                listener.onZoomChanged(zoom * zoomRatio / max + 1.0f, zoom, max);
            }
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 开始视频录制
     */
    public void startRecording(String path, Point point) {
        // Runs before the recording guard, so the preview callback is cleared even when already
        // recording.
        camera.setPreviewCallback(null);
        if (recording) {
            return;
        }

        videoPath = path;
        // Copies the current "SensorDirection" config string into "takeVideoInfo".
        String rotation = AppConfig.getInstance().getStringOrEmpty("SensorDirection");
        AppConfig.getInstance().setString("takeVideoInfo", rotation);

        // The profile for CaptureConfig.VIDEO_QUALITY supplies the frame size actually used.
        // videoSize from findBestSize is logged and then overwritten with the profile dimensions.
        CamcorderProfile profile = CamcorderProfile.get(CaptureConfig.VIDEO_QUALITY);
        List<Size> sizes = this.camera.getParameters().getSupportedVideoSizes();
        videoSize = PhotoUtils.findBestSize(sizes, point);
        AsyncLog.logInfo("视频尺寸：videoSize = " + videoSize.width +" x "+ videoSize.height);
        prepareForRecording(videoSize);

        // Reused through reset while it exists; stopRecording releases and nulls it, so the next
        // recording usually creates a new one.
        if (recorder == null) {
            recorder = new MediaRecorder();
        } else {
            recorder.reset();
        }
        // MediaRecorder requires this order: camera and sources, then output format, then
        // encoders, then file, size and rates, and finally prepare and start.
        recorder.setCamera(camera);
        // Set sources
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        ensureParentDir(path);
        recorder.setOutputFile(path);
        recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        // 实际使用的录像尺寸
        videoSize.width = profile.videoFrameWidth;
        videoSize.height = profile.videoFrameHeight;

        // A positive CaptureConfig value overrides the profile's bitrate or frame rate.
        if (CaptureConfig.VIDEO_BITRATE > 0) {
            recorder.setVideoEncodingBitRate(CaptureConfig.VIDEO_BITRATE);
        } else {
            recorder.setVideoEncodingBitRate(profile.videoBitRate);
        }
        if (CaptureConfig.VIDEO_FRAME_RATE > 0) {
            recorder.setVideoFrameRate(CaptureConfig.VIDEO_FRAME_RATE);
        } else {
            recorder.setVideoFrameRate(profile.videoFrameRate);
        }
        // Uses the same displayRotation as the preview display orientation, so playback matches
        // what was previewed.
        int orientation = getDisplayOrientation(displayRotation);
        recorder.setOrientationHint(orientation);
        recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());

        // recording becomes true only when prepare and start both succeed. Each failure is
        // printed, and only IllegalStateException re-locks the camera.
        try {
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            camera.lock();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止视频录制
     *
     * @param cancel 是否取消
     * @param cb 保存回调
     */
    public void stopRecording(boolean cancel, SaveCallback cb) {
        // Does nothing unless a recording is running.
        if (!recording) {
            return;
        }

        if (recorder != null) {
            // Listeners and the preview display are detached before stop.
            recorder.setOnErrorListener(null);
            recorder.setOnInfoListener(null);
            recorder.setPreviewDisplay(null);
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop throws when too little was recorded; the recorder is then still released
                // in finally.
                e.printStackTrace();
            }finally {
                if(recorder != null) {
                    recorder.release();
                }
                recorder = null;
                recording = false;
            }

            // The preview is stopped after recording; the caller must start it again.
            stopPreview();
            // On cancel the file is deleted and a null path is reported; otherwise videoPath is
            // reported. Both calls pass a null bitmap.
            if (cancel) {
                deleteVideoFile();
                if (cb != null) {
                    cb.onSaved(null, null);
                }
            } else {
                if (cb != null) {
                    cb.onSaved(videoPath, null);
                }
            }
        }
    }

    /**
     * 回调接口
     * 保存视频回调
     */
    public interface SaveCallback {
        /**
         * fileStr is null when the recording was cancelled.
         */
        void onSaved(String fileStr, Bitmap bitmap);
    }

    /**
     * 开始拍照
     *
     * @param callback
     */
    public boolean takePicture(Context context, PictureListener callback) {
        // Returns false with no open camera, when AdManager blocks, or when
        // AccountManager.shouldBlockCapture refuses.
        if (camera == null) {
            return false;
        }

        AdManager am = AccountManager.getInstance().getAdManager();
        if(am != null && am.shouldBlock(context)){
            return false;
        }

        // The table name and "mzguid" value come from CameraActivity's photo info and stay empty
        // for other contexts. Any exception in this block is swallowed and capture continues.
        try {
            boolean isCameraActivity = context instanceof CameraActivity;
            String tableName = "";
            String oid = "";
            if (isCameraActivity) {
                DataRow ca = ((CameraActivity) context).getPhotoInfo();
                if (ca != null) {
                    tableName = ca.getTableName();
                    oid = ca.getString("mzguid");
                }
            }
            if (AccountManager.getInstance().shouldBlockCapture(tableName, oid, (Activity) context)) {
                return false;
            }
        } catch (Exception ex) {}

        // Copies "SensorDirection" into "takePictureInfo", in the same way startRecording copies
        // it for video.
        String rotation = AppConfig.getInstance().getStringOrEmpty("SensorDirection");
        AppConfig.getInstance().setString("takePictureInfo", rotation);
        // The result arrives in PictureTakenCallback as a JPEG, since configureSizes
        // sets that format.
        camera.takePicture(null, null, new PictureTakenCallback(this, callback));

        // true means only that the request was issued; the picture arrives later.
        return true;
    }

    /**
     * 焦距滚动
     *
     * @param offset
     * @return
     */
    public boolean zoomBy(int offset) {
        // Steps relative to the current zoom; setZoom clamps the result and returns false when
        // zoom is disabled.
        Camera.Parameters params = camera.getParameters();
        return setZoom(params.getZoom() + offset);
    }

    /**
     * 配置拍照图片大小
     *
     * @param photoWidth 期望宽度
     * @param photoHeight 期望高度
     */
    public Size configureSizes(int photoWidth, int photoHeight) {
        if (previewing) {
            // Note that camera has to be stopped in order to set preview size
            camera.stopPreview();
        }

        // The photo dimensions are stored as previewWidth/previewHeight, which
        // getPictureSampleSize later uses.
        this.previewWidth = photoWidth;
        this.previewHeight = photoHeight;

        // Chosen from getPictureSizes, which keeps only sizes between 2,000,000 pixels and
        // PhotoUtils.PHOTO_MAX_SIZE.
        Size validPhotoSize = PhotoUtils.getPreferredPhotoSize(getPictureSizes(), photoWidth, photoHeight);

        Camera.Parameters para = camera.getParameters();
        List<Camera.Size> supportSizes = getPreviewSizes();
        // The preview takes the photo's aspect ratio, so the preview framing matches the saved
        // picture.
        Camera.Size validPreviewSize = PhotoUtils.findSizeByAspectRatio(supportSizes, validPhotoSize.width, validPhotoSize.height);
        para.setPreviewSize(validPreviewSize.width, validPreviewSize.height);
        if (listener != null) {
            listener.onPreviewSizeChanged(validPreviewSize);
        }

        para.setPictureSize(validPhotoSize.width, validPhotoSize.height);

        para.setPictureFormat(ImageFormat.JPEG);
        para.setJpegQuality(100);

        int rotation = getRotationForOrientation(deviceOrientation);
        para.setRotation(rotation);
        setAutoFocusMode(true);
        camera.setParameters(para);
        if (previewing) {
            camera.startPreview();
        }

        return validPreviewSize;
    }

    /**
     * 将数值限制在区间内
     *
     * @param target 数值
     * @param value  下限
     * @param max    上限
     * @return
     */
    private static int clamp(int target, int value, int max) {
        // Upper bound first, then lower: clamp(850, -1000, 700) = 700 and clamp(-1150, -1000, 700)
        // = -1000.
        if (target > max) {
            return max;
        }

        return Math.max(target, value);
    }

    /**
     * 回收Bitmap
     */
    public void recycleBitmap() {
        // The bitmap is recycled but the field keeps its reference, so it must not be drawn
        // afterwards.
        photoData = null;
        if (photoBitmap != null) {
            photoBitmap.recycle();
            System.gc();
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        // A running recording is cancelled with a null callback, so its file is deleted and
        // nothing is notified.
        releaseCamera();
        if (recording) {
            stopRecording(true, null);
        }
    }

    /**
     * Delete recorded video file.
     */
    public void deleteVideoFile() {
        boolean isDeleted = FileUtils.deleteFile(videoPath);
        if (!isDeleted) {
            Log.e("TAG", "删除文件失败！");
        }
    }

    /**
     * 获取视频路径
     *
     * @return
     */
    public String getVideoPath() {
        return videoPath;
    }

    public Size getVideoSize() {
        return videoSize;
    }

    /**
     * 开始预览
     *
     * @param context
     */
    public void startPreview(Context context) {
        // Needs both an open camera and a surface. It sets the JPEG rotation and display
        // orientation before attaching the surface.
        if (camera == null || surfaceView == null) {
            return;
        }

        synchronized (this) {
            Camera.Parameters params = camera.getParameters();
            int rotation = getRotationForOrientation(deviceOrientation);
            params.setRotation(rotation);
            camera.setParameters(params);
            rotation = getDisplayOrientation(displayRotation);
            camera.setDisplayOrientation(rotation);
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
            } catch (IOException e) {
                // Even when setPreviewDisplay throws, the preview is still started and previewing
                // is set.
                e.printStackTrace();
            }
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * 关闭预览
     */
    public void stopPreview() {
        // Detaching the surface and clearing previewing makes the rotation setters and autoFocus
        // stop touching the camera.
        if (camera != null) {
            camera.stopPreview();
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            previewing = false;
        }
    }

    /**
     * 获取焦距比例列表
     *
     * @return
     */
    public List<Integer> getZoomRatios() {
        // Ratios are in hundredths (100 = 1x); returns null when zoom is unsupported.
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            return params.getZoomRatios();
        }
        return null;
    }

    /**
     * 获取焦距倍率
     *
     * @return
     */
    public float getZoomFactor() {
        // Computed once from the last, largest ratio and then cached: a last entry of 400 gives
        // zoomRatio 4.0, and 5.0 is returned. Without zoom support zoomRatio is 0, so 1 is
        // returned.
        if (zoomRatio == -1) {
            List<Integer> ratios = getZoomRatios();
            if (ratios == null) {
                zoomRatio = 0;
            } else {
                int max = ratios.get(ratios.size() - 1);
                zoomRatio = max / 100.0f;
            }
        }
        return zoomRatio + 1;
    }

    /**
     * 获取照片尺寸列表
     *
     * @return
     */
    public List<SizeItem> getPictureSizeItems() {
        // Returns an empty list when no camera is open.
        List<SizeItem> items = new ArrayList<>();
        if (camera != null) {
            List<Size> backPictureSizes = getPictureSizes();
            for (Size bps : backPictureSizes) {
                SizeItem item = new SizeItem(bps);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * 读取JPEG图片的旋转角度
     *
     * @param data
     * @return 角度 0,90,180,270
     */
    final int getExifRotation(byte[] data) {
        int rotate = 0;
        // ExifInterface(InputStream) needs API 24, so older devices always get 0. Only the three
        // pure-rotation tags map to angles; any other value gives 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                ByteArrayInputStream in=new ByteArrayInputStream(data);
                ExifInterface exifInterface = new ExifInterface(in);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotate = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotate = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotate = 270;
                }

            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return rotate;
    }

    /**
     * 可用的照片尺寸（按面积降序）
     *
     * @return
     */
    private List<Camera.Size> getPictureSizes() {
        List<Camera.Size> Sizes = new ArrayList<>();
        List<Camera.Size> items = camera.getParameters().getSupportedPictureSizes();

        // Sorts the list from getParameters in place by area, largest first.
        Collections.sort(items, new Comparator<Size>(){
            public int compare(Size s1, Size s2){
                return s2.width * s2.height - s1.width * s1.height;
            }
        });

        for (Camera.Size item : items) { // 拿到所有分辨率
            int t0 = item.width * item.height;
            final int t1 = PhotoUtils.PHOTO_MAX_SIZE;
            final int t2 = 2000000;
            // Keeps sizes with area from 2,000,000 up to PhotoUtils.PHOTO_MAX_SIZE: 1920x1080 =
            // 2,073,600 passes the lower bound and 1600x1200 = 1,920,000 does not.
            if (t0 > t1) {
                continue;
            }
            if (t0 < t2) {
                continue;
            }

            Sizes.add(item);
        }

        return Sizes;
    }

    public Size getPictureSize() {
        return camera.getParameters().getPictureSize();
    }

    public byte[] getPhotoData() {
        return photoData;
    }

    /**
     * 预览变化
     */
    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * 是否已打开
     *
     * @return
     */
    public boolean isOpened() {
        return camera != null;
    }

    /**
     * Needs an open camera, since it reads its parameters.
     */
    public boolean isSmoothZoomUnsupported() {
        Camera.Parameters params = camera.getParameters();

        boolean isSmoothZoomSupported = params.isSmoothZoomSupported();

        return !isSmoothZoomSupported;
    }
}
