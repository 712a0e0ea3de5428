/*
 * Builds the gallery items for a record. queryAdjuncts turns FS_DOCUMENT rows whose MAIN_BODY_GUID
 * starts with the given id into PhotoItems via buildAdjunct, then adds image and video files found
 * by scanning a directory. loadAdjunctsAsync runs that query in a LoadingTask, passes the result
 * through the account's AdjunctFilter and hands it to an AdjunctsCallback. groupAdjuncts then
 * sorts the list newest first and splits it into groups, either by calendar day or by names from
 * MPhotoGridActivity's static grouping listener. createPhotoGrid prepares an ImageFetcher sized to
 * one grid column, and the extension lists are static state filled when the class loads.
 */
package main.com.mapzone_utils_camera.photo.activity;

import app.adjunct.CameraUtil;
import app.adjunct.FileNameUtils;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.RowSet;
import app.image.ImageCache;
import app.image.ImageFetcher;
import app.util.AppConfig;
import app.util.AsyncLog;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import api.RemoteService;

import camera.watermark.WatermarkDrawer;

import com.lorvetec_utils_camera.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import model.AttachmentItem;
import model.PhotoItem;
import model.VideoAdjunct;

import task.LoadingTask;
import task.TaskCallback;

import account.AccountManager;

import filter.AdjunctFilter;

public class AdjunctUtils {

    /**
     * Extensions are lowercase with a leading dot, and both lists are filled by initExtensions.
     * createAdjunctFromFile checks a file's lowercased extension against them to decide between
     * photo and video.
     */
    private static ArrayList<String> imageExtensions;// 图片扩展名列表
    private static ArrayList<String> videoExtensions;// 视频扩展名列表
    /**
     * When true, scanDirectory descends into subdirectories. When false, a subdirectory is passed
     * to createAdjunctFromFile like a file and is kept only if its name ends in a listed
     * extension. It is public and static, so setting it affects every later scan.
     */
    public static boolean isRecursion = true;// 是否递归扫描子目录

    // 按日期降序排序
    private static Comparator<PhotoItem> dateComparator = new Comparator<PhotoItem>() {
        @Override
        public int compare(PhotoItem lhs, PhotoItem rhs) {
            // Compares by sign rather than casting the long difference to int, which could
            // overflow. For example, lhs 1000 and rhs 2000 give diff 1000, which returns 1, so the
            // newer rhs sorts first.
            long diff = rhs.getTime() - lhs.getTime();
            return diff > 0 ? 1 : (diff < 0 ? -1 : 0);// 降序
        }
    };

    static {
        // Runs once at class load, so the extension lists exist before any scan or
        // createAdjunctFromFile call.
        initExtensions();
    }

    // 计算每列图片宽度
    private static int computeColumnWidth(FragmentActivity aty, int columnCount) {
        DisplayMetrics displayMetrics = aty.getResources().getDisplayMetrics();
        // The gap is 8dp in pixels, subtracted once from the screen width and once from each
        // column. For example, a 1080 px width at density 3 gives gap 24, and with four columns
        // (1056 / 4) - 24 = 240 px per column.
        double gap = 2.0 * 4.0 * displayMetrics.density;
        double width = displayMetrics.widthPixels * 1.0 - gap;
        return (int) ((width / columnCount) - gap);
    }

    /**
     * Returns an ImageFetcher whose target size is one column's pixel width from
     * computeColumnWidth. It shows the empty-grid placeholder while loading and has a memory cache
     * of a quarter of app memory, attached through the activity's fragment manager.
     */
    public static ImageFetcher createPhotoGrid(FragmentActivity activity, int columnCount) {
        // Set memory cache to 25% of app memory
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
        cacheParams.setMemCacheSizePercent(0.25f);

        int imageWidth = computeColumnWidth(activity, columnCount);
        ImageFetcher imageFetcher = new ImageFetcher(activity, imageWidth);
        imageFetcher.setLoadingImage(R.drawable.image_grid_empty);
        imageFetcher.decodeMode = 2;
        imageFetcher.addImageCache(activity.getSupportFragmentManager(),
                cacheParams);
        return imageFetcher;
    }

