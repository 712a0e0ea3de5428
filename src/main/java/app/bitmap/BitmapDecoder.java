/*
 * Passes a Bitmap through the decode step unchanged: decode wraps the source in a Resource and
 * handles accepts every source. The wrapper reports its size from the bitmap's byte count, and its
 * recycle leaves the bitmap untouched.
 */
package app.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

/**
 * Decodes Bitmaps directly from Bitmaps.
 */
public final class BitmapDecoder implements ResourceDecoder<Bitmap, Bitmap> {

  /**
   * The requested width, height and options are ignored, so a 4000x3000 source asked for at
   * 100x100 comes back at 4000x3000.
   */
  @Override
  public Resource<Bitmap> decode(Bitmap source, int width, int height, Options options) {
    return new BitmapResource(source);
  }

  @Override
  public boolean handles(Bitmap source, Options options) {
    return true;
  }

  private static final class BitmapResource implements Resource<Bitmap> {
    private final Bitmap bitmap;

    BitmapResource(Bitmap bitmap) {
      this.bitmap = bitmap;
    }

    @Override
    public Class<Bitmap> getResourceClass() {
      return Bitmap.class;
    }

    @Override
    public Bitmap get() {
      return bitmap;
    }

    @Override
    public int getSize() {
      return Util.getBitmapByteSize(bitmap);
    }

    @Override
    public void recycle() {
    }
  }
}
