package task;

import android.content.Context;

/**
 * The work of a {@link LoadingTask}: onPreExecute and onResult run on the UI thread, call off it.
 */
public abstract class TaskCallback {

    public void onPreExecute(Context context) throws Exception {
    }

    public abstract Object call() throws Exception;

    /**
     * Gets what call returned.
     */
    public abstract boolean onResult(Context context, Object result) throws Exception;

    /**
     * Runs when the user cancels the busy dialog.
     */
    public void onCancel(Context context) throws Exception {
    }
}
