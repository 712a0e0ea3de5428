package app.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

import java.io.IOException;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

/**
 * A {@link ResourceDecoder} that decodes {@link BitmapDrawable}s by using a wrapped decoder
 * that decodes {@link Bitmap}s and wrapping the resulting {@link Bitmap}s into
 * {@link BitmapDrawable}s.
 *
 * @param <DataType> The type of data that will be passed to this decoder.
 */
public class BitmapDrawableDecoder<DataType> implements ResourceDecoder<DataType, BitmapDrawable> {
  private final Resources resources;
  private final ResourceDecoder<DataType, Bitmap> decoder;

  /**
   * Both arguments must be non-null, so a bad setup fails at construction rather than at the first
   * decode.
   */
  public BitmapDrawableDecoder(Resources resources, ResourceDecoder<DataType, Bitmap> decoder) {
    this.resources = Preconditions.checkNotNull(resources);
    this.decoder = Preconditions.checkNotNull(decoder);
  }

  @Override
  public Resource<BitmapDrawable> decode(DataType data, int width, int height, Options options)
          throws IOException {
    // Size and options go to the wrapped decoder unchanged. The drawable is built only from its
    // result.
    Resource<Bitmap> bitmapResource = decoder.decode(data, width, height, options);
    return LazyBitmapDrawableResource.obtain(resources, bitmapResource);
  }

  @Override
  public boolean handles(DataType source, Options options) throws IOException {
    // Accepts exactly the sources the wrapped Bitmap decoder accepts.
    return decoder.handles(source, options);
  }
}
