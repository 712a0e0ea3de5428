/*
 * Stamps configurable text watermarks onto camera bitmaps and records captured photos or videos as
 * attachment rows in the project database. The shared instance from getInstance needs setContext
 * with an Activity before any drawing, because every pixel size goes through dpToPx, which casts
 * that context. drawWatermark is the main path: it fills bracketed placeholders in the configured
 * text, wraps over-wide lines with splitTextToLines, then draws one rounded background and
 * shadowed text lines on a single mutable copy. It falls back to drawLocationWatermark for the
 * older coordinate-and-time stamp. drawWatermarkText lays text out the same way from a key-value
 * map but copies the bitmap for every draw call. The instance fields referenceSize, lines and
 * bgColor are shared between calls, so state carries over from one watermark to the next.
 */
package camera.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import app.util.AppConfig;
import app.util.StringParser;

import app.login.LoginState;

import adjunct.Adjunct;
import adjunct.AdjunctManager2;
import adjunct.BaseCellView;
import app.adjunct.ByteConverter;

import camera.CameraConfig;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.db.DatabaseManager;
import app.db.FeatureLayer;

import bean.AdjunctDataBean;
import camera.LocationProvider;

public class WatermarkDrawer {

    /**
     * Set only through setContext. dpToPx casts it to Activity to read display metrics, so it must
     * hold an Activity before any draw method runs.
     */
    private Context context;

    public static SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("");
    /**
     * Filled with sixteen field names by initSpecialFields on the first getInstance call, and null
     * before that.
     */
    public static ArrayList<String> specialFields;
    public FilterTable callback = null;

    /**
     * Formats coordinates with up to seven fractional digits and drops trailing zeros.
     * drawLocationWatermark builds its own formatter with the same pattern instead of using this
     * one.
     */
    public DecimalFormat coordinateFormat = new DecimalFormat(".#######");
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * drawLocationWatermark uses this formatter to stamp the current system time.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("");
    public SimpleDateFormat dateFormat = new SimpleDateFormat("");

    /**
     * Output buffer for splitTextToLines, which only appends. Each caller clears it before a split
     * and copies the pieces out right away, because the next split overwrites it.
     */
    public List<String> lines = new ArrayList<String>();
    /**
     * Background colour string handed to Color.parseColor. drawWatermarkText and drawWatermark
     * overwrite it only when their source supplies a value, so on the singleton the last colour
     * set persists into later calls.
     */
    public String bgColor = "";

    /**
     * Selects the save format. It is compared against the two constants below, JPEG as 0 and WEBP
     * as 1, and WEBP saves use SAVE_WEBP_QUALITY.
     */
    public static int savePictureType;
    public static int SAVE_WEBP_QUALITY = 100;
    public static final int SAVE_PICTURE_TYPE_JPEG = 0;
    public static final int SAVE_PICTURE_TYPE_WEBP = 1;

    /**
     * Lazily created by getInstance, which is the only path to the private constructor.
     */
    private static WatermarkDrawer instance;
    /**
     * Larger side in pixels of the bitmap being stamped, set at the start of drawWatermark and
     * drawWatermarkText. While it is non-zero, dpToPx scales every size by it relative to the
     * screen, so text keeps the same proportion of the image whatever its resolution. It is not
     * reset afterwards.
     */
    private float referenceSize;
    /**
     * Default attachment name pattern, used when the layer id is empty or names no known layer.
     */
    private static String fileNamePattern = "[mzguid]_[timestamp]";

    /**
     * Private so that callers go through getInstance, which also initialises specialFields.
     */
    private WatermarkDrawer() {
    }

    /**
     * Returns a new bitmap with the rounded rectangle drawn on it and recycles bmpSrc, so the
     * caller must replace its reference with the returned bitmap. Corners use a 6dp radius.
     */
    private Bitmap drawRoundRectBackground(Context context, Bitmap bmpSrc,
                                           Paint paint,
                                           int left, int top, int height, int width) {
        Bitmap bmp;
        Bitmap.Config config = bmpSrc.getConfig();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Bitmap.getConfig can report no config for some formats, so the copy falls back to
        // RGB_565 to still get a mutable bitmap.
        if (config == null) {
            config = Bitmap.Config.RGB_565;
        }
        bmp = bmpSrc.copy(config, true);
        bmpSrc.recycle();
        Canvas canvas = new Canvas(bmp);

        // Clamps the right edge. With a 1000px-wide source, left 900 and width 200, the target of
        // 1100 becomes 990, leaving a 10px gap from the edge.
        int target = left + width;
        if (target > bmpSrc.getWidth()) {
            target = bmpSrc.getWidth() - 10;
        }

        canvas.drawRoundRect(left, top, target, top + height, dpToPx(context, 6), dpToPx(context, 6), paint);

        return bmp;
    }

    /**
     * Same rectangle geometry as drawRoundRectBackground, but it draws on a canvas the caller
     * already owns, so nothing is copied or recycled. bmpSrc is used only for the width clamp.
     */
    private void drawRoundRectOnCanvas(Context context, Canvas canvas, Bitmap bmpSrc,
                                       Paint paint,
                                       int left, int top, int height, int width) {
        int target = left + width;
        if (target > bmpSrc.getWidth()) {
            target = bmpSrc.getWidth() - 10;
        }
        canvas.drawRoundRect(left, top, target, top + height, dpToPx(context, 6), dpToPx(context, 6), paint);
    }

    /**
     * Copies the source into a mutable bitmap, recycles the source, and draws the text twice:
     * first with a stroke paint of the same size, then with the given fill paint. The caller must
     * use the returned bitmap.
     */
    private Bitmap drawTextWithShadow(Context context, Bitmap bmpSrc, String txt,
                                      Paint paint, Rect rect,
                                      int left, int top) {
        //设置阴影
        Paint pFont = createStrokePaint((int) paint.getTextSize(), "");

        Bitmap bmp;
        Bitmap.Config config = bmpSrc.getConfig();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        if (config == null) {
            config = Bitmap.Config.RGB_565;
        }
        bmp = bmpSrc.copy(config, true);
        bmpSrc.recycle();
        Canvas canvas = new Canvas(bmp);

        // The outline is drawn first so the fill lands on top of it, leaving only the stroke edge
        // visible as a shadow rim. Swapping the two calls would hide the fill colour's edges.
        canvas.drawText(txt, left, top, pFont);//阴影
        canvas.drawText(txt, left, top, paint);//字体

        return bmp;
    }

    /**
     * In-place variant of drawTextWithShadow: the same outline-then-fill order, drawn on the
     * caller's canvas without copying the bitmap.
     */
    private void drawTextOnCanvas(Canvas canvas, String txt,
                                  Paint paint,
                                  int left, int top) {
        //设置阴影
        Paint pFont = createStrokePaint((int) paint.getTextSize(), "");


        canvas.drawText(txt, left, top, pFont);//阴影
        canvas.drawText(txt, left, top, paint);//字体
    }

    /**
     * Creates the instance on first use and calls initSpecialFields only then. Later calls return
     * the same object with whatever context and state it already holds.
     */
    public static WatermarkDrawer getInstance() {
        if (instance == null) {
            instance = new WatermarkDrawer();
            initSpecialFields();
        }
        return instance;
    }

