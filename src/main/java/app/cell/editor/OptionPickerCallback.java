/*
 * Applies a choice from the layout dictionary panel in the same steps as ComboPickerCallback. An
 * unchanged code or a listener veto just dismisses the panel. Otherwise saveCellValue, the display
 * text update, saveValue and the listener call all run before the dismiss.
 */
package app.cell.editor;

import data.dict.TreeNode;

class OptionPickerCallback implements DictionaryPanel.PanelListener {
    final OptionPickerClick outer;

    OptionPickerCallback(OptionPickerClick outer) {
        this.outer = outer;
    }

    @Override
    public void onSelected(DictionaryPanel source, boolean selected, TreeNode node, String text) {
        String txt = outer.cell.getOwner().getValue(outer.cell);
        // A null node maps to the empty string.
        String s = node == null ? "" : node.code;
        if (txt.equals(s)) {
            source.dismiss();
            return;
        }
        if (outer.listener != null && outer.listener.isNamed(outer.cell, s)) {
            // 外部监听器拦截了此次值变更
            source.dismiss();
            return;
        }
        CellEditHelper.saveCellValue(outer.cell, s);
        CharSequence displayText = s;
        if (node != null) {
            // Shows the code alone when code and name match, otherwise code-name.
            displayText = (node.code.equals(node.name)) ? node.code : (node.code + "-" + node.name);
        }
        outer.textView.setText(displayText);
        CellEditHelper.saveValue(outer.cell, outer.textView, s);
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onNameChanged(outer.cell, s);
        }
        source.dismiss();
    }
}
