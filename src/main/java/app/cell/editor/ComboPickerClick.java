package app.cell.editor;

import android.view.View;
import android.widget.TextView;

import data.dict.TreeNode;
import app.db.DatabaseManager;
import app.db.FieldDefinition;
import app.db.TableDefinition;
import app.dialog.ComboBoxPopup;
import app.grid.NamedCell;
import app.listener.CellBindListener;
import app.callback.ViewClickHandler;

import java.util.List;

/**
 * 分级字典编辑器（分级下拉框 ComboBoxPopup）。
 */
final class ComboPickerClick extends ViewClickHandler {
    /**
     * Graded-dictionary editor using a ComboBoxPopup filled from the row's dictionary options.
     */
    final NamedCell cell;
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
        TableDefinition table = DatabaseManager.getTitle().getTable(cell.getGroup());
        FieldDefinition td = table.getField(cell.getSection());
        // The view's displayed text is passed as the current selection.
        ComboBoxPopup dialog = new ComboBoxPopup(this.textView.getContext(), opts,
                textView, textView.getText().toString(), td.toString());
        dialog.setCallback(callback);
        dialog.open();
        if (listener != null) listener.onDialogShown(dialog);
    }
}
