/*
 * Runs the subclass's run_try once, straight from the constructor; any exception goes to onError,
 * then to the default crash report if onError returns false.
 */
package com.calvira.dradavo.error;

import android.content.Context;

public abstract class AutoRunSafeTask extends ErrorHandler implements Runnable {
	private Context context;

	public AutoRunSafeTask(Context context) {
		this.context = context;
		this.run();
	}

	@Override
	public final void run() {
		try {
			run_try(context);
		} catch (Exception e) {
			e.printStackTrace();
			if (!onError(e, context, null)) {
				defErrorHandle(e, context, null);
			}
		}
		context = null;
	}

	public abstract void run_try(Context context) throws Exception;

}