    /**
     * Builds an anti-aliased FILL paint. A missing colour keeps opaque red 0xffff0000. Text
     * starting with "#" goes to Color.parseColor, which throws IllegalArgumentException on an
     * unknown format. Any other text is parsed as an integer and gets a forced opaque alpha byte,
     * for example "65280" (0x00ff00) becomes 0xff00ff00, opaque green. If the parse yields 0, the
     * colour falls back to red.
     */
    private Paint createFillPaint(int size, String color, Bitmap bitmap) {
        int intColor = 0xffff0000;
        if (!TextUtils.isEmpty(color)) {
            if (color.trim().startsWith("#")) {
                intColor = Color.parseColor(color);
            } else {
                // The alpha byte is OR-ed in so that plain RGB integers draw opaque. A value that
                // already has an alpha byte keeps its RGB and ends up fully opaque.
                intColor = StringParser.parseInt(color);
                if (intColor != 0) {
                    intColor = intColor | 0xff000000;
                } else {
                    intColor = 0xffff0000;
                }
            }
        }

        Paint pFont = new Paint(Paint.ANTI_ALIAS_FLAG);
        pFont.setColor(intColor);//设置画笔颜色
        pFont.setStrokeWidth(2.0f);//设置绘制的文本的笔触宽度，效果类似于加粗
        pFont.setStyle(Paint.Style.FILL);//设置绘制时的风格
        pFont.setTextSize(size);
        return pFont;
    }

    /**
     * Uses the same colour rules as createFillPaint, but with STROKE style, so text is drawn as a
     * 2px outline. drawTextWithShadow and drawTextOnCanvas use it for the shadow rim.
     */
    private Paint createStrokePaint(int size, String color) {
        int intColor = 0xffff0000;
        if (!TextUtils.isEmpty(color)) {
            if (color.trim().startsWith("#")) {
                intColor = Color.parseColor(color);
            } else {
                intColor = StringParser.parseInt(color);
                if (intColor != 0) {
                    intColor = intColor | 0xff000000;
                } else {
                    intColor = 0xffff0000;
                }
            }
        }
        Paint pFont = null;
        pFont = new Paint(Paint.ANTI_ALIAS_FLAG);
        pFont.setColor(intColor);//设置画笔颜色
        pFont.setStrokeWidth(2.0f);//设置绘制的文本的笔触宽度，效果类似于加粗
        pFont.setStyle(Paint.Style.STROKE);//设置绘制时的风格
        pFont.setTextSize(size);
        return pFont;
    }

    /**
     * 初始化特殊字段
     */
    public static void initSpecialFields() {
        // Each call builds a fresh list and replaces the previous one, so repeated calls do not
        // duplicate entries.
        specialFields = new ArrayList<String>();
        specialFields.add("DeviceType");
        specialFields.add("DeviceModel");
        specialFields.add("CMOSW");
        specialFields.add("CMOSH");
        specialFields.add("WIDTH");
        specialFields.add("HEIGHT");
        specialFields.add("LON");
        specialFields.add("LAT");
        specialFields.add("AAltitude");
        specialFields.add("RAltitude");
        specialFields.add("TIME");
        specialFields.add("PitchDegree");
        specialFields.add("RollDegree");
        specialFields.add("YawDegree");
        specialFields.add("FocalLength");
        specialFields.add("USERNAME");
    }

