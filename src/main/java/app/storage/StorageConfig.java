// Stand-in for the outside object-storage account: the crash-log bucket's keys and endpoint are not part of the project and start empty.
package app.storage;

/**
 * Account and address of the object storage that receives crash logs.
 */
public class StorageConfig {

    public static String ACCESSKEYID = "";
    public static String ACCESSKEYSECRET = "";
    public static String ENDPOINT = "";
}
