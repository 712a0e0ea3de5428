/*
 * Opens a DictionaryPanelFragment for cells whose field is a level or non-level dictionary. On
 * each click it builds a ComboPickerCallback bound to this object and loads the flattened option
 * list. It passes the view's current text and the field definition's text to the panel, then shows
 * it with show4. The callback reads the cell, listener and view back from this object's fields.
 */
package app.cell.editor;

import android.view.View;
import android.widget.TextView;

import data.dict.TreeNode;
import app.db.DatabaseManager;
import app.db.FieldDefinition;
import app.db.FeatureLayer;
import app.panel3.DictionaryPanelFragment;
import app.grid.NamedCell;
import app.plugin.CellBindListener;
import app.callback.ViewClickHandler;

import java.util.List;

/**
 * 分级字典编辑器（分级下拉框 DictionaryPanelFragment）。
 */
final class ComboPickerClick extends ViewClickHandler {
    /**
     * Graded-dictionary editor using a DictionaryPanelFragment filled from the row's dictionary options.
     */
    final NamedCell cell;
    /**
     * May be null; every use of it is guarded.
     */
    final CellBindListener listener;
    final TextView textView;

    ComboPickerClick(NamedCell cell, CellBindListener cellBindListener, TextView textView) {
        this.cell = cell;
        this.listener = cellBindListener;
        this.textView = textView;
    }

    @Override
    public void onClick_try(View v) throws Exception {
        ComboPickerCallback callback = new ComboPickerCallback(this);
        List<TreeNode> opts = CellEditHelper.loadOptions(cell);
        FeatureLayer table = DatabaseManager.getInstance().getTable(cell.getGroup());
        FieldDefinition td = table.getField(cell.getSection());
        DictionaryPanelFragment dialog = new DictionaryPanelFragment(this.textView.getContext(), opts,
                textView, textView.getText().toString(), td.toString());
        dialog.setListener(callback);
        dialog.show4();
        // The listener receives the panel only after show4 has been called.
        if (listener != null) listener.onAttribute(dialog);
    }
}
