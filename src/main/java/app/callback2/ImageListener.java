/*
 * Callbacks from an image component: status changes, a ready or saved bitmap, and a boolean touch
 * check at given offsets.
 */
package app.callback2;

import android.graphics.Bitmap;

public interface ImageListener {
    void onStatusChanged(int curStatus);
    void onImageReady(Bitmap b, boolean setImage);
    void onSaveImage(Bitmap resultBitmap, String path);
    boolean onTouchTest(float offsetX, float offsetY);
}
