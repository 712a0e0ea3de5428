package app.cell.editor;

import app.dialog.NumberInputPopup;

class TextInputCallback extends NumberInputPopup.Callback {
    final TextInputClick outer;

    TextInputCallback(TextInputClick outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(NumberInputPopup dialog, boolean confirmed, String newValue) {
        // If the listener vetoes the change, the dialog stays open and nothing is saved.
        if (outer.listener != null && outer.listener.beforeValueChange(outer.cell, newValue)) {
            // 外部监听器拦截了此次值变更
            return;
        }
        outer.textView.setText(newValue);
        // The view is updated before saveValue, which expects the text to be set already.
        CellEditHelper.saveValue(outer.cell, outer.textView, newValue);
        dialog.close();
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onValueChanged(outer.cell, newValue);
        }
    }

    @Override
    public void onCancel(NumberInputPopup dialog) {
    }
}
