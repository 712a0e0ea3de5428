/*
 * Measures a tree's height from the camera's tilt, using the preview as a sight and the
 * accelerometer and magnetometer as the angle source. Each sensor event is smoothed into
 * accelValues or magneticValues, turned into orientation angles, and the pitch (portrait) or roll
 * (landscape) is pushed into a rolling buffer that computeSlope trims and averages. The user taps
 * twice: the first tap records the bottom angle while accelZ is positive, and the later tap
 * records the top angle while accelZ is negative and then calls calculateHeight. The slope comes
 * from the level option (0), the live tilt through the slope dialog, or SGAngleActivity's result.
 * Confirming the result dialog returns the height under "EXRAL_TREE_HEIGHT".
 */
package com.calvira.dradavo.treeheight.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import camera.CameraHelper;
import camera.DialogHelper;
import camera.PermissionHelper;
import camera.SettingsStore;

import com.calvira.R;
import com.calvira.dradavo.base.MzTryActivity;
import com.calvira.dradavo.error.AutoRunSafeTask;
import com.calvira.dradavo.treeheight.view.SGGSensitiveView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SGMeasureActivity extends MzTryActivity implements SurfaceHolder.Callback, SensorEventListener {

	private RadioGroup modeGroup;
	private TextView cameraHeightView;
	private SGGSensitiveView crossView;
	private TextView hintView, slopeView, messageView, topMessageView;
	private LinearLayout messageLayout;
	private SurfaceView cameraSurfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private CameraHelper cameraController;
	private DialogHelper dialogHelper;
	private SensorManager sensorManager; // 重力、磁场传感器
	private Context context3;
	/**
	 * SensorManager.getRotationMatrix accepts 16-element (4x4) or 9-element (3x3) arrays; the 3x3
	 * rotation matrix is the one read by getOrientation.
	 */
	private float[] inclinationMatrix = new float[16];
	private float[] rotationMatrix = new float[9];
	/**
	 * Both arrays start at zero, so the low-pass filter in onSensorChanged needs several events
	 * before they approach the real readings.
	 */
	private float[] accelValues = new float[3];
	private float[] magneticValues = new float[3];
	private float[] orientationAngles = new float[3];
	private double rollAngle, pitchAngle, azimuthAngle;
	/**
	 * Degrees; used in calculateHeight and set by the level option, the slope dialog or
	 * SGAngleActivity's result.
	 */
	private double slopeAngle = 0.0;
	/**
	 * Metres; notifyCreated replaces it with the stored setting when one exists.
	 */
	private double cameraHeight = 1.7; // 默认值
	private double treeHeight, upperAngle, lowerAngle;
	private double accelX, accelY, accelZ;
	/**
	 * 0 means the next tap records the bottom; any other value means it records the top.
	 */
	private int measureStep = 0; // 测量步骤标识
	/**
	 * Weight kept from the previous smoothed value: with 0.8, an old value of 0 and a reading of
	 * 9.8 give 0.8*0 + 0.2*9.8 = 1.96. calculateHeight also scales the height by 1 - 0.8*0.1 =
	 * 0.92.
	 */
	private float smoothFactor = 0.8f; // 平滑系数
	private int sampleCount = 20; // 默认20个取样
	private String noteFlag = "1";
	/**
	 * Newest sample is at index 0; updateOrientation keeps at most sampleCount entries, all in
	 * radians and with their sign.
	 */
	private List<Float> sampleBuffer = new ArrayList<Float>(sampleCount);

	/**
	 * 重置测量状态
	 */
	private void resetMeasure() {

		measureStep = 0;
		treeHeight = 0;
		lowerAngle = 0;
		// With accelZ at 0, neither tap condition holds until the next accelerometer event sets
		// it. upperAngle and slopeAngle are left as they were.
		accelZ = 0;

	}

	/**
	 * 提取默认界面元素
	 */
	protected void initViews() {
		modeGroup = (RadioGroup) findViewById(R.id.ac_main_radio_group);
		cameraHeightView = (TextView) findViewById(R.id.ac_camera_height);
		cameraSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		crossView = (SGGSensitiveView) findViewById(R.id.ac_cross_view);
		hintView = (TextView) findViewById(R.id.ac_text_view);
		slopeView = (TextView) findViewById(R.id.ac_camera_slope);
		topMessageView = (TextView) findViewById(R.id.ac_camera_top_msg);
		messageView = (TextView) findViewById(R.id.ac_camera_msg);
		messageLayout = (LinearLayout) findViewById(R.id.ac_msg_layout);
		surfaceHolder = cameraSurfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	/**
	 * 建立事件
	 */
	private void bindListeners() {
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.ac_main_radio_leval) {
					slopeAngle = 0.0;
					slopeView.setText("坡度 " + 0 + "°");
				} else {
					// Any choice other than level opens the type dialog; dialogListener then opens
					// SGAngleActivity or the slope dialog.
					dialogHelper.showMeasureTypeDialog(context3, dialogListener);
				}
			}
		});

		cameraHeightView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogHelper.showMeasureInputDialog(context3, new DialogHelper.InputCallback() {
					public void onInput(Object... values) {
						// Double.valueOf throws NumberFormatException on text that is not a
						// number; the value is stored as text so notifyCreated can restore it.
						cameraHeight = Double.valueOf((String)values[0]);
						SettingsStore.putSetting(context3, "SHARE_CAMERA_HEIGHT", cameraHeight + "");
						cameraHeightView.setText("身高 " + values[0] + "m");
					}
				});
			}
		});
	}

	/*
	 * 界面数据与控件的初始化
	 */
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.sg_activity_camera);
		context3 = SGMeasureActivity.this;
		requestCameraPermission();
		// initViews must come before notifyCreated, which writes to the views, and notifyCreated
		// before bindListeners, whose listeners use the dialogHelper it creates.
		initViews();
		notifyCreated();
		bindListeners();
	}

	@Override
	protected void cleanup() throws Exception {
		if (camera != null) {
			cameraController.releaseCamera(camera);
		}
		camera = null;
		// Removes this listener from both sensors registered in registerSensors.
		sensorManager.unregisterListener(this);
		super.cleanup();
	}

	@Override
	protected void handlePause() throws Exception {
		if (camera != null) {
			cameraController.releaseCamera(camera);
		}
		camera = null;
		super.handlePause();
	}

	@Override
	protected void handleResume() throws Exception {
		super.handleResume();
		// A two-tap sequence left half done before the pause starts again from the bottom.
		resetMeasure();
		if (camera == null) {// camera为空则初始化
			camera = cameraController.openCamera();
			// When the holder has no surface yet, surfaceCreated starts the preview instead.
			if (camera != null && surfaceHolder != null) {
				cameraController.initParameters(this, camera, cameraSurfaceView);
				cameraController.startPreview(this, camera, surfaceHolder);
			}
		}
	}

	/**
	 * 开始测量前的控件等的初始化
	 */
	protected void notifyCreated() {
		cameraController = CameraHelper.getInstance();
		dialogHelper = new DialogHelper();

		noteFlag = SettingsStore.getSetting(context3, "SHARE_ISSHOW_NOTE");
		if (!"1".equals(noteFlag)) {
			dialogHelper.showMeasureHelpDialog(context3);
		}
		// Registering here lets the sample buffer fill before the first tap.
		registerSensors();
		// A missing or empty setting falls back to 1.7 m, the same as the field default.
		String sta = TextUtils.isEmpty(SettingsStore.getSetting(context3, "SHARE_CAMERA_HEIGHT")) ? "1.7" : SettingsStore.getSetting(context3, "SHARE_CAMERA_HEIGHT");
		cameraHeight = Double.valueOf(sta);
		cameraHeightView.setText("身高 " + sta + "m");
		messageView.setText(Html.fromHtml("请将靶心对准物体  <font color='#3C9DFB'>" + "底部" + "</font>  按下"));

	}

	/**
	 * camera用
	 */
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		new AutoRunSafeTask(context) {
			@Override
			public void run_try(Context context) throws Exception {
				// The camera may not be open yet; handleResume starts the preview in that case.
				if (camera != null) {
					cameraController.initParameters(context3, camera, cameraSurfaceView);
					cameraController.startPreview(SGMeasureActivity.this, camera, holder);
				}
			}
		};
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
		new AutoRunSafeTask(context) {
			@Override
			public void run_try(Context context) throws Exception {
				if (camera != null) {
					camera.stopPreview();
					cameraController.initParameters(context3, camera, cameraSurfaceView);
					cameraController.startPreview(SGMeasureActivity.this, camera, holder);
				}
			}
		};

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		cameraController.releaseCamera(camera);
	}

	/**
	 * Dialog中的点击事件的接口 针对 {@link DialogHelper#showMeasureTypeDialog}
	 */
	private DialogHelper.MeasureTypeListener dialogListener = new DialogHelper.MeasureTypeListener() {

		@Override
		public void onAngleSelected() {
			Intent intent = new Intent(context3, SGAngleActivity.class);
			// handleActivityResult reads the returned angle after checking only the result code,
			// not this request code.
			startActivityForResult(intent, 8195);

		}

		@Override
		public void onHeightSelected() {

			dialogHelper.showSlopeDialog(context3, slopeClickListener);

		}
	};

	/**
	 * 坡度设置点击事件 针对 {@link DialogHelper#showSlopeDialog}
	 */
	private View.OnClickListener slopeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new AutoRunSafeTask(context) {
				@Override
				public void run_try(Context context) throws Exception {
					// slopeAngle comes from the trimmed average of the buffer; the label and toast
					// show the current pitchAngle cut to whole degrees.
					slopeAngle = computeSlope();
					slopeView.setText("坡度 " + (int) pitchAngle + "°");
					Toast.makeText(context3, "已设置坡度值" + (int) pitchAngle + "°", Toast.LENGTH_SHORT).show();
				}
			};
		}
	};

	public void requestCameraPermission() {
		String[] permissions = { Manifest.permission.CAMERA };
		PermissionHelper.requestPermission(this, permissions);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionHelper.onPermissionResult(this, requestCode, permissions, grantResults);
	}

	private double roundTo2(double de) {

		try {

			BigDecimal b = new BigDecimal(de);
			// new BigDecimal(double) takes the exact binary value, which is then rounded half-up
			// to two places, e.g. 9.806 becomes 9.81. NaN or infinity makes the constructor throw,
			// and the input is returned unchanged.
			de = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		} catch (Exception e) {
			Log.e("SKLOG_ERROR", e.getMessage());
		}

		return de;
	}

	private void updateGravity(final float[] values) {

		accelX = roundTo2(values[0]);
		accelY = roundTo2(values[1]);
		accelZ = roundTo2(values[2]);

		// Sideways tilt shows on the X axis in portrait and on the Y axis in landscape; beyond ±3
		// (e.g. accelX 4.2) the warning view is shown.
		if (isPortrait()) {// 竖屏
			if (accelX < -3 || accelX > 3) {
				topMessageView.setVisibility(View.VISIBLE);
			} else {
				topMessageView.setVisibility(View.GONE);
			}
		} else {
			if (accelY < -3 || accelY > 3) {
				topMessageView.setVisibility(View.VISIBLE);
			} else {
				topMessageView.setVisibility(View.GONE);
			}
		}
	}

	public void updateOrientation() {
		SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelValues, magneticValues);
		// getOrientation fills azimuth, pitch and roll in radians; the three fields below hold
		// absolute degrees rounded to two places.
		SensorManager.getOrientation(rotationMatrix, orientationAngles);
		// 获取方向传感器检测到的方位角、倾斜角和翻转角
		azimuthAngle = Math.abs(roundTo2(Math.toDegrees(orientationAngles[0])));// 前后
		pitchAngle = Math.abs(roundTo2(Math.toDegrees(orientationAngles[1])));// 上下
		rollAngle = Math.abs(roundTo2(Math.toDegrees(orientationAngles[2])));// 左右

		if (isPortrait()) {// 竖屏

			// While the buffer is below sampleCount the new sample is just added; once full, the
			// oldest entry at the end is dropped first, so the size stays at 20.
			if (sampleBuffer.size() < sampleCount) {
				sampleBuffer.add(0, orientationAngles[1]);
			} else {
				sampleBuffer.remove(sampleBuffer.size() - 1);
				sampleBuffer.add(0, orientationAngles[1]);
			}
			// The sign of accelZ decides the reading shown: otherwise 180 - pitch, so a pitch of
			// 30 shows as 150. The first argument is -accelX*10, e.g. accelX 0.5 gives -5.
			if (accelZ > 0) {
				crossView.setAngleAndDegree(-accelX * 10, (int) pitchAngle); // X轴反向
			} else {
				crossView.setAngleAndDegree(-accelX * 10, (int) (180 - pitchAngle)); // X轴反向
			}

			// Feeds the live whole-degree tilt to the slope dialog while it is open.
			if (dialogHelper.isSlopeDialogShowing()) {
				dialogHelper.updateSlopeAngle((int) pitchAngle);
			}
		} else {// 横屏
			if (sampleBuffer.size() < sampleCount) {
				sampleBuffer.add(0, orientationAngles[2]);
			} else {
				sampleBuffer.remove(sampleBuffer.size() - 1);
				sampleBuffer.add(0, orientationAngles[2]);
			}
			// In landscape the roll angle is the sighting tilt and accelY*10 is the cross's angle.
			crossView.setAngleAndDegree(accelY * 10, (int) rollAngle);

			if (dialogHelper.isSlopeDialogShowing()) {
				dialogHelper.updateSlopeAngle((int) rollAngle);
			}
		}

	}

	/**
	 * 算出坡度 去掉部分首尾取样后取平均值，换算为角度。
	 * 
	 * @return double 坡度
	 * */
	private double computeSlope() {
		// One-element arrays let the anonymous task body write values that the method returns
		// afterwards.
		final double[] sum = { 0 };
		final double[] result = { 0 };
		new AutoRunSafeTask(context) {
			@Override
			public void run_try(Context context) throws Exception {

				// These removals leave out the entries at indices 19, 17, 0 and 2 of a full
				// 20-entry buffer, so 16 samples are averaged. The shared buffer itself shrinks
				// and refills from later events.
				sampleBuffer.remove(sampleBuffer.size() - 1);
				sampleBuffer.remove(sampleBuffer.size() - 2);
				sampleBuffer.remove(0);
				sampleBuffer.remove(1);

				for (Float value : sampleBuffer) {
					sum[0] += value.floatValue();
				}
				// If the 16 samples average 0.5236 rad the result is 30°. If the body stops early,
				// e.g. remove throws on fewer than four samples, result[0] stays 0.
				result[0] = Math.abs(Math.toDegrees(sum[0] / sampleBuffer.size()));
				// 竖屏时按X轴加速度修正
				if (isPortrait()) {
					// Adds |accelX|*2 in portrait, e.g. accelX 0.5 adds 1°.
					result[0] += Math.abs(accelX / 5 * 10);
				}
			}
		};

		return roundTo2(result[0]);
	}

	private void registerSensors() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {

		new AutoRunSafeTask(context) {
			@Override
			public void run_try(Context context) throws Exception {

				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

					// Low-pass filter per axis using smoothFactor; see the field for a worked
					// step.
					accelValues[0] = smoothFactor * accelValues[0] + (1 - smoothFactor) * event.values[0];
					accelValues[1] = smoothFactor * accelValues[1] + (1 - smoothFactor) * event.values[1];
					accelValues[2] = smoothFactor * accelValues[2] + (1 - smoothFactor) * event.values[2];
					updateGravity(accelValues);
				}
				if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

					magneticValues[0] = smoothFactor * magneticValues[0] + (1 - smoothFactor) * event.values[0];
					magneticValues[1] = smoothFactor * magneticValues[1] + (1 - smoothFactor) * event.values[1];
					magneticValues[2] = smoothFactor * magneticValues[2] + (1 - smoothFactor) * event.values[2];

				}
				// Runs after every event of either type, so orientation always uses the latest
				// smoothed values of both sensors.
				updateOrientation();
			}
		};

	}

	/**
	 * 接收角度测量仪返回的坡度角
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
		super.handleActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		Bundle extras = null;
		if (data != null) {
			extras = data.getExtras();
		}
		if (dialogHelper.isDialogShowing()) {
			// Closes the measure-type or slope dialog still open from choosing the slope before
			// applying the returned angle.
			dialogHelper.dismissDialog();
		}
		// Reads the angle as an int with a default of 0.
		slopeAngle = extras.getInt("EXRAL_TREE_ANGLE", 0);
		slopeView.setText("坡度 " + slopeAngle + "°");
		Toast.makeText(this, "已设置坡度值：" + slopeAngle + "°", Toast.LENGTH_SHORT).show();

	}

	/**
	 * 根据上下倾角、坡度角和相机高度计算树高
	 */
	public void calculateHeight() {
		messageView.setText(Html.fromHtml("请将靶心对准物体  <font color='#3C9DFB'>" + "底部" + "</font>  按下"));
		// A height of zero or below gives no result; the user must enter a positive one.
		if (cameraHeight <= 0) {
			Toast.makeText(this, "计算失败，相机高度参数设置错误！", Toast.LENGTH_LONG).show();
			return;
		}
		// Sine-rule triangle from the eye height and the two sight angles, corrected by the slope.
		// Example with height 1.7, slope 0, lowerAngle 30 and upperAngle 120: 1.7/sin 60 = 1.963,
		// *sin 90 = 1.963, /sin 120 = 2.267, *sin 30 = 1.133.
		treeHeight = cameraHeight / Math.sin(Math.toRadians(90 - lowerAngle + slopeAngle)) * Math.sin(Math.toRadians(90 - slopeAngle)) / Math.sin(Math.toRadians(upperAngle))
				* Math.sin(Math.toRadians(180 - upperAngle - lowerAngle));

		// Scales by 1 - 0.8*0.1 = 0.92, so 1.133 becomes 1.0427 and rounds to 1.04.
		treeHeight = roundTo2(treeHeight * (1 - smoothFactor * 0.1));
		StringBuilder builder = new StringBuilder();
		// The upward tilt is shown as 180 - upperAngle, e.g. 120 is reported as 60°.
		builder.append("上倾角：").append(180 - upperAngle).append("°\n").append("下倾角：").append(lowerAngle).append("°\n").append("坡度角：").append(slopeAngle).append("°\n").append("相机高度：")
				.append(cameraHeight).append("m\n").append("树木高度：").append(treeHeight).append("m");
		dialogHelper.showMeasureResultDialog(this, builder.toString(), resultClickListener);
	}

	/**
	 * 点击顺序(底部 – 顶部)
	 */
	public void touchMethod(View view) {
		new AutoRunSafeTask(context) {

			@Override
			public void run_try(Context context) throws Exception {
				messageLayout.setVisibility(View.GONE);
				messageLayout.setVisibility(View.VISIBLE);
				// The first accepted tap records the bottom angle and every later tap records the top;
				// measureStep is reset only by resetMeasure, on resume or on confirming the
				// result.
				if (measureStep == 0) {
					recordLowerAngle();
					// The same accelZ test as in recordLowerAngle, so the step advances only when
					// the bottom angle was actually taken.
					if (accelZ > 0) {
						messageView.setText(Html.fromHtml("请将靶心对准物体  <font color='#3C9DFB'>" + "顶部" + "</font>  按下"));
						measureStep++;
					}
				} else {
					recordUpperAngle();
					// calculateHeight runs only under the same condition that let recordUpperAngle
					// set upperAngle.
					if (accelZ < 0) {
						calculateHeight();
					}
				}
			}
		};

	}

	/**
	 * 获取下方观察树木的俯仰角
	 */
	public void recordLowerAngle() {
		new AutoRunSafeTask(context) {
			@Override
			public void run_try(Context context) throws Exception {
				// A positive accelZ is taken as sighting below the camera; otherwise the toast
				// asks the user to hold the camera above the tree's base.
				if (accelZ > 0) {
					lowerAngle = computeSlope();
				} else {
					Toast.makeText(context3, "请保持相机高度高度树木底部", Toast.LENGTH_SHORT).show();
				}
			}
		};

	}

	/**
	 * 获取上方观察树木的俯仰角
	 */
	public void recordUpperAngle() {
		new AutoRunSafeTask(context) {
			@Override
			public void run_try(Context context) throws Exception {
				if (accelZ < 0) {
					if (isPortrait()) {
						upperAngle = computeSlope();
					} else {
						// In landscape the averaged roll is turned around, e.g. 60° becomes 120,
						// which calculateHeight uses directly and reports as 180 - 120 = 60°.
						upperAngle = 180 - computeSlope();
					}
				} else {
					Toast.makeText(context3, "请保持相机高度低于树木顶部", Toast.LENGTH_SHORT).show();
				}
			}
		};

	}

	/**
	 * 判断屏幕方向
	 */
	private boolean isPortrait() {

		// Reads the current configuration on each call, so a rotation takes effect on the next
		// sensor event.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

	}

	/**
	 * 显示帮助说明
	 */
	public void helpMetod(View view) {
		dialogHelper.showMeasureHelpDialog(context3);

	}

	public void onBack(View view) {
		finish();
	}

	private View.OnClickListener resultClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		// The height goes back as text on the launching intent under "EXRAL_TREE_HEIGHT";
		// resetMeasure then clears the step before the screen closes.
		SGMeasureActivity.this.setResult(Activity.RESULT_OK, getIntent().putExtra("EXRAL_TREE_HEIGHT", String.valueOf(treeHeight)));
		resetMeasure();
		finish();
		}
	};
}