    // 按日期范围组织附件
    private static List<ArrayList<PhotoItem>> groupByDateRange(ArrayList<PhotoItem> values, MPhotoGridActivity.GroupingListener handler) {
        // Items are sorted newest first and groups keep the order in which they first appear,
        // so groups come back by date.
        List<ArrayList<PhotoItem>> temp = new ArrayList<ArrayList<PhotoItem>>();

        if (values == null) {
            return temp;
        }

        Collections.sort(values, dateComparator);// 按时间降序排序
        // LinkedHashMap keeps groups in the order their names first appear in the sorted list, so
        // the newest item's group comes first even when a name recurs later. For example, names
        // A,B,A become groups [A,A],[B].
        HashMap<String, ArrayList<PhotoItem>> dateGroup = new LinkedHashMap<String, ArrayList<PhotoItem>>();
        for (PhotoItem data : values) {

            // The listener picks each item's name, and equal names join one group whether or not
            // their items are adjacent in time.
            String groupName = handler.getGroupName(data);
            data.setGroupName(groupName); // 绑定组名



            ArrayList<PhotoItem> tempData = dateGroup.get(groupName); // 根据键获取组集合
            if (tempData == null) {
                tempData = new ArrayList<PhotoItem>();
                dateGroup.put(groupName, tempData);
            }
            tempData.add(data);// 添加到组中

        }

        Collection<ArrayList<PhotoItem>> itr = dateGroup.values();
        temp.addAll(itr);

        // 把组中数据按分组顺序全部放回values中，分组后的数据存入集合temp中
        values.clear();
        // Afterwards the flat list matches the concatenated groups. For example, the A,B,A order
        // above becomes A,A,B, so positions in values line up with positions across the returned
        // groups.
        for (int i = 0; i < temp.size(); i++) {
            ArrayList<PhotoItem> list = temp.get(i);
            for (int j = 0; j < list.size(); j++) {
                values.add(list.get(j));
            }
        }

        return temp;
    }

