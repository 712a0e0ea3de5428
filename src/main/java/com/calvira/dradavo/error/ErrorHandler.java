/*
 * Holds one ActionInfo per handler, filled by setActionInfo and setErrorHandleType, and reports
 * exceptions through CrashReporter with it. A subclass that returns true from onError skips that
 * report.
 */
package com.calvira.dradavo.error;

import android.content.Context;
import android.view.View;

public class ErrorHandler {
	private CrashReporter.ActionInfo mActionInfo = new CrashReporter.ActionInfo();

	protected void defErrorHandle(Exception e, Context context, View v) {
		mActionInfo.setException(e);

		if (context == null && v != null) {
			context = v.getContext();
		}
		CrashReporter.reportCrash(mActionInfo, context);
	}

	public void setActionInfo(String message) {
		this.mActionInfo.setMessage(message);
	}

	public void setErrorHandleType(int type) {
		this.mActionInfo.setType(type);
	}

	public boolean onError(Exception ex, final Context context, final View v) {
		return false;
	}
}
