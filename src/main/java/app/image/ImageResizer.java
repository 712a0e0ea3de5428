/*
 * Decoding helpers that keep large images small in memory. Each decoder first reads only the
 * bounds, picks a sample size from them, then decodes for real. It then reshapes the result:
 * sampled only, stretched to a square, centre-cropped to a square, or masked into a circle.
 * Instances carry the requested width and height that subclasses pass to these static helpers, and
 * a subclass must override processBitmap.
 */
package app.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileDescriptor;

import app.adjunct.FileNameUtils;

public class ImageResizer extends PhotoGroupingBase {
    protected int reqHeight;
    protected int reqWidth;

    /**
     * Marks the output mutable. When the cache offers a reusable bitmap, it is set as inBitmap so
     * the decoder may write into existing memory.
     */
    @TargetApi(11)
    private static void addInBitmapOptions(BitmapFactory.Options options, ImageCache cache) {
        options.inMutable = true;
        if (cache != null) {
            Bitmap bitmap = cache.getReusableBitmap(options);
            if (bitmap != null) {
                options.inBitmap = bitmap;
            }
        }
    }

    /**
     * Returns 1 when the image already fits. Otherwise it starts from the smaller of the two
     * rounded ratios and raises it until the sampled pixel count is at most twice the requested
     * count. Example: 4000×3000 into 400×400 gives ratios round(7.5) = 8 and 10, so 8 is kept, and
     * since 12,000,000 / 64 = 187,500 ≤ 320,000 the result is 8.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round(((float) height) / ((float) reqHeight));
            int widthRatio = Math.round(((float) width) / ((float) reqWidth));
            if (inSampleSize >= widthRatio) {
                inSampleSize = widthRatio;
            }
            float totalPixels = (float) (width * height);
            float totalReqPixelsCap = (float) ((reqWidth * reqHeight) * 2);
            while (true) {
                int i = inSampleSize * inSampleSize;
                if (totalPixels / ((float) i) <= totalReqPixelsCap) {
                    break;
                }
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeCroppedFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // This first decode only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        // Uses integer division here, not calculateInSampleSize. For example, 4000×3000 into
        // 400×400 gives min(10, 7) = 7, and the max keeps it at least 1 for images smaller than
        // the request.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / reqWidth, options.outHeight / reqHeight));
        options.inJustDecodeBounds = false;
        if (SdkUtil.hasHoneycomb()) {
            addInBitmapOptions(options, cache);
        }
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        if (bitmap != null) {
            Bitmap croppedBm = bitmap;
            int size = Math.min(reqHeight, reqWidth);
            if (SdkUtil.hasHoneycomb()) {
                addInBitmapOptions(options, cache);
            }
            try {
                int newX = (bitmap.getWidth() - size) / 2;
                int newY = (bitmap.getHeight() - size) / 2;
                // When the decoded image is narrower or shorter than the square side, it is
                // returned uncropped.
                if (newX >= 0 && newY >= 0) {
                    croppedBm = Bitmap.createBitmap(bitmap, newX, newY, size, size);
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bitmap = croppedBm;
        }
        return bitmap;
    }


    public static Bitmap decodeSampledFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        if (SdkUtil.hasHoneycomb()) {
            addInBitmapOptions(options, cache);
        }
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    public static Bitmap decodeScaledFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) {
        Bitmap scaleBm;
        // Scaled to a square of the larger requested side, with separate x and y factors, so the
        // aspect ratio is not kept. For example, a 500×375 sample for 400×400 gets factors 0.8 and
        // about 1.067 and ends up 400×400.
        Bitmap bitmap = decodeSampledFromDescriptor(fileDescriptor, reqWidth, reqHeight, cache);
        if (bitmap == null) {
            scaleBm = null;
        } else {
            int size = Math.max(reqHeight, reqWidth);
            Matrix matrix = new Matrix();
            float scale = (1.0f * ((float) size)) / ((float) bitmap.getWidth());
            float scale2 = (1.0f * ((float) size)) / ((float) bitmap.getHeight());
            try {
                matrix.setScale(scale, scale2);
                scaleBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            } catch (Exception e) {
                e.printStackTrace();
                scaleBm = null;
            }
            // The sampled bitmap is recycled in every non-null case, including when scaling failed
            // and null is returned.
            bitmap.recycle();
        }
        return scaleBm;
    }

    public static Bitmap decodeCircularFromFile(int size, String filepath) {
        // Each "//" pair in the path is removed before both the validity check and decoding.
        filepath = filepath.replace("//", "");
        if (!FileNameUtils.isValid(filepath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        options.inSampleSize = calculateInSampleSize(options, size, size);
        options.inJustDecodeBounds = false;
        Bitmap resource = BitmapFactory.decodeFile(filepath, options);
        if (resource == null) {
            return null;
        }
        // The circle is drawn in opaque white (-1 is 0xFFFFFFFF) on a cleared, transparent
        // ARGB_8888 canvas. SRC_IN then keeps image pixels only inside the oval, so the corners
        // stay transparent.
        Bitmap circularBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circularBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, size, size);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-1);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The whole decoded image is scaled into the size×size square.
        canvas.drawBitmap(resource, null, rect, paint);
        // The source is recycled once drawn, since only the circular copy is returned.
        resource.recycle();
        return circularBitmap;
    }

    public ImageResizer(Context context, int imageSize) {
        super(context);
        // Square requests are stored as equal width and height; setImageSize can later set them
        // separately.
        setSquareSize(imageSize);
    }

    public void setImageSize(int width, int height) {
        this.reqWidth = width;
        this.reqHeight = height;
    }

    public void setSquareSize(int size) {
        setImageSize(size, size);
    }

    protected Bitmap processBitmap(Object data) {
        // Subclasses must override this; calling the base version throws AbstractMethodError.
        throw new AbstractMethodError();
    }
}
