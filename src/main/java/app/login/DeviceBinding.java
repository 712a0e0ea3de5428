package app.login;

/**
 * One device bound to the account (foss device service).
 */
public class DeviceBinding {

    private final long id;
    private final long userId;
    private final long productId;
    private final String deviceType;
    private final String deviceCode;
    private final String deviceName;
    private final String deviceModel;
    private final String deviceBrand;
    private final String bindingTime;
    private final String lastLoginTime;
    private final String lastLoginIp;
    private final String lastLoginAddr;

    /**
     * Marked in the unbind list.
     */
    private boolean checked;

    public DeviceBinding(long id, long userId, long productId, String deviceType,
                         String deviceCode, String deviceName, String deviceModel,
                         String deviceBrand, String bindingTime, String lastLoginTime,
                         String lastLoginIp, String lastLoginAddr) {
        this.id = id;
        this.userId = userId;
        this.productId = productId;
        this.deviceType = deviceType;
        this.deviceCode = deviceCode;
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.deviceBrand = deviceBrand;
        this.bindingTime = bindingTime;
        this.lastLoginTime = lastLoginTime;
        this.lastLoginIp = lastLoginIp;
        this.lastLoginAddr = lastLoginAddr;
    }

    public long getId() {
        return id;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getLastLoginIp() {
        return lastLoginIp;
    }

    public String getLastLoginAddr() {
        return lastLoginAddr;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
