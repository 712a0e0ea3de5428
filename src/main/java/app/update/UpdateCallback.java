/*
 * Receives the app-info result and passes it, together with this manager, activity and toast flag,
 * to an UpdateResultTask that runs on the activity's UI thread.
 */
package app.update;

import app.callback.ResultHandler;

import android.app.Activity;

class UpdateCallback extends ResultHandler<AppVersionInfo> {
    final Activity activity;
    final boolean showToast;
    final UpdateManager manager;

    UpdateCallback(UpdateManager manager, Activity activity, boolean showToast){
        super();
        this.manager = manager;
        this.activity = activity;
        this.showToast = showToast;
    }

    @Override
    protected void onResult(final int code, final String msg, final AppVersionInfo info) throws Exception {

        // The network results are dispatched from the OkHttp callback. Posting them here keeps the
        // dialog and toast work on the UI thread.
        activity.runOnUiThread(new UpdateResultTask(this, info, code, msg));
    }

}
