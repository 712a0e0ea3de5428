package main.com.mapzone_utils_camera.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import app.image.ImageResizer;
import model.PhotoItem;
import model.VideoAdjunct;

/**
 * One page of the attachment viewer: a photo scaled to the screen, or a video that plays while
 * the page is shown.
 */
public class PhotoPageView extends FrameLayout {

    private final ImageView imageView;
    private VideoView videoView;
    private PhotoItem item;
    private Bitmap bitmap;

    public PhotoPageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(PhotoItem item) {
        this.item = item;
        showFile(item.getPath(), item instanceof VideoAdjunct);
    }

    /** Shows the file at path: a video in the player, else the photo scaled to the screen. */
    protected void showFile(String path, boolean video) {
        releaseBitmap();
        if (video) {
            if (videoView == null) {
                videoView = new VideoView(getContext());
                videoView.setMediaController(new MediaController(getContext()));
                addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
            videoView.setVideoURI(Uri.parse(path));
        } else {
            if (videoView != null) {
                removeView(videoView);
                videoView = null;
            }
            int w = getResources().getDisplayMetrics().widthPixels;
            int h = getResources().getDisplayMetrics().heightPixels;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = ImageResizer.calculateInSampleSize(options, w, h);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            imageView.setImageBitmap(bitmap);
        }
    }

    public PhotoItem getData() {
        return item;
    }

    /** The page is now shown: a video starts playing. */
    public void show() {
        if (videoView != null) {
            videoView.start();
        }
    }

    /** The page left the screen: a video stops and goes back to its start. */
    public void reset() {
        if (videoView != null) {
            videoView.pause();
            videoView.seekTo(0);
        }
    }

    /** Frees the decoded photo and the player. */
    public void release() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        releaseBitmap();
    }

    private void releaseBitmap() {
        imageView.setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
