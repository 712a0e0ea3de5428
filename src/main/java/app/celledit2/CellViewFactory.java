/*
 * Builds the views for grid cells: plain labels, labels showing a cell's base name, and
 * HistoryEditText editors that start the editing flow on click and may show a history icon.
 */
package app.celledit2;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.TextView;

import app.callback.ViewClickHandler;
import app.grid.NamedCell;
import app.grid.SimpleCell;

public class CellViewFactory {

    private String getHistoryKey(NamedCell namedCell) {
        // Uses the same key rule as the click handler: drop the first character and everything
        // from the last dash onward.
        String namedString = namedCell.getName();
        return namedString.substring(1, namedString.lastIndexOf('-'));
    }

    public TextView createCellView(Context context, SimpleCell cell, ViewClickHandler listener) {
        TextView textView = new TextView(context);
        textView.setSingleLine();
        // The label stays on one line, is cut with an ellipsis at the end when too long, and is
        // filled with the cell style's colour.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(cell.getBaseName());
        textView.setBackgroundColor(cell.style.getFillColor());
        textView.setOnClickListener(listener);
        return textView;
    }
    
    public TextView createEditCell(Context context, NamedCell namedCell, 
    				ViewClickHandler cellClickListener, ViewClickHandler cellHistoryListener) {
        HistoryEditText cellEditor = new HistoryEditText(context);
        cellEditor.clearFocus();
 		// Together with the two focus settings, this turns taps into plain clicks that reach
 		// cellClickListener instead of placing a text cursor.
 		cellEditor.setInputType(InputType.TYPE_NULL); // 此属性设计为禁用软键盘弹出
		cellEditor.setFocusable(false); // 禁止编辑框获得焦点
		cellEditor.setFocusableInTouchMode(false); // 禁止编辑框获得焦点
		
        cellEditor.setOnClickListener(cellClickListener);
		boolean showHistory = CellHistoryHelper.isKnownValue(namedCell.getGroup(), namedCell.getSection());
		// Must come before bindHistory, which ignores the key and listener unless history is
		// enabled.
		cellEditor.setShowHistory(showHistory);
		cellEditor.bindHistory(getHistoryKey(namedCell), cellHistoryListener);
		
		return cellEditor;
    }

	public TextView createPlainCell(Context context) {
		return new TextView(context);
	}
}
