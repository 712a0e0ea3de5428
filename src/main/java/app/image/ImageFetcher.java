/*
 * Turns a path, PhotoItem or VideoAdjunct into a bitmap sized by the inherited reqWidth and
 * reqHeight. processBitmap first picks the path and returns null when the file is missing. It then
 * either decodes the image file through ImageResizer's scale or crop decoder, chosen by
 * decodeMode, or grabs a video frame and crops its centre. Last, the EXIF orientation is read from
 * the same path and the bitmap is rotated to match.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.adjunct.CameraUtil;

import model.PhotoItem;
import model.VideoAdjunct;

public class ImageFetcher extends ImageResizer {
    /**
     * The default 1 is DECODE_MODE_SCALE; any value other than the two constants makes decodeFile
     * return null.
     */
    public int decodeMode = 1;

    private void closeStream(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ImageFetcher", "关闭输入流失败：" + e.getMessage());
        }
    }

    public static final int DECODE_MODE_SCALE = 1;
    public static final int DECODE_MODE_CUT = 2;

    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    private Bitmap decodeFile(String filepath) {
        Bitmap bitmap = null;
        FileInputStream inputStream = null;
        FileDescriptor fd = null;
        try {
            inputStream = new FileInputStream(filepath);
            // A file descriptor is only usable while its stream is open, which is why the stream's
            // lifetime is tied to whether fd was obtained.
            fd = inputStream.getFD();
        } catch (IOException | IllegalStateException e) {
            Log.e("ImageFetcher", "processBitmap - " + e);
        } finally {
            // 拿到文件描述符时流要保持打开，解码后再关闭
            if (fd == null && inputStream != null) {
                closeStream(inputStream);
            }
        }
        if (fd != null) {
            if (decodeMode == DECODE_MODE_SCALE) {
                // Scale mode stretches the image to a square with side max(reqWidth, reqHeight);
                // crop mode cuts a centred square with side min(reqWidth, reqHeight).
                bitmap = ImageResizer.decodeScaledFromDescriptor(fd, reqWidth, reqHeight, getImageCache());
            } else if (decodeMode == DECODE_MODE_CUT) {
                bitmap = ImageResizer.decodeCroppedFromDescriptor(fd, reqWidth, reqHeight, getImageCache());
            }
            closeStream(inputStream);
        }
        return bitmap;
    }

    private Bitmap decodeVideoFrame(VideoAdjunct adjunct) {
        String filepath = adjunct.getPath();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filepath);
        // METADATA_KEY_DURATION comes back as text in milliseconds, so it is parsed and stored on
        // the adjunct before the frame is taken; a missing value leaves the duration unchanged.
        String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (durationText != null) {
            int duration = Integer.parseInt(durationText);
            adjunct.setDuration(duration);
        }
        // Without a time argument, the retriever picks a representative frame on its own.
        Bitmap bitmap = retriever.getFrameAtTime();
        bitmap = cropCenter(bitmap);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private Bitmap cropCenter(Bitmap bitmap) {
        Bitmap result = null;
        if (bitmap != null) {
            // The square side is the smaller requested dimension. For example, a 1920×1080 frame
            // with a 300×200 request gives size 200 and origin ((1920−200)/2, (1080−200)/2) =
            // (860, 440).
            int size = Math.min(reqWidth, reqHeight);
            try {
                int newX = (bitmap.getWidth() - size) / 2;
                int newY = (bitmap.getHeight() - size) / 2;
                // A frame smaller than the square in either direction is returned uncropped.
                if (newX < 0 || newY < 0) {
                    return bitmap;
                }
                result = Bitmap.createBitmap(bitmap, newX, newY, size, size);
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public ImageCache getImageCache() {
        return super.getImageCache();
    }

    @Override
    public Bitmap processBitmap(Object data) {
        String filepath = "";
        // A PhotoItem supplies only its path; a VideoAdjunct is decoded as a video frame and any
        // other item as an image file.
        if (data instanceof String) {
            filepath = String.valueOf(data);
        } else if (data instanceof PhotoItem) {
            PhotoItem photoItem = (PhotoItem) data;
            filepath = photoItem.getPath();
        }
        // Anything other than a String or PhotoItem leaves the path empty, and an empty path does
        // not exist as a file, so null is returned.
        if (!new File(filepath).exists()) {
            return null;
        }
        Bitmap bitmap = null;
        if (!(data instanceof VideoAdjunct)) {
            bitmap = decodeFile(filepath);
        } else {
            VideoAdjunct adjunct = (VideoAdjunct) data;
            bitmap = decodeVideoFrame(adjunct);
        }
        if (bitmap != null) {
            try {
                // EXIF is read from the source path, even for video frames; an IOException leaves
                // the bitmap unrotated.
                ExifInterface exif = new ExifInterface(filepath);
                int degrees = getRotationDegrees(exif);
                if (degrees != 0) {
                    bitmap = CameraUtil.rotateBitmap(bitmap, degrees);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private int getRotationDegrees(ExifInterface exif) {
        int result = 0;
        // A missing orientation tag defaults to 1 (normal). Values 3, 6 and 8 map to 180, 90 and
        // 270 degrees; every other value, including the mirrored orientations, gives 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        switch (orientation) {
            case 3:
                result = 180;
                break;
            case 1:
            default:
                result = 0;
                break;
            case 6:
                result = 90;
                break;
            case 8:
                result = 270;
                break;
        }
        return result;
    }

}
