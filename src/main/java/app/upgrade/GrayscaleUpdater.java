package app.upgrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import app.callback.ResultHandler;
import app.model.UpdateResult;
import app.update.UpdateManager;
import app.util.ApkInstaller;
import app.util.AppConfig;
import app.util.AsyncLog;

import com.dradavo.update.grauscaleupdate.UpdateLocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * Grayscale (staged) update: asks the update server whether this device should get a new version.
 * A user check (checkUpdate) first collects one location fix with UpdateLocationService and, when
 * a version is offered, opens the download prompt (DialogActivity); requestUpdate only asks, with
 * the last fix, and reports the answer. The product ids come from UpdateManager.setProductInfo.
 */
public class GrayscaleUpdater {

    @SuppressLint("StaticFieldLeak")
    private static GrayscaleUpdater instance;

    private final Context context;
    /**
     * Talks to the update server and downloads the new version.
     */
    public final UpdateChecker updater;

    private final List<ResultHandler<UpdateResult>> waitingChecks = new ArrayList<>();
    private boolean locating = false;
    private Location lastLocation;

    private GrayscaleUpdater(Context context) {
        this.context = context.getApplicationContext();
        this.updater = new UpdateChecker(this.context);
        UpdateConstants.baseUpdatePath = this.context.getString(com.dradavo.update.R.string.portal_update_server);
    }

    public static synchronized GrayscaleUpdater getInstance() {
        if (instance == null) {
            instance = new GrayscaleUpdater(AppConfig.getInstance().getContext());
        }
        return instance;
    }

    /**
     * User-initiated check: locates the device, asks the server, and opens the download prompt
     * when an update is offered. The handler gets the server's answer (null data when there is no
     * update).
     */
    public synchronized void checkUpdate(ResultHandler<UpdateResult> handler) {
        waitingChecks.add(handler);
        if (locating) {
            return;
        }
        locating = true;
        Intent intent = new Intent(context, UpdateLocationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Quiet check with the last known fix: only reports the server's answer (code 1000 with data
     * when a new version is offered).
     */
    public void requestUpdate(ResultHandler<UpdateResult> handler) {
        request(lastLocation, handler);
    }

    /**
     * Called by UpdateLocationService with the fix it collected, or null when none came in time.
     */
    public void onLocationResult(Location location) {
        List<ResultHandler<UpdateResult>> handlers;
        synchronized (this) {
            locating = false;
            if (location != null) {
                lastLocation = location;
            }
            handlers = new ArrayList<>(waitingChecks);
            waitingChecks.clear();
        }
        for (final ResultHandler<UpdateResult> handler : handlers) {
            request(location, new ResultHandler<UpdateResult>() {
                @Override
                protected void onResult(int code, String message, UpdateResult data) throws Exception {
                    if (code == 1000 && data != null) {
                        // UpdateChecker opens the prompt with the version, notes and the fix it sent.
                        updater.messageHandler.obtainMessage(2, 0, 0).sendToTarget();
                    }
                    if (handler != null) {
                        handler.dispatch(code, message, data);
                    }
                }
            });
        }
    }

    private void request(Location location, ResultHandler<UpdateResult> handler) {
        UpdateManager manager = UpdateManager.getInstance();
        @SuppressLint("HardwareIds")
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String versionName = ApkInstaller.getVersionName(context);
        AsyncLog.logDebug("GrayscaleUpdate->request version " + versionName);
        updater.requestUpdateStatus(manager.getProductId(), manager.getAppCode(), deviceId, "",
                versionName, location, handler);
    }
}
