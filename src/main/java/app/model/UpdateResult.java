package app.model;

/**
 * The update server's answer for this app: whether to update, where to download, which version
 * and its release notes, and whether the update is forced.
 */
public class UpdateResult {

    private final boolean needUpdate;
    private final String downloadAddress;
    private final String version;
    private final String content;
    private final boolean forceUpdate;

    public UpdateResult(boolean needUpdate, String downloadAddress, String version, String content, boolean forceUpdate) {
        this.needUpdate = needUpdate;
        this.downloadAddress = downloadAddress;
        this.version = version;
        this.content = content;
        this.forceUpdate = forceUpdate;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
