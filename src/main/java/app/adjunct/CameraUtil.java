/*
 * Collects static helpers for the camera screen: snapping orientation, working out preview
 * rotation, checking camera capabilities, MD5 hashing, sampled decoding, rotating or mirroring
 * bitmaps, and fade animations. The main path is savePicture. It hashes the raw capture bytes and
 * builds a trailing info block with ExifReader. It then re-encodes the image as JPEG or WEBP,
 * appends that block after the image data, writes GPS tags with ExifInterface and hands one
 * attachment record to AdjunctManager2. The reverse path, readExifInfo and fillAdjunctInfo, reads
 * a trailing block back, requires at least 54 bytes and copies location, MD5, time and custom JSON
 * onto a photo or attachment object. All callers share the static state: savePictureType and
 * SAVE_WEBP_QUALITY pick format and quality, and start_time feeds logElapsed's timings.
 */
package app.adjunct;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import app.util.AppConfig;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import camera.watermark.WatermarkDrawer;
import adjunct.Adjunct;
import adjunct.AdjunctManager2;
import photo.LocationInfo;
import model.PhotoItem;

import com.calvira.dradavo.base.adjunct.AdjunctType;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.MzLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
public class CameraUtil {
    /**
     * Added to the 45-degree half step in smoothOrientation, so the reported orientation only
     * changes once a reading is at least 50 degrees from the last one.
     */
    public static final int ORIENTATION_HYSTERESIS = 5;

    /** 拍摄的照片以JPEG格式保存 */
    public static final int SAVE_PICTURE_TYPE_JPEG = 0;
    /** 拍摄的照片以WEBP格式保存 */
    public static final int SAVE_PICTURE_TYPE_WEBP = 1;
    /** 拍摄的照片保存格式：JPEG,WEBP */
    public static int savePictureType = SAVE_PICTURE_TYPE_JPEG;
    /** 拍摄照片保存WEBP格式时：当质量为0时，最小的图片，最差的图片效果；当质量为100时，最大的图片，最好的图片质量。 */
    public static int SAVE_WEBP_QUALITY = 75;

