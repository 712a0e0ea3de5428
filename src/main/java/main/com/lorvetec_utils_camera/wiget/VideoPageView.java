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

import adjunct.Adjunct;
import app.image.ImageResizer;
import app.util.AppConfig;

/**
 * One page of the attachment-record viewer: the record's photo, or its video that plays while
 * the page is selected. The file lies in the project's photo directory for the record's folder.
 */
public class VideoPageView extends FrameLayout {

    /** Attachment type of a video record. */
    private static final int TYPE_VIDEO = 2;

    private final ImageView imageView;
    private VideoView videoView;
    private Bitmap bitmap;

    public VideoPageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(Adjunct adjunct) {
        String path = AppConfig.getInstance().getPhotoDir(adjunct.getDirName(), adjunct.getSubDirName()) + adjunct.getFileName();
        releaseBitmap();
        if (adjunct.getType() == TYPE_VIDEO) {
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

    /** The page became the current one: a video starts. */
    public void onSelected() {
        if (videoView != null) {
            videoView.start();
        }
    }

    /** Another page became current: a video stops at its start. */
    public void onDeselected() {
        if (videoView != null) {
            videoView.pause();
            videoView.seekTo(0);
        }
    }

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
