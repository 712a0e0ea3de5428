/*
 * Base activity for camera screens. onInit installs a wrapper layout, and the overridden
 * setContentView then inflates each subclass layout into its content container. initFromIntent
 * reads the target directory, file name, table id, guid and take mode from the intent extras, lets
 * an AdManager remap them when one exists, makes sure the picture directory exists, and finally
 * builds photoFile. The static startLocating and stopLocating methods write GPS fixes into the
 * shared PhotoConfig.location, which getLocation returns. getPhotoInfo looks up and caches the
 * database row for the photo, and findBestPreviewSize chooses a camera preview size.
 */
package main.com.mapzone_utils_camera.photo.activity;

import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.base.MzTryActivity;

import account.AccountManager;
import ad.AdManager;
import app.adjunct.PhotoConfig;
import config.CameraConstants;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.RowSet;
import app.util.AsyncLog;
import model.PhotoItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CameraBaseActivity extends MzTryActivity {
	/**
	 * Assigned in onInit; setContentView adds views into it, so it must run after onInit.
	 */
	private LinearLayout contentContainer;

	/**
	 * 年月日时分秒(无下划线)
	 */
	public static final String TAKE_PHOTO_DATE_FORMAT = "yyyyMMddHHmmss";

	/**
	 * 连拍
	 */
	public static final int TAKE_MODE_CONTINUOUS = 0;

	/**
	 * 单拍
	 */
	public static final int TAKE_MODE_SINGEL = 1;

	/**
	 * Together with tableId, selects the row that getPhotoInfo loads.
	 */
	protected String pictureGuid = null;
	protected String extraTag = "";
	public String appendixCustomName = "";

	protected PhotoItem photoFile;
	protected ServiceConnection serviceConnection;
	protected String tableId;
	protected int takeMode;
	protected String takePhotoType;
	// 图片文件夹地址
	protected String pictureDir;
	// 图片名
	protected String pictureName;
	protected String videoDir;
	protected String videoName;
	private DataRow cachedPhotoInfo;
	/**
	 * 0 makes getPictureFileName append a timestamp; any other value uses pictureName unchanged.
	 */
	protected int pictureNameUnique = 0;
	protected boolean flagUnused;
	public String displayName = "";

	/**
	 * Accepts a size when its width/height is within 0.2 of ratio. For example, 1920x1080 gives
	 * 1.78, and against a ratio of 1.67 the difference is 0.11, so it matches.
	 */
	private boolean isRatioMatch(Camera.Size size, float ratio) {
		float r = (float) size.width / (float) size.height;
		return Math.abs(r - ratio) <= 0.2;
	}

	@Override
	public void showTranslucentHead() {
		setTransparentStatusBar();
		View title = findViewById(R.id.tv_translucent_head_title);
		title.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = title.getLayoutParams();
		// Sizes the head view to the status bar height so it fills the area behind the now
		// transparent bar.
		params.height = getStatusBarHeight();
		title.setLayoutParams(params);
	}

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.setContentView(R.layout.camerabase_activity);
		contentContainer = (LinearLayout) findViewById(R.id.content_view_activity_base);
	}

	protected void setTransparentStatusBar() {
		Window window = getWindow();
		// The translucent flag is cleared and system bar backgrounds are enabled; otherwise the
		// transparent status bar colour set below would not be drawn. The layout flags let the
		// content extend under the bar.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		window.getDecorView().setSystemUiVisibility(option);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
	}

	/**
	 * 获取当前定位位置
	 */
	public Location getLocation() {
		return PhotoConfig.location;
	}

	/** 设备的定位结果写入拍照位置 */
	private static final LocationListener FIX_LISTENER = location -> PhotoConfig.location = location;

	/**
	 * 开始定位：拍照位置取设备最近的定位，此后随每次定位更新；无定位权限时不更新
	 */
	public static void startLocating(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Seeds the location with the last GPS fix, so getLocation can return a value before
			// the first update arrives.
			Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) {
				PhotoConfig.location = last;
			}
			// Asks for GPS fixes at most every 1000 ms with no minimum distance, delivered on the
			// main thread. A missing permission or an unusable provider is only logged, and the
			// location is left as it was.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, FIX_LISTENER, Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			AsyncLog.logDebug("拍照 无法定位：" + e);
		}
	}

	public static void stopLocating(Context context) {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(FIX_LISTENER);
	}

	/**
	 * 拍照后的照片指定到指定的文件夹中
	 */
	protected void initPhotoFile() {
		// Concatenates directly, so pictureDir must already end with a separator; initFromIntent
		// guarantees this.
		photoFile = new PhotoItem(pictureDir + getPictureFileName() + ".jpg");
	}

	/**
	 * 获取照片文件名
	 */
	public String getPictureFileName() {
		if (pictureNameUnique == 0) {
			// A name of "tree" becomes "tree_" plus 14 digits of year through second. Each call
			// uses the current time, so repeated calls can give different names.
			SimpleDateFormat fmt = new SimpleDateFormat(TAKE_PHOTO_DATE_FORMAT);
			Date date = new Date();
			return pictureName + "_" + fmt.format(date);
		}
		return pictureName;
	}

	public DataRow getPhotoInfo() {
		// Only a found row is cached; a null result repeats the query on the next call.
		if (null == cachedPhotoInfo) {
			if ((!TextUtils.isEmpty(tableId)) && (!TextUtils.isEmpty(pictureGuid))) {
				FeatureLayer featurelayer = DatabaseManager.getInstance().getTable(tableId);
				if (null != featurelayer) {
					// 转义单引号,避免拼接条件被注入
					RowSet query = featurelayer.query("mzguid = '" + pictureGuid.replace("'", "''") + "'", null);
					// Exactly one match is required; zero or several matching rows give null.
					if (query.getRowCount() == 1) {
						cachedPhotoInfo = query.getRow(0);
					} else {
						cachedPhotoInfo = null;
					}
				}
			} else {
				cachedPhotoInfo = null;
			}
		}
		return cachedPhotoInfo;
	}

	/**
	 * Orders sizes by width only, so sizes with equal widths compare as equal.
	 */
	public class WidthComparator implements Comparator<Camera.Size> {

		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width > rhs.width) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	public Camera.Size findBestPreviewSize(List<Camera.Size> list, int finalWidth, int finalHeight) {
		// Sorts the caller's list in place. Collections.sort is stable, so sizes of equal width
		// keep their relative order.
		Collections.sort(list, new WidthComparator());
		// Initial sort in ascending order

		int index = 0;
		// The smallest size sets the camera orientation. The list must be non-empty, or get(0)
		// throws.
		int cameraWidth = list.get(0).width;
		int cameraHeight = list.get(0).height;
		float ratio;
		// If camera and target have the same orientation, the target ratio is width/height;
		// otherwise it is inverted. Example: camera 640x480 and target 1080x1920 give a product of
		// 160 * -840 < 0, so the ratio is 1920/1080 ≈ 1.78.
		if (((cameraWidth - cameraHeight) * (finalWidth - finalHeight)) > 0) {
			ratio = (float) finalWidth * 1.0f / (float) finalHeight;
		} else {
			ratio = (float) finalHeight * 1.0f / (float) finalWidth;
		}
		for (Camera.Size size : list) {
			// Stops at the first, and therefore narrowest, size that is at least finalWidth wide
			// and within the ratio tolerance.
			if ((size).width >= finalWidth && (isRatioMatch(size, ratio)))
			{ // the size is acceptable, break the loop
				break;
			}
			index++;
		}
		if (index == list.size()) {
			return null; // can not find the acceptable size
		}
		return list.get(index);
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's status_bar_height dimension; the result stays 0 if it is not
		// found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		// On release 4.4.4 the reported height is tripled.
		if ("4.4.4".equals(Build.VERSION.RELEASE)) {
			return result * 3;
		} else
			return result;
	}

	protected void initFromIntent() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			pictureDir = bundle.getString("camera_picture_dir");
			pictureName = bundle.getString("camera_picture_name");
			videoDir = bundle.getString("camera_video_dir");
			videoName = bundle.getString("camera_video_name");
			pictureNameUnique = bundle.getInt("camera_picture_name_unique");
			tableId = bundle.getString("camera_picture_tableid");
			pictureGuid = bundle.getString("camera_picture_guid");
			// displayName starts from the same extra as pictureName and can be remapped separately
			// below.
			displayName=bundle.getString("camera_picture_name");
			AdManager adManager = AccountManager.getInstance().getAdManager();
			if (adManager != null) {
				// Order matters: the guid is mapped with the already-mapped tableId, and the
				// directory and display name use both mapped values.
				tableId = adManager.mapTableId(tableId);
				pictureGuid = adManager.mapGuid(tableId, pictureGuid);
				pictureDir = adManager.mapPictureDir(tableId, pictureGuid, pictureDir);
                displayName=adManager.mapDisplayName(tableId,pictureGuid,displayName);
			}
			takeMode = bundle.getInt("takemode");
			takePhotoType = bundle.getString(CameraConstants.TAKEPHOTOTYPE, "");
			extraTag = bundle.getString("", "");
			appendixCustomName = bundle.getString(PhotoConfig.APPENDIXCUSTOMNAME, "");
			if (pictureDir == null) { //如果未指定路径,自动生成路径
				// Default folder under the public Pictures directory; mkdir creates only the last
				// path level.
				File picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/mapzone3/照片/");
				if (!picDir.exists()) {
					picDir.mkdir();
				}
				pictureDir = picDir.getAbsolutePath();
			}
			if (!TextUtils.isEmpty(pictureDir)) {
				// Appends a separator so the concatenation in initPhotoFile forms a valid path.
				if (!(pictureDir.endsWith("/") || pictureDir.endsWith("\\"))) {
					pictureDir = pictureDir + File.separator;
				}
				File file = new File(pictureDir);
				if (!file.exists()) {
					file.mkdirs();
				}
			}
			if (TextUtils.isEmpty(pictureName)) {
				// With no name given, a random UUID keeps file names from clashing.
				pictureName = UUID.randomUUID().toString();
			}
			// Runs last, so photoFile uses the final directory and name.
			initPhotoFile();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates against the container so its layout params apply, without attaching; the
		// explicit addView then attaches it.
		View view = LayoutInflater.from(this).inflate(layoutResID, contentContainer, false);
		contentContainer.addView(view);
	}

	@Override
	public void initPlugins() {

	}

	public void setPictureName(String pictureName) {
		// photoFile keeps the old name until initPhotoFile is called again.
		this.pictureName = pictureName;
	}
}
