/*
 * Click handler for layout dictionary fields. It builds a DictionaryPanel from the flattened
 * options, the view's current text and the field definition text, and attaches an
 * OptionPickerCallback. It starts the panel through playAnimation and hands it to the listener's
 * onFilter.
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
 * 布局字典编辑器（DictionaryPanel）。
 */
final class OptionPickerClick extends ViewClickHandler {
    final NamedCell cell;
    final CellBindListener listener;
    final TextView textView;

    OptionPickerClick(NamedCell cell, CellBindListener cellBindListener, TextView textView) {
        this.cell = cell;
        this.listener = cellBindListener;
        this.textView = textView;
    }

    @Override
    public void onClick_try(View v) throws Exception {
        List<TreeNode> opts = CellEditHelper.loadOptions(cell);
        OptionPickerCallback callback = new OptionPickerCallback(this);
        FeatureLayer table = DatabaseManager.getInstance().getTable(cell.getGroup());
        FieldDefinition td = table.getField(cell.getSection());
        DictionaryPanel panel = new DictionaryPanel(this.textView.getContext(), opts, this.textView,
                this.textView.getText().toString(), td.toString());
        panel.setListener(callback);
        panel.playAnimation();
        if (listener != null) listener.onFilter(panel);
    }
}
