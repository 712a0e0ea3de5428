/*
 * Keeps decoded bitmaps in a memory LRU cache whose size is counted in kilobytes. The cache is
 * stored inside a retained, view-less fragment, so the same instance is handed back after the
 * activity is recreated. getImageCache is the only way to obtain one: it finds or adds the
 * fragment, then builds a cache from the params only when the fragment holds none yet. With memory
 * caching disabled the cache stays null, and lookups and inserts do nothing.
 */
package app.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import java.lang.ref.SoftReference;
import java.util.HashSet;

import androidx.collection.LruCache;

import app.base.BaseFragment;

public class ImageCache {
    private ImageCacheParams params;
    private LruCache<String, BitmapDrawable> memoryCache;
    private HashSet<SoftReference<Bitmap>> recycledBitmaps;

    /**
     * Later calls find the fragment by the same "ImageCache" tag and reuse it instead of adding
     * another.
     */
    private static RetainFragment findOrCreateFragment(FragmentManager fragmentManager) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag("ImageCache");
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, "ImageCache").commit();
        }
        return retainFragment;
    }

    public static class ImageCacheParams {
        /**
         * Measured in kilobytes to match sizeOf: 5 × 1024 × 1024 / 1024 = 5120 KB, i.e. 5 MB.
         */
        public int memCacheSize = (5 * 1024 * 1024) / 1024;
        public boolean memCacheEnabled = true;

        public ImageCacheParams() {
        }

        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.05F || percent > 0.8F) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8 (inclusive)");
            }
            // Converts a share of the maximum heap to kilobytes. For example, 0.25 of a 256 MB
            // heap gives 0.25 × 268,435,456 / 1024 = 65,536 KB. Values outside 0.05–0.8 are
            // rejected above.
            this.memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024.0F);
        }

    }

    public static class RetainFragment extends BaseFragment {
        private Object retainedObject;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Returns no view, so the fragment serves only as a holder for the retained object.
            return null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps this fragment, and the object it holds, alive across
            // configuration changes such as rotation.
            setRetainInstance(true);
        }

        public Object getRetainedObject() {
            return this.retainedObject;
        }

        public void setRetainedObject(Object retainedObject) {
            this.retainedObject = retainedObject;
        }
    }

    private ImageCache(ImageCacheParams imageCacheParams) {
        init(imageCacheParams);
    }

    @TargetApi(12)
    public static int getBitmapSize(BitmapDrawable value) {
        // When SdkUtil.hasKitKat() is true, getByteCount is used. Otherwise the size is row bytes
        // × height; for example, a 100×100 ARGB_8888 bitmap gives 400 × 100 = 40,000 bytes.
        Bitmap bitmap = value.getBitmap();
        if (SdkUtil.hasKitKat()) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static ImageCache getImageCache(FragmentManager fragmentManager, ImageCacheParams imageCacheParams) {
        RetainFragment retainFragment = findOrCreateFragment(fragmentManager);
        ImageCache imageCache = (ImageCache) retainFragment.getRetainedObject();
        if (imageCache == null) {
            // The params matter only at this first creation; once a cache is retained, params
            // passed on later calls are ignored.
            imageCache = new ImageCache(imageCacheParams);
            retainFragment.setRetainedObject(imageCache);
        }
        return imageCache;
    }

    private void init(ImageCacheParams imageCacheParams) {
        this.params = imageCacheParams;
        if (this.params.memCacheEnabled) {
            if (SdkUtil.hasHoneycomb()) {
                this.recycledBitmaps = new HashSet<>();
            }
            this.memoryCache = new LruCache<String, BitmapDrawable>(this.params.memCacheSize) {
                @Override
                protected int sizeOf(String key, BitmapDrawable bitmapDrawable) {
                    // Sizes are in kilobytes to match the cache maximum. Anything under 1 KB still
                    // counts as 1, so tiny bitmaps cannot be added without using up capacity.
                    int i = ImageCache.getBitmapSize(bitmapDrawable) / 1024;
                    if (i == 0) {
                        return 1;
                    }
                    return i;
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                    if (SdkUtil.hasHoneycomb()) {
                        // Called for evictions, replacements by put and evictAll alike. Each old
                        // bitmap is kept only as a soft reference, so the garbage collector may
                        // still reclaim it.
                        ImageCache.this.recycledBitmaps.add(new SoftReference<>(oldValue.getBitmap()));
                    }
                }
            };
        }
    }

    public void addBitmap(String str, BitmapDrawable bitmapDrawable) {
        // LruCache rejects null keys and values with a NullPointerException, so such calls are
        // dropped here, as are all calls when caching is disabled.
        if (!(str == null || bitmapDrawable == null || this.memoryCache == null)) {
            this.memoryCache.put(str, bitmapDrawable);
        }
    }

    public void clearCache() {
        if (this.memoryCache != null) {
            this.memoryCache.evictAll();
        }
    }

    public BitmapDrawable getBitmap(String str) {
        if (this.memoryCache != null) {
            return this.memoryCache.get(str);
        }
        return null;
    }

    /** 提供可复用的位图，默认没有 */
    protected Bitmap getReusableBitmap(BitmapFactory.Options options) {
        return null;
    }
}
