package com.lorvetec.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;

import app.camera.CameraPresenter;
import app.camera2.PhotoCamera;
import media.CameraViewCallback;

/**
 * The camera screen's view: the preview, a focus frame where the user taps, and one capture
 * button (tap for a photo, hold to record a video). A taken photo or video is shown with save and
 * retake buttons; saving hands the data to the CameraListener.
 */
public class MzCameraView extends FrameLayout implements CameraViewCallback, SurfaceHolder.Callback {

    /** What the screen that hosts the view does with what is taken. */
    public interface CameraListener {
        /** The path a video is recorded to. */
        String getSavePath();

        /** Saves a photo; false when the camera should report an error. */
        boolean onPictureData(byte[] data);

        void onCameraError();

        void onPreviewStart();

        void onVideoRecorded(String videoName);
    }

    private final SurfaceView surfaceView;
    private final ImageView photoView;
    private final View focusView;
    private final TextView zoomView;
    private final View captureButton;
    private final View saveButton;
    private final View cancelButton;
    private CameraPresenter presenter;
    private int state = CameraPresenter.CAMERA_STATE_PREVIEW;
    private boolean focusing;
    private boolean recording;
    private float maxZoomRatio;

    public MzCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.mz_camera_view, this);
        surfaceView = findViewById(R.id.camera_surface);
        surfaceView.getHolder().addCallback(this);
        photoView = findViewById(R.id.camera_photo_preview);
        focusView = findViewById(R.id.camera_focus);
        zoomView = findViewById(R.id.camera_zoom);
        captureButton = findViewById(R.id.camera_capture);
        saveButton = findViewById(R.id.camera_save);
        cancelButton = findViewById(R.id.camera_cancel);

        captureButton.setOnClickListener(v -> presenter.startPreview());
        captureButton.setOnLongClickListener(v -> {
            presenter.startVideo();
            return true;
        });
        captureButton.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (recording && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                recording = false;
                presenter.toggleFlash();
            }
            return false;
        });
        saveButton.setOnClickListener(v -> presenter.savePhoto(getContext()));
        cancelButton.setOnClickListener(v -> presenter.stopVideo());
    }

    /** The hosting activity, which the presenter needs for permissions and the UI thread. */
    public void setContext(Context context) {
        presenter = new CameraPresenter(context, this);
        presenter.setPreviewView(surfaceView);
    }

    public void setCameraListen(CameraListener listener) {
        presenter.setListener(listener);
    }

    public void pause() {
        presenter.onPause();
    }

    public void resume() {
        presenter.onResume();
    }

    /** True when the view used the back key, which it always does. */
    public boolean handleBackPressed() {
        return presenter.onBackPressed();
    }

    @Override
    public void setSurfaceViewSize(Camera.Size previewSize) {
        // The preview comes rotated for portrait, so its width runs along the screen height.
        int width = getWidth() > 0 ? getWidth() : getCameraViewSize().x;
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = width;
        params.height = width * previewSize.width / previewSize.height;
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void setFocusListener(PhotoCamera camera) {
        surfaceView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && state == CameraPresenter.CAMERA_STATE_PREVIEW) {
                presenter.focusAt(event.getX(), event.getY());
            }
            return true;
        });
    }

    @Override
    public boolean isFocusing() {
        return focusing;
    }

    @Override
    public void setMaxZoomRatio(float maxZoom) {
        maxZoomRatio = maxZoom;
    }

    @Override
    public void setState(int imageState) {
        state = imageState;
        boolean result = imageState == CameraPresenter.CAMERA_STATE_SHOW_PICTURE
                || imageState == CameraPresenter.CAMERA_STATE_PREVIEW_VIDEO;
        captureButton.setVisibility(result ? GONE : VISIBLE);
        saveButton.setVisibility(result ? VISIBLE : GONE);
        cancelButton.setVisibility(result ? VISIBLE : GONE);
        photoView.setVisibility(result ? VISIBLE : GONE);
        if (imageState != CameraPresenter.CAMERA_STATE_TAKE_VIDEO) {
            recording = false;
            captureButton.setBackgroundColor(0xFFFFFFFF);
        }
    }

    @Override
    public void resetFocus() {
        focusing = false;
        focusView.setVisibility(GONE);
    }

    @Override
    public void clearFocusView() {
        resetFocus();
    }

    @Override
    public void setOrientation(int orientationCompensation) {
        if (orientationCompensation >= 0) {
            captureButton.setRotation(orientationCompensation);
        }
    }

    @Override
    public void focusAt(float x, float y) {
        focusing = true;
        focusView.setVisibility(VISIBLE);
        focusView.setX(x - focusView.getWidth() / 2f);
        focusView.setY(y - focusView.getHeight() / 2f);
    }

    @Override
    public Point getCameraViewSize() {
        if (getWidth() > 0 && getHeight() > 0) {
            return new Point(getWidth(), getHeight());
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** Shows the zoom factor out of the largest one. */
    @Override
    public void showFocusAt(float x, int i, int scrollY) {
        zoomView.setText(String.format("%.1fx / %.1fx", x, maxZoomRatio));
    }

    @Override
    public void setFocusState(int actionFocusSuccess) {
        focusing = false;
        if (actionFocusSuccess == ACTION_FOCUS_SUCCESS) {
            postDelayed(() -> focusView.setVisibility(GONE), 800);
        } else {
            focusView.setVisibility(GONE);
        }
    }

    @Override
    public void showPreview(Bitmap bmp) {
        photoView.setImageBitmap(bmp);
    }

    @Override
    public void onCameraStarted() {
        recording = true;
        captureButton.setBackgroundColor(0xFFD32F2F);
    }

    /** Shows the recorded video's first frame. */
    @Override
    public void setSavePath(String picFolderPath) {
        photoView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(picFolderPath,
                MediaStore.Images.Thumbnails.MINI_KIND));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (presenter != null && state == CameraPresenter.CAMERA_STATE_PREVIEW) {
            presenter.closeCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
