package account;

import android.app.Activity;
import android.location.Location;

import ad.AdManager;
import filter.AdjunctFilter;

/**
 * Where plug-ins hook into the camera: the ad manager, the gallery's attachment filter and a
 * capture hook told about each photo. With nothing registered, captures go ahead, saved photos do
 * not close the camera and the gallery shows every attachment.
 */
public class AccountManager {

    /** Told about photos as they are taken and saved; may refuse a capture. */
    public interface CaptureHook {
        void onPhotoCaptured(String tableId, String url, String fileName, Location location, byte[] data);

        /** True when the camera should close once the photo is saved. */
        boolean onPhotoSaved(String tableId, String url, String fileName, Activity activity, Location location);

        boolean shouldBlockCapture(String tableName, String guid, Activity activity);
    }

    private static AccountManager instance;

    private AdManager adManager;
    private AdjunctFilter adjunctFilter;
    private CaptureHook captureHook;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public void setAdManager(AdManager adManager) {
        this.adManager = adManager;
    }

    public AdjunctFilter getAdjunctFilter() {
        return adjunctFilter;
    }

    public void setAdjunctFilter(AdjunctFilter adjunctFilter) {
        this.adjunctFilter = adjunctFilter;
    }

    public void setCaptureHook(CaptureHook captureHook) {
        this.captureHook = captureHook;
    }

    public void onPhotoCaptured(String tableId, String url, String fileName, Location location, byte[] data) {
        if (captureHook != null) {
            captureHook.onPhotoCaptured(tableId, url, fileName, location, data);
        }
    }

    public boolean onPhotoSaved(String tableId, String url, String fileName, Activity activity, Location location) {
        return captureHook != null && captureHook.onPhotoSaved(tableId, url, fileName, activity, location);
    }

    public boolean shouldBlockCapture(String tableName, String guid, Activity activity) {
        return captureHook != null && captureHook.shouldBlockCapture(tableName, guid, activity);
    }
}
