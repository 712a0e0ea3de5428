/*
 * Handles a choice from the tree category panel. It skips unchanged codes and lets the listener
 * veto the change. Otherwise it shows code-name text and saves the code before going back.
 */
package app.cell.editor;

import data.dict.TreeNode;

class MultiOptionPickerCallback implements TreeCategoryPanel.Callback2 {
    final MultiOptionPickerClick outer;

    MultiOptionPickerCallback(MultiOptionPickerClick outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(TreeCategoryPanel source, boolean selected, TreeNode node, String text) {
        String txt = outer.cell.getOwner().getValue(outer.cell);
        String s = node == null ? "" : node.code;
        if (txt.equals(s)) {
            source.goBack();
            return;
        }
        // saveCellValue runs only when a listener exists, whereas ComboPickerCallback and
        // OptionPickerCallback call it whenever the value changes.
        if (outer.listener != null) {
            if (outer.listener.isNamed(outer.cell, s)) {
                // A veto returns without calling goBack, so the panel stays where it was.
                return;
            }
            CellEditHelper.saveCellValue(outer.cell, s);
        }
        // Shows code-name for any node, even when code and name match; for example, 01 and 01
        // display as 01-01.
        CharSequence displayText = node == null ? s : (node.code + "-" + node.name);
        outer.textView.setText(displayText);
        CellEditHelper.saveValue(outer.cell, outer.textView, s);
        if (outer.listener != null) {
            // 通知外部监听器值已变更
            outer.listener.onNameChanged(outer.cell, s);
        }
        source.goBack();
    }
}
