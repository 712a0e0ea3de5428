/*
 * Shows and edits the signed-in user's profile, read from the shared LoginState.userInfo. This
 * covers the avatar, display name, account, phone and WeChat binding state, plus entry points to
 * password change, WeChat binding and account cancellation. The views are redrawn on every resume
 * and after each successful update. An avatar change runs as a chain of activity results. A
 * chooser with gallery or camera (request 10000) fills temp.jpg. cropImage then sends that file to
 * the system crop action (request 1003), which writes temp2.jpg. The cropped picture is uploaded
 * as a base64 JPEG data URI under headAddr. Name changes and cancellation run on LoadingTask and
 * share the same error-message handling.
 */
package cn.dradavo.mapzone.login.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import account.AuthManager;
import account.SsoAccountManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.callback.DialogClickHandler;
import app.dialog.DialogUtils;
import app.util.AppConfig;
import app.util.FileUtils;

import fragment.LogoutDialogFragment;
import fragment.ModifyNameDialogFragment;

import util.CheckUtils;

import config.FeatureConfig;

import task.LoadingTask;
import task.TaskCallback;

import app.login.ApiResult;
import app.login.LoginState;

import cn.dradavo.mapzoneloginmodule.R;

import com.calvira.dradavo.base.MzTitleBarActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditInforActivity extends MzTitleBarActivity {
	private LinearLayout modifyHeadView;

	private ImageView headImage;
	private TextView nameText;
	private TextView accountText;
	private TextView phoneText;

	private LinearLayout modifyNameView;
	private LinearLayout modifyPswView;
	private LinearLayout bindingStateView;
	private TextView bindingStateText;
	private TextView cancelAccountText;

	/**
	 * Set only when the avatar chooser is launched. For request 10000, handleActivityResult reads
	 * it as both the camera output and the destination of a gallery copy.
	 */
	private String tempImagePath;
	/**
	 * Points at temp2.jpg. The 1003 branch of handleActivityResult rebuilds the same path on its
	 * own rather than reading this field.
	 */
	private String croppedPath;

	/**
	 * Requested with code 112 when CheckUtils.hasPermissions fails. That click then ends without
	 * opening the chooser.
	 */
	private String[] permissions = { Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA };

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.activity_edit_infor);
		setTitle("\u7f16\u8f91\u8d44\u6599");
		initViews();

	}

	/**
	 * Takes every displayed field from LoginState.userInfo. The binding label depends only on
	 * whether the WeChat account is empty or not.
	 */
	private void updateViews() {
		nameText.setText(LoginState.userInfo.getUserName());
		accountText.setText(LoginState.userInfo.getUser());
		phoneText.setText(LoginState.userInfo.getPhone());
		if (!TextUtils.isEmpty(LoginState.userInfo.getWeChatAccount())) {
			bindingStateText.setText("\u5df2\u7ed1\u5b9a");
		} else {
			bindingStateText.setText("\u672a\u7ed1\u5b9a");
		}
		if (!TextUtils.isEmpty(LoginState.userInfo.getHeadAddr())) {
			try {
				// headAddr is expected to be a data URI such as "data:image/jpeg;base64,AAAA".
				// Splitting on the comma puts the base64 payload at index 1. A value with no comma
				// throws, and the catch shows the default avatar.
				byte[] buffer = Base64.decode(LoginState.userInfo.getHeadAddr().split(",")[1], Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				Bitmap roundBitmap = CheckUtils.scaleBitmap(bitmap, 120);
				RoundedBitmapDrawable circleDrawable = RoundedBitmapDrawableFactory.create(this.getResources(),
						roundBitmap);
				circleDrawable.setAntiAlias(true);
				// A corner radius of half the width turns the square bitmap into a circle. For a
				// 120-pixel-wide bitmap the radius is 60. Integer division gives 60 for 121 as
				// well.
				circleDrawable.setCornerRadius(roundBitmap.getWidth() / 2);
				headImage.setImageDrawable(circleDrawable);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} catch (Exception e) {
				// Any exception while decoding, scaling or drawing the stored avatar falls back to
				// the bundled default picture. That picture is made round in the same way.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_login_touxiang);
				RoundedBitmapDrawable circleDrawable = RoundedBitmapDrawableFactory.create(this.getResources(),
						bitmap);
				circleDrawable.setAntiAlias(true);
				circleDrawable.setCornerRadius(bitmap.getWidth() / 2);
				headImage.setImageDrawable(circleDrawable);
			}
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_login_touxiang);
			RoundedBitmapDrawable circleDrawable = RoundedBitmapDrawableFactory.create(this.getResources(),
					bitmap);
			circleDrawable.setAntiAlias(true);
			circleDrawable.setCornerRadius(bitmap.getWidth() / 2);
			headImage.setImageDrawable(circleDrawable);
		}
	}

	@Override
	protected void handleResume() throws Exception {
		super.handleResume();
		updateViews();
	}

	private void initViews() {
		modifyHeadView = findViewById(R.id.ll_modify_head_view);
		headImage = findViewById(R.id.iv_head);
		nameText = findViewById(R.id.tv_name);
		accountText = findViewById(R.id.tv_account);
		phoneText = findViewById(R.id.tv_phone);

		modifyNameView = findViewById(R.id.ll_modify_name);
		modifyPswView = findViewById(R.id.ll_modify_psw);
		bindingStateView = findViewById(R.id.ll_bingding_state);
		bindingStateText = findViewById(R.id.tv_binding_state);
		cancelAccountText = findViewById(R.id.tv_cancel_account);

		modifyHeadView.setOnClickListener(clickListener);
		modifyPswView.setOnClickListener(clickListener);
		bindingStateView.setOnClickListener(clickListener);
		cancelAccountText.setOnClickListener(clickListener);

		modifyNameView.setOnClickListener(clickListener);

		// The binding title and the binding row are shown or hidden together. With the flag off,
		// the binding click branch cannot be reached.
		if (FeatureConfig.getInstance().isWxBindEnabled()) {
			findViewById(R.id.ll_bingding_title).setVisibility(View.VISIBLE);
			bindingStateView.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_bingding_title).setVisibility(View.GONE);
			bindingStateView.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ll_modify_head_view) {
				// Once permissions are granted, the chooser's main option is any openable
				// document. Its extra option is the camera, which writes to temp.jpg through the
				// FileProvider authority made of the package name plus ".fileProvider".
				if (CheckUtils.hasPermissions(EditInforActivity.this)) {
					Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
					albumIntent.setType("*/*");

					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					tempImagePath = EditInforActivity.this.getExternalFilesDir("").getAbsolutePath() + File.separator
							+ "temp.jpg";
					File file = new File(tempImagePath);
					// Deleting any earlier temp.jpg means that, after a camera capture, a
					// non-empty file can only be the new photo. The data == null branch of
					// handleActivityResult relies on this.
					if (file.exists()) {
						file.delete();
					}
					Uri outputFileUri = androidx.core.content.FileProvider.getUriForFile(EditInforActivity.this,
							EditInforActivity.this.getPackageName() + ".fileProvider", file);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
					chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
					chooserIntent.putExtra(Intent.EXTRA_INTENT, albumIntent);
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
					// Request code 10000 sends the result to the first branch of
					// handleActivityResult.
					EditInforActivity.this.startActivityForResult(chooserIntent, 10000);
				} else {
					ActivityCompat.requestPermissions(EditInforActivity.this, permissions, 112);

				}
			} else if (id == R.id.ll_modify_name) {
				// The dialog opens with the name currently displayed. Its callback sends the new
				// value to the server under the field "realname".
				final ModifyNameDialogFragment modifyNameDialog = new ModifyNameDialogFragment();
				modifyNameDialog.setCurrentName(nameText.getText().toString());
				modifyNameDialog.setNameCallback(new ModifyNameDialogFragment.NameCallback() {

					@Override
					public void setName(String name) {
						updateUserInfo("realname", name);
					}
				});
				modifyNameDialog.show(EditInforActivity.this.getSupportFragmentManager(),
						"ModifyNameFragment");
			} else if (id == R.id.ll_modify_psw) {
				EditInforActivity.this.startActivity(new Intent(EditInforActivity.this, ModifyPasswordActivity.class));
			} else if (id == R.id.ll_bingding_state) {
				// An account already bound to WeChat ignores the click. An account whose phone is
				// exactly the empty string gets a long toast instead of the binding screen.
				if (!TextUtils.isEmpty(LoginState.userInfo.getWeChatAccount())) {
					return;
				} else {
					if ("".equals(LoginState.userInfo.getPhone())) {
						Toast.makeText(EditInforActivity.this, "\u5f53\u524d\u7528\u6237\u6ca1\u6709\u624b\u673a\u53f7\uff0c\u65e0\u6cd5\u7ed1\u5b9a\u5fae\u4fe1", Toast.LENGTH_LONG).show();
						return;
					}
					EditInforActivity.this.startActivity(new Intent(EditInforActivity.this, WXBindActivity.class));
				}
			} else if (id == R.id.tv_cancel_account) {
				cancelAccount();
			}
		}

	};

	/**
	 * If the auth listener handles the back action, nothing more happens. Otherwise a confirm
	 * dialog runs the cancel request on a LoadingTask. On success, a second dialog leads to
	 * process exit unless the listener handles back at that point. On failure, an error dialog is
	 * shown.
	 */
	private void cancelAccount() {
		if (AuthManager.getInstance().getListener().handleBack(this)) {
			return;
		}
		final LogoutDialogFragment logoutDialog = new LogoutDialogFragment();
		logoutDialog.setOnConfirmListener(new LogoutDialogFragment.OnConfirmListener() {

			@Override
			public void onConfirm() {
				new LoadingTask(EditInforActivity.this, "\u6b63\u5728\u6ce8\u9500\u2026\u2026", new TaskCallback() {

					@Override
					public Object call() throws Exception {
						return SsoAccountManager.getInstance().cancelAccount();
					}

					@Override
					public void onPreExecute(Context context) throws Exception {

					}

					@Override
					public boolean onResult(Context context, Object result) throws Exception {
						ApiResult apiResult = (ApiResult) result;
						String title = "";
						if (apiResult.isSuccess()) {
							title = "\u8d26\u53f7\u5df2\u6ce8\u9500\uff0c\u7a0b\u5e8f\u5373\u5c06\u5173\u95ed\u3002";
							DialogUtils.showConfirmWithCallback(EditInforActivity.this, AppConfig.getInstance().getAppName(), title,
									new DialogClickHandler(EditInforActivity.this) {
										@Override
										public void onDialogClickTry(DialogInterface dialog, int which)
												throws Exception {
											// Same rule as in the back-key handlers: the process
											// is killed only when the listener does not take over.
											if (!AuthManager.getInstance().getListener().handleBack(EditInforActivity.this)) {
												System.exit(1);
												android.os.Process.killProcess(android.os.Process.myPid());
											}

										}
									});
						} else {
							// Failures are classified by the exception class name inside the
							// message text. SocketTimeoutException and UnknownHostException each
							// get a fixed network hint. Any other message shows only its first
							// line, so "denied\ndetails" is shown as "denied".
							if (apiResult.getMessage().contains("SocketTimeoutException")) {
								title = "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\uff01";
								DialogUtils.showMessageDialog(EditInforActivity.this, title);
								return false;
							}
							if (apiResult.getMessage().contains("UnknownHostException")) {
								title = "\u65e0\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u63a5\uff01";
								DialogUtils.showMessageDialog(EditInforActivity.this, title);
								return false;
							}
							title = apiResult.getMessage().split("\n")[0];
							DialogUtils.showMessageDialog(EditInforActivity.this, title);
						}
						return false;
					}
				}).execute();
			}
		});
		logoutDialog.show(this.getSupportFragmentManager(),
				"ModifyNameFragment");
	}

	/**
	 * On the LoadingTask worker, sends a map with a single entry. Examples are key "realname" with
	 * the dialog's text, or key "headAddr" with a data URI. On success it redraws from
	 * LoginState.userInfo, so the screen changes only if the account manager stored the new value
	 * there.
	 */
	private void updateUserInfo(final String key, final String value) {
		new LoadingTask(this, "\u66f4\u65b0\u4e2d\u2026\u2026", new TaskCallback() {

			@Override
			public Object call() throws Exception {
				Map<String, String> data = new HashMap<String, String>();
				data.put(key, value);
				return SsoAccountManager.getInstance().updateUserInfo(data);
			}

			@Override
			public void onPreExecute(Context context) throws Exception {

			}

			@Override
			public boolean onResult(Context context, Object result) throws Exception {
				ApiResult apiResult = (ApiResult) result;
				String title = "";
				if (apiResult.isSuccess()) {
					updateViews();
				} else {
					// Uses the same message classification as cancellation: a fixed hint for
					// timeouts and unknown hosts, otherwise the first line of the message.
					if (apiResult.getMessage().contains("SocketTimeoutException")) {
						title = "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\uff01";
						DialogUtils.showMessageDialog(EditInforActivity.this, title);
						return false;
					}
					if (apiResult.getMessage().contains("UnknownHostException")) {
						title = "\u65e0\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u63a5\uff01";
						DialogUtils.showMessageDialog(EditInforActivity.this, title);
						return false;
					}
					title = apiResult.getMessage().split("\n")[0];
					DialogUtils.showMessageDialog(EditInforActivity.this, title);
				}

				return false;
			}

		}).execute();

	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
		// A gallery pick returns data. Its URI is resolved to a file path and that file is copied
		// over temp.jpg. A camera capture returns no data, so temp.jpg is used only if the camera
		// left it non-empty. In both cases the image reaches cropImage as a FileProvider URI.
		if (requestCode == 10000) {
			if (data != null) {
				try {
					File srcFile;
					srcFile = new File(CheckUtils.getPathFromUri(this, data.getData()));
					File tempFile = new File(tempImagePath);
					FileUtils.copyFile(srcFile.getAbsolutePath(), tempFile.getAbsolutePath());
					cropImage(
							androidx.core.content.FileProvider.getUriForFile(this,
									getPackageName() + ".fileProvider", tempFile));
				} catch (Exception e) {
					// If resolving or copying the picked file fails, the flow stops silently. Only
					// an info log is written and no crop starts.
					Log.i("cry", "");
				}
			} else {
				File file = new File(tempImagePath);
				if (file.exists() && file.length() > 0) {
					cropImage(androidx.core.content.FileProvider.getUriForFile(this, getPackageName() + ".fileProvider",
							file));
				}
			}
		} else if (requestCode == 1003) {
			// This branch ignores resultCode and data. It relies only on temp2.jpg being
			// non-empty, and cropImage always empties that file before starting the cropper.
			String path = EditInforActivity.this.getExternalFilesDir("").getAbsolutePath() + "/temp2.jpg";
			File file = new File(path);
			if (file.exists() && file.length() > 0) {
				Bitmap bitmap = BitmapFactory.decodeFile(path);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Re-encodes the picture as JPEG at quality 100 and adds the data-URI prefix. This
				// matches the comma-split format that updateViews decodes.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] appicon = baos.toByteArray();// 转为byte数组
				String value = "data:image/jpeg;base64," + Base64.encodeToString(appicon, Base64.DEFAULT);
				updateUserInfo("headAddr", value);
			}
		}
		// After the branches above, the base class still receives every result, including the
		// codes handled here.
		super.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Prepares an empty temp2.jpg, then starts the system crop action on the given URI. It asks
	 * for a 1:1 selection scaled to 240 by 240 pixels. The JPEG is written to that file rather
	 * than returned in the result intent.
	 */
	public void cropImage(Uri uri) {
		croppedPath = EditInforActivity.this.getExternalFilesDir("").getAbsolutePath() + File.separator + "temp2.jpg";
		File file = new File(croppedPath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		// Recreating the file empty on every call keeps the 1003 branch from uploading an earlier
		// crop when the cropper writes nothing.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Uri fileUri = FileProvider.getUriForFile(EditInforActivity.this,
				EditInforActivity.this.getPackageName() + ".fileProvider", file);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，这里设置的是正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", false);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// Each activity that can handle the crop intent gets read and write access to the output
		// URI. This is needed because the cropper writes into this app's FileProvider path.
		List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			this.grantUriPermission(packageName, fileUri,
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.resolveActivity(EditInforActivity.this.getPackageManager());
		// The result arrives in handleActivityResult under request code 1003.
		startActivityForResult(intent, 1003);
	}

}
