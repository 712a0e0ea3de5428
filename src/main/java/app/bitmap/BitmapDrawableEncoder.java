/*
 * Encodes a BitmapDrawable by delegating to a Bitmap encoder. The encode strategy is whatever that
 * encoder reports, and encode takes the drawable's bitmap and wraps it in a BitmapResource tied to
 * the pool. It then hands that resource, the file and the options to the Bitmap encoder.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.engine.Resource;

/**
 * A {@link ResourceEncoder} that uses a {@link ResourceEncoder} for {@link Bitmap}s to encode the
 * {@link Bitmap} contained in a {@link BitmapDrawable}.
 */
public class BitmapDrawableEncoder implements ResourceEncoder<BitmapDrawable> {
  private final BitmapPool bitmapPool;
  private final ResourceEncoder<Bitmap> bitmapEncoder;

  public BitmapDrawableEncoder(BitmapPool bitmapPool, ResourceEncoder<Bitmap> bitmapEncoder) {
    this.bitmapPool = bitmapPool;
    this.bitmapEncoder = bitmapEncoder;
  }

  @Override
  public EncodeStrategy getEncodeStrategy(Options options) {
    return bitmapEncoder.getEncodeStrategy(options);
  }

  @Override
  public boolean encode(Resource<BitmapDrawable> data, File file, Options options) {
    BitmapDrawable drawable = data.get();
    // The wrapped encoder's result is returned as is, so a failed Bitmap write is reported as
    // false here too.
    return bitmapEncoder.encode(new BitmapResource(drawable.getBitmap(), bitmapPool), file, options);
  }
}
