package main.com.mapzone_utils_camera.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;

import app.camera.CameraListener;
import app.camera.ClickListener;
import app.camera.ErrorListener;

/**
 * Camera preview with one capture button: a tap takes a photo, a long press records a video to
 * the save path until released. Which gestures work is set by the features: 257 tap only, 258
 * long press only, 259 both.
 */
public class VideoView extends FrameLayout implements SurfaceHolder.Callback {

    public static final int BUTTON_STATE_ONLY_CAPTURE = 257;
    public static final int BUTTON_STATE_ONLY_RECORDER = 258;
    public static final int BUTTON_STATE_BOTH = 259;

    private final SurfaceView surfaceView;
    private final TextView tipView;
    private final View captureButton;
    private Camera camera;
    private MediaRecorder recorder;
    private String savePath;
    private int features = BUTTON_STATE_BOTH;
    private int bitRate = 1600000;
    private boolean recording;
    private boolean surfaceReady;
    private ErrorListener errorListener;
    private CameraListener cameraListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        float density = getResources().getDisplayMetrics().density;
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tipParams.bottomMargin = (int) (120 * density);
        addView(tipView, tipParams);

        captureButton = new View(context);
        captureButton.setBackgroundColor(0xCCFFFFFF);
        int size = (int) (72 * density);
        LayoutParams buttonParams = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = (int) (32 * density);
        addView(captureButton, buttonParams);
        captureButton.setOnClickListener(v -> {
            if (features != BUTTON_STATE_ONLY_RECORDER) {
                takePicture();
            }
        });
        captureButton.setOnLongClickListener(v -> {
            if (features != BUTTON_STATE_ONLY_CAPTURE) {
                startRecording();
                return true;
            }
            return false;
        });
        captureButton.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && recording) {
                stopRecording();
            }
            return false;
        });

        View left = new View(context);
        LayoutParams leftParams = new LayoutParams(size / 2, size / 2, Gravity.BOTTOM | Gravity.LEFT);
        leftParams.leftMargin = (int) (48 * density);
        leftParams.bottomMargin = (int) (50 * density);
        addView(left, leftParams);
        left.setOnClickListener(v -> {
            if (leftClickListener != null) {
                leftClickListener.onClick();
            }
        });
        View right = new View(context);
        LayoutParams rightParams = new LayoutParams(size / 2, size / 2, Gravity.BOTTOM | Gravity.RIGHT);
        rightParams.rightMargin = (int) (48 * density);
        rightParams.bottomMargin = (int) (50 * density);
        addView(right, rightParams);
        right.setOnClickListener(v -> {
            if (rightClickListener != null) {
                rightClickListener.onClick();
            }
        });
    }

    public void setSaveVideoPath(String path) {
        this.savePath = path;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    /** The video bit rate in bits per second. */
    public void setMediaQuality(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setErrorLisenter(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setJCameraLisenter(CameraListener listener) {
        this.cameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        this.rightClickListener = listener;
    }

    /** Opens the camera and shows the preview once the surface exists. */
    public void onResume() {
        if (camera == null) {
            try {
                camera = Camera.open();
                camera.setDisplayOrientation(90);
            } catch (RuntimeException e) {
                camera = null;
                reportError();
                return;
            }
        }
        if (surfaceReady) {
            startPreview(surfaceView.getHolder());
        }
    }

    /** Stops a recording in progress and frees the camera. */
    public void onPause() {
        if (recording) {
            stopRecording();
        }
        releaseCamera();
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            reportError();
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        try {
            camera.takePicture(null, null, (data, cam) -> {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (cameraListener != null) {
                    cameraListener.onPictureTaken(bitmap);
                }
                cam.startPreview();
            });
        } catch (RuntimeException e) {
            reportError();
        }
    }

    private void startRecording() {
        if (camera == null || savePath == null || recording) {
            return;
        }
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            profile.videoBitRate = bitRate;
            recorder.setProfile(profile);
            recorder.setOrientationHint(90);
            recorder.setOutputFile(savePath);
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            reportError();
        }
    }

    private void stopRecording() {
        recording = false;
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        releaseRecorder();
        if (ok && cameraListener != null) {
            cameraListener.onVideoRecorded(savePath);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException ignored) {
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    private void reportError() {
        if (errorListener != null) {
            errorListener.onError();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
