/*
 * Writes text from a TextInputPopup into a text cell, then closes the popup and notifies the
 * listener.
 */
package app.cell.editor;

import app.dialog.TextInputPopup;

class SimpleTextInputCallback extends TextInputPopup.Callback {
    final SimpleTextInputClick outer;

    SimpleTextInputCallback(SimpleTextInputClick outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(TextInputPopup dialog, boolean confirmed, String newValue) {
        // No listener veto and no unchanged-value check run before saving.
        CellEditHelper.saveCellValue(outer.cell, newValue);
        outer.textView.setText(newValue);
        CellEditHelper.saveValue(outer.cell, outer.textView, newValue);
        dialog.close();
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onNameChanged(outer.cell, newValue);
        }
    }
}
