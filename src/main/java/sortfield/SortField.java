package sortfield;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One field to sort by: the name shown to the user and the field name.
 */
public class SortField implements Serializable {

    private final String label;
    private final String field;

    public SortField(String label, String field) {
        this.label = label;
        this.field = field;
    }

    public String getLabel() {
        return label;
    }

    public String getField() {
        return field;
    }

    /**
     * A slot with no field chosen.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(field);
    }

    @Override
    public String toString() {
        return label;
    }
}
