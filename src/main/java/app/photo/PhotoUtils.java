/*
 * Helpers for the camera capture flow: they pick a photo or preview size from a camera's supported
 * sizes, fit a SurfaceView to the chosen preview size, and stamp and record saved pictures. The
 * size pickers sort the caller's list in place before scanning it, so callers see the reordered
 * list afterwards. saveLastCameraSize and getPreferredPhotoSize share two AppConfig keys, so a
 * size stored by the first is returned first by the second while the camera still offers it.
 * Saving runs in a fixed order: hash the file, append a data block, write EXIF GPS tags, then
 * queue an attachment row whose folder and name are derived from the data root.
 */
package app.photo;

import app.adjunct.CameraUtil;
import app.adjunct.ExifReader;
import app.adjunct3.CaptureConfig;
import adjunct.Adjunct;
import adjunct.AdjunctManager2;
import app.camera.SizeComparator;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.util.AppConfig;
import app.util.AsyncLog;
import app.util.StringParser;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.login.LoginState;

import com.calvira.dradavo.error.SafeTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUtils {

    /**
     * Output format flags; savePictureType starts as JPEG and, like the WebP quality, is a mutable
     * static that other code can change.
     */
    public static final    int SAVE_PICTURE_TYPE_JPEG    = 0;
    public static final    int SAVE_PICTURE_TYPE_WEBP    = 1;
    public static int SAVE_WEBP_QUALITY = 100;
    public static int savePictureType = SAVE_PICTURE_TYPE_JPEG;

    /**
     * Key names; the two size keys are the AppConfig entries read by getPreferredPhotoSize and
     * written by saveLastCameraSize.
     */
    public static final String LOCAL_TIME = "LOCAL_TIME";
    public static final String LAST_CAMERA_SIZE_WIDTH = "last_camera_size_width";
    public static final String LAST_CAMERA_SIZE_HEIGHT = "last_camera_size_height";

    /**
     * The size selection below reads CaptureConfig.PHOTO_MIN_SIZE and PHOTO_DEFAULT_SIZE, not
     * these deprecated statics.
     */
    @Deprecated
    public static int PHOTO_MIN_SIZE = 12000000; // 希望照片分辨率尽量不小于1200万
    @Deprecated
    public static int PHOTO_SIZE = 12000000; //希望照片分辨率不超过1200万
    public static int PHOTO_MAX_SIZE = 24000000;

    /** 二进制追加到文件
     * @param filePath 文件路径
     * @param bytes 二进制数据
     */
    public static void appendBytesToFile(String filePath, byte[] bytes) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath, true);
            fos.write(bytes);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds longitude, latitude and altitude to the given JSON text and returns the new text.
     * Unparsable or empty input falls back to an empty object, and existing keys with the same
     * names are overwritten. A null location writes zeros for all three. The key names end in a
     * full-width colon, so readers must match them exactly.
     */
    public static String buildLocationJson(String jsonString, Location location) {
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            if (location != null) {
                json.put("经度：", StringParser.formatDouble(location.getLongitude(), CaptureConfig.LOCATION_DICIMAL));
                json.put("纬度：", StringParser.formatDouble(location.getLatitude(), CaptureConfig.LOCATION_DICIMAL));
                json.put("海拔：", location.getAltitude());
            } else {
                json.put("经度：", 0);
                json.put("纬度：", 0);
                json.put("海拔：", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 最合适的尺寸:最接近最小值的尺寸
     *
     * @param supportImageSizes
     * 支持的尺寸列表
     */
    private static Camera.Size selectPhotoSize(
            List<Camera.Size> supportImageSizes, int desiredWidth, int desiredHeight) {

        // Tries the closest size above the minimum, then the size closest to the default area. If
        // that is more than 1,000,000 pixels over the default, it falls back to the last in-limit
        // size, or the first entry. The desired width and height are not read here.
        Camera.Size maxImageSize = null;
        //首先对列表排序
        Collections.sort(supportImageSizes, new SizeComparator());

        // 照片最小尺寸要求
        if(CaptureConfig.PHOTO_MIN_SIZE > 0){
            maxImageSize = PhotoUtils.findClosestAboveMin(supportImageSizes);
        }

        // 未找到推荐尺寸 则寻求默认尺寸附近的
        if(maxImageSize == null){
            maxImageSize = PhotoUtils.findClosestToDefault(supportImageSizes);
            // 虽然是最接近默认尺寸的 但是大于默认尺寸太多了
            if(PhotoUtils.isOversized(maxImageSize)){
                // 在默认尺寸内寻找最大的 如果没有就取第一个
                maxImageSize = PhotoUtils.findLargestUnderDefault(supportImageSizes);
                if(maxImageSize == null){
                    maxImageSize = supportImageSizes.get(0);
                }
            }
        }

        return maxImageSize;
    }

    /**
	 * 选择合适的ImageSize。
	 *
	 * @param supportImageSizes
	 *          Camera 支持的图片Size
	 * @param desiredWidth
	 *          期望宽
	 * @param desiredHeight
	 *          期望高
     * @return 照片最合适的尺寸
	 */
    public static Camera.Size getPreferredPhotoSize(List<Camera.Size> supportImageSizes, int desiredWidth,
                                                    int desiredHeight) {
        // A null list returns null at once. A stored size of 0x0 means nothing was saved.
        // Otherwise only an exact width-and-height match with a supported size is reused, and any
        // other case falls through to selectPhotoSize.
        if(supportImageSizes == null){
            return null;
        }

        // 如果有上次使用的尺寸则优先返回该尺寸
        int lastCameraWidth = AppConfig.getInstance().getIntValue(PhotoUtils.LAST_CAMERA_SIZE_WIDTH, 0);
        int lastCameraHeight = AppConfig.getInstance().getIntValue(PhotoUtils.LAST_CAMERA_SIZE_HEIGHT, 0);
        if(lastCameraWidth != 0 || lastCameraHeight != 0){
            for(Camera.Size size : supportImageSizes){
                if(size.width == lastCameraWidth && size.height == lastCameraHeight){
                    return size;
                }
            }
        }

        return selectPhotoSize(supportImageSizes, desiredWidth, desiredHeight);

    }

/**
	 * 按宽高比选择最接近期望比例的尺寸
	 *
	 * @param sizes
	 *          候选尺寸列表
	 * @param desiredWidth
	 *          期望宽
	 * @param desiredHeight
	 *          期望高
	 */
    public static Camera.Size findSizeByAspectRatio(List<Camera.Size> sizes, int desiredWidth, int desiredHeight) {
        // The desired values are used as divisors here and below, so both must be nonzero.
        double targetRatio = (double) desiredWidth / desiredHeight;
        double minDiff = Double.MAX_VALUE;

        // Sorts the caller's list in place by ascending area, so ties on ratio, accepted through
        // "<=", end on the larger size.
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return lhs.width * lhs.height - rhs.width * rhs.height;
            }
        });

        Camera.Size optimalSize = null;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            // Integer division: a width passes while it is under three times the desired width.
            // For a desired width of 1280, 3839 / 1280 = 2 passes and 3840 / 1280 = 3 is rejected.
            if(size.width / desiredWidth <= 2 && size.height / desiredHeight <= 2){
                double ratio = (double) size.width / size.height;
                double diff = ratio - targetRatio;
                if (Math.abs(diff) <= minDiff) {
                    minDiff = Math.abs(diff);
                    optimalSize = size;
                }
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                double diff = ratio - targetRatio;
                if (Math.abs(diff) <= minDiff) {
                    minDiff = Math.abs(diff);
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }

    /**
     * 按比例计算宽高，保证最大尺寸内显示，不超出 Size 之外
     */
    public static ViewGroup.LayoutParams fitSurfaceLayout(SurfaceView surfaceView, int surfaceWidth, int surfaceHeight, int width, int height){
        // The cast requires the view to sit in a FrameLayout-style parent. The returned object is
        // the view's own params, changed in place.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();

        if(width == surfaceWidth && height == surfaceHeight) return lp;

        // 取宽、高两个方向中较大的缩放比例
        float ratio = Math.max((height * 1.0f) / surfaceHeight, (width * 1.0f) / surfaceWidth);
        lp.width = (int) Math.ceil(width / ratio);
        lp.height = (int) Math.ceil(height / ratio);
        return lp;
    }

    /**
     * 将经纬度转换为EXIF使用的度分秒有理数格式
     */
    private static final String toDmsString(double coord) {
        // Builds the "deg/1,min/1,sec*1000/1000," rational form used by the EXIF GPS tags. The
        // sign is dropped because the ref tags carry the hemisphere. For example, 116.5 becomes
        // "116/1,30/1,0/1000,".
        StringBuilder sb = new StringBuilder(20);
        coord = coord > 0 ? coord : -coord;
        int deg = (int) coord;
        coord = (coord * 60.0) - deg * 60.0;
        int min = (int) coord;
        coord = (coord * 60.0) - min * 60.0;
        coord = (int )(coord * 1000.0);
        sb.setLength(0);
        sb.append(deg);
        sb.append("/1,");
        sb.append(min);
        sb.append("/1,");
        sb.append((int) coord);
        sb.append("/1000,");
        return sb.toString();
    }

    /**
     * One formatter is shared by all calls; it gives the record's creation time as yyyyMMddHHmmss.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * 生成照片命名模板: 表别名_时间戳, 找不到表时为 mzguid_时间戳
     */
    private static String buildFileGuidName(String nativeId) {

        // Bracketed placeholders are returned unreplaced. A table found for the id replaces only
        // the first part with the table's alias, and an empty id or unknown table keeps the
        // default template.
        String fileName = "[mzguid]_[timestamp]";

        if(!TextUtils.isEmpty(nativeId)){
            FeatureLayer layer = DatabaseManager.getInstance().getTable(nativeId);

            if(layer != null){
                fileName = layer.getTable().getAlias() +
                        "_" + "[timestamp]";
            }
        }
        return fileName;
    }

    /**
     * 根据图片完整路径 反向解析出图片位于数据根目录下的第一级文件夹
     * @param picturePath 图片的绝对路径
     * @return 返回根目录的第一级文件夹名
     */
    private static String getTopLevelDir(String picturePath) {
        // Example: with the XML file at /sdcard/data/p.xml, the root is /sdcard/data, and
        // /sdcard/data/photos/a/b.jpg becomes "photos/a/b.jpg", giving "photos". A file directly
        // under the root leaves "b.jpg", which has no slash, so the result falls back to the
        // default folder name.
        String xmlPath = new File(AppConfig.getInstance().getXmlPath()).getParent();
        // Removes the data root, which is the parent of the xml path, so the first path segment
        // becomes the top-level folder.
        String filePathStr = picturePath.replace("//", "/").replace(xmlPath + "/" , "");
        String firstLevelDirName = filePathStr.indexOf("/") < 0 ? "" : filePathStr.substring(0, filePathStr.indexOf("/"));
        // An empty segment happens when the remaining path starts with "/" or has no folder.
        if(TextUtils.isEmpty(firstLevelDirName)) firstLevelDirName = "附件"; //默认是附件
        return firstLevelDirName;
    }

    /**
     * 照片所在的文件夹相对路径
     * @param topLevelDirName 顶级文件夹名
     * @param picFile 照片文件
     * @return 相对于顶级文件夹的父目录路径
     */
    private static String getRelativeParentPath(String topLevelDirName, File picFile) {
        // Continuing the example, removing "/sdcard/data/photos" leaves "/a/b.jpg", whose parent
        // "/a" is returned. A file directly in the top folder yields "/". If the prefix is not
        // present, the absolute parent directory comes back.
        String picFileAbsolutePath = picFile.getAbsolutePath();
        //去掉根目录和顶级文件夹
        String relativePath = picFileAbsolutePath.replace(new File(AppConfig.getInstance().getXmlPath()).getParent() + File.separator + topLevelDirName, "");
        return new File(relativePath).getParent();
    }

    /**
     * 在照片默认尺寸以内找到最大的照片尺寸
     *
     * @param supportImageSizes
     * 支持的尺寸列表
     */
    private static Camera.Size findLargestUnderDefault(List<Camera.Size> supportImageSizes) {
        Camera.Size maxImageSize = null;
        Camera.Size tempImageSize;
        // Scans from the end of the sorted list and returns the first size whose area is within
        // the default. This is the largest such size when the comparator puts larger areas last.
        // It returns null if none fits.
        for(int i = supportImageSizes.size() - 1; i >= 0; i--){
            tempImageSize = supportImageSizes.get(i);
            if(tempImageSize.height * tempImageSize.width <= CaptureConfig.PHOTO_DEFAULT_SIZE){
                return tempImageSize;
            }
        }
        return maxImageSize;
    }

    /**
     * 找出最接近默认照片尺寸
     *
     * @param supportImageSizes
     * 支持的尺寸列表
     */
    private static Camera.Size findClosestToDefault(List<Camera.Size> supportImageSizes) {
        Camera.Size closestSize = null;
        int closestSubtractionSize = Integer.MAX_VALUE;
        for(Camera.Size size : supportImageSizes){
            // Absolute area distance, so sizes below and above the default compete equally. A
            // strict "<" keeps the earlier of two equally close sizes, and an empty list returns
            // null.
            int subtraction = Math.abs(size.width * size.height - CaptureConfig.PHOTO_DEFAULT_SIZE);
            if(subtraction < closestSubtractionSize){
                closestSubtractionSize = subtraction;
                closestSize = size;
            }
        }
        return closestSize;
    }

    /**
     * 找出最接近但是大于最小尺寸
     */
    private static Camera.Size findClosestAboveMin(List<Camera.Size> supportImageSizes) {
        Camera.Size closestSize = null;
        int closestSubtractionSize = Integer.MAX_VALUE;
        for(Camera.Size size : supportImageSizes){
            // Only sizes strictly larger in area than the minimum qualify, so this returns null
            // when none exceed it or when the list is empty.
            if(size.width * size.height > CaptureConfig.PHOTO_MIN_SIZE){
                int subtraction = Math.abs(size.width * size.height - CaptureConfig.PHOTO_MIN_SIZE);
                if(subtraction < closestSubtractionSize){
                    closestSubtractionSize = subtraction;
                    closestSize = size;
                }
            }
        }
        return closestSize;
    }

    /**
     * 为特定的长宽比选择尺寸(宽高)。
     *
     * @param supportImageSizes
     * 支持的尺寸列表
     * @param desiredWidth
     * 期望宽
     * @param desiredHeight
     * 期望高
     * @return 最合适的尺寸，列表为空时为null
     */
    public static Camera.Size findBestSizeForRatio(List<Camera.Size> supportImageSizes, int desiredWidth, int desiredHeight) {

        Camera.Size maxImageSize = null;
        //首先对列表排序
        Collections.sort(supportImageSizes, new SizeComparator());

        //统一为宽不小于高
        if (desiredWidth < desiredHeight) {
            int temp = desiredHeight;
            desiredHeight = desiredWidth;
            desiredWidth = temp;
        }

        float aspectRatio = (float) desiredWidth / desiredHeight;
        float minRatioDiff = Float.MAX_VALUE;
        float minHeightDiff = Float.MAX_VALUE;
        // 宽高比接近且高度不明显小于期望高度时，选高度最接近的
        for (Camera.Size size : supportImageSizes) {
            // Pass one keeps sizes whose ratio is within 0.1 of the target and whose height is
            // less than 10% below the desired height. Among those it picks the closest height,
            // keeping the earlier size on ties. For a 1920x1080 request, 1280x720 is 33% short and
            // skipped, while 1920x1080 matches with a difference of 0.
            if (Math.abs(aspectRatio - (float) size.width / size.height) > 0.1) {
                continue;
            }
            if ((size.height * 1.0 - desiredHeight) / desiredHeight <= -0.1
                    || !(Math.abs(desiredHeight - size.height) < minHeightDiff)) {
                continue;
            }
            minHeightDiff = Math.abs(desiredHeight - size.height);
            maxImageSize = size;
        }

        // 放宽要求: 高度在合理范围内时选宽高比最接近的
        if (maxImageSize == null) {
            // Pass two drops the ratio filter. Height must be at least 90% of the desired height
            // (exactly 90% passes here but not in pass one) and at most 2.5 times it. The closest
            // ratio wins.
            for (Camera.Size size : supportImageSizes) {
                if ((size.height * 1.0 - desiredHeight) / desiredHeight < -0.1
                        || size.height * 1.0 / desiredHeight > 2.5) {
                    continue;
                }
                float ratioDiff = aspectRatio - (float) size.width / size.height;
                if (Math.abs(ratioDiff) < minRatioDiff) {
                    minRatioDiff = Math.abs(ratioDiff);
                    maxImageSize = size;
                }
            }
        }

        // 仍未找到则取第一个宽高都大于期望值的
        if (maxImageSize == null) {
            // Pass three takes the first size, in sorted order, that is strictly larger in both
            // dimensions.
            for (Camera.Size size : supportImageSizes) {
                if (size.height > desiredHeight && size.width > desiredWidth) {
                    maxImageSize = size;
                    break;
                }
            }
        }
        // The last resort is the final list entry. Only an empty list returns null.
        return maxImageSize == null && supportImageSizes.size() > 0
                ? supportImageSizes.get(supportImageSizes.size() - 1) : maxImageSize;
    }

    /**
     * 是否超过阈值太多
     */
    private static boolean isOversized(Camera.Size size) {
        int area = size.height * size.width;
        int subtraction = area - CaptureConfig.PHOTO_DEFAULT_SIZE;
        // The area must exceed the default by more than 1,000,000 pixels. A size over by exactly
        // 1,000,000 still counts as acceptable.
        boolean oversized = area > CaptureConfig.PHOTO_DEFAULT_SIZE && subtraction > 1000000;
        return oversized;
    }

    /**
     * 缓存上次选择的照片尺寸
     * @param cameraSize
     */
    public static void saveLastCameraSize(Camera.Size cameraSize) {
        // Both dimensions are stored, so a later getPreferredPhotoSize call can match this size
        // exactly.
        AppConfig.getInstance().setInt(PhotoUtils.LAST_CAMERA_SIZE_WIDTH, cameraSize.width);
        AppConfig.getInstance().setInt(PhotoUtils.LAST_CAMERA_SIZE_HEIGHT, cameraSize.height);
    }

    /**
     * Every exception is logged and swallowed. If the file does not exist, the insert still runs,
     * with an empty list.
     */
    private static void saveToAttachmentDb(final int recordType, String path, Location location, String nativeId, String sign, String exif) {
        try {
            AsyncLog.logDebug("拍照 开始写入附件数据库：" + path);
            final ArrayList<Adjunct> adjunctList = new ArrayList<>();
            File picFile = new File(path);
            if (picFile.exists()) {
                // Folder and relative directory are derived from the data root, as worked in the
                // two helpers above.
                String topFilder = getTopLevelDir(path);

                String dir = getRelativeParentPath(topFilder, picFile);
                String fileName = buildFileGuidName(nativeId);
                String createTime = dateFormat.format(new Date());
                // A null location is recorded as 0,0, and a user who is not logged in is recorded
                // as an empty operator.
                double lng=0, lat=0;
                if(location != null){
                    lng = location.getLongitude();
                    lat = location.getLatitude();
                }
                String operator = "";
                if (LoginState.userLogin.isLogin()) {
                    operator = LoginState.userLogin.getLoginInfo().getUserName();
                }
                Adjunct adjunct = new Adjunct(
                        recordType,
                        AppConfig.getInstance().getProjectId(),
                        nativeId,
                        sign,
                        dir,
                        fileName,
                        picFile.getName(),
                        lng,
                        lat,
                        createTime, exif, operator);
                adjunctList.add(adjunct);
            }

            AdjunctManager2.InsertCallback callback = new AdjunctManager2.InsertCallback() {
                @Override
                public void onInserted(int result) {
                    // 1: 照片, 2: 视频
                    if(recordType == 1){
                        Log.e("TAG", "照片记录添加到数据库成功");
                        AsyncLog.logDebug("拍照 照片记录添加到数据库成功");
                    }else if(recordType == 2){
                        Log.e("TAG", "视频记录添加到数据库成功");
                        AsyncLog.logDebug("拍照 视频记录添加到数据库成功");
                    }
                }
            };

            // The insert reports through the callback, so this method returns without its result.
            AdjunctManager2.getInstance().insertAdjuncts(adjunctList, callback);

        } catch (Exception e) {
            e.printStackTrace();
            AsyncLog.logDebug("拍照 写入附件数据库出错：" + Log.getStackTraceString(e));
        }
    }

    /**
     * 向照片写入明文信息
     */
    public static void savePhotoWithMetadata(String path, Location location, String userId) {
        File picFile = new File(path);
        String absolutePath = picFile.getAbsolutePath();
        // The hash is taken before anything is appended, so it covers only the image bytes as
        // captured.
        String sign = CameraUtil.fileMd5(new File(absolutePath));
        // The appended block is built from the location, the hash and the user id, then the GPS
        // EXIF tags are written.
        appendBytesToFile(absolutePath, new ExifReader(location, sign, userId).toBytes());
        writeExifInfo(absolutePath, location);
    }

    /**
     * 向照片写入明文信息 写入附件数据库信息
     */
    public static void savePhotoAndRecord(String path, Location location, String nativeId, String sign,String exif) {
        File picFile = new File(path);
        String absolutePath = picFile.getAbsolutePath();
        // fileSign goes into the appended block, while the caller's sign is what the attachment
        // row stores. Both are strings passed as they are.
        String fileSign = CameraUtil.fileMd5(new File(absolutePath));
        appendBytesToFile(absolutePath, new ExifReader(location, fileSign, exif).toBytes());
        writeExifInfo(absolutePath, location);
        // The record type is fixed at 2, which the insert callback logs as a video.
        saveToAttachmentDb(2, absolutePath, location, nativeId, sign,exif);
    }

    /**
     * 向照片写入明文信息 写入exif标签信息
     */
    public static void writeExifInfo(String path, Location location) {
        AsyncLog.logDebug("拍照 照片写入明文信息");
        // A null location writes 0/1,0/1,0/1000 for both axes, with refs E and N.
        double lat = 0, lng = 0;
        if (location != null) {
            lng = location.getLongitude();
            lat = location.getLatitude();
        }
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(path);
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDmsString(lng));
            // Negative values set W or S here, because toDmsString drops the sign.
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lng < 0 ? "W" : "E");
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDmsString(lat));
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
            //仅用于标记照片来源
            exifInterface.setAttribute(ExifInterface.TAG_ARTIST, "MAPZONE");
            // Tags are only set in memory until saveAttributes writes them to the file. Any
            // failure is logged, not thrown.
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            AsyncLog.logDebug("拍照 照片写入明文信息出错：" + Log.getStackTraceString(e));
        } catch (Exception e) {
            e.printStackTrace();
            AsyncLog.logDebug("拍照 照片写入明文信息出错：" + Log.getStackTraceString(e));
        }
    }

    /**
     * 配置预览layout,包括按比例拉伸,旋转等
     * @param surfaceView
     * @param displaySize
     * @param supportPreviewSize
     */
    public static void adjustPreviewLayout(final SurfaceView surfaceView, Point displaySize, Camera.Size supportPreviewSize) {
        surfaceView.getLayoutParams();
        final int displayWidth = displaySize.x;
        final int displayHeight = displaySize.y;
        // Orientation is decided by the display: width greater than height means landscape. A
        // square display takes the portrait branch.
        final boolean isLandscape = displayWidth > displayHeight;
        final ViewGroup.LayoutParams layoutParams;
        if(isLandscape){
            // If it is landscape, display width (long) as axis-X, display height as Y. Picture
            // width (long) as axis-X, picture height as Y.
            layoutParams = fitSurfaceLayout(surfaceView, displayWidth, displayHeight, supportPreviewSize.width, supportPreviewSize.height);
        }else{
            // If it is portrait, display height (long) as axis-X, display width as Y. Picture
            // width (long) as axis-Y, picture height as X.
            layoutParams = fitSurfaceLayout(surfaceView, displayHeight, displayWidth, supportPreviewSize.width, supportPreviewSize.height);
            // For portrait, we should rotate width and height.
            // For landscape, width should be larger than height.
            final ViewGroup.LayoutParams finalLp = layoutParams;
            // After fitting in landscape axes, the portrait result is swapped so height is the
            // longer side. For example, 1440x1080 becomes 1080x1440.
            if (finalLp.width > finalLp.height) {
                int temp = finalLp.width;
                finalLp.width = finalLp.height;
                finalLp.height = temp;
            }
        }
        //post到视图的消息队列中设置布局参数
        surfaceView.post(new SafeTask(surfaceView.getContext()) {
            @Override
            public void run_try(Context context) throws Exception {
                surfaceView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * {@link #findBestSizeForRatio(List, int, int)}的重载
     * @param supportImageSize
     * @param displaySize
     * @return
     */
    public static Camera.Size findBestSize(List<Camera.Size> supportImageSize,
                                     Point displaySize) {
        // Passes the display's x and y as the desired size. findBestSizeForRatio swaps them to
        // landscape, so either orientation gives the same result.
        return PhotoUtils.findBestSizeForRatio(supportImageSize,
                displaySize.x, displaySize.y);
    }
}
