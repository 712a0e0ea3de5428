/*
 * Carries a field key with a label and a hint; the key is fixed at construction, the label is only
 * read here and the hint is only written.
 */
package app.form3;

public class FieldValue {
    private String key;
    private String label;
    private String hint;

    public FieldValue(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
