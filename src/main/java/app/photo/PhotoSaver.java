/*
 * Turns a captured camera image buffer into a saved photo file. It picks a shrink level against a
 * size limit, decodes the pixels and turns them upright, draws a watermark and re-encodes. It then
 * appends a geotag block, writes the file, and copies the source EXIF plus GPS fields into it.
 * fitToSizeLimit passes its choice to decodeOriented and the final compress only through the
 * static CaptureConfig fields QUALITY_SIZE and RESOLUTION_SIZE, so it must run first. The
 * untouched input buffer is reused after decoding for the geotag MD5 and as the EXIF source, which
 * is why decoding works on a clone.
 */
package app.photo;

import app.adjunct.CameraUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.bouncycastle.util.Arrays;

import app.adjunct.ExifReader;
import camera.watermark.WatermarkDrawer;
import camera.CameraConfig;
import app.adjunct3.CaptureConfig;
import bean.AdjunctDataBean;
import camera.LocationProvider;

public class PhotoSaver {
    /**
     * Returns the watermarked bitmap, which may be a different object from bmFinal. A callback's
     * attribution map for the bean's table id takes priority; the default watermark is drawn only
     * when there is no callback or it yields nothing.
     */
    private static Bitmap applyEffects(CameraConfig config, LocationProvider locationProvider, AdjunctDataBean dataBean, Bitmap bmFinal) {
        boolean done = false;
        WatermarkDrawer drawer = WatermarkDrawer.getInstance();

        //自定义的水印绘制
        if (drawer.callback != null) {
            HashMap<String, String> attributions =
                    drawer.callback.lookup(dataBean.getTableId());
            // A null or empty map counts as no custom watermark, so done stays false and the
            // default drawing runs.
            if (attributions != null && attributions.size() > 0) {
                bmFinal = drawer.drawWatermarkText(bmFinal, attributions);
                done = true;
            }
        }

        //默认水印绘制
        if (!done) {
            bmFinal = drawer.drawWatermark(bmFinal, config, dataBean, locationProvider);
        }
        return bmFinal;
    }


