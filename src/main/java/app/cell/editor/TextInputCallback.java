/*
 * Receives an integer entry from a NumberPanel and stores it unless the listener vetoes it, in the
 * same steps as MultiLineTextCallback.
 */
package app.cell.editor;

import app.panel3.NumberPanel;

class TextInputCallback extends NumberPanel.Listener {
    final TextInputClick outer;

    TextInputCallback(TextInputClick outer) {
        this.outer = outer;
    }

    @Override
    public void onValueSet(NumberPanel dialog, boolean confirmed, String newValue) {
        // A veto leaves the panel open and the cell unchanged.
        if (outer.listener != null && outer.listener.isNamed(outer.cell, newValue)) {
            // 外部监听器拦截了此次值变更
            return;
        }
        outer.textView.setText(newValue);
        CellEditHelper.saveValue(outer.cell, outer.textView, newValue);
        dialog.close();
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onNameChanged(outer.cell, newValue);
        }
    }

    /**
     * Nothing happens when the panel is shown.
     */
    @Override
    public void onShow(NumberPanel dialog) {
    }
}
