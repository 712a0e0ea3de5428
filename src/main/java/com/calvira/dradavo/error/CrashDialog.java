/*
 * Shows a crash screen in a narrowed window where the user can read a saved log file, type a
 * description and upload both, or leave. launch passes the log file name, end type, hint text and
 * log directory as extras, and onCreate reads them before initViews wires the buttons. The end
 * type decides whether leaving only closes this screen or ends the whole process. progressDialog
 * is shared by log loading and uploading, and each path dismisses it when it is done.
 */
package com.calvira.dradavo.error;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import app.dialog.DialogUtils;
import app.util.ApkInstaller;
import app.util.AppConfig;
import app.util.FileUtils;
import app.util.AsyncLog;
import app.report.CrashLogUploader;

import com.calvira.R;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import app.AppExitHook;

public class CrashDialog extends Activity {
	public static final String LOG_FILE_NAME = "LOG_FILE_NAME";
	public static final String HINT_MSG = "HINT_MSG";
	public static final String END_TYPE_NAME = "ENDTYPENAME";
	public static final String LOG_PATH = "LOG_PATH";

	public static final String END_TYPE_EXIT = "ENDTYPEEXIT";
	public static final String END_TYPE_FINISH = "ENDTYPEFINISH";

	private ImageView closeButton;
	private TextView exitButton;

	private AlertDialog progressDialog;

	private EditText feedbackInput;

	/**
	 * Replaced in onCreate by the intent extra, which may be null; handleExit and uploadTask treat
	 * any value other than the finish type like the exit type.
	 */
	private String endType = END_TYPE_EXIT;
	private String logPath;
	private String logFileName;
	private String hintMessage;

	private TextView contentText;
	private TextView openLogText;

	private NestedScrollView errorScrollView;
	private TextView errorContentText;

	private LinearLayout openLogLayout;

	private boolean errorVisible;
	/**
	 * Empty until loadLogContent reads the file; an empty file or a failed read leaves it empty,
	 * so each reopen of the panel reads the file again.
	 */
	private String logContent = "";

	public static final void launch(Context sender, String logFileName, String endType, String hintMsg) {
		Intent intent = new Intent(sender, CrashDialog.class);
		// NEW_TASK lets a Context that is not an Activity start this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(END_TYPE_NAME, endType);
		intent.putExtra(LOG_FILE_NAME, logFileName);
		intent.putExtra(HINT_MSG, hintMsg);
		// The log directory is read from AppConfig at launch time; loadLogContent and uploadTask
		// combine it with the file name.
		intent.putExtra(LOG_PATH, AppConfig.getInstance().getLogDir());
		sender.startActivity(intent);
	}

	private void initViews() {
		closeButton = (ImageView) this.findViewById(R.id.iv_close);
		exitButton = (TextView) this.findViewById(R.id.cash_exit);

		exitButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);

		switch (endType) {
			case END_TYPE_FINISH:
				exitButton.setText("关闭");
				break;
			case END_TYPE_EXIT:
				exitButton.setText("退出应用");
				break;
			default:
				break;
		}

		findViewById(R.id.cash_restart).setOnClickListener(clickListener);
		findViewById(R.id.linear_OpenLog).setOnClickListener(clickListener);

		feedbackInput = (EditText) findViewById(R.id.edt_input_record);
		contentText = (TextView) findViewById(R.id.txtContent);

		openLogText = (TextView) findViewById(R.id.txtOpenLog);
		openLogLayout = (LinearLayout) findViewById(R.id.linear_OpenLog);

		errorScrollView = (NestedScrollView) findViewById(R.id.scrollErrorContent);
		errorContentText = (TextView) findViewById(R.id.txtErrorContent);

		// toggled once so the error log starts hidden
		errorVisible = true;
		toggleErrorLog();

		String title = ApkInstaller.getAppLabel(this);
		TextView v_title = (TextView) findViewById(R.id.txtTitle);
		v_title.setText(title);

