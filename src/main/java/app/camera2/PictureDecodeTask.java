/*
 * Decodes a captured JPEG into a downsampled Bitmap on a worker thread and rotates it by its EXIF
 * orientation. It stores the result in photoCamera.photoBitmap and gives the raw bytes and the
 * bitmap to the PictureListener.
 */
package app.camera2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import app.util.AsyncLog;

import org.bouncycastle.util.Arrays;

class  PictureDecodeTask implements Runnable {

	final PictureTakenCallback callback;
	final byte[] data;

	PictureDecodeTask(PictureTakenCallback callback, byte[] data){
		super();
		this.callback = callback;
		this.data = data;
	}

	@Override
	public void run() {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// getPictureSampleSize is the inSampleSize: 2 halves each dimension, and 1 keeps full
		// size.
		options.inSampleSize = callback.photoCamera.getPictureSampleSize();

		int rotate = callback.photoCamera.getExifRotation(data);
		if(rotate != 0 && rotate !=360) {
			AsyncLog.logInfo("onPictureTaken 旋转预览照片：" + rotate);
			Matrix m = new Matrix();
			m.setRotate(rotate);

			byte[] clone = Arrays.clone(data);
			callback.photoCamera.photoBitmap = BitmapFactory.decodeByteArray(clone, 0, clone.length, options);
			// The rotated copy replaces the decoded bitmap. The listener still receives the
			// original bytes, with needSave set to true.
			callback.photoCamera.photoBitmap = Bitmap.createBitmap(callback.photoCamera.photoBitmap, 0, 0,
					callback.photoCamera.photoBitmap.getWidth(), callback.photoCamera.photoBitmap.getHeight(), m, true);
		} else {
			callback.photoCamera.photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}

		PhotoCamera.PictureListener listener = callback.listener;
		if(listener != null) {
			listener.onPictureReady(data, callback.photoCamera.photoBitmap,true);
		}
	}

}
