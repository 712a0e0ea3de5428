package account;

import android.app.Activity;
import android.provider.Settings;

import app.login.ApiResult;

/**
 * Checks that this device is bound to the logged-in account and binds it when there is room.
 * The result code tells the login screens what to do: 1 bound, 2 bound just now, -1 request
 * failed (message set), -2 not bound and no unbinds left this month, -3 not bound and another
 * device must be unbound first.
 */
public class DeviceManager {

    private static DeviceManager instance;

    // The portal checks the device after every login.
    private boolean bindingEnabled = true;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Whether the login screens check the device binding after a login.
     */
    public boolean isBindingEnabled() {
        return bindingEnabled;
    }

    public void setBindingEnabled(boolean bindingEnabled) {
        this.bindingEnabled = bindingEnabled;
    }

    /**
     * Runs off the UI thread: checks the binding of this device and binds it if possible.
     */
    public ApiResult checkBinding(Activity activity) {
        SsoAccountManager manager = SsoAccountManager.getInstance();
        String deviceCode = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        ApiResult result = manager.checkDeviceBound(deviceCode);
        if (!result.isSuccess()) {
            result.setCode(-1);
            return result;
        }
        if (Boolean.TRUE.equals(result.getData())) {
            result.setCode(1);
            return result;
        }
        ApiResult countResult = manager.getDeviceBindCount();
        if (!countResult.isSuccess()) {
            countResult.setCode(-1);
            return countResult;
        }
        // { maximum devices, devices still available }
        int[] counts = (int[]) countResult.getData();
        if (counts[1] > 0) {
            ApiResult bindResult = manager.bindDevice(deviceCode, activity);
            bindResult.setCode(bindResult.isSuccess() ? 2 : -1);
            return bindResult;
        }
        ApiResult operationResult = manager.getDeviceOperationCount();
        if (!operationResult.isSuccess()) {
            operationResult.setCode(-1);
            return operationResult;
        }
        // { monthly unbind limit, unbinds left }
        int[] operations = (int[]) operationResult.getData();
        operationResult.setCode(operations[1] > 0 ? -3 : -2);
        return operationResult;
    }
}
