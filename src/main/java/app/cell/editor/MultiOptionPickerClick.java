/*
 * Click handler for tree category fields. It loads the flattened dictionary options and builds a
 * TreeCategoryPanel from them, the owner's stored value and the field definition text. It then
 * shows the panel with show2 and hands it to the listener's onFilter. MultiOptionPickerCallback
 * applies the result.
 */
package app.cell.editor;

import android.view.View;
import android.widget.TextView;

import data.dict.TreeNode;
import app.db.DatabaseManager;
import app.db.FieldDefinition;
import app.db.FeatureLayer;
import app.grid.NamedCell;
import app.plugin.CellBindListener;
import app.callback.ViewClickHandler;

import java.util.List;

/**
 * 树状分类字典编辑器（TreeCategoryPanel）。
 */
final class MultiOptionPickerClick extends ViewClickHandler {
    final NamedCell cell;
    final CellBindListener listener;
    final TextView textView;

    MultiOptionPickerClick(NamedCell cell, CellBindListener cellBindListener, TextView textView) {
        this.cell = cell;
        this.listener = cellBindListener;
        this.textView = textView;
    }

    @Override
    public void onClick_try(View v) throws Exception {
        List<TreeNode> opts = CellEditHelper.loadOptions(cell);
        MultiOptionPickerCallback callback = new MultiOptionPickerCallback(this);
        FeatureLayer table = DatabaseManager.getInstance().getTable(cell.getGroup());
        FieldDefinition td = table.getField(cell.getSection());
        TreeCategoryPanel panel = new TreeCategoryPanel(this.textView.getContext(), opts, this.textView,
                cell.getOwner().getValue(cell), td.toString());
        panel.setCallback(callback);
        panel.show2();
        // Uses onFilter, as OptionPickerClick does, where the other editors call onAttribute.
        if (listener != null) listener.onFilter(panel);
    }
}