    /**
     * Formats the creation time stored on each attachment record as a 14-digit year-to-second
     * string.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Snaps a raw angle to 0, 90, 180 or 270 with hysteresis. With no previous value it rounds to
     * the nearest multiple of 90, wrapping 360 to 0: 350 gives 395/90*90 = 360, then 0. Otherwise
     * it keeps the last value while the circular distance is under 50. With last 90, a reading of
     * 135 stays 90, but 141 gives (141+45)/90*90 = 180.
     */
    public static int smoothOrientation(int currentOrientation, int lastOrientation) {
        if (lastOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) return (currentOrientation + 45) / 90 * 90 % 360;

        int orientationDiff = Math.abs(currentOrientation - lastOrientation);
        // Takes the shorter way round the circle, so 10 and 350 are 20 degrees apart, not 340.
        orientationDiff = Math.min(orientationDiff, 360 - orientationDiff);

        if (orientationDiff < (45 + ORIENTATION_HYSTERESIS)) return lastOrientation;

        return (currentOrientation + 45) / 90 * 90 % 360;
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * Requires both the static CellChangeListener flag and at least one metering area reported by
     * the parameters.
     */
    @TargetApi(14)
    public static boolean isMeteringAreaSupported(Camera.Parameters params) {
        return CellChangeListener.HAS_CAMERA_METERING_AREA && params.getMaxNumMeteringAreas() > 0;
    }

    /**
     * Focus areas count only when the flag is set, at least one focus area is reported and auto
     * focus is among the supported focus modes.
     */
    @TargetApi(14)
    public static boolean isFocusAreaSupported(Camera.Parameters params) {
        return (CellChangeListener.HAS_CAMERA_FOCUS_AREA && params.getMaxNumFocusAreas() > 0 && isSupported(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes()));
    }

    /**
     * A null list counts as unsupported; the match uses equals through indexOf.
     */
    public static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    /**
     * Combines the sensor's mounting angle with the display rotation in degrees. Back camera:
     * (orientation - display + 360) % 360, so sensor 90 with display 270 gives 180. Front camera
     * adds the two angles, then negates mod 360 to undo the mirrored preview: sensor 270 with
     * display 0 gives 270, then 90.
     */
    public static int getCameraDisplayOrientation(final int displayOrientation, final int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = displayOrientation;
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * The two bytes starting four bytes before the end hold the block's length, counted back from
     * end of file, so the block ends at the last byte and includes that length field. Returns null
     * when the path is not an existing regular file or when any step throws; a negative length,
     * for example, fails at array allocation. Only an IOException from close reaches the caller.
     */
    public static byte[] readTrailingBytes(String path) throws IOException {
        byte[] byteArray = null;
        File file = new File(path);
        RandomAccessFile r = null;
        if (file.exists() && file.isFile()) {
            try {
                r = new RandomAccessFile(file, "r");
                r.seek(r.length() - 4); // 文件倒数第四位起的两个字节为custom数据的长度
                byte[] lenByte = new byte[2];
                r.read(lenByte);
                short len = ByteConverter.bytesToShort(lenByte);
                r.seek(r.length() - len); // 移到custom数据的开头
                byteArray = new byte[len];
                r.read(byteArray); // 读取custom数据
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (r != null) r.close();
            }
        }
        return byteArray;
    }

    /**
     * Hashes the file in 30 KB chunks and returns the 16-character slice from bytesToHex. An empty
     * string comes back for a null, missing or non-regular file, and also when reading fails,
     * since the result is assigned only after the whole file is digested.
     */
    @SuppressWarnings({ "ResultOfMethodCallIgnored", "ConstantConditions" })
    public static String fileMd5(File file) {
        String fileMd5 = "";
        if (file == null || !file.exists() || !file.isFile()) { return fileMd5; }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[30 * 1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 30 * 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            fileMd5 = bytesToHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileMd5;
    }

    /**
     * Gives the same 16-character slice as fileMd5, but over an in-memory array; returns null if
     * the MD5 algorithm is unavailable.
     */
    public static String md5Hex(byte[] data) {
        String md5;
        try {
            md5 = bytesToHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            md5 = null;
        }
        return md5;
    }

    /**
     * 转为十六进制字符串，只取中间16位
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF);
            // Pads single-digit bytes, so 0x0A becomes "0a" and a 16-byte digest yields exactly 32
            // characters.
            if (hex.length() < 2) sb.append("0");
            sb.append(hex);
        }
        // Characters 8 to 23 need at least 12 input bytes; both callers pass a 16-byte MD5 digest.
        return sb.toString().substring(8, 24);
    }

    /**
     * 计算图片缩放比例系数
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽和高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Starts from the larger of the rounded height and width ratios, then grows until the
        // sampled pixel count is at most twice the requested area. For 4000x3000 with a 1000x1000
        // request, the ratios 3 and 4 give 4. Then 12,000,000/16 = 750,000 is under the 2,000,000
        // cap, so 4 is returned. Images already within both bounds get 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽度与目标宽度的比率和 实际高度与目标高度的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 比例系数等于 较大的比率值
            inSampleSize = heightRatio <= widthRatio ? widthRatio : heightRatio;
            // 像素总数超过上限时继续增大缩放比例
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels; the second
        // decodes with the computed sample size, which is never below 1, so nothing is upscaled.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * 辅助处理函数, 获取Exif字段
     * 格式: 度/1,分/1,秒*1000/1000,
     */
    private static final String toExifRational(double coordinate) {
        // Splits the absolute coordinate into whole degrees, whole minutes and seconds times 1000,
        // the rational triple EXIF expects; the sign is dropped because the Ref tags carry it.
        // Example: 39.9042 gives 39, then 0.9042*60 = 54.252 gives 54, then 0.252*60 = 15.12 gives
        // about 15120/1000. The result is "39/1,54/1,15120/1000," with its trailing comma; float
        // rounding may shift the last digit.
        StringBuilder ration = new StringBuilder(20);
        double value = Math.abs(coordinate);
        int du0 = (int) value;
        value = value * 60.0D - du0 * 60.0D;
        int du1 = (int) value;
        ration.setLength(0);
        ration.append(du0).append("/").append("1").append(",");
        ration.append(du1).append("/").append("1").append(",");
        ration.append((int) ((value * 60.0D - du1 * 60.0D) * 1000.0D)).append("/").append("1000").append(",");
        return ration.toString();
    }

    /**
     * 将拍照位置写入照片的EXIF信息
     */
    public static void writeExifGps(String path, Location location) {
        // Without a location both coordinates stay 0.0, so the file is tagged 0,0 with refs E and
        // N. Open or save failures are logged and swallowed, so the caller cannot tell whether
        // tags were written.
        double longitude = 0.0;
        try {
            double latitude;
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            } else {
                latitude = 0.0;
            }
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute("GPSLongitude", toExifRational(longitude));
            exif.setAttribute("GPSLongitudeRef", longitude < 0 ? "W" : "E");
            exif.setAttribute("GPSLatitude", toExifRational(latitude));
            exif.setAttribute("GPSLatitudeRef", latitude < 0 ? "S" : "N");
            exif.setAttribute("Artist", "FIELDCAM");
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Mine", "cannot read exif", e);
        }
    }

    /**
     * Returns at once for null data. The MD5 covers the camera's original bytes, not the
     * re-encoded file. A write or close failure returns before EXIF tags or the attachment record
     * are written, so a failed save leaves no database entry.
     */
    public static void savePicture(byte[] data, String path, Location location, String featureType, String customInfo) {
        // 保存图片，追加加密信息，设置EXIF信息并添加附件记录
        if (data == null) return;
        logElapsed("开始保存图片");
        String md5 = CameraUtil.md5Hex(data);
        ExifReader gpsUtil = new ExifReader(location, md5, AppConfig.getInstance().getStringOrEmpty("takePictureInfo"));
        // These bytes carry location, MD5 and the configured takePictureInfo value, and are
        // appended after the encoded image.
        byte[] endData = gpsUtil.toBytes();
        logElapsed("处理加密信息");
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        logElapsed("byte数组转图片");

        // Read once into a local, so the format branch and the extension rewrite agree even if the
        // static field changes mid-save.
        final int savePictureType = CameraUtil.savePictureType;
        FileOutputStream out = null;
        boolean failed = false;
        try {
            if (savePictureType == SAVE_PICTURE_TYPE_JPEG) {
                out = new FileOutputStream(path);
                // Both formats use SAVE_WEBP_QUALITY; a false result from compress becomes an
                // IOException so the save counts as failed.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, SAVE_WEBP_QUALITY, out)) throw new IOException("compress jpeg");
                logElapsed("bitmap 保存 jpeg");
                // Appended after the image data so the block can be found by counting back from
                // the end of the file.
                out.write(endData);
                logElapsed("webp 追加加密信息并关闭");
            } else if (savePictureType == SAVE_PICTURE_TYPE_WEBP) {
                // Replaces everything after the last dot with .webp, and this new path is what
                // EXIF and the record use. A path without a dot makes substring throw, and that
                // exception is not caught here.
                path = path.substring(0, path.lastIndexOf(".")) + PhotoConfig.EXTENSION_WEBP;
                out = new FileOutputStream(path);
                if (!bitmap.compress(Bitmap.CompressFormat.WEBP, SAVE_WEBP_QUALITY, out)) throw new IOException("compress webp");
                logElapsed("bitmap 保存 webp");
                out.write(endData);
                logElapsed("webp 追加加密信息并关闭");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            failed = true;
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            if (out != null) {
                try {
                    // Flush or close failures also mark the save as failed.
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }
            }
        }
        if (failed) return;

        writeExifGps(path, location);
        logElapsed("设置exif");
        // 1：照片附件
        addAdjunctRecords(1, path, location, featureType, customInfo);
        logElapsed("保存附件记录");
    }

    /**
     * Logs milliseconds since the previous call, or since start_time was last set, then resets
     * start_time, so each log line shows one step's own duration.
     */
    private static void logElapsed(String message) {
        long elapsed = System.currentTimeMillis() - start_time;
        start_time = System.currentTimeMillis();
        Log.i("TAG", message + "，使用时间：" + elapsed);
    }

    /**
     * Callers set this before a save; left at 0, the first logged duration equals the current
     * epoch milliseconds.
     */
    public static long start_time;

    /**
     * Builds at most one record; if the file is missing the list stays empty but is still passed
     * to insertAdjuncts. The callback only logs, treating 1 as a photo and 2 as a video.
     */
    private static void addAdjunctRecords(int pictureTypePhoto, String path, Location location, String featureType, String customInfo) {
        ArrayList<Adjunct> adjunctList = new ArrayList<>();
        File file = new File(path);
        if (file.exists()) {
            String topDirName = getTopDirName(path);
            String adjunctDir = getRelativeParentPath(topDirName, file);
            String adjunctName = buildAdjunctName(featureType);
            String timeNow = dateFormat.format(new Date());
            double longitude = 0;
            double latitude = 0;
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
            // A missing location is stored as longitude and latitude 0.
            Adjunct adjunct = new Adjunct(pictureTypePhoto, AppConfig.getInstance().getProjectId(), featureType, customInfo, adjunctDir, adjunctName, file.getName(), longitude, latitude, timeNow);
            adjunctList.add(adjunct);
        }
        AdjunctManager2.getInstance().insertAdjuncts(adjunctList, new AdjunctManager2.InsertCallback() {
            @Override public void onInserted(int result) {
                int targetType = pictureTypePhoto;
                if (targetType == 2) Log.e("TAG", "视频记录添加到数据库成功");
                else if (targetType == 1) Log.e("TAG", "照片记录添加到数据库成功");
            }
        });
    }

    /**
     * Removes the XML file's parent plus the top directory from the absolute path and returns the
     * parent of the rest. With parent /sdcard/proj, top dir Roads and file
     * /sdcard/proj/Roads/photos/a.jpg, the rest is /photos/a.jpg and "/photos" is returned. If
     * that prefix is absent, replace changes nothing and the file's full parent path comes back.
     */
    private static String getRelativeParentPath(String topDirName, File file) {
        String filePath = file.getAbsolutePath();
        String baseDir = new File(AppConfig.getInstance().getXmlPath()).getParent() + File.separator + topDirName;
        String relativePath = filePath.replace(baseDir, "");

        return new File(relativePath).getParent();
    }

    private static String getTopDirName(String path) {
        String baseDir = new File(AppConfig.getInstance().getXmlPath()).getParent();
        // Collapses double slashes before stripping the prefix; /sdcard/proj/Roads/photos/a.jpg
        // with parent /sdcard/proj leaves Roads/photos/a.jpg, whose first segment is Roads.
        String newPath = path.replace("//", "/").replace(baseDir + "/", "");
        // The first path segment under the XML file's parent directory is used as the table name;
        // a file directly in that directory has none.
        String currentAdjunctTable = newPath.indexOf("/") < 0 ? "" : newPath.substring(0, newPath.indexOf("/"));
        // Such files fall back to the fixed default directory name.
        if (TextUtils.isEmpty(currentAdjunctTable)) {
            currentAdjunctTable = "附件";
        }
        return currentAdjunctTable;
    }

    /**
     * The default keeps its bracketed tokens as literal text. When featureType names a known
     * layer, the layer's table alias replaces the first token: alias Roads gives
     * "Roads_[timestamp]".
     */
    private static String buildAdjunctName(String featureType) {
        String adjunctName = "[mzguid]_[timestamp]";
        if (!TextUtils.isEmpty(featureType)) {
            FeatureLayer featureLayer = DatabaseManager.getInstance().getTable(featureType);
            if (featureLayer != null) adjunctName = featureLayer.getTable().getAlias() + "_[timestamp]";
        }
        return adjunctName;
    }

    /**
     * 镜像翻转和旋转图片
     */
    public static Bitmap transformBitmap(Bitmap source, int degree, boolean reflect) {
        // Does nothing for a null source or when there is neither rotation nor mirroring. Whenever
        // a new bitmap is produced the source is recycled, so callers must use only the returned
        // bitmap.
        if ((degree != 0 || reflect) && source != null) {
            Matrix m = new Matrix();
            if (reflect) {
                // Mirroring about x = 0 pushes content to negative x; the translation shifts it
                // back by the width for 0 or 180 and by the height for 90 or 270.
                m.postScale(-1, 1); // 镜像水平翻转
                // Only the mirroring branch normalizes and checks the angle: -90 becomes 270,
                // while 45 throws IllegalArgumentException. Without mirroring, any angle goes
                // straight to postRotate.
                degree = (degree + 360) % 360;
                switch (degree) {
                    case 0:
                        m.postTranslate(source.getWidth(), 0);
                        break;
                    case 90:
                        m.postTranslate(source.getHeight(), 0);
                        break;
                    case 180:
                        m.postTranslate(source.getWidth(), 0);
                        break;
                    case 270:
                        m.postTranslate(source.getHeight(), 0);
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid degrees=" + degree);
                }
            }
            if (degree != 0) {
                // clockwise
                m.postRotate(degree, source.getWidth() / 2f, source.getHeight() / 2f);
            }
            try {
                Bitmap b2 = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
                if (source != b2) {
                    source.recycle();
                    source = b2;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }
        return source;
    }

    public static Bitmap rotateBitmap(Bitmap source, int degree) {
        // Follows the same recycling rule: the bitmap passed in may be recycled.
        return transformBitmap(source, degree, false);
    }

    /**
     * 将JSON字符串解析为LinkedHashMap
     *
     * @param infoStr 字符串
     * @return LinkedHashMap对象
     */
    public static LinkedHashMap<String, String> parseCustomInfo(String infoStr) {
        // Every value is read through getString, so numbers and booleans become strings, and keys
        // follow the order the keys iterator yields. Malformed JSON is logged and yields an empty
        // map rather than an exception.
        LinkedHashMap<String, String> infoObj = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject(infoStr);
            Iterator<String> iterator = json.keys();
            if (iterator != null) while (iterator.hasNext()) {
                String key = iterator.next();
                String value = json.getString(key);
                infoObj.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("CameraUtil", "解析附件定制信息失败：定制信息不是正确JSON格式");
        }
        return infoObj;
    }

    /**
     * 从照片文件中读取拍摄地点、Md5、拍照时间、自定义信息
     *
     * @param photoItem 照片实体
     */
    public static void readExifInfo(PhotoItem photoItem) {
        try {
            String filePath = photoItem.getPath();
            byte[] buffer = readTrailingBytes(filePath);  // 读取照片信息
            // 照片附加信息至少54字节
            if (buffer == null || buffer.length < 54) {
                throw new Exception("照片附加信息结构不正确");
            }
            // 从照片信息中读取相关信息
            ExifReader gpsUtil = ExifReader.parse(buffer);
            // Speed, accuracy, altitude and bearing go into a LocationInfo; coordinates, MD5, time
            // and the parsed custom JSON are set on the item itself.
            LocationInfo location = new LocationInfo();
            location.speed = gpsUtil.getSpeed();
            location.accuracy = gpsUtil.getAccuracy();
            location.altitude = gpsUtil.getAltitude();
            location.bearing = gpsUtil.getBearing();
            photoItem.setLocationInfo(location);
            photoItem.setMd5(gpsUtil.getMd5());
            photoItem.setLongitude(gpsUtil.getLongitude());
            photoItem.setLatitude(gpsUtil.getLatitude());
            photoItem.setTime(gpsUtil.getTime());
            photoItem.setInfo(parseCustomInfo(gpsUtil.getCustomInfo()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充附件中缺失的位置信息、定制信息和创建时间
     *
     * @param adjunct 附件实体
     */
    public static void fillAdjunctInfo(IAdjunct adjunct) {
        // Handles picture attachments only, and only when location or custom info is null; the
        // footer is read through WatermarkDrawer here.
        if (adjunct.getAdjunctType() != AdjunctType.PICTURE) return;
        if (!needsInfoFill(adjunct)) return;
        try {
            String path = adjunct.getAdjunctPath();
            byte[] buffer = WatermarkDrawer.readFooterBytes(path);  // 读取照片信息
            // 照片附加信息至少54字节
            if (buffer == null || buffer.length < 54) {
                throw new Exception("照片附加信息结构不正确");
            }
            // 从照片信息中读取相关信息
            ExifReader gpsUtil = ExifReader.parse(buffer);
            // Each field is filled only when missing, so values already on the attachment win. A
            // create time of 0 counts as missing and takes the block's time, the same value given
            // to the location.
            if (adjunct.getCustomInfo() == null) adjunct.setCustomInfo(parseCustomInfo(gpsUtil.getCustomInfo()));
            if (adjunct.getLocation() == null) {
                MzLocation location = new MzLocation();
                location.setLongitude(gpsUtil.getLongitude());
                location.setLatitude(gpsUtil.getLatitude());
                location.setTime(gpsUtil.getTime());
                adjunct.setLocation(location);
            }
            if (adjunct.getCreateTime() == 0) adjunct.setCreateTime(gpsUtil.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean needsInfoFill(IAdjunct adjunct) {
        return adjunct.getLocation() == null || adjunct.getCustomInfo() == null;
    }

    /**
     * 淡入
     */
    public static void fadeIn(View view) {
        // Views that are already visible are left as they are, so repeated calls do not restart
        // the 400 ms animation.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(400);
        view.startAnimation(animation);
    }

    /**
     * 淡出
     */
    public static void fadeOut(View view) {
        // Views that are not visible return at once; otherwise visibility switches to GONE
        // immediately after the animation starts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(400);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }
}
