/*
 * Capture settings are public static, non-final fields, so any code can change them at runtime and
 * every later reader in the process sees the new value; nothing here checks their ranges.
 */
package app.adjunct3;

import android.graphics.Bitmap;

/**
 * 拍照相关配置
 */
public class CaptureConfig {

	/** 照片保存的格式 */
	public static Bitmap.CompressFormat PICTURE_FORMAT = Bitmap.CompressFormat.JPEG;
	
	/** 照片质量0-100 */
	public static int PICTURE_QUALITY = 100;

	/** 最小照片大小 */
	public static int PHOTO_MIN_SIZE = 0;

	/** 最大照片大小 */
	public static int PHOTO_DEFAULT_SIZE = 12000000;

	public static int QUALITY_SIZE = 0;

	/** 分辨率 */
	public static int RESOLUTION_SIZE = 0;

	/** 照片像素 */
	public static int ADJUNCT_SIZE = 0;

	public static boolean IS_ENABLE_RECORDING = false;

	public static int VIDEO_QUALITY = 5;

	public static int VIDEO_BITRATE = 0;

	public static int VIDEO_FRAME_RATE = 0;

	public static int LOCATION_DICIMAL = 8;

	public static boolean CHECK_PERMISSIONS_BEFORE_SAVING = true;
}
