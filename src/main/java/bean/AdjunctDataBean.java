package bean;

import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import org.json.JSONObject;

/**
 * One record's data as the form and the attachment views see it: field values by name, the
 * record's id and table, and the model that keeps the record's attachments.
 */
public interface AdjunctDataBean {

    /**
     * Writes a field's value; false when it could not be written.
     */
    boolean setValue(String field, String text);

    /**
     * A field's stored value ("" when it has none).
     */
    String getValue(String field);

    /**
     * A field's value as shown to the user.
     */
    String getDisplayValue(String field);

    /**
     * The record's id.
     */
    String getDataId();

    /**
     * True once a value has been written since the record was loaded.
     */
    boolean isModified();

    /**
     * The record as a JSON object.
     */
    JSONObject toJson();

    /**
     * The model that lists, adds and deletes this record's attachments.
     */
    IAdjunctModel getAdjunctModel();

    /**
     * The id of the table the record belongs to.
     */
    String getTableId();

    /**
     * Tells the record's observers that its values were changed from outside (rule checks).
     * A record without observers has nothing to do.
     */
    default void notifyChanged() {
    }
}
