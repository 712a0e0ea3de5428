// Stand-in for the outside object-storage account that crash logs go to: its address and keys are
// settings (res/values/servers_storage.xml) pointing at the object-store stand-in on this machine.
package app.storage;

import android.content.res.Resources;

import app.util.AppConfig;

import com.calvira.R;

/**
 * Account and address of the object storage that receives crash logs.
 */
public class StorageConfig {

    private static final Resources SETTINGS = AppConfig.getInstance().getContext().getResources();

    public static String ACCESSKEYID = SETTINGS.getString(R.string.storage_access_key);
    public static String ACCESSKEYSECRET = SETTINGS.getString(R.string.storage_secret_key);
    public static String ENDPOINT = SETTINGS.getString(R.string.storage_endpoint);
}
