package model;

/**
 * A photo attachment shown in the gallery.
 */
public class AttachmentItem extends PhotoItem {

    public AttachmentItem() {
    }

    public AttachmentItem(String path) {
        super(path);
    }
}