    /**
     * Builds the geotag from the current location, the caller's userId and an MD5 hex of the data
     * passed in, then writes its bytes after whatever is already in out. I/O errors are only
     * printed, so the photo is still saved without the block.
     */
    static private void writeGeoTag(byte[] data, LocationProvider locationProvider, ByteArrayOutputStream out, String userId) {
        try {
            Location location = locationProvider.getLocation();
            String md5Code = CameraUtil.md5Hex(data);
            ExifReader exifGeoTag = new ExifReader(location, md5Code, userId);
            out.write(exifGeoTag.toBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Formats the absolute value as degrees, minutes and thousandths of seconds; the sign is
     * carried by the separate N/S or E/W reference tag. Example: 12.5 gives degrees 12, then 750 -
     * 720 = 30 minutes, then 0 seconds, producing "12/1,30/1,0/1000,".
     */
    private static final String toDmsRational(double coord) {
        StringBuilder sb = new StringBuilder(20);
        coord = Math.abs(coord);
        int degrees = (int) coord;
        coord = coord * 60.0 - degrees * 60.0;
        int minutes = (int) coord;
        coord = coord * 60.0 - minutes * 60.0;
        int seconds = (int) (coord * 1000);
        sb.setLength(0);
        return sb.append(degrees).append("/1,")
                .append(minutes).append("/1,")
                .append(seconds).append("/1000,")
                .toString();
    }

    /**
     * Keeps three decimals by truncation and drops the sign, which goes into the altitude
     * reference tag instead. Example: -123.4567 becomes 123456, giving "123456/1000".
     */
    private static String toRationalAltitude(double altitude) {
        int altitudes = (int) (Math.abs(altitude) * 1000);
        String altitudeRef = String.valueOf(altitudes + "/1000");
        return altitudeRef;
    }

    /**
     * Only the three pure rotations map to degrees; normal, mirrored or transposed orientations,
     * unreadable data and API levels below N all yield 0, meaning no rotation.
     */
    private static int getExifRotation(byte[] buffer) {
        int digree = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                ByteArrayInputStream ins = new ByteArrayInputStream(buffer);
                ExifInterface exif = new ExifInterface(ins);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    digree = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    digree = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    digree = 270;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return digree;
    }


    /**
     * Picks a shrink level and records it in the static CaptureConfig fields QUALITY_SIZE and
     * RESOLUTION_SIZE; the buffer itself is left unchanged. Each quality step takes 5 off
     * PICTURE_QUALITY, so step 3 compresses at PICTURE_QUALITY - 15. If the first compress already
     * fits, they are reset to full quality and full size.
     */
    public static void fitToSizeLimit(byte[] buffer) {
        // A zero limit means no size cap; the method returns without touching QUALITY_SIZE or
        // RESOLUTION_SIZE, so they keep whatever values an earlier call left.
        if (CaptureConfig.ADJUNCT_SIZE == 0) {
            return;
        }

        boolean writeDone = false;
        Bitmap original = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        original.compress(Bitmap.CompressFormat.JPEG, CaptureConfig.PICTURE_QUALITY, boas);
        byte[] bytes = boas.toByteArray();
        // If no level tried below fits, both stay 0 and the photo is saved at full quality and
        // full size. Sizes are measured on a JPEG of the unwatermarked image.
        CaptureConfig.QUALITY_SIZE = 0;
        CaptureConfig.RESOLUTION_SIZE = 0;
        if (bytes.length > CaptureConfig.ADJUNCT_SIZE) {
            // Outer step q first tries quality lowered by 5*q at full resolution, where
            // RESOLUTION_SIZE 1 means no subsampling. If that is too big, it tries each downscale
            // allowed up to level q.
            for (int quality_size = 1; quality_size < 10; quality_size++) {

                ByteArrayOutputStream quality_bos = new ByteArrayOutputStream();
                original.compress(Bitmap.CompressFormat.JPEG,
                        CaptureConfig.PICTURE_QUALITY - quality_size * 5, quality_bos);
                int len = quality_bos.toByteArray().length;
                if (len <= CaptureConfig.ADJUNCT_SIZE) {
                    CaptureConfig.QUALITY_SIZE = quality_size;
                    CaptureConfig.RESOLUTION_SIZE = 1;
                    writeDone = true;
                    break;
                }

                // For step q, r runs 1, 2, … up to q with sample size r+1. Each sample size is
                // tried first at full quality and then at quality lowered by 5*r. For example, q =
                // 2 tries sample 2 (quality -0, -5) and then sample 3 (quality -0, -10).
                for (int resolution_size = 1; resolution_size <= quality_size;) {
                    int resolution_scale = resolution_size + 1;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // BitmapFactory rounds inSampleSize down to a power of two, so a recorded
                    // scale of 3 decodes like 2.
                    options.inSampleSize = resolution_scale;
                    Bitmap scale_bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);


                    quality_bos.reset();
                    scale_bitmap.compress(Bitmap.CompressFormat.JPEG,
                            CaptureConfig.PICTURE_QUALITY, quality_bos);
                    len = quality_bos.toByteArray().length;
                    if (len <= CaptureConfig.ADJUNCT_SIZE) {
                        CaptureConfig.QUALITY_SIZE = 0;
                        CaptureConfig.RESOLUTION_SIZE = resolution_scale;
                        writeDone = true;
                        break;
                    }

                    quality_bos.reset();
                    scale_bitmap.compress(Bitmap.CompressFormat.JPEG,
                            CaptureConfig.PICTURE_QUALITY - resolution_size * 5, quality_bos);
                    len = quality_bos.toByteArray().length;
                    if (len <= CaptureConfig.ADJUNCT_SIZE) {
                        CaptureConfig.QUALITY_SIZE = resolution_size;
                        CaptureConfig.RESOLUTION_SIZE = resolution_scale;
                        writeDone = true;
                        break;
                    }

                    resolution_size = resolution_scale;
                }

                if (writeDone) {
                    break;
                }
            }
        }
    }

    private static Bitmap decodeOriented(byte[] buffer){
        Bitmap original;

        // Both 0 and 1 decode at full size; larger values subsample using the level chosen by
        // fitToSizeLimit.
        if (CaptureConfig.RESOLUTION_SIZE == 0) {
            original = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = CaptureConfig.RESOLUTION_SIZE;
            original = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
        }

        int orientation = getExifRotation(buffer);
        // The original bitmap is recycled once the rotated copy exists, so only the returned
        // bitmap may be used afterwards.
        if (orientation != 0 && orientation != 360) {
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation);

            Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(),
                    original.getHeight(), matrix, true);
            original.recycle();
            original = rotated;
        }
        return original;
    }

