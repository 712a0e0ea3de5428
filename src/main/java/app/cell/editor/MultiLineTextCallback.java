package app.cell.editor;

import app.dialog.NumberInputPopup;

class MultiLineTextCallback extends NumberInputPopup.Callback {
    final MultiLineTextClick outer;

    MultiLineTextCallback(MultiLineTextClick outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(NumberInputPopup dialog, boolean confirmed, String newValue) {
        // A veto leaves the dialog open and the value unsaved.
        if (outer.listener != null && outer.listener.beforeValueChange(outer.cell, newValue)) {
            // 外部监听器拦截了此次值变更
            return;
        }
        outer.textView.setText(newValue);
        CellEditHelper.saveValue(outer.cell, outer.textView, newValue);
        dialog.close();
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onValueChanged(outer.cell, newValue);
        }
    }
}
