package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gallery.OwnedBitmapDrawable;
import model.VideoAdjunct;

/**
 * Loads images into ImageViews off the main thread: a memory cache first, else the subclass's
 * processBitmap on a worker thread. While loading, the view shows the loading image wrapped in a
 * drawable that names the load it waits for, so a recycled view drops stale results.
 */
public abstract class PhotoGroupingBase {

    /** A pending load that owns the drawable shown while it runs. */
    public interface BitmapOwner {
        /** The item being loaded. */
        Object getData();

        /** Stops the load; its result is then dropped. */
        void cancel();
    }

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    protected final Resources resources;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageCache imageCache;
    private Bitmap loadingBitmap;
    private volatile boolean released;

    protected PhotoGroupingBase(Context context) {
        this.resources = context.getResources();
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    /** The image shown while a load runs. */
    public void setLoadingImage(int resId) {
        this.loadingBitmap = BitmapFactory.decodeResource(resources, resId);
    }

    /** Uses the memory cache kept by the given fragment manager's retained fragment. */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
        this.imageCache = ImageCache.getImageCache(fragmentManager, params);
    }

    /** Empties the memory cache. */
    public void closeCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    /** Stops delivering results; loads still running are dropped. */
    public void release() {
        released = true;
    }

    /**
     * Shows the item's image in the view: from the cache at once, else after processBitmap has
     * run on a worker thread. For a video, a TextView held as the view's tag gets the video's
     * label once it is known.
     */
    public void loadImage(Object data, ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        released = false;
        String key = String.valueOf(data);
        BitmapDrawable cached = imageCache == null ? null : imageCache.getBitmap(key);
        if (cached != null) {
            imageView.setImageDrawable(cached);
            showLabel(data, imageView);
            return;
        }
        BitmapOwner current = ownerOf(imageView);
        if (current != null) {
            if (data.equals(current.getData())) {
                return;
            }
            current.cancel();
        }
        LoadTask task = new LoadTask(data, imageView);
        imageView.setImageDrawable(new OwnedBitmapDrawable(resources, loadingBitmap, task));
        EXECUTOR.execute(task);
    }

    private static BitmapOwner ownerOf(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof OwnedBitmapDrawable) {
            return ((OwnedBitmapDrawable) drawable).getOwner();
        }
        return null;
    }

    private static void showLabel(Object data, ImageView imageView) {
        if (data instanceof VideoAdjunct && imageView.getTag() instanceof TextView) {
            VideoAdjunct video = (VideoAdjunct) data;
            if (video.getLabelState() != 0) {
                ((TextView) imageView.getTag()).setText(video.getLabel());
            }
        }
    }

    /** Makes the bitmap for one item; runs on a worker thread. */
    protected abstract Bitmap processBitmap(Object data);

    private class LoadTask implements BitmapOwner, Runnable {
        private final Object data;
        private final WeakReference<ImageView> viewRef;
        private volatile boolean cancelled;

        LoadTask(Object data, ImageView imageView) {
            this.data = data;
            this.viewRef = new WeakReference<>(imageView);
        }

        @Override
        public Object getData() {
            return data;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled || released) {
                return;
            }
            Bitmap bitmap = null;
            try {
                bitmap = processBitmap(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null || cancelled || released) {
                return;
            }
            final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            if (imageCache != null) {
                imageCache.addBitmap(String.valueOf(data), drawable);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = viewRef.get();
                    if (imageView == null || cancelled || released || ownerOf(imageView) != LoadTask.this) {
                        return;
                    }
                    imageView.setImageDrawable(drawable);
                    showLabel(data, imageView);
                }
            });
        }
    }
}
