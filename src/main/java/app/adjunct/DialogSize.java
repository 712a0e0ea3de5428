/*
 * Sizes a DialogWidget and holds static settings: an override size that starts at -1, an enabled
 * flag that starts true, and public screen dimension fields that other code may assign.
 * applyDialogSize uses only its arguments and the dialog's resources, and none of these static
 * fields change its result.
 */
package app.adjunct;

import android.app.Activity;

import com.lorvetec_utils_camera.R;

import main.com.mapzone_utils_camera.wiget.DialogWidget;

public class DialogSize {
    private static int sizeOverride = -1;
    private static boolean enabled = true;
    public static int screenHeightPx;
    public static int screenWidthPx;

    public static void applyDialogSize(DialogWidget dialogWidget, int width, int height)  {
        // The dialog's context is cast to Activity, so a dialog built on any other context throws
        // ClassCastException here. Example: width 0 and height 600 give a height of 600 and a
        // width taken from common_dialog_size_middle.
        Activity context = (Activity) dialogWidget.getDialog().getContext();
        // 设置对话框的宽度和高度，为 0 时使用默认尺寸
        if (height == 0) {
            dialogWidget.setHeight(context.getResources().getDimensionPixelSize(R.dimen.common_dialog_size_middle));
        } else {
            dialogWidget.setHeight(height);
        }

        if (width == 0) {
            dialogWidget.setWidth(context.getResources().getDimensionPixelSize(R.dimen.common_dialog_size_middle));
        } else {
            dialogWidget.setWidth(width);
        }
    }

    public static int getSizeOverride() {
        return sizeOverride;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setSizeOverride(int size) {
        sizeOverride = size;
    }



}
