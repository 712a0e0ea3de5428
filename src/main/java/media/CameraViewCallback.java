/*
 * Declares what a camera preview view must offer to camera code: preview sizing, focus display and
 * state, zoom limit, orientation, preview bitmaps and the save folder. The three constants, 1 to
 * 3, name focus indicator states: hidden, focused and failed.
 */
package media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;

import app.camera2.PhotoCamera;

public interface CameraViewCallback {
    public static final int ACTION_FOCUS_INVISIBLE = 1;//不显示
    public static final int ACTION_FOCUS_SUCCESS = 2;//成功对焦
    public static final int ACTION_FOCUS_FAILURE = 3;//对焦失败

    void setSurfaceViewSize(Camera.Size previewSize);

    void setFocusListener(PhotoCamera camera);

    boolean isFocusing();

    Context getContext();

    void setMaxZoomRatio(float maxZoom);

    void setState(int imageState);

    void resetFocus();

    void clearFocusView();

    void setOrientation(int orientationCompensation);

    void focusAt(float x, float y);

    Point getCameraViewSize();

    void showFocusAt(float x, int i, int scrollY);

    void setFocusState(int actionFocusSuccess);

    void showPreview(Bitmap bmp);

    void onCameraStarted();

    void setSavePath(String picFolderPath);
}
