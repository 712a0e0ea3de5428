/*
 * Receives a number entered in the NumberPanel that double fields use and writes it to the cell
 * unless the listener vetoes it.
 */
package app.cell.editor;

import app.panel3.NumberPanel;

class MultiLineTextCallback extends NumberPanel.Listener {
    final MultiLineTextClick outer;

    MultiLineTextCallback(MultiLineTextClick outer) {
        this.outer = outer;
    }

    @Override
    public void onValueSet(NumberPanel dialog, boolean confirmed, String newValue) {
        // On a veto the panel stays open and nothing is saved, whereas the dictionary callbacks
        // close their panels.
        if (outer.listener != null && outer.listener.isNamed(outer.cell, newValue)) {
            // 外部监听器拦截了此次值变更
            return;
        }
        outer.textView.setText(newValue);
        // Saves the text as entered; no numeric parsing happens here.
        CellEditHelper.saveValue(outer.cell, outer.textView, newValue);
        dialog.close();
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onNameChanged(outer.cell, newValue);
        }
    }
}
