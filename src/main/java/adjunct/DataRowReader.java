package adjunct;

import bean.AdjunctDataBean;

/**
 * A record the camera writes a photo's name into: the photo type picks the field.
 */
public interface DataRowReader extends AdjunctDataBean {

    /** Writes the photo name url into the field named by the photo type id. */
    void bindType(String typeId, String url);

    /** Saves the written values. */
    void commit();
}