    /**
     * Rewrites the EXIF block of the already written picFile. WebP files are skipped entirely.
     */
    public static void copyExifWithLocation(byte[] buffer, String picFile, LocationProvider locationProvider) {
        if (picFile.toLowerCase().endsWith(".webp")) {
            return;
        }

        String tempfile = picFile + "_temp";
        try {
            ExifInterface exifFrom;
            // Below API N, ExifInterface cannot read a stream, so the buffer is first written to a
            // temporary file next to picFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ByteArrayInputStream ins = new ByteArrayInputStream(buffer);
                exifFrom = new ExifInterface(ins);
            } else {
                FileOutputStream fos = new FileOutputStream(tempfile);
                fos.write(buffer);
                fos.flush();
                fos.close();
                exifFrom = new ExifInterface(tempfile);
            }

            ExifInterface exifDest = new ExifInterface(picFile);
            // Each public ExifInterface field whose name starts with "TAG" is read by reflection
            // to get its static tag-name string. Every tag present in the source is then copied.
            Field[] fields = ExifInterface.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                String name = fields[i].getName();
                if (!TextUtils.isEmpty(name) && name.startsWith("TAG")) {
                    String entry = fields[i].get(ExifInterface.class).toString();
                    String value = exifFrom.getAttribute(entry);
                    if (value != null) {
                        // The pixels were already turned upright in decodeOriented, so the source
                        // orientation is not carried over.
                        if (ExifInterface.TAG_ORIENTATION.equals(entry)) {
                            //调节方向，处理完成之后orientation=0
                            exifDest.setAttribute(entry, "0");
                        } else {
                            exifDest.setAttribute(entry, value);
                        }
                    }
                }
            }

            Location location = locationProvider.getLocation();
            // A missing location blanks the GPS fields, overwriting any GPS values just copied
            // from the source.
            if (location == null) {
                exifDest.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "");
                exifDest.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "");
                exifDest.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "");
                exifDest.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "");
                exifDest.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, "");
                exifDest.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, "");
            } else {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                double altitude = location.getAltitude();
                exifDest.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDmsRational(latitude));
                exifDest.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDmsRational(longitude));
                // The comparisons are strict, so a coordinate of exactly 0 is tagged S or W.
                exifDest.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
                exifDest.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
                exifDest.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, toRationalAltitude(altitude));
                // EXIF altitude reference 0 means above sea level and 1 below; an altitude of
                // exactly 0 gets 1.
                exifDest.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, String.valueOf(altitude > 0 ? 0 : 1));
            }
            exifDest.setAttribute(ExifInterface.TAG_ARTIST, "PHOTOSURVEY");
            // Writes the attributes back into picFile on disk. Failures here or earlier are
            // printed, not thrown, so callers are not told.
            exifDest.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so a temp file created on older API levels is not
            // left behind.
            File temp = new File(tempfile);
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Creates or overwrites fileName with the full contents of boas.
     */
    private static void writeToFile(String fileName, ByteArrayOutputStream boas) throws IOException {
        FileOutputStream fos = new FileOutputStream(fileName);
        fos.write(boas.toByteArray());
        fos.flush();
        fos.close();
    }



    public static void saveProcessedPhoto(byte[] buffer, String picFile, CameraConfig config,
                                          AdjunctDataBean dataBean, LocationProvider locationProvider,
                                          String userId) throws IOException {
        if (buffer == null) {
            return;
        }

        // Must come before decodeOriented and the compress below, which read the static levels it
        // sets.
        fitToSizeLimit(buffer);

        // decodeOriented works on a copy so that buffer can later feed the MD5 and the EXIF copy.
        byte[] bufferClone = Arrays.clone(buffer);
        Bitmap bmFinal = decodeOriented(bufferClone);

        bmFinal = applyEffects(config, locationProvider, dataBean, bmFinal);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality drops 5 per QUALITY_SIZE step; for example, with PICTURE_QUALITY 90 and
        // QUALITY_SIZE 3 the image is encoded at 75.
        bmFinal.compress(CaptureConfig.PICTURE_FORMAT, (CaptureConfig.PICTURE_QUALITY -
                CaptureConfig.QUALITY_SIZE * 5), baos);
        // The geotag bytes follow the encoded image in the same stream, so they end up after the
        // image data in the file.
        writeGeoTag(buffer, locationProvider, baos, userId);

        writeToFile(picFile, baos);

        // Must run after writeToFile, since it opens picFile and edits its EXIF in place.
        copyExifWithLocation(buffer, picFile, locationProvider);

        // Recycled only after compression has read its pixels.
        bmFinal.recycle();

    }
}
