/*
 * Wraps run_try in a Runnable that does nothing until run is called. A failure goes to onError
 * and, if that returns false, to the default crash report with the stored context.
 */
package com.calvira.dradavo.error;

import android.content.Context;

public abstract class SafeTask extends ErrorHandler implements Runnable {
	private Context context;

	public SafeTask(Context context) {
		this.context = context;
	}

	@Deprecated
	@Override
	public final void run() {
		try {
			execute();
		} catch (Exception e) {
			e.printStackTrace();
			if (!onError(e, context, null)) {
				defErrorHandle(e, context, null);
			}
		}
	}

	public void execute() throws Exception {
		run_try(context);
	}

	public void run_try(Context context) throws Exception {
	}


	public void setContext(Context context) {
		this.context = context;
	}
}
