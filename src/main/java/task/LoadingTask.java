package task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.widget.LoadingDialog;

import com.calvira.dradavo.error.ErrorHandler;

/**
 * Shows a busy dialog with a message, runs the callback's work off the UI thread and hands its
 * result back on the UI thread. An exception from any step is reported through ErrorHandler.
 */
public class LoadingTask extends ErrorHandler {

    private final Context context;
    private final String message;
    private final boolean cancelable;
    private final TaskCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadingDialog dialog;
    private volatile boolean cancelled;

    public LoadingTask(Context context, String message, TaskCallback callback) {
        this(context, message, false, callback);
    }

    public LoadingTask(Context context, String message, boolean cancelable, TaskCallback callback) {
        this.context = context;
        this.message = message;
        this.cancelable = cancelable;
        this.callback = callback;
    }

    /**
     * The work is done by doTask and its result handled by handleResult, both overridden by the
     * caller.
     */
    public LoadingTask(Context context, String message) {
        this.context = context;
        this.message = message;
        this.cancelable = false;
        this.callback = new TaskCallback() {
            @Override
            public Object call() throws Exception {
                return doTask();
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {
                return handleResult(context, result);
            }
        };
    }

    protected Object doTask() throws Exception {
        return null;
    }

    protected boolean handleResult(Context context, Object result) throws Exception {
        return true;
    }

    public void execute() {
        try {
            callback.onPreExecute(context);
            dialog = new LoadingDialog(context, message);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setOnCancelListener(d -> {
                cancelled = true;
                try {
                    callback.onCancel(context);
                } catch (Exception e) {
                    fail(e);
                }
            });
            dialog.show();
        } catch (Exception e) {
            fail(e);
            return;
        }
        new Thread(() -> {
            try {
                Object result = callback.call();
                handler.post(() -> finish(result));
            } catch (Exception e) {
                handler.post(() -> fail(e));
            }
        }).start();
    }

    private void finish(Object result) {
        dialog.dismissIfShowing();
        if (cancelled) {
            return;
        }
        try {
            callback.onResult(context, result);
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        if (dialog != null) {
            dialog.dismissIfShowing();
        }
        if (!onError(e, context, null)) {
            defErrorHandle(e, context, null);
        }
    }
}
