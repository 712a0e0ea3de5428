package core;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class EnvironmentVariables {

    private static EnvironmentVariables instance;

    private final String deviceModel = Build.MODEL;
    private final String deviceBrand = Build.MANUFACTURER;
    private final int sdkVersion = Build.VERSION.SDK_INT;

    public static synchronized EnvironmentVariables getInstance() {
        if (instance == null) {
            instance = new EnvironmentVariables();
        }
        return instance;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }
}
