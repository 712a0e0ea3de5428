/*
 * Handles the result of the dictionary panel opened by ComboPickerClick. It compares the picked
 * code with the stored value and lets the listener veto the change. If neither stops it, it shows
 * the code with its name, saves the code and closes the panel.
 */
package app.cell.editor;

import data.dict.TreeNode;
import app.panel3.DictionaryPanelFragment;

class ComboPickerCallback extends DictionaryPanelFragment.DictionaryPanelListener {
    final ComboPickerClick outer;

    ComboPickerCallback(ComboPickerClick outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(DictionaryPanelFragment dialog, boolean confirmed, TreeNode node, String text) {
        // The comparison uses the owner's stored code rather than the view text, which may carry a
        // name suffix.
        String txt = outer.cell.getOwner().getValue(outer.cell);
        // A null node maps to the empty string, so when the stored value is already empty the
        // panel just closes without saving.
        String s = node == null ? "" : node.code;
        if (txt.equals(s)) {
            dialog.close();
            return;
        }
        if (outer.listener != null && outer.listener.isNamed(outer.cell, s)) {
            // 外部监听器拦截了此次值变更
            dialog.close();
            return;
        }
        CellEditHelper.saveCellValue(outer.cell, s);
        CharSequence displayText = s;
        if (node != null) {
            // Shows the code alone when code and name match, otherwise code-name. For example,
            // code 01 and name Forest display as 01-Forest, while the saved value is still 01.
            displayText = (node.code.equals(node.name)) ? node.code : (node.code + "-" + node.name);
        }
        outer.textView.setText(displayText);
        CellEditHelper.saveValue(outer.cell, outer.textView, s);
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onNameChanged(outer.cell, s);
        }
        dialog.close();
    }
}
