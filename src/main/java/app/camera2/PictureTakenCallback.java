/*
 * Receives the JPEG from Camera.takePicture, tells the PreviewListener capture started, stores the
 * bytes, stops the preview and decodes on AsyncTask's thread pool.
 */
package app.camera2;

import android.hardware.Camera;
import android.os.AsyncTask;

class PictureTakenCallback implements Camera.PictureCallback {

	final PhotoCamera photoCamera;
	final PhotoCamera.PictureListener listener;

	PictureTakenCallback(PhotoCamera photoCamera, PhotoCamera.PictureListener listener){
		this.photoCamera = photoCamera;
		this.listener = listener;
	}

	@Override
	public void onPictureTaken(final byte[] data, Camera cam) {
		if(photoCamera.listener != null){
			photoCamera.listener.onCaptureStart();
		}

		photoCamera.photoData = data;
		// The preview stays stopped after capture until the caller starts it again.
		photoCamera.stopPreview();
		// 在后台线程解码照片
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new PictureDecodeTask(this, data));
	}

}