		if (!TextUtils.isEmpty(hintMessage)) {
			contentText.setText(hintMessage);
		}

	}

	private void toggleErrorLog() {
		errorVisible = !errorVisible;

		if (errorVisible) {
			errorScrollView.setVisibility(View.VISIBLE);
			openLogText.setText("隐藏错误信息");

			// Once a log has been read, showing the panel again skips the progress dialog and the
			// file read.
			if (!TextUtils.isEmpty(logContent)) {
				return;
			}

			progressDialog = DialogUtils.showTypedDialog(this, ApkInstaller.getAppLabel(this), "正在读取日志", true, new DialogUtils.ClickHandler() {
				@Override
				public void onHandle(View view, Dialog dialog) throws Exception {
					dialog.dismiss();
				}
			});

			loadLogContent();
		} else {
			errorScrollView.setVisibility(View.GONE);
			openLogText.setText("显示错误信息");
		}
	}

	private void handleExit() {
		// Any end type other than the finish type, including null, ends the process.
		if (END_TYPE_EXIT.equals(endType)) {
			exitProcess();
		} else if (END_TYPE_FINISH.equals(endType)) {
			finish();
		} else {
			exitProcess();
		}
	}

	private void restartApp() {
		// The launcher intent for this package is started first, and then handleExit either closes
		// this screen or ends the process.
		Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(
				getBaseContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		handleExit();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				int id = view.getId();
				if (id == R.id.cash_exit) {
					handleExit();
				} else if (id == R.id.iv_close) {
					finish();
				} else if (id == R.id.cash_restart) {

					// Restart uploads the log first; uploadTask then relaunches the app or closes
					// this screen, depending on endType.
					progressDialog = DialogUtils.showTypedDialog(CrashDialog.this, ApkInstaller.getAppLabel(CrashDialog.this), "正在发送日志", true, new DialogUtils.ClickHandler() {
						@Override
						public void onHandle(View view, Dialog dialog) throws Exception {
							dialog.dismiss();
						}
					});
					// AsyncTask.execute runs the upload on a background thread, so the upload call
					// does not block the UI thread.
					AsyncTask.execute(uploadTask);
				} else if (id == R.id.linear_OpenLog) {
					toggleErrorLog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	Runnable uploadTask = new Runnable() {

		@Override
		public void run() {
			try {
				String feeBackContent = feedbackInput.getText().toString().trim();
				AsyncLog.logDebug("feeBackContent:" + feeBackContent);
				CrashLogUploader uploader = new CrashLogUploader();
				// The file path is the plain concatenation of logPath and logFileName, so it
				// resolves only when logPath ends with a separator.
				boolean success = uploader.uploadCrashLog(true, feeBackContent, logPath + logFileName, CrashDialog.this);

				// Dialog and toast changes must run on the UI thread, and the result toast appears
				// only if a progress dialog was created.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
							if (success)
								Toast.makeText(CrashDialog.this, "提交成功", Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(CrashDialog.this, "提交失败，请联系技术支持人员。", Toast.LENGTH_SHORT).show();
						}
					}
				});

				// Runs right after posting the toast, without waiting for it: the exit type
				// relaunches the app and the finish type only closes this screen.
				if (END_TYPE_EXIT.equals(endType)) {
					restartApp();
				} else if (END_TYPE_FINISH.equals(endType)) {
					finish();
				} else {
					restartApp();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void loadLogContent() {
		Callable<String> task = new Callable<String>() {
			@Override
			public String call() throws Exception {
				try {
					String fileName = logFileName;
					// The log path is added only when the name does not already contain it, so
					// both a bare name and a full path work; a failed read yields an empty string.
					if (!logFileName.contains(logPath)) {
						fileName = logPath + logFileName;
					}

					return FileUtils.readFile(new File(fileName));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "";
			}
		};

		FutureTask<String> futureTask = new FutureTask<String>(task);
		// run executes the read on the calling thread, here the UI thread, so get returns without
		// blocking.
		futureTask.run();
		try {
			final String content = futureTask.get();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null)
						progressDialog.dismiss();
				}
			});

			logContent = content;
			errorContentText.setText(content);
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	private void exitProcess() {
		Context context = getApplicationContext();
		if (context instanceof Application) {
			Application app = (Application) context;
			// Lets an application that implements AppExitHook react before the activity stack is
			// cleared and the process ends.
			if (app instanceof AppExitHook) {
				((AppExitHook) app).onCrashExit(this);
			}
		}
		this.finishAffinity();
		System.exit(1);
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		handleExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			// The window is set to 70% of the screen width; a 1080-pixel-wide display gives 756
			// pixels.
			layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7f);
			getWindow().setAttributes(layoutParams);
			this.setContentView(R.layout.activity_crash_upload_dialog);
			// Touches outside the window do not close it, so the user has to pick one of the
			// buttons.
			this.setFinishOnTouchOutside(false);

			Intent intent = getIntent();
			endType = intent.getStringExtra(END_TYPE_NAME);
			logPath = intent.getStringExtra(LOG_PATH);
			hintMessage = intent.getStringExtra(HINT_MSG);
			logFileName = intent.getStringExtra(LOG_FILE_NAME);

			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key press is reported as handled, and the default key handling is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
