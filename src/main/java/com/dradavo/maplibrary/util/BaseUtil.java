/*
 * Static helpers for the map library: toasts and an error dialog moved onto the main thread, error
 * logging, resource and asset lookups, upkeep of layer and area lists, showing or hiding layers
 * through the map view's JS helper, touch and unit geometry, coordinate-string truncation, and
 * merging product-specific layers into the base map JSON. The UI helpers share one dispatch rule.
 * On the main thread they run at once. From another thread they are posted with runOnUiThread only
 * when the context is an Activity, and otherwise nothing is shown.
 */
package com.dradavo.maplibrary.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AsyncLog;

import com.dradavo.maplibrary.R;
import com.dradavo.maplibrary.bean.AreaBean;
import com.dradavo.maplibrary.bean.LayerBean;
import com.dradavo.maplibrary.bean.MapViewParam;
import com.dradavo.maplibrary.manager.DataManager;
import com.dradavo.maplibrary.web.MapView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calvira.dradavo.error.CrashReporter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BaseUtil {


    /**
     * Centred variant; showToastTop below shows the same custom toast at the top edge.
     */
    public static void showToast(final Context context, final String msg) {
        showToastTop(context, msg, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public static void showToastTop(final Context context, final String msg) {
        showToastTop(context, msg, Toast.LENGTH_LONG, Gravity.TOP);
    }


    private static void showToast(final Context context,String msg, int gravity) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the view becomes the toast's own content.
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.view_top_toast, null);
        TextView tv =  v.findViewById(R.id.view_toast_content);
        tv.setText(msg);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins and the 120 offset below are raw pixels, not dp.
        params.leftMargin = 50;
        params.rightMargin = 50;
        tv.setLayoutParams(params);
        Toast toast = new Toast(context);
        toast.setView(v);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 120);

        // 布局延伸到状态栏区域
        toast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        toast.show();
    }

    public static void showToastTop(final Context context,final String msg, int duration, int gravity) {
        if (isMainThread()) {
            showToast(context, msg, gravity);
        } else if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(context, msg, gravity);
                }
            });
        }
    }

    public static void handlingError(Exception ex) {
        handlingError("", ex);
    }

    /**
     * For a non-null exception, the stack trace prefixed with appendMsg is logged at info level
     * between two marker lines, and the bare trace is logged again at debug level.
     */
    public static void handlingError(String appendMsg, Exception ex) {
        if (ex != null) {
            AsyncLog.logInfo("---------------------------- error ---------------------------- ");
            AsyncLog.logInfo(appendMsg + " " + Log.getStackTraceString(ex));
            AsyncLog.logInfo("---------------------------- error - end ---------------------------- ");
            AsyncLog.logDebug(Log.getStackTraceString(ex));
        } else {
            if (!TextUtils.isEmpty(appendMsg))
                AsyncLog.logDebug(Log.getStackTraceString(ex));
        }
    }

    public static DisplayMetrics getScreenMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * 根据资源名获取资源ID
     */
    public static int getDrawableList(Context ctx, String ResourceName) {
        // getIdentifier returns 0 when no drawable has that name, so callers must treat 0 as not
        // found; -1 is returned only if the lookup itself throws.
        int id = -1;
        try {
            id = ctx.getResources().getIdentifier(ResourceName, "drawable", ctx.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 从assets目录里加载指定文件成bitmap
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        // Stays null when the asset cannot be opened or decoded, so callers must check for null.
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;

    }

    public static void showDialogCopy(final Context context, final String msg) {
        // Logged before dispatch, so the message reaches the log even when no dialog can be shown.
        AsyncLog.logInfo(msg);
        if (isMainThread()) {
            showDialog_copy(context, msg);
        } else if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog_copy(context, msg);
                }
            });
        }

    }

    public static void showDialog(final Context context, final String title, final String msg) {
    }


    public static boolean isMainThread() {
        // True only on the thread that owns the main Looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    private static void showDialog_copy(final Context context, final String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("错误提示");
        builder.setMessage(msg);
        // The negative button only dismisses; the positive one puts msg on the clipboard as plain
        // text and confirms with a short toast.
        builder.setNegativeButton("关闭", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("复制内容", (dialog, which) -> {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", msg);
            cm.setPrimaryClip(clipData);
            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
        });

        builder.create().show();
    }



    /**
     * 容器中是否存在Index
     */
    public static boolean containIndex(List<LayerBean> layerBeanList, String layerId) {
        // Returns on the first match; an empty list gives false.
        for (int i = 0; i < layerBeanList.size(); i++) {
            // Double quotes are stripped before comparing, so an id wrapped in quotes matches the
            // same id without them.
            layerId = layerId.replace("\"", "").replace("\"", "");
            if (layerId.equals(layerBeanList.get(i).getLayerId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 同一级别的区域已存在则替换，否则添加
     */
    public static List<AreaBean> addOrSwitch(List<AreaBean> selectedList, AreaBean areaBean) {
        // Mutates and returns the list passed in. Example: levels [1, 2] plus a new level 2 area
        // become [1, new], while a new level 3 area gives [1, 2, new].
        int level = areaBean.getLevel();
        boolean switchFlag = false;
        // Every entry of the same level is replaced, not only the first.
        for (int i = selectedList.size() - 1; i >= 0; i--) {
            if (selectedList.get(i).getLevel() == level) {
                selectedList.set(i, areaBean);
                switchFlag = true;
            }
        }
        if (!switchFlag) {
            selectedList.add(areaBean);
        }
        return selectedList;
    }




    /**
     * 刷新子图层的显示状态
     */
    public static void refreshLayerData(boolean isAdd, List<LayerBean> layerBeanList, DataManager dataManager, MapView mapView) {
        // Collects only the direct children of each given layer; the layers themselves and deeper
        // descendants are left out.
        List<LayerBean> parameters = new ArrayList<>();
        for (int i = 0; i < layerBeanList.size(); i++) {
            parameters.addAll(layerBeanList.get(i).getChildren());
        }
        if (isAdd) {
            if (dataManager.getMapLayerShownList() == null) {
                return;
            }
            // Only ids that are both currently shown and among those children are shown again.
            for (String layerId : dataManager.getMapLayerShownList()) {
                if (containIndex(parameters, layerId)) {
                    mapView.getWebJsUtil().showLayer(layerId);
                }
            }
        } else {
            // 延迟200毫秒后隐藏图层
            mapView.getWebJsUtil().getShowLayers();
            // A Handler built with no arguments uses the calling thread's Looper, so this path
            // must run on a thread that has one, normally the main thread.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                // The shown list is read when the delayed task runs, 200 ms after getShowLayers()
                // is issued, not at call time.
                if (dataManager.getMapLayerShownList() == null) {
                    return;
                }
                for (String layerId : dataManager.getMapLayerShownList()) {

                    if (containIndex(parameters, layerId)) {
                        mapView.getWebJsUtil().hideLayer(layerId);
                    }
                }
            }, 200);
        }
    }

    /**
     * 判断触摸点是否在指定区域内
     */
    public static boolean isOnTouchView(PointF touch, PointF center, int size) {
        // Only left and top of this rectangle are used; they hold the touch point.
        RectF rt = new RectF(touch.x, touch.y, 0, 0);
        // Square of side size centred on center; for example, center (100,100) with size 40 spans
        // 80 to 120 on both axes.
        RectF rb = new RectF(center.x - size / 2f, center.y - size / 2f, center.x + size / 2f, center.y + size / 2f);
        // RectF.contains includes the left and top edges but excludes the right and bottom, so
        // touch (80,100) hits and (120,100) misses; size 0 never hits.
        return rb.contains(rt.left, rt.top);
    }


    /**
     * 单位转换
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero: with density 2.75, 10 dp gives 27.5 + 0.5, which becomes 28,
        // and -10 dp gives -28.
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }

    /**
     * 获取dimen中的数值
     */
    public static int getDimension(Context context, int ResId) {
        // The float pixel size is truncated, so 12.9 px becomes 12.
        return (int) context.getResources().getDimension(ResId);
    }

    public static boolean isNull(String s) {
        // s must not be null; the result is true for "null" in any letter case or for a string
        // that is empty after trimming.
        return ("null").equalsIgnoreCase(s.trim()) || TextUtils.isEmpty(s.trim());
    }

    //格式化经纬度,去掉后面的字符.后面只保留3位
    public static String formatLonAndLat(String lonAndlat) {
        //判断是否是小数
        if (lonAndlat.contains(".")) {
            // Truncates rather than rounds, keeping three digits after the dot: 116.397428 becomes
            // 116.397.
            if (lonAndlat.split("\\.").length == 2 && lonAndlat.split("\\.")[1].length() > 3) {
                lonAndlat = lonAndlat.substring(0, lonAndlat.lastIndexOf(".") + 4);
            } else {
                // With three or fewer decimals the substring covers the whole string, so 39.9 is
                // returned unchanged.
                lonAndlat = lonAndlat.substring(0, lonAndlat.lastIndexOf(".") + 1 + lonAndlat.split("\\.")[1].length());
            }
        }
        return lonAndlat;
    }

    /**
     * 格式化底图数据,加入产品自定义的图层数据
     */
    public static String formatMapData(Context context, MapViewParam mapViewParam, JsonObject mapDataObject) {
        // Nulls are serialized and HTML characters are left unescaped, so the output keeps null
        // fields as they were.
        Gson gS = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
        // 加入产品自定义图层数据
        if (!TextUtils.isEmpty(mapViewParam.getProductCustomMapData())) {
            try {
                JsonElement je = gS.fromJson(mapViewParam.getProductCustomMapData(), JsonElement .class);
                JsonArray productArray=null;
                // Custom data that parses to anything other than a JSON array is ignored.
                if (je.isJsonArray()) {
                    productArray = je.getAsJsonArray();
                }
                if (mapDataObject != null && productArray != null) {
                    // A missing or non-array services entry throws here and lands in the catch
                    // below, leaving the map data without the custom layers.
                    JsonArray mapArray = mapDataObject.get("services").getAsJsonArray();
                    // 添加自定义的出图图层
                    if (mapArray != null) {
                        mapArray.addAll(productArray);
                    }
                }
            } catch (Exception e) {
                // Parse or merge failures are reported and logged, and the base map data is still
                // serialized afterwards.
                CrashReporter.reportCrash(new CrashReporter.ActionInfo(2, "定制图层数据格式错误", e), context);
                AsyncLog.logError(e.getMessage());
            }
        }

        // zoom is filled in from the view parameters only when the key exists with a JSON null
        // value; an absent key stays absent.
        if (mapDataObject != null && mapDataObject.has("zoom") && mapDataObject.get("zoom").isJsonNull()) {
            // 补全缩放级别
            mapDataObject.addProperty("zoom", mapViewParam.getZoomSize());
        }


        return gS.toJson(mapDataObject);
    }

}