    // 根据数据行构造附件对象
    public static PhotoItem buildAdjunct(DataRow dr, String tableName, String mzguid) {
        // On any exception the method logs it and returns what was built so far. That is null if
        // the failure came before the item was created; otherwise it is an item missing every
        // field set after the failing step.
        PhotoItem adjunctItem = null;

        try {
            int adjunctType = dr.getInt("ADJUNCT_TYPE");

            // The final path is <xml root>/<attachment dir>/<ADJUNCT_PATH>/<ADJUNCT_NAME>.
            String localSingleFileRoot = (AppConfig.getInstance()
                    .getXmlRoot() + File.separator)
                    + (AppConfig.getInstance()
                    .getAttachmentDirName() + File.separator);
            String adejctRelPath = dr.getString("ADJUNCT_PATH");

            String adejctFileName = dr.getString("ADJUNCT_NAME");
            if (!TextUtils.isEmpty(adejctRelPath)) {
                // A leading slash or backslash is dropped so the separator is not doubled. For
                // example, "\pics" and "pics" both give root + "pics".
                if (adejctRelPath.startsWith("\\")
                        || adejctRelPath.startsWith("/")) {
                    localSingleFileRoot += adejctRelPath.substring(1);
                } else {
                    localSingleFileRoot += adejctRelPath;
                }
            }
            // A separator is appended only when the path lacks one. So an empty ADJUNCT_PATH
            // yields root + name, and "pics/" gets no second slash.
            if (!(localSingleFileRoot.endsWith("\\") || localSingleFileRoot
                    .endsWith("/"))) {
                localSingleFileRoot += File.separator;
            }
            String adejctFilePath = localSingleFileRoot + adejctFileName;
            // ADJUNCT_TYPE 2 produces a VideoAdjunct; every other value produces an
            // AttachmentItem.
            if (adjunctType == 2) {
                adjunctItem = new VideoAdjunct();
            } else {
                adjunctItem = new AttachmentItem();
            }
            adjunctItem.setRelativePath(adejctRelPath);
            adjunctItem.setName(adejctFileName);
            adjunctItem.setPath(adejctFilePath);
            adjunctItem.setLongitude(dr.getDouble("ADJUNCT_LON"));
            adjunctItem.setLatitude(dr.getDouble("ADJUNCT_LAT"));
            String adjunctTime = dr.getString("ADJUNCT_TIME");
            // An empty time leaves the item's time unset. parseTimeToMillis returns unparsable
            // text unchanged, so Long.parseLong throws unless that text is numeric. The catch
            // below then leaves author, info and MZGUID unset.
            if (!TextUtils.isEmpty(adjunctTime)) {
                adjunctItem.setTime(Long.parseLong(parseTimeToMillis(adjunctTime)));
            }

            adjunctItem.setAuthor(dr.getString("ADJUNCT_AUTH"));
            adjunctItem.setInfo(WatermarkDrawer.parseJsonToMap(dr.getString("ADJUNCT_INFO")));

            adjunctItem.setMzguid(dr.getString("MZGUID"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return adjunctItem;
    }


    // 将 yyyyMMddHHmmss 格式的时间转换为毫秒数字符串，解析失败时原样返回
    public static String parseTimeToMillis(String strTime) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Parsing uses the default time zone, so a 14-digit yyyyMMddHHmmss string yields that
        // local moment's epoch milliseconds as text.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = simpleDateFormat.parse(strTime);
            long millSecond = date.getTime();
            return String.valueOf(millSecond);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strTime;
    }

    // 根据日期进行分组,排序（降序） 分组名以“年月日”形式显示
    private static List<ArrayList<PhotoItem>> groupByDate(ArrayList<PhotoItem> values) {
        // After the descending sort, items from one day are adjacent, so a new group starts
        // whenever the day name changes. For example, times on day X, X and then an earlier day Y
        // give groups [X,X],[Y]. Items with time 0 or less are named 未知日期, sort last and form the
        // final group.
        List<ArrayList<PhotoItem>> dateArrayList = new ArrayList<ArrayList<PhotoItem>>();
        if (values == null) {
            return dateArrayList;
        }
        Collections.sort(values, dateComparator);// 按时间降序排序
        ArrayList<PhotoItem> dateList = new ArrayList<PhotoItem>();
        String earlyGroupName = null, groupName;
        // Day names use the device's default locale and time zone, so the same item can fall on a
        // different day under other device settings.
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        long time;

        for (PhotoItem data : values) {

            time = data.getTime();
            if (time > 0) {
                try {
                    groupName = df.format(new Date(time));
                } catch (Exception e) {
                    e.printStackTrace();
                    groupName = "未知日期";
                }
            } else {
                groupName = "未知日期";
            }
            data.setGroupName(groupName);

            if (earlyGroupName != null && groupName.equals(earlyGroupName)) {// 与上一个分组名相同，则放回同一个日期组
                dateList.add(data);
            } else if (earlyGroupName == null) {// 第一个元素
                dateList.add(data);
            } else {// 不是同一个日期
                dateArrayList.add(dateList);
                dateList = new ArrayList<PhotoItem>();
                dateList.add(data);
            }
            earlyGroupName = groupName;

        }
        // The last run is never closed inside the loop, so it is added here. An empty input
        // returns an empty list.
        if (!dateList.isEmpty()) {
            dateArrayList.add(dateList);
        }
        return dateArrayList;
    }

    /**
     * 根据文件创建附件对象
     *
     * @param file 传入文件
     */
    public static PhotoItem createAdjunctFromFile(File file) {
        // The extension is lowercased before matching, so ".JPG" matches ".jpg". Files with any
        // other extension return null, which callers skip. Both branches read EXIF data into the
        // item after its path is set.
        String imageName = FileNameUtils.getExtension(file.getPath()).toLowerCase();
        PhotoItem data = null;
        if (imageExtensions.contains(imageName.toLowerCase())) {
            data = new AttachmentItem();
            data.setName(file.getName()); // 文件名
            data.setPath(file.getPath()); // 文件路径
            CameraUtil.readExifInfo(data);
        } else if (videoExtensions.contains(imageName.toLowerCase())) {
            data = new VideoAdjunct();
            data.setName(file.getName()); // 文件名
            data.setPath(file.getPath()); // 文件路径
            CameraUtil.readExifInfo(data);
        }
        return data;
    }

    /**
     * Table rows are read only when tableName and mzguid are both non-empty, and the directory is
     * scanned only when imageDir is non-empty. Table items come first, followed by scanned files
     * not already present. A null data source logs and returns the empty list without scanning the
     * directory.
     */
    public static ArrayList<PhotoItem> queryAdjuncts(String imageDir, String tableName, String mzguid) {
        ArrayList<PhotoItem> values = new ArrayList<>();

        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(mzguid)) {


            RemoteService dbProvider = DatabaseManager.getInstance().getDefaultSource();

            if (dbProvider == null) {
                AsyncLog.logDebug("浏览图片出错：DataManager.getInstance().getZDBDataProvider() 返回为NULL, "
                        + " 其他信息： tableName = " + tableName + " , mzguid = " + mzguid);
                return values;
            }
            // 转义单引号，避免拼接到SQL中造成注入
            RowSet dataTable = dbProvider.query(
                    "SELECT ADJUNCT_TYPE,ADJUNCT_PATH,ADJUNCT_NAME,ADJUNCT_LON,ADJUNCT_LAT,ADJUNCT_TIME,ADJUNCT_AUTH,ADJUNCT_INFO FROM FS_DOCUMENT WHERE MAIN_BODY_GUID  like  '" + mzguid.replace("'", "''")
                            + "%'");
            // The LIKE pattern with a trailing % matches every MAIN_BODY_GUID that begins with
            // mzguid. Rows that buildAdjunct cannot turn into an item are skipped.
            if (dataTable.getRowCount() > 0) {
                List<DataRow> dataRows = dataTable.getRows();
                for (DataRow dr : dataRows) {
                    PhotoItem adjunctItem = buildAdjunct(dr, tableName, mzguid);
                    if (adjunctItem != null) {
                        values.add(adjunctItem);
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(imageDir)) {
            // Doubled slashes in the directory path are collapsed before scanning.
            ArrayList<PhotoItem> list = scanDirectory(imageDir.replace("//", "/"));
            for (PhotoItem item : list) {
                // A file found both in the table and on disk is listed once (PhotoItem equality is
                // by path).
                if (!values.contains(item)) {
                    values.add(item);
                }
            }

        }
        return values;
    }


    /**
     * 扫描目录
     *
     * @param dir 传入目录
     * @return list
     */
    private static ArrayList<PhotoItem> scanDirectory(String dir) {
        File folder;
        File[] fileArr;
        folder = new File(dir);
        ArrayList<PhotoItem> list = new ArrayList<>();
        // A path that does not exist or cannot be read gives an empty list. A path naming a single
        // file gives at most that one item.
        if (folder.exists() && folder.canRead()) {
            if (folder.isFile()) {
                PhotoItem data = createAdjunctFromFile(folder);
                if (data != null) {
                    list.add(data);  // 文件路径添加
                }
            } else if (folder.isDirectory()) {
                fileArr = folder.listFiles();
                for (File f : fileArr) {
                    if (f.isDirectory() && isRecursion) {
                        // Recursion uses absolute paths and appends the child list in place, so
                        // files come out depth-first in listFiles order.
                        ArrayList<PhotoItem> arrayList = scanDirectory(f.getAbsolutePath());
                        if (arrayList != null) {
                            list.addAll(arrayList);
                        }
                    } else {
                        PhotoItem data = createAdjunctFromFile(f);
                        if (data != null) {
                            list.add(data); // 文件路径添加
                        }
                    }
                }
            }
        }
        return list;
    }

    // 初始化支持的视频、图片扩展名
    public static void initExtensions() {
        // Both lists are recreated, so calling this again discards any extensions added to them
        // since.
        videoExtensions = new ArrayList<String>();
        videoExtensions.add(".mp4");

        imageExtensions = new ArrayList<String>();
        imageExtensions.add(".jpg");
        imageExtensions.add(".png");
        imageExtensions.add(".webp");

    }

    /**
     * 异步加载图片，传回主线程
     *
     * @param context   上下文
     * @param imageDir  图片数据
     * @param tableName 表名
     * @param mzguid    物理id
     * @param cb        回调
     */
    public static void loadAdjunctsAsync(final Context context, final String imageDir, final String tableName, final String mzguid, final AdjunctsCallback cb) {
        // With an empty imageDir the method returns at once and the callback is never invoked,
        // even if tableName and mzguid are set.
        if (TextUtils.isEmpty(imageDir)) {
            return;
        }

        new LoadingTask(context, context.getString(R.string.loaddata), false, new TaskCallback() {
            @Override
            public void onCancel(Context context) {
            }

            @Override
            public Object call() {
                // The whole database query and directory scan run in call(), and onResult below
                // receives its return value.
                return queryAdjuncts(imageDir, tableName, mzguid);
            }

            @Override
            public boolean onResult(Context context, Object doResult) {
                if (doResult == null) {
                    return false;
                }
                ArrayList<PhotoItem> list = (ArrayList<PhotoItem>) doResult;
                // The account's filter, when present, may replace the list. A null result becomes
                // an empty list, so the callback receives a non-null list.
                AdjunctFilter filter = AccountManager.getInstance().getAdjunctFilter(); // 附件过滤器
                if (filter != null) {
                    list = filter.filter(
                            context, tableName, mzguid, list);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                }
                cb.onAdjunctsLoaded(list);

                return false;
            }
        }).execute();
    }

    /**
     * Receives the filtered but ungrouped list from loadAdjunctsAsync; grouping, for example
     * through groupAdjuncts, is left to the caller.
     */
    public interface AdjunctsCallback {
        void onAdjunctsLoaded(ArrayList<PhotoItem> list);
    }


    /**
     * Both grouping paths sort originalList newest first in place, and the date-range path also
     * reorders it to match its groups. The static MPhotoGridActivity.groupingPhotoListen is read
     * at call time, so date-range grouping falls back to per-day grouping whenever it is unset.
     */
    public static List<ArrayList<PhotoItem>> groupAdjuncts(ArrayList<PhotoItem> originalList, boolean groupByDateRange) {
        List<ArrayList<PhotoItem>> list = null;
        if (groupByDateRange) {
            if (MPhotoGridActivity.groupingPhotoListen != null) {
                list = groupByDateRange(originalList, MPhotoGridActivity.groupingPhotoListen);
            } else {
                list = groupByDate(originalList);
            }
        } else {
            list = groupByDate(originalList);
        }
        return list;
    }
}
