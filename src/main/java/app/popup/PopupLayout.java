package app.popup;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;

public class PopupLayout {
	public static float deviceDPI;
	public static int screenHeightPx;
	public static int screenWidthPx;

	public PopupLayout() {
	}

	/**
	 * 
	 * @param basePopup
	 * @param height
	 *            if height==0, use default height;
	 * @param width
	 *            if width==0, use default width
	 */
	public static void applyDefaultSize(BasePopup basePopup, int height, int width) {
		// The content view's context must be an Activity, otherwise this cast fails.
		Activity activity = (Activity) basePopup.getContentView().getContext();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int widthInPixel, heightInPixel;
		if (width == 0) {
			width = activity.getResources().getDimensionPixelSize(
					ResourceUtils.getDimenId(activity, "panel_popupwindow_default_width"));
			// Only the default size is clamped to the screen; an explicit width or height is used
			// unchanged.
			widthInPixel = Math.min(metrics.widthPixels, width);
		} else {
			widthInPixel = width;
		}
		if (height == 0) {
			height = activity.getResources().getDimensionPixelSize(
					ResourceUtils.getDimenId(activity, "panel_popupwindow_default_height"));
			heightInPixel = Math.min(metrics.heightPixels, height);
		} else {
			heightInPixel = height;
		}
		basePopup.setPopupHeight(heightInPixel);
		basePopup.setPopupWidth(widthInPixel);
		basePopup.show(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * 
	 * @param basePopup
	 * @param height
	 *            if height==0, use default height;
	 * @param width
	 *            if width==0, use default width
	 */
	public static void applyScreenSize(BasePopup basePopup, int height, int width) {
		Activity activity = (Activity) basePopup.getContentView().getContext();

		int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

		// A zero height means four fifths of the shorter screen side, e.g. 1080x1920 gives 864.
		if (height == 0) {
			if (screenWidth > screenHeight) {
				basePopup.setPopupHeight(screenHeight * 4 / 5);
			} else {
				basePopup.setPopupHeight(screenWidth * 4 / 5);
			}
		} else {
			basePopup.setPopupHeight(height);
		}

		// A zero width means two thirds of the longer screen side, capped at the screen width,
		// e.g. 1080x1920 gives 1080.
		if (width == 0) {
			if (screenWidth > screenHeight) {
				basePopup.setPopupWidth(screenWidth * 2 / 3);
			} else {
				basePopup.setPopupWidth(Math.min(screenWidth, screenHeight * 2 / 3));
			}
		} else {
			basePopup.setPopupWidth(width);

		}

		basePopup.show(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
