/*
 * Builds a crash report from an ActionInfo, made of the action message, the stack trace and the
 * app info. It saves the report as a uniquely named file in the configured log directory, then
 * opens CrashDialog with that file name. The dialog opens only for HINT_DIALOG_UPLOAD_LOG; any
 * other type, such as HINT_NO, only saves the file.
 */
package com.calvira.dradavo.error;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.util.ApkInstaller;
import app.util.DateUtils;
import app.util.AppConfig;
import app.util.FileUtils;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class CrashReporter {
	public static final int HINT_NO = 1;
	public static final int HINT_DIALOG_UPLOAD_LOG = 2;

	public static class ActionInfo {
		private String message;
		private Exception exception;
		private int type;

		/**
		 * The default shows the upload dialog with an empty message, so buildReportText leaves out
		 * the action line.
		 */
		public ActionInfo() {
			this(HINT_DIALOG_UPLOAD_LOG, "");
		}

		public ActionInfo(int hintType, String action) {
			this.type = hintType;
			this.message = action;
		}

		public ActionInfo(int hintType, String action, Exception ex) {
			this.type = hintType;
			this.message = action;
			this.exception = ex;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setException(Exception ex) {
			this.exception = ex;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	/**
	 * The action line is added only for a non-empty message and the stack trace only when an
	 * exception is set; the app info block always ends the text.
	 */
	private static String buildReportText(Context context, ActionInfo actionInfo) {
		StringBuilder sb = new StringBuilder();

		String msg = actionInfo.getMessage();
		if (!TextUtils.isEmpty(msg)) {
			sb.append("执行动作：");
			sb.append(msg);
			sb.append("\n");
		}

		if (actionInfo.exception != null) {
			sb.append("错误信息：");
			sb.append("\n");

			String stackTrace = Log.getStackTraceString(actionInfo.exception);
			sb.append(stackTrace);
			sb.append("\n");
		}

		sb.append("\n");
		sb.append(ApkInstaller.getAppInfo(context));
		sb.append("\n");

		return sb.toString();
	}

	public static void reportCrash(final ActionInfo actionInfo, final Context context) {
		Callable<String> task = new Callable<String>() {
			@Override
			public String call() throws Exception {
				String text = buildReportText(context, actionInfo);
				return saveLogFile(AppConfig.getInstance().getLogDir(), text);
			}
		};

		FutureTask<String> futureTask = new FutureTask<String>(task);
		// run executes the callable on the calling thread, so get returns at once; if building or
		// saving throws, it arrives as an ExecutionException and no dialog is shown.
		futureTask.run();
		try {
			final String fileName = futureTask.get();
			showCrashDialog(context, actionInfo, (fileName));
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private static String saveLogFile(String dir, String logContent) {
		String time = DateUtils.formatNow("yyyy-MM-dd-HH-mm-ss");

		// The random UUID keeps two crashes in the same second from sharing a name, and only the
		// bare name is returned, without the directory.
		String fileName = "crash-" + UUID.randomUUID().toString() + "-" + time + ".mzlog";

		File file = new File(dir, fileName);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		FileUtils.writeFile(logContent, file.getAbsolutePath());
		return fileName;
	}

	private static void showCrashDialog(Context context, ActionInfo actionInfo, String localFullFileName) {
		if (context == null)
			return;

		// A null actionInfo is treated as the dialog type.
		int hintType = HINT_DIALOG_UPLOAD_LOG;
		if (actionInfo != null) {
			hintType = actionInfo.type;
		}
		if (hintType == HINT_DIALOG_UPLOAD_LOG) {
			String endType = CrashDialog.END_TYPE_FINISH;
			String hintMsg = "";
			if (actionInfo != null && !TextUtils.isEmpty(actionInfo.message)) {
				hintMsg += "【" + actionInfo.message + "】，";
				hintMsg += "出现未知错误，";
			}
			hintMsg += "很抱歉给您的使用带来不便！请输入出现此错误前的操作过程，点击提交错误信息，以帮助我们解决问题。\n如需要其它帮助，请联系技术支持人员。";
			CrashDialog.launch(context, localFullFileName, endType, hintMsg);
		}
	}
}
