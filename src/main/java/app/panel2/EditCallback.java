/*
 * Owner callbacks for validating values, moving to the next field, vetoing close, resizing and
 * tracking text changes.
 */
package app.panel2;

public interface EditCallback {

    boolean isValidValue(String value, String remark);

    void next();

    boolean onBeforeClose(EditSession editSession, String value);

    void onResize(int x, int y);

    boolean onTextChanged(EditSession editSession, String beforeText, String currText);

    boolean isLastField();
}
