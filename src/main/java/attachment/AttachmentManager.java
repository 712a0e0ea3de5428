package attachment;

/**
 * Holds the directory where form attachments are stored.
 */
public class AttachmentManager {

    private static AttachmentManager instance;

    private String attachmentDir;

    public static synchronized AttachmentManager getInstance() {
        if (instance == null) {
            instance = new AttachmentManager();
        }
        return instance;
    }

    public void setAttachmentDir(String attachmentDir) {
        this.attachmentDir = attachmentDir;
    }
}