    /**
     * Copies every top-level key of a JSON object into an insertion-ordered map of strings,
     * keeping the order in which JSONObject.keys() returns them. On malformed JSON, or on a value
     * getString rejects, the exception is logged and the map is returned with whatever was read so
     * far. The result is never null.
     */
    public static LinkedHashMap<String, String> parseJsonToMap(String json) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator iterator = jsonObject.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // getString yields the value's string form, so nested objects or numbers are
                    // stored as text rather than structured values.
                    String value = jsonObject.getString(key);
                    map.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("CameraUtil", "");
        }
        return map;
    }


    /**
     * 读取文件末尾附加的数据块，数据块长度记录在倒数第4个字节起的两个字节中
     *
     * @param srcUrl
     * @return
     */
    public static byte[] readFooterBytes(String srcUrl) throws IOException {
        // Reads a trailing data block whose total length is stored in two bytes at the fourth and
        // third positions from the end. For a 1000-byte file whose bytes 996 and 997 decode to 50,
        // the block is bytes 950 to 999, so it includes the length field itself. Returns null when
        // the path is missing or is not a regular file. Exceptions while reading are printed and
        // swallowed, and only a failure to close propagates as IOException.
        byte[] bytes = null;
        RandomAccessFile oFile = null;
        File normalFile = new File(srcUrl);
        if (!normalFile.exists()) {
            return bytes;
        }
        if (!normalFile.isFile()) {
            return bytes;
        }
        try {

            oFile = new RandomAccessFile(normalFile, "");

            // The length field sits 4 bytes before the end, and these two bytes are decoded with
            // ByteConverter.bytesToShort.
            oFile.seek(oFile.length() - 4);
            short length;
            byte[] lbs = new byte[2];
            oFile.read(lbs);//获取长度

            length = ByteConverter.bytesToShort(lbs);

            // The stored length counts back from the very end of the file, so the block is the
            // last `length` bytes. A negative length makes the array allocation below throw, and
            // the catch then leaves the result null.
            oFile.seek(oFile.length() - length);//从文件末尾前移前移消息字节数
            bytes = new byte[length];
            oFile.read(bytes);//读取消息字节

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oFile != null) {
                oFile.close();
            }
        }
        return bytes;
    }


    /**
     * Builds one attachment record for an existing file and hands it to AdjunctManager2 for
     * insertion. If the file is missing, an empty list is still submitted. The completion callback
     * logs by type: 2 for video, 1 for photo, and only photos notify the FilterTable callback.
     * Other types are inserted silently.
     */
    public static void insertPhotoRecord(final int type,
                                         final String imagePath,
                                         final Location location,
                                         final String featureLayerID,
                                         final String filetype,
                                         String devicForm,
                                         String remark,
                                         final FilterTable callback) {
        ArrayList<Adjunct> beans = new ArrayList<Adjunct>();
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            // The stored directory is relative to the project's top folder. With a project root /p
            // and the image /p/photos/a/img.jpg, getRelativeTopDir gives "photos" and
            // getParentPath turns that into "/a". An image directly inside photos gives "/".
            String toTree = getRelativeTopDir(imagePath);
            File realParent = imageFile;
            toTree = getParentPath(toTree, realParent);
            String pattern = resolveFileNamePattern(featureLayerID);

            // A missing location stores coordinates 0,0 rather than skipping the record.
            double longtude = 0;
            double latitude = 0;
            if (location != null) {
                longtude = location.getLongitude();
                latitude = location.getLatitude();
            }
            // Records an empty user name when nobody is logged in.
            String username = LoginState.userLogin.isLogin() ? LoginState.userLogin.getLoginInfo().getUserName() : "";
            Adjunct bean = new Adjunct(type, AppConfig.getInstance().getProjectId(),
                    featureLayerID, filetype, toTree, pattern, imageFile.getName(),
                    longtude, latitude, devicForm, remark, username);
            beans.add(bean);
        }
        // Runs even when beans is empty, so the callback may fire for a file that was never
        // recorded.
        AdjunctManager2.getInstance().insertAdjuncts(beans, new AdjunctManager2.InsertCallback() {
            @Override
            public void onInserted(int result) {
                if (type == 2) {
                    Log.e("TAG", "视频记录添加到数据库成功");
                } else if (type == 1) {
                    Log.e("TAG", "照片记录添加到数据库成功");
                    if (callback != null) callback.onPhotoRecordAdded(location, imagePath, featureLayerID, filetype);
                }
            }
        });
    }

    /**
     * Names attachments after the layer's table alias when the layer id resolves, for example
     * alias "Pole" gives "Pole_[timestamp]". Otherwise it returns the default pattern.
     */
    private static String resolveFileNamePattern(String layerId) {
        if (!TextUtils.isEmpty(layerId)) {
            FeatureLayer pLayer = DatabaseManager.getInstance().getTable(layerId);
            if (pLayer != null) {
                return pLayer.getTable().getAlias() + "_[timestamp]";
            }
        }
        return fileNamePattern;
    }

    /**
     * 获取相对路径中的顶层目录名称
     *
     * @param fullPath
     * @return
     */
    private static String getRelativeTopDir(String fullPath) {
        // The project root is the directory that holds the project XML file.
        File projectFile = new File(AppConfig.getInstance().getXmlPath());
        String root = projectFile.getParent();

        // Collapses doubled slashes first so that the root prefix below can match a path that was
        // joined carelessly.
        String relative = fullPath.replace("//", "/");
        relative = relative.replace(root + "/", "");
        // Keeps only the first path segment after the root. A path with no slash left after
        // stripping, such as a file directly in the root, yields an empty top directory.
        relative = relative.indexOf("/") < 0 ? "" : relative.substring(0, relative.indexOf("/"));
        if (TextUtils.isEmpty(relative)) {
            relative = "";
        }
        return relative;
    }

    /**
     * Strips root plus top directory from the image's absolute path and returns the parent of what
     * remains. For /p/photos/a/img.jpg with top directory "photos", "/a/img.jpg" remains and "/a"
     * is returned. When nothing with a slash remains, File.getParent gives null.
     */
    private static String getParentPath(String topDir, File realImage) {
        File projectFile = new File(AppConfig.getInstance().getXmlPath());
        String root = projectFile.getParent();
        String temp = root + File.separator + topDir;
        String parent = realImage.getAbsolutePath().replace(temp, "");
        File parentFile = new File(parent);
        parent = parentFile.getParent();
        return parent;
    }

    /**
     * @param bitmap 需要处理的图片
     * @return 长或者宽
     */
    private float maxDimension(Bitmap bitmap) {
        // The larger side becomes referenceSize. Equal sides return the height, which is the same
        // value.
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        //横向屏幕宽为最大边
        if (width > height) {
            return width;
        }
        return height;
    }

    /**
     * Collects the text between each "[" and the next "]", scanning left to right. For "Pole
     * [#LON] by [name]" it returns "#LON" and "name". Duplicates are kept, "[]" yields an empty
     * key, and an opening bracket with no closing one ends the scan. With "[a[b]" the key is
     * "a[b", because nesting is not tracked.
     */
    private List<String> extractBracketKeys(String input) {
        List<String> result = new ArrayList<String>();
        if (input != null && input.contains("[")) {
            int start = input.indexOf('[', 0);
            while (start >= 0) {
                // Searching from start + 1 finds the nearest closing bracket after this opening
                // one.
                int end = input.indexOf(']', start + 1);
                if (end < 0) break;
                String key = input.substring(start + 1, end);
                result.add(key);
                // The next search starts after the closing bracket, so pairs never overlap.
                start = input.indexOf('[', end + 1);
            }
        }
        return result;
    }

    /**
     * 绘制定位的水印
     *
     * @param bitmap
     * @param location
     * @param adjunctData
     * @return
     */
    public Bitmap drawLocationWatermark(Bitmap bitmap, Location location, AdjunctDataBean adjunctData) {
        // Stamps up to two lines, coordinates and current time, using global app settings rather
        // than the camera config. Position defaults to "9" (bottom right) and size to 12dp. Each
        // line goes through drawTextWithShadow, which copies and recycles the bitmap, so the
        // bitmap passed in is recycled once any line is drawn.
        String strLoc = AppConfig.getInstance().getStringOr(BaseCellView.PHOTOWMTEXTLOCATION, "9");
        int fontSize = AppConfig.getInstance().getIntValue(BaseCellView.PHOTOWMTEXTSIZE, 12);
        String color = AppConfig.getInstance().getStringOr(BaseCellView.PHOTOWMTEXTCOLOR, "");
        int alphaf = AppConfig.getInstance().getIntValue(BaseCellView.PHOTOWMTEXTALPHA, 0);
        boolean xy = AppConfig.getInstance().getBoolean(BaseCellView.PHOTOWMCONTENTXY, false);
        boolean time = AppConfig.getInstance().getBoolean(BaseCellView.PHOTOWMCONTENTTIME, false);

        // Converted to pixels through dpToPx, so it is also scaled by referenceSize when
        // drawWatermark set it beforehand.
        fontSize = dpToPx(context, fontSize);
        String xyString = "";
        String timeString = "";

        Bitmap bmp = bitmap;
        //对字体颜色做处理
        Paint paint = createFillPaint(fontSize, color, bitmap);
        // The setting is applied directly on Paint's 0–255 scale, unlike drawWatermark and
        // drawWatermarkText, which convert a transparency percentage.
        paint.setAlpha(alphaf);

        // Latitude is written before longitude, each with up to seven decimals.
        if (xy && location != null) {
            DecimalFormat mDecimalFormat = new DecimalFormat(".#######");
            xyString += mDecimalFormat.format(location.getLatitude());
            xyString += "";
            xyString += mDecimalFormat.format(location.getLongitude());
        }
        if (time) {
            SimpleDateFormat dateFormat = timeFormat;
            timeString = dateFormat.format(System.currentTimeMillis());
        }

        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(xyString)) {
            list.add(xyString);
        }
        if (!TextUtils.isEmpty(timeString)) {
            list.add(timeString);
        }

        // Position codes form a 3×3 grid: 1–3 are the top band, 4–6 the vertical middle, 7–9 the
        // bottom. Within each band, 1/4/7 are left, 2/5/8 centred and 3/6/9 right-aligned. The
        // first line sets y, and each later line adds its own height plus 10px.
        if (list.size() > 0) {
            Rect rect = new Rect();
            double y = 0;
            double top = 0;
            for (int k = 0; k < list.size(); k++) {
                String txt = list.get(k);
                int left = 0;
                paint.getTextBounds(txt, 0, txt.length(), rect);
                // rect.top is negative for glyphs above the baseline. Subtracting it later moves
                // the baseline down so the tops of the glyphs sit at y. With y 60 and top −30, the
                // baseline is 90. The first line's value is reused for every line.
                if (k == 0) {
                    top = rect.top;
                }
                // Text is drawn only when a position code is present, and an empty code leaves the
                // bitmap unchanged.
                if (!TextUtils.isEmpty(strLoc)) {
                    if (strLoc.equals("1")) {
                        left = dpToPx(context, 24);
                        if (k != 0) {
                            y += rect.height();
                            y = y + 10;
                        } else {
                            y = dpToPx(context, 30);
                        }
                    } else if (strLoc.equals("2")) {
                        left = (bmp.getWidth() - rect.width()) / 2;
                        if (k != 0) {
                            y += rect.height();
                            y = y + 10;
                        } else {
                            y = dpToPx(context, 30);
                        }
                    } else if (strLoc.equals("3")) {
                        left = bmp.getWidth() - rect.width() - dpToPx(context, 30);
                        if (k != 0) {
                            y += rect.height();
                            y = y + 10;
                        } else {
                            y = dpToPx(context, 30);
                        }
                    } else if (strLoc.equals("4")) {
                        left = dpToPx(context, 24);
                        if (k != 0) {
                            y += rect.height();
                            y = y + 10;
                        } else {
                            // Centres the block vertically using integer division on the line
                            // count. With a 1000px height, 30px lines and two lines, (1000+30)/2 =
                            // 515, minus 40×1 gives 475 for the first line and 515 for the second.
                            y = (bmp.getHeight() + rect.height()) / 2;
                            y = y - (rect.height() + 10) * (list.size() / 2);
                        }
                    } else if (strLoc.equals("5")) {
                        left = (bmp.getWidth() - rect.width()) / 2;
                        if (k != 0) {
                            y += rect.height();
                            y = y + 10;
                        } else {
                            y = (bmp.getHeight() + rect.height()) / 2;
                            y = y - (rect.height() + 10) * (list.size() / 2);
                        }
                    } else if (strLoc.equals("6")) {
                        left = bmp.getWidth() - rect.width() - dpToPx(context, 30);
                        if (k != 0) {
                            y += rect.height();
                            y = y + 10;
                        } else {
                            y = (bmp.getHeight() + rect.height()) / 2;
                            y = y - (rect.height() + 10) * (list.size() / 2);
                        }
                    } else if (strLoc.equals("7")) {
                        left = dpToPx(context, 30);
                        if (k != 0) {
                            y += rect.height();
                            y = y + 10;
                        } else {
                            // Ends the block 30dp above the bottom. With a 1000px height, 30dp =
                            // 90px, 30px lines and two lines: 910 − 40×1 = 870, then 910.
                            y = bmp.getHeight() - dpToPx(context, 30);
                            y = y - (rect.height() + 10) * (list.size() - 1);
                        }
                    } else if (strLoc.equals("8")) {
                        left = (bmp.getWidth() - rect.width()) / 2;
                        if (k != 0) {
                            y += rect.height();
                            y = y + 10;
                        } else {
                            y = bmp.getHeight() - dpToPx(context, 30);
                            y = y - (rect.height() + 10) * (list.size() - 1);
                        }
                    } else if (strLoc.equals("9")) {
                        left = bmp.getWidth() - rect.width() - dpToPx(context, 30);

                        if (k != 0) {
                            y += rect.height();
                            y = y + 10;
                        } else {
                            y = bmp.getHeight() - dpToPx(context, 30);
                            y = y - (rect.height() + 10) * (list.size() - 1);
                        }
                    } else {
                        // An unknown code keeps x at 0 and leaves y where it was, so the line is
                        // drawn from the left edge at the previous y.
                        left = 0;
                    }
                    // Baseline correction from the first line's bounds. When the bounds report no
                    // ascent, y is used directly.
                    if (top != 0) {
                        bmp = drawTextWithShadow(context, bmp, txt, paint, rect, left, (int) (y - top));
                    } else {
                        bmp = drawTextWithShadow(context, bmp, txt, paint, rect, left, (int) y);
                    }
                }
            }
        }
        return bmp;
    }

    /**
     * 屏幕密度转换
     *
     * @param context
     * @param dp
     * @return
     */
    public int dpToPx(Context context, float dp) {
        // Converts dp to pixels as dp × density, rounded by adding 0.5 and truncating. When
        // referenceSize is set, the result is further multiplied by referenceSize divided by the
        // larger screen side. With density 3 and 10dp that is 30.5; on a 2400×1080 screen with a
        // 4000px image, ×1.667 gives 50px.
        float density = context.getResources().getDisplayMetrics().density;
        DisplayMetrics metrics = new DisplayMetrics();
        // Needs an Activity for its window manager. Any other Context fails this cast with
        // ClassCastException.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scaleDensity = 0;
        if (referenceSize != 0) {
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            // Uses the larger screen side so the scale is the same in portrait and landscape.
            scaleDensity = referenceSize / (widthPixels > heightPixels ? widthPixels : heightPixels);
            return (int) ((dp * density + 0.5f) * scaleDensity);
        }
        // Without a reference size, the conversion follows the screen density only.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Maps item names, compared without case, to fixed labels, for example "RelativeAltitude"
     * gives "距离地面高度". Lookup happens only when value is "1", ignoring case. Any other value, or an
     * unmatched item, gets the final fallback.
     */
    public String getExifDefaultValue(String item, String value) {
        if (value.equalsIgnoreCase("1")) {
            if (item.equalsIgnoreCase("DeviceType")) {
                return "";
            } else if (item.equalsIgnoreCase("DeviceModel")) {
                return "";
            } else if (item.equalsIgnoreCase("")) {
                return "";
            } else if (item.equalsIgnoreCase("CMOSHeight")) {
                return "";
            } else if (item.equalsIgnoreCase("FocalLength")) {
                return "";
            } else if (item.equalsIgnoreCase("ImageWidth")) {
                return "";
            } else if (item.equalsIgnoreCase("ImageHeight")) {
                return "";
            } else if (item.equalsIgnoreCase("Longitude")) {
                return "";
            } else if (item.equalsIgnoreCase("Latitude")) {
                return "";
            } else if (item.equalsIgnoreCase("AbsoluteAltitude")) {
                return "";
            } else if (item.equalsIgnoreCase("RelativeAltitude")) {
                return "距离地面高度";
            } else if (item.equalsIgnoreCase("Time")) {
                return "";
            } else if (item.equalsIgnoreCase("PitchDegree")) {
                return "";
            } else if (item.equalsIgnoreCase("RollDegree")) {
                return "";
            } else if (item.equalsIgnoreCase("YawDegree")) {
                return "方位角|航线角";
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * 按配置表绘制文字水印
     *
     * @param bitmap
     * @return
     */
    public Bitmap drawWatermarkText(Bitmap bitmap, HashMap<String, String> map) {
        // Map-driven text watermark. Missing keys take these defaults: position "7", transparency
        // 0, font 12dp, margins 20dp and line spacing 10dp. Numeric values are parsed with
        // Float.parseFloat or Integer.parseInt, and a bad number throws NumberFormatException out
        // of this method. Each draw step copies the bitmap and recycles the previous one.
        referenceSize = maxDimension(bitmap);
        Bitmap bmp = bitmap;
        // Computed after referenceSize is set, so the spacing is scaled to the image like every
        // other dp size here.
        int lineSpace = dpToPx(context, 10);

        final String strLoc;
        int left = 0;
        int top = 0;
        // A present key overrides the default even when its value is empty. An empty position then
        // skips all drawing below.
        if (map.containsKey(BaseCellView.waterMTLocation)) {
            strLoc = map.get(BaseCellView.waterMTLocation);
        } else {
            strLoc = "7";
        }

        final String color;
        if (map.containsKey(BaseCellView.waterMTColor)) {
            color = map.get(BaseCellView.waterMTColor);
        } else {
            color = "";
        }

        final float alpha;
        if (map.containsKey(BaseCellView.waterMTAlpha)) {
            // The map holds a transparency percentage, converted to Paint alpha below.
            alpha = Float.parseFloat(map.get(BaseCellView.waterMTAlpha));
        } else {
            alpha = 0;
        }

        final float fontSize;
        if (map.containsKey(BaseCellView.waterMTSize)) {
            fontSize = Float.parseFloat(map.get(BaseCellView.waterMTSize));
        } else {
            fontSize = 12;
        }

        String content;
        if (map.containsKey(BaseCellView.waterMTContent)) {
            content = map.get(BaseCellView.waterMTContent);
        } else {
            content = "";
        }
        float marginLeft;
        if (map.containsKey(BaseCellView.waterMTMarginl)) {
            marginLeft = Float.parseFloat(map.get(BaseCellView.waterMTMarginl));
        } else {
            marginLeft = 20;
        }

        float marginRight;
        if (map.containsKey(BaseCellView.waterMTMarginR)) {
            marginRight = Float.parseFloat(map.get(BaseCellView.waterMTMarginR));
        } else {
            marginRight = 20;
        }

        float marginTop;
        if (map.containsKey(BaseCellView.waterMTMarginT)) {
            marginTop = Float.parseFloat(map.get(BaseCellView.waterMTMarginT));
        } else {
            marginTop = 20;
        }

        // Only overwrites the shared background colour when the key exists. Otherwise the colour
        // from an earlier call is used.
        if (map.containsKey(BaseCellView.waterBgColor)) {
            bgColor = map.get(BaseCellView.waterBgColor);
        }

        // Line spacing in dp must be an integer string here, while the other sizes accept
        // decimals.
        if (map.containsKey(BaseCellView.waterMTLineSpace)) {
            lineSpace = dpToPx(context, Integer.parseInt(map.get(BaseCellView.waterMTLineSpace)));
        }

        //alpha 100 -> 0
        int intAlpha;
        // Percent transparency maps linearly to Paint alpha: 0 gives 255, and 40 gives (int)(255 ×
        // 0.6) = 153.
        if (alpha >= 100) {
            intAlpha = 255;
        } else {
            intAlpha = (int) (255 * ((100 - alpha) / 100));
        }

        //背景
        Paint paintBg = new Paint();
        paintBg.setColor(Color.parseColor(bgColor));

        //对字体颜色做处理
        Paint paint = createFillPaint(dpToPx(context, fontSize), color, bitmap);
        // Replaces the colour's own alpha with the computed opacity, so a colour's alpha byte
        // never reaches the text.
        paint.setAlpha(intAlpha);

        //计算line的长宽
        Rect rect = new Rect();
        int showBgHeight;
        int showBgWidth;
        int tempLeft = 0;
        int bgTop = -1;//背景top

        // Empty content draws nothing and returns the bitmap passed in.
        if (!TextUtils.isEmpty(content)) {
            //文本超过一行，并且带回车
            if (content.contains("\n")) {
                // Multi-line path. The first loop measures each line, tracks the widest as the
                // background width, wraps lines wider than the image minus both margins, and sums
                // the background height starting from −1. The second loop positions and draws the
                // resulting pieces.
                String[] lines = content.split("\n");
                List<String> lineItems = Arrays.asList(lines);
                showBgWidth = 0;
                // Each accumulated line adds its own height plus spacing, so the total comes out
                // one pixel short of that sum.
                showBgHeight = -1;
                List<String> newLineItems = new ArrayList<>();
                for (int k = 0; k < lineItems.size(); k++) {
                    String line = lineItems.get(k);
                    Rect lineTextRect = new Rect();
                    paint.getTextBounds(line, 0, line.length(), lineTextRect);
                    int currentMaxWidth = lineTextRect.width();
                    if (k == 0) {
                        showBgWidth = currentMaxWidth;
                    } else if (currentMaxWidth > showBgWidth) {
                        showBgWidth = currentMaxWidth;
                    }

                    //最大为屏宽-左右边界
                    int maxWidth = bitmap.getWidth() - dpToPx(context, marginLeft) - dpToPx(context, marginRight);
                    //当前这行大于屏宽
                    if (currentMaxWidth > maxWidth) {
                        // splitTextToLines appends to this.lines, so the buffer is emptied before
                        // each split and copied out right after.
                        this.lines.clear();
                        splitTextToLines(paint, line, maxWidth);
                        newLineItems.addAll(this.lines);
                        // Every wrapped piece is counted at the unwrapped line's height plus
                        // spacing.
                        showBgHeight += (lineTextRect.bottom - lineTextRect.top + lineSpace) * this.lines.size();
                    } else {
                        newLineItems.add(line);
                        showBgHeight += (lineTextRect.bottom - lineTextRect.top) + lineSpace;
                    }
                }

                // The x position is computed per line from that line's own width, which keeps
                // centred and right-aligned lines aligned. The background position is fixed once,
                // at the first line.
                for (int k = 0; k < newLineItems.size(); k++) {
                    String line = newLineItems.get(k);
                    paint.getTextBounds(line, 0, line.length(), rect);
                    if (!TextUtils.isEmpty(strLoc)) {
                        if (strLoc.equals("1")) {
                            left = dpToPx(context, marginLeft);
                            if (k != 0) {
                                top += rect.height();
                                top = top + lineSpace;
                            } else {
                                bgTop = dpToPx(context, marginTop);
                                // For the top band, bgTop is the background's top and the first
                                // baseline sits one line height below it.
                                top = bgTop + rect.height();
                                tempLeft = left;
                            }
                        } else if (strLoc.equals("2")) {
                            left = (bmp.getWidth() - rect.width()) / 2;
                            if (k != 0) {
                                top += rect.height();
                                top = top + lineSpace;
                            } else {
                                bgTop = dpToPx(context, marginTop);
                                top = bgTop + rect.height();
                                tempLeft = bmp.getWidth() / 2 - showBgWidth / 2;
                            }
                        } else if (strLoc.equals("3")) {
                            left = bmp.getWidth() - rect.width() - dpToPx(context, marginRight);
                            if (k != 0) {
                                top += rect.height();
                                top = top + lineSpace;
                            } else {
                                bgTop = dpToPx(context, marginTop);
                                top = bgTop + rect.height();
                                tempLeft = bmp.getWidth() - dpToPx(context, marginRight) - showBgWidth;
                            }
                        } else if (strLoc.equals("4")) {
                            left = dpToPx(context, marginLeft);
                            if (k != 0) {
                                top += rect.height();
                                top = top + lineSpace;
                            } else {
                                // Middle band: the block is centred using half the line count
                                // rounded down, and the background starts one line height above
                                // the first baseline.
                                top = (bmp.getHeight() + rect.height()) / 2;
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() / 2);
                                bgTop = top - rect.height();
                                tempLeft = left;
                            }
                        } else if (strLoc.equals("5")) {
                            left = (bmp.getWidth() - rect.width()) / 2;
                            if (k != 0) {
                                top += rect.height();
                                top = top + lineSpace;
                            } else {
                                top = (bmp.getHeight() + rect.height()) / 2;
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() / 2);
                                bgTop = top - rect.height();
                                tempLeft = bmp.getWidth() / 2 - showBgWidth / 2;
                            }
                        } else if (strLoc.equals("6")) {
                            left = bmp.getWidth() - rect.width() - dpToPx(context, marginRight);
                            if (k != 0) {
                                top += rect.height();
                                top = top + lineSpace;
                            } else {
                                top = (bmp.getHeight() + rect.height()) / 2;
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() / 2);
                                bgTop = top - rect.height();
                                tempLeft = bmp.getWidth() - dpToPx(context, marginRight) - showBgWidth;
                            }
                        } else if (strLoc.equals("7")) {
                            left = dpToPx(context, marginLeft);
                            if (k != 0) {
                                top += rect.height();
                                top = top + lineSpace;
                            } else {
                                // Bottom band: the last baseline lands one line height above the
                                // bottom edge. With a 2000px height, 40px lines, 30px spacing and
                                // three lines, the baselines are 1820, 1890 and 1960, and bgTop is
                                // 1780.
                                top = bmp.getHeight() - rect.height();
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() - 1);
                                bgTop = top - rect.height();
                                tempLeft = left;
                            }
                        } else if (strLoc.equals("8")) {
                            left = (bmp.getWidth() - rect.width()) / 2;
                            if (k != 0) {
                                top += rect.height();
                                top = top + lineSpace;
                            } else {
                                top = bmp.getHeight() - rect.height();
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() - 1);
                                bgTop = top - rect.height();
                                tempLeft = bmp.getWidth() / 2 - showBgWidth / 2;
                            }
                        } else if (strLoc.equals("9")) {
                            left = bmp.getWidth() - rect.width() - dpToPx(context, marginRight);
                            if (k != 0) {
                                top += rect.height();
                                top = top + lineSpace;
                            } else {
                                top = bmp.getHeight() - rect.height();
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() - 1);
                                bgTop = top - rect.height();
                                tempLeft = bmp.getWidth() - dpToPx(context, marginRight) - showBgWidth;
                            }
                        } else {
                            // An unknown position code keeps x at 0 and leaves top unchanged.
                            left = 0;
                        }

                        // The background is drawn before the first line so all text lands on top
                        // of it. It is padded 10dp left and up and grows 22dp in width and height.
                        if (k == 0) {
                            bmp = drawRoundRectBackground(context, bmp, paintBg, tempLeft - dpToPx(context, 10), bgTop - dpToPx(context, 10), showBgHeight + dpToPx(context, 22), showBgWidth + dpToPx(context, 22));
                        }

                        // Reassigned because each call returns a new bitmap and recycles the one
                        // it was given.
                        bmp = drawTextWithShadow(context, bmp, line, paint, rect, left, top);
                    }
                }
            } else {
                //单行文本
                List<String> newLineItems = new ArrayList<>();
                // Single-line path: a line wider than the image minus the margins is wrapped, and
                // the background width is capped at that available width.
                paint.getTextBounds(content, 0, content.length(), rect);
                showBgWidth = rect.width();
                //最大为屏宽-左右边界
                int maxWidth = bitmap.getWidth() - dpToPx(context, marginRight) - dpToPx(context, marginLeft);
                //当前这行大于屏宽
                if (showBgWidth > maxWidth) {
                    // The field is emptied first because splitTextToLines only appends.
                    lines.clear();
                    splitTextToLines(paint, content, maxWidth);
                    newLineItems.addAll(this.lines);
                    // The background height counts every wrapped piece at the full line's height
                    // plus spacing.
                    showBgHeight = (rect.height() + lineSpace) * this.lines.size();
                    showBgWidth = maxWidth;
                } else {
                    newLineItems.add(content);
                    showBgHeight = rect.height() + lineSpace;
                }

                // Same grid placement as the multi-line path. Later lines advance by spacing plus
                // their own height.
                for (int k = 0; k < newLineItems.size(); k++) {
                    String line = newLineItems.get(k);
                    paint.getTextBounds(line, 0, line.length(), rect);
                    if (!TextUtils.isEmpty(strLoc)) {
                        if (strLoc.equals("1")) {
                            left = dpToPx(context, marginLeft);
                            if (k == 0) {
                                bgTop = dpToPx(context, marginTop);
                                top = bgTop + rect.height();
                                tempLeft = left;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("2")) {
                            left = (bmp.getWidth() - rect.width()) / 2;
                            if (k == 0) {
                                bgTop = dpToPx(context, marginTop);
                                top = bgTop + rect.height();
                                tempLeft = bmp.getWidth() / 2 - showBgWidth / 2;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("3")) {
                            left = bmp.getWidth() - rect.width() - dpToPx(context, marginRight);
                            if (k == 0) {
                                bgTop = dpToPx(context, marginTop);
                                top = bgTop + rect.height();
                                tempLeft = bmp.getWidth() - dpToPx(context, marginRight) - showBgWidth;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("4")) {
                            left = dpToPx(context, marginLeft);
                            if (k == 0) {
                                top = (bmp.getHeight() + rect.height()) / 2;
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() / 2);
                                bgTop = top - rect.height();
                                tempLeft = left;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("5")) {
                            left = (bmp.getWidth() - rect.width()) / 2;
                            if (k == 0) {
                                top = (bmp.getHeight() + rect.height()) / 2;
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() / 2);
                                bgTop = top - rect.height();
                                tempLeft = bmp.getWidth() / 2 - showBgWidth / 2;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("6")) {
                            left = bmp.getWidth() - rect.width() - dpToPx(context, marginRight);
                            if (k == 0) {
                                top = (bmp.getHeight() + rect.height()) / 2;
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() / 2);
                                bgTop = top - rect.height();
                                tempLeft = bmp.getWidth() - dpToPx(context, marginRight) - showBgWidth;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("7")) {
                            left = dpToPx(context, marginLeft);
                            if (k == 0) {
                                top = bmp.getHeight() - rect.height();
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() - 1);
                                bgTop = top - rect.height();
                                tempLeft = left;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("8")) {
                            left = (bmp.getWidth() - rect.width()) / 2;
                            if (k == 0) {
                                top = bmp.getHeight() - rect.height();
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() - 1);
                                bgTop = top - rect.height();
                                tempLeft = bmp.getWidth() / 2 - showBgWidth / 2;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("9")) {
                            left = bmp.getWidth() - rect.width() - dpToPx(context, marginRight);
                            if (k == 0) {
                                top = bmp.getHeight() - rect.height();
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() - 1);
                                bgTop = top - rect.height();
                                tempLeft = bmp.getWidth() - dpToPx(context, marginRight) - showBgWidth;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else {
                            left = 0;
                        }

                        if (k == 0) {
                            bmp = drawRoundRectBackground(context, bmp, paintBg, tempLeft - dpToPx(context, 10), bgTop - dpToPx(context, 10), showBgHeight + dpToPx(context, 22), showBgWidth + dpToPx(context, 22));
                        }

                        bmp = drawTextWithShadow(context, bmp, line, paint, rect, left, top);
                    }
                }
            }
        }
        // Returns the last bitmap produced by a draw step, or the input when nothing was drawn.
        return bmp;
    }

    /**
     * 绘制水印
     *
     * @param bitmap
     * @return
     */
    public Bitmap drawWatermark(Bitmap bitmap, CameraConfig cameraOptional, AdjunctDataBean adjunctData, LocationProvider locationProvider) {
        // With no camera config, the bitmap is returned untouched.
        if (cameraOptional == null) {
            return bitmap;
        }
        // Set before any dp conversion so that every size below scales with the image's larger
        // side.
        referenceSize = maxDimension(bitmap);
        // The camera config's switch selects the configurable watermark. The global PHOTOWMSHOW
        // setting is consulted only when that switch is off.
        boolean addWatermark = cameraOptional.isWatermarkEnabled();
        boolean waterMShow = AppConfig.getInstance().getBoolean(BaseCellView.PHOTOWMSHOW, false);

        if (addWatermark) {
            int lineSpace = dpToPx(context, 10);

            //获取最新的配置参数
            String content = cameraOptional.getContent();

            // Empty content falls back to the older coordinate/time stamp drawn from the global
            // settings.
            if (TextUtils.isEmpty(content)) {
                //老水印
                return drawLocationWatermark(bitmap, locationProvider.getLocation(), adjunctData);
            }
            // Missing position defaults to "1", the top left.
            String strLoc = cameraOptional.getTextLocation();
            if (TextUtils.isEmpty(strLoc)) {
                strLoc = "1";
            }

            String fontSizeStr = cameraOptional.getTextSize();

            String color = cameraOptional.getTextColor();

            String strAlpha = cameraOptional.getTextAlpha();
            // Missing transparency defaults to "100".
            if (TextUtils.isEmpty(strAlpha)) {
                strAlpha = "100";
            }

            //偏移
            cameraOptional.getOffset();

            // An empty config background keeps the colour left from earlier calls.
            String bg = cameraOptional.getBgColor();
            if (!TextUtils.isEmpty(bg)) {
                bgColor = bg;
            }

            // Fills placeholders: a "#" key is uppercased and read from the location provider, so
            // "[#lat]" asks for "LAT", and a null answer becomes empty text. Other keys are read
            // from adjunctData. For "Pole [#lat] [Name]" with 30.5 and A1, the content becomes
            // "Pole 30.5 A1".
            List<String> keys = extractBracketKeys(content);
            for (String key : keys) {
                String value;
                if (key.startsWith("#")) {
                    String k = key.replace("#", "").toUpperCase();
                    value = locationProvider.getFieldValue(k);
                    if (value == null) {
                        value = "";
                    }
                } else {
                    value = adjunctData.getValue(key);
                }
                // String.replace substitutes every occurrence, so a key that appears twice is
                // filled in both places.
                content = content.replace("[" + key + "]", value);
            }

            // Defaults used when parsing fails: 12 for the size and fully opaque for the alpha.
            float fontSize = 12;
            //alpha 100 -> 0
            float intAlpha = 255;
            // If the font size fails to parse (including null), the size stays 12, the colour is
            // reset, and alpha parsing is skipped, so the text stays fully opaque.
            try {
                fontSize = Float.parseFloat(fontSizeStr);
                if (TextUtils.isEmpty(color)) {
                    color = "";
                }
                // Transparency percent to alpha: 40 gives 0.6 × 255 = 153. A parse failure here
                // keeps 255.
                try {
                    float alpha = Float.parseFloat(strAlpha);
                    if (alpha >= 100) {
                        intAlpha = 255;
                    } else {
                        intAlpha = ((100 - alpha) / 100) * 255;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                color = "";
            }

            //背景
            Paint paintBg = new Paint();
            paintBg.setColor(Color.parseColor(bgColor));

            //对字体颜色做处理
            Paint paint = createFillPaint(dpToPx(this.context, fontSize), color, bitmap);
            // Replaces the paint colour's alpha with the computed opacity.
            paint.setAlpha((int) intAlpha);

            //计算line的长宽
            Rect rect = new Rect();
            int showBgHeight;
            int showBgWidth;
            int left = 0;
            int top = 0;//top点
            int tempLeft = 0;//背景left
            int bgTop = -1;//背景top

            // Copies once into a mutable ARGB_8888 bitmap and recycles the caller's bitmap. From
            // here, every drawing step uses one canvas, and the caller must use the returned
            // bitmap.
            Bitmap srcBitmap = bitmap;
            bitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
            srcBitmap.recycle();

            // All drawing below happens in place, unlike drawWatermarkText, which copies per step.
            Canvas canvas = new Canvas(bitmap);

            //文本超过一行，并且带回车
            if (content.contains("\n")) {
                // Multi-line layout as in drawWatermarkText, but the margins are fixed at 20dp on
                // each side instead of being configurable.
                String[] lines = content.split("\n");
                List<String> lineItems = Arrays.asList(lines);
                showBgWidth = 0;
                showBgHeight = -1;
                List<String> newLineItems = new ArrayList<>();
                for (int k = 0; k < lineItems.size(); k++) {
                    String line = lineItems.get(k);
                    Rect lineTextRect = new Rect();
                    paint.getTextBounds(line, 0, line.length(), lineTextRect);
                    int currentMaxWidth = lineTextRect.width();
                    if (k == 0) {
                        showBgWidth = currentMaxWidth;
                    } else if (currentMaxWidth > showBgWidth) {
                        showBgWidth = currentMaxWidth;
                    }

                    //最大为屏宽-左右边界
                    int maxWidth = bitmap.getWidth() - dpToPx(this.context, 20) - dpToPx(this.context, 20);
                    //当前这行大于屏宽
                    if (currentMaxWidth > maxWidth) {
                        // The buffer is cleared because splitTextToLines only appends.
                        this.lines.clear();
                        splitTextToLines(paint, line, maxWidth);
                        newLineItems.addAll(this.lines);
                        showBgHeight += (lineTextRect.bottom - lineTextRect.top + lineSpace) * this.lines.size();
                    } else {
                        newLineItems.add(line);
                        showBgHeight += (lineTextRect.bottom - lineTextRect.top) + lineSpace;
                    }
                }

                // Positions each wrapped line on the 3×3 grid, then draws the background once
                // before the first line's text.
                for (int k = 0; k < newLineItems.size(); k++) {
                    String line = newLineItems.get(k);
                    paint.getTextBounds(line, 0, line.length(), rect);
                    if (!TextUtils.isEmpty(strLoc)) {
                        // Top band: the background starts 20dp from the top and the first baseline
                        // sits one line height below it.
                        if (strLoc.equals("1")) {
                            left = dpToPx(this.context, 20);
                            if (k != 0) {
                                top += rect.height();
                                top = top + lineSpace;
                            } else {
                                bgTop = dpToPx(this.context, 20);
                                top = bgTop + rect.height();
                                tempLeft = left;
                            }
                        } else if (strLoc.equals("2")) {
                            left = (bitmap.getWidth() - rect.width()) / 2;
                            if (k == 0) {
                                bgTop = dpToPx(this.context, 20);
                                top = bgTop + rect.height();
                                tempLeft = bitmap.getWidth() / 2 - showBgWidth / 2;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("3")) {
                            left = bitmap.getWidth() - rect.width() - dpToPx(this.context, 20);
                            if (k == 0) {
                                bgTop = dpToPx(this.context, 20);
                                top = bgTop + rect.height();
                                tempLeft = bitmap.getWidth() - dpToPx(this.context, 20) - showBgWidth;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("4")) {
                            left = dpToPx(this.context, 20);
                            if (k != 0) {
                                top += rect.height();
                                top = top + lineSpace;
                            } else {
                                // Middle band: with a 1000px height, 30px lines, 30px spacing and
                                // two lines, top = 515 − 60 = 455 and bgTop = 425.
                                top = (bitmap.getHeight() + rect.height()) / 2;
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() / 2);
                                bgTop = top - rect.height();
                                tempLeft = left;
                            }
                        } else if (strLoc.equals("5")) {
                            left = (bitmap.getWidth() - rect.width()) / 2;
                            if (k != 0) {
                                top += rect.height();
                                top = top + lineSpace;
                            } else {
                                top = (bitmap.getHeight() + rect.height()) / 2;
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() / 2);
                                bgTop = top - rect.height();
                                tempLeft = bitmap.getWidth() / 2 - showBgWidth / 2;
                            }
                        } else if (strLoc.equals("6")) {
                            left = bitmap.getWidth() - rect.width() - dpToPx(this.context, 20);
                            if (k == 0) {
                                top = (bitmap.getHeight() + rect.height()) / 2;
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() / 2);
                                bgTop = top - rect.height();
                                tempLeft = bitmap.getWidth() - dpToPx(this.context, 20) - showBgWidth;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("7")) {
                            left = dpToPx(this.context, 20);
                            if (k != 0) {
                                top += rect.height();
                                top = top + lineSpace;
                            } else {
                                // Bottom band: the last baseline lands one line height above the
                                // bottom. Earlier lines step up by height plus spacing.
                                top = bitmap.getHeight() - rect.height();
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() - 1);
                                bgTop = top - rect.height();
                                tempLeft = left;
                            }
                        } else if (strLoc.equals("8")) {
                            left = (bitmap.getWidth() - rect.width()) / 2;
                            if (k == 0) {
                                top = bitmap.getHeight() - rect.height();
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() - 1);
                                bgTop = top - rect.height();
                                tempLeft = bitmap.getWidth() / 2 - showBgWidth / 2;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("9")) {
                            left = bitmap.getWidth() - rect.width() - dpToPx(this.context, 20);
                            if (k == 0) {
                                top = bitmap.getHeight() - rect.height();
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() - 1);
                                bgTop = top - rect.height();
                                tempLeft = bitmap.getWidth() - dpToPx(this.context, 20) - showBgWidth;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else {
                            left = 0;
                        }

                        // Drawing the background first keeps every line of text on top of it.
                        if (k == 0) {
                            drawRoundRectOnCanvas(context, canvas, bitmap, paintBg, tempLeft - dpToPx(this.context, 10), bgTop - dpToPx(this.context, 10), showBgHeight + dpToPx(this.context, 22), showBgWidth + dpToPx(this.context, 22));
                        }

                        // Draws the outline, then the fill, directly on the shared canvas.
                        drawTextOnCanvas(canvas, line, paint, left, top);
                    }
                }
            } else {
                //单行文本
                List<String> newLineItems = new ArrayList<>();
                // A single line wider than the image minus 40dp of margins is wrapped, and the
                // background width becomes that available width.
                paint.getTextBounds(content, 0, content.length(), rect);
                showBgWidth = rect.width();
                //最大为屏宽-左右边界
                int maxWidth = bitmap.getWidth() - dpToPx(this.context, 20) - dpToPx(this.context, 20);
                //当前这行大于屏宽
                if (showBgWidth > maxWidth) {
                    // The buffer is cleared because splitTextToLines only appends to it.
                    lines.clear();
                    splitTextToLines(paint, content, maxWidth);
                    newLineItems.addAll(this.lines);
                    showBgHeight = (rect.height() + lineSpace) * this.lines.size();
                    showBgWidth = maxWidth;
                } else {
                    newLineItems.add(content);
                    showBgHeight = rect.height() + lineSpace;
                }

                // Same grid placement as the multi-line path, with the background drawn only at
                // the first piece.
                for (int k = 0; k < newLineItems.size(); k++) {
                    String line = newLineItems.get(k);
                    paint.getTextBounds(line, 0, line.length(), rect);
                    if (!TextUtils.isEmpty(strLoc)) {
                        if (strLoc.equals("1")) {
                            left = dpToPx(this.context, 20);
                            if (k == 0) {
                                bgTop = dpToPx(this.context, 20);
                                top = bgTop + rect.height();
                                tempLeft = left;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("2")) {
                            left = (bitmap.getWidth() - rect.width()) / 2;
                            if (k == 0) {
                                bgTop = dpToPx(this.context, 20);
                                top = bgTop + rect.height();
                                tempLeft = bitmap.getWidth() / 2 - showBgWidth / 2;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("3")) {
                            left = bitmap.getWidth() - rect.width() - dpToPx(this.context, 20);
                            if (k == 0) {
                                bgTop = dpToPx(this.context, 20);
                                top = bgTop + rect.height();
                                tempLeft = bitmap.getWidth() - dpToPx(this.context, 20) - showBgWidth;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("4")) {
                            left = dpToPx(this.context, 20);
                            if (k == 0) {
                                top = (bitmap.getHeight() + rect.height()) / 2;
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() / 2);
                                bgTop = top - rect.height();
                                tempLeft = left;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("5")) {
                            left = (bitmap.getWidth() - rect.width()) / 2;
                            if (k == 0) {
                                top = (bitmap.getHeight() + rect.height()) / 2;
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() / 2);
                                bgTop = top - rect.height();
                                tempLeft = bitmap.getWidth() / 2 - showBgWidth / 2;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("6")) {
                            left = bitmap.getWidth() - rect.width() - dpToPx(this.context, 20);
                            if (k == 0) {
                                top = (bitmap.getHeight() + rect.height()) / 2;
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() / 2);
                                bgTop = top - rect.height();
                                tempLeft = bitmap.getWidth() - dpToPx(this.context, 20) - showBgWidth;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("7")) {
                            left = dpToPx(this.context, 20);
                            if (k == 0) {
                                top = bitmap.getHeight() - rect.height();
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() - 1);
                                bgTop = top - rect.height();
                                tempLeft = left;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("8")) {
                            left = (bitmap.getWidth() - rect.width()) / 2;
                            if (k == 0) {
                                top = bitmap.getHeight() - rect.height();
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() - 1);
                                bgTop = top - rect.height();
                                tempLeft = bitmap.getWidth() / 2 - showBgWidth / 2;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else if (strLoc.equals("9")) {
                            left = bitmap.getWidth() - rect.width() - dpToPx(this.context, 20);
                            if (k == 0) {
                                top = bitmap.getHeight() - rect.height();
                                top = top - (rect.height() + lineSpace) * (newLineItems.size() - 1);
                                bgTop = top - rect.height();
                                tempLeft = bitmap.getWidth() - dpToPx(this.context, 20) - showBgWidth;
                            } else {
                                top = top + lineSpace;
                                top += rect.height();
                            }
                        } else {
                            left = 0;
                        }

                        if (k == 0) {
                            drawRoundRectOnCanvas(context, canvas, bitmap, paintBg, tempLeft - dpToPx(this.context, 10), bgTop - dpToPx(this.context, 10), showBgHeight + dpToPx(this.context, 22), showBgWidth + dpToPx(this.context, 22));
                        }

                        drawTextOnCanvas(canvas, line, paint, left, top);
                    }
                }
            }
        } else {
            // With the configurable watermark off, the older stamp is drawn only when PHOTOWMSHOW
            // is set. Otherwise the bitmap is returned untouched.
            if (waterMShow) {
                //老水印
                return drawLocationWatermark(bitmap, locationProvider.getLocation(), adjunctData);
            }
        }
        // Returns the ARGB copy when the configurable watermark was drawn, or the original bitmap
        // when the watermark is off and the older stamp is not shown.
        return bitmap;
    }

    /**
     * Appends the pieces of text to this.lines, splitting by character count in proportion to the
     * overflow and recursing on the remainder. The first piece of each split is not re-measured.
     * The caller must clear lines first and read it right after.
     */
    public void splitTextToLines(Paint paint, String text, int maxsize) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        int currentMaxWidth = rect.width();
        if (currentMaxWidth > maxsize) {//切分文本
            // The expression reduces to length × maxsize ÷ width. For 50 characters measuring
            // 1500px with a 1000px limit, that is 33 characters, and the remaining 17 are measured
            // again.
            int start = (int) (text.length() * (100.0 / ((double) currentMaxWidth / maxsize * 100.0)));
            // When the estimate rounds down to 0, as when maxsize is far below the text width,
            // nothing is appended for this text and the recursion ends.
            if (start > 0) {
                String tempText = text.substring(0, start);
                lines.add(tempText);
                splitTextToLines(paint, text.substring(start, text.length()), maxsize);
            }
        } else {
            // Text that already fits is appended whole. This also ends the recursion on the last
            // remainder.
            lines.add(text);
        }
    }

    /**
     * Must be called with an Activity before any drawing, because dpToPx casts the stored context.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
