/*
 * Rescales the density values in the application's and an activity's DisplayMetrics. Layouts drawn
 * for a design screen then span the same dp width on the current device; by default that screen is
 * 1200x1920 pixels on a 5-inch phone or an 8.5-inch tablet. All state is static: public fields
 * hold the design sizes and switches. The first adapt call records the base densities and installs
 * a font-scale callback. When set, the RotationPolicy hook can alter the design diagonal, veto
 * adaptation per activity and change the phone-or-tablet decision. Nothing happens until
 * isDoAction is set to true.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import core.RotationPolicy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class ScreenAdapter {

    public static int SCREEN_WIDTH = 1200;//设计手机默认1200*1920
    public static int SCREEN_HEIGHT = 1920;
    public static float SCREEN_SIZE = 5;
    public static int HD_SCREEN_WIDTH = 1200;
    public static int HD_SCREEN_HEIGHT = 1920;
    public static float HD_SCREEN_SIZE = 8.5f;
    public static boolean PORTRAIT_SCREEN_DO_ACTION = true;
    public static boolean IS_SHOW_INFO = false;//是否弹窗显示各个设置值
    public static float PHONE_MAX_SCREEN_SIZE = 7.5f; //手机最大尺寸，通过对角线尺寸区分手机和平板
    public static int PHONE_MAX_SMALL_WIDTH = 420;

    /**
     * Gives pixels per inch along the diagonal: 1200x1920 over 5 inches is 2264.2 / 5 = 452.8. The
     * result is zero for a non-positive size or null metrics.
     */
    public static float computeDensity(DisplayMetrics displayMetrics, float screenSize) {
        if (screenSize > 0 && displayMetrics != null) {
            return (float) (Math.sqrt(displayMetrics.widthPixels * displayMetrics.widthPixels + displayMetrics.heightPixels * displayMetrics.heightPixels) / screenSize);
        }
        return 0;
    }

    /**
     * adapt() returns at once while this is false.
     */
    public static boolean isDoAction = false;//默认不执行适配

    /**
     * Density and scaled density from before the first adaptation, kept for the font-scale ratio.
     */
    private static float baseDensity = 0;
    private static float baseScaledDensity = 0;
    private static boolean adapted;
    /**
     * Recorded once, before the first metrics change.
     */
    private static float originalDensity;
    private static float originalScaledDensity;
    private static float originalDensityDpi;


    /**
     * Real metrics from the first getSmallestWidth call, reused on every later call.
     */
    private static DisplayMetrics cachedMetrics;
    private static float targetScreenSize;
    private static float baseDiagonal = 0;


    private static RotationPolicy sizeHook=null;

    /**
     * 获取手机屏幕设置
     */
    public static String getScreenInfo(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();
        Point p = new Point();
        DisplayMetrics dm = new DisplayMetrics();
        // The real size includes system decorations, so this reports the whole panel rather than
        // the app window; the diagonal is pixels over dpi on each axis.
        display.getRealSize(p);
        display.getRealMetrics(dm);
        double x = Math.pow(p.x / dm.xdpi, 2);
        double y = Math.pow(p.y / dm.ydpi, 2);
        double size = Math.sqrt(x + y);
        return "x = " + p.x + "\n"
                + " y = " + p.y + "\n"

                + " density = " + dm.density + "\n"

                + " densityDpi = " + dm.densityDpi + "\n"

                + " xdpi = " + dm.xdpi + "\n"
                + " ydpi = " + dm.ydpi + "\n"
                + " size = " + size;

    }

    /**
     * 获取手机屏幕设置
     */
    public static String getMetricsInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Uses the resource metrics, which already hold the scaled density after adapt, so this
        // shows the post-adaptation values.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double size = Math.sqrt(x + y);
        return "x = " + dm.widthPixels + "\n"
                + " y = " + dm.heightPixels + "\n"

                + " density = " + dm.density + "\n"

                + " densityDpi = " + dm.densityDpi + "\n"

                + " xdpi = " + dm.xdpi + "\n"
                + " ydpi = " + dm.ydpi + "\n"
                + " size = " + size;

    }

    private static DisplayMetrics getRealMetrics(Context context) {
        Display display = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();
        Point p = new Point();
        DisplayMetrics dm = new DisplayMetrics();
        // Starts from the window metrics for density and dpi, then swaps in the real panel size.
        display.getMetrics(dm);
        display.getRealSize(p);
        dm.widthPixels = p.x;
        dm.heightPixels = p.y;
        return dm;
    }

    public static double getDiagonalInches(Context context) {
        DisplayMetrics dm = getRealMetrics(context);
        // For example, 1080x2340 at 400 dpi on both axes gives sqrt(2.7² + 5.85²) ≈ 6.44 inches.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double size = Math.sqrt(x + y);
        return size;
    }

    private static float getScreenSize() {
        if (sizeHook != null) {
            // The hook's adjustAngle value replaces the design diagonal.
            return sizeHook.adjustAngle(SCREEN_SIZE);
        } else {
            return SCREEN_SIZE;
        }
    }

    private static float getHdScreenSize() {
        if (sizeHook != null) {
            return sizeHook.adjustAngle(HD_SCREEN_SIZE);
        } else {
            return HD_SCREEN_SIZE;
        }
    }

    public static int getSmallestWidth(Context context) {
        // Cached on the first call, so later calls ignore the context passed in; baseDiagonal is
        // computed once from targetScreenSize at the same time.
        if (cachedMetrics == null) {
            cachedMetrics = getRealMetrics(context);
            baseDiagonal = computeDensity(cachedMetrics, targetScreenSize);
        }

        DisplayMetrics realMetrics = cachedMetrics;
        int smallestWidth = Math.min(realMetrics.widthPixels, realMetrics.heightPixels);
        float density = realMetrics.density;

        // With a base diagonal set, density is the pixel diagonal over it; otherwise the system
        // density is used. The result is the shorter side in dp.
        if (baseDiagonal > 0) {
            density = computeDensity(realMetrics, baseDiagonal);
        }

        return (int) (smallestWidth / density);
    }

    /*计算设计尺寸对应的dp宽度*/
    private static float computeAdaptDensity(Activity activity, int smallestWidth) {
        // Landscape uses the design height because the design numbers are given for portrait.
        boolean isPortrait = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        AsyncLog.logInfo("适配方向***isPortrait*" + isPortrait);
        boolean isPhone = isPhone(activity);
        float _density;
        if (isPhone) {
            AsyncLog.logInfo("适配手机尺寸****"+getScreenSize());
            // Design dots per inch over 160: with the defaults, 452.8 / 160 ≈ 2.83. The phone
            // width then comes out at 1200 / 2.83 ≈ 424 dp in portrait and 1920 / 2.83 ≈ 678 dp in
            // landscape.
            _density = (float) (Math.sqrt(SCREEN_WIDTH * SCREEN_WIDTH + SCREEN_HEIGHT * SCREEN_HEIGHT) / getScreenSize() / (double) (DisplayMetrics.DENSITY_DEFAULT));
            AsyncLog.logInfo("适配手机尺寸***density*"+_density);
        } else {
            AsyncLog.logInfo("适配平板尺寸****");
            // For a tablet, 2264.2 / 8.5 / 160 ≈ 1.66, giving about 721 dp in portrait and 1153 dp
            // in landscape.
            _density = (float) (Math.sqrt(HD_SCREEN_WIDTH * HD_SCREEN_WIDTH + HD_SCREEN_HEIGHT * HD_SCREEN_HEIGHT) / getHdScreenSize() / (double) (DisplayMetrics.DENSITY_DEFAULT));
        }
        if (isPhone) {
            if (isPortrait) {
                return SCREEN_WIDTH / _density;
            } else {
                return SCREEN_HEIGHT / _density;
            }
        } else {
            if (isPortrait) {
                return HD_SCREEN_WIDTH / _density;
            } else {
                return HD_SCREEN_HEIGHT / _density;
            }
        }
    }

    private static int getWidthPixels(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 判断Activity是否需要适配
     */
    private static boolean shouldAdapt(Activity activity) {
        if (!isDoAction)
            return false;
        // A hook that answers false for shouldRotate opts this activity out.
        if (sizeHook!=null&& !sizeHook.shouldRotate(activity)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否是手机
     */
    private static boolean isPhone(Activity activity) {
        double diagonalInches = getDiagonalInches(activity);
        // A diagonal under 7.5 inches counts as a phone, unless the hook's allowRotation changes
        // the result.
        boolean isPhone = diagonalInches < PHONE_MAX_SCREEN_SIZE;
        if (sizeHook != null) {
            isPhone = sizeHook.allowRotation(isPhone);
        }
        return isPhone;
    }

    public static void adapt(Activity activity) {
        if (!shouldAdapt(activity)) {
            return;
        }
        // With PORTRAIT_SCREEN_DO_ACTION off, portrait activities keep the system density.
        if (!PORTRAIT_SCREEN_DO_ACTION && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        int smallestWidth = getSmallestWidth(activity);

        float targetDensity = computeAdaptDensity(activity, smallestWidth);
        if (targetDensity <= 0) {
            adapted = false;
            return;
        }

        // Captured before any metrics change, so the saved report shows both the before and the
        // after values.
        String currentInfo = getScreenInfo(activity);
        adapted=true;

        Application application = activity.getApplication();
        DisplayMetrics appDm = application.getResources().getDisplayMetrics();

        // On the first adaptation only, this records the base densities and registers a callback.
        // The callback refreshes the scaled density after font-scale changes, so later scales keep
        // the user's text-size ratio.
        if (baseDensity <= 0) {//记录初始density，并在字体缩放变化时更新scaledDensity
            baseDensity = appDm.density;
            baseScaledDensity = appDm.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        baseScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }

        // The new density makes the current pixel width equal the target dp width. A
        // 1080-pixel-wide portrait phone with a 424 dp target gets 2.547, densityDpi 407, and a
        // scaled density in the same ratio as the base pair.
        float scale = getWidthPixels(activity) / targetDensity;
        float scaleDensity = baseScaledDensity / baseDensity * scale;
        int scaleDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * scale);
        if (originalDensity <= 0) {
            originalDensity = appDm.density;
            originalScaledDensity = appDm.scaledDensity;
            originalDensityDpi = appDm.densityDpi;
        }

        // The application's and the activity's metrics receive the same three values, so views
        // built from either context scale alike.
        appDm.density = scale;
        appDm.scaledDensity = scaleDensity;
        appDm.densityDpi = scaleDensityDpi;

        DisplayMetrics activityDm = activity.getResources().getDisplayMetrics();
        activityDm.density = scale;
        activityDm.scaledDensity = scaleDensity;
        activityDm.densityDpi = scaleDensityDpi;

        String msg="适配前：\n"+currentInfo+"\nsw = "+smallestWidth+"\n\n适配后:\n"
                +getMetricsInfo(activity)+"\n"
                +" getScreenSize"+":"+getScreenSize();

        if (IS_SHOW_INFO){
            new AlertDialog.Builder(activity)
                    .setTitle("适配信息：").setMessage(msg)
                    .setPositiveButton("确定", null)
                    .show();
        }

        String path = getInfoFilePath();
        File file = new File(path);
        // Written only when absent, so the file keeps the report from the first adaptation.
        if (!file.exists()) {
            writeFile(msg, file);
        }
    }


    /**
     * 获取适配信息保存文件的路径
     */
    public static String getInfoFilePath() {
        // Resolved through AppConfig's root, so the path follows any custom root.
        return AppConfig.getInstance().getRootDir()+File.separator+"适配信息.txt";
    }

    private static void writeFile(String content, File file) {
        PrintWriter pw = null;
        try {
            // Creates or truncates the file; if it cannot be opened, the error is printed and
            // nothing is written.
            pw = new PrintWriter(file);
            pw.print(content);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }


}
