/*
 * Handles taps on editable grid cells. It first asks any open edit session to close, then binds
 * the tapped cell to the shared CoordinateCellEditor and opens a value-picker panel for it. The
 * picker reports input back to that editor, and its confirm callback refreshes the history icon on
 * the last tapped cell. setContainer and setContainerId must be called before a tap, since both
 * values are handed to the picker.
 */
package app.celledit2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.callback.ViewClickHandler;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import app.plugin.CellBindListener;
import app.grid.NamedCell;
import app.panel2.CellPicker;
import app.panel2.EditManager;
import app.panel2.EditSession;

/**
 * 01、弹出属性录入窗口
 * 02、通知单元格选中
 */
public class CellClickHandler {
	private CellListener cellListener;
	private CoordinateCellEditor cellEditor;
	private FrameLayout container;
	private int containerId;
	private HistoryEditText activeEditor;
	private CellBindListener interceptor;

	public CellClickHandler(CellListener listener, CoordinateCellEditor cellEditor) {
		this.cellListener = listener;
		this.cellEditor = cellEditor;
	}

	private CellPicker.PickerCallback refreshCallback = new CellPicker.PickerCallback() {
		@Override
		public void onConfirm() {
			activeEditor.updateHistoryIcon();
		}
	};
	
	/**
	 * Looks up the field using the cell's group as the table and its section as the field name;
	 * returns null when either is missing.
	 */
	private FieldDefinition findCellInfo(NamedCell namedCell) {
		FeatureLayer feature = DatabaseManager.getInstance().findTable(namedCell.getGroup());
		if (feature != null) {
			FieldDefinition cellInfo = feature.getTable().findField(namedCell.getSection());
			if (cellInfo != null) {
				return cellInfo;
			}
		}
		return null;
	}

	ViewClickHandler cellClickListener = new ViewClickHandler() {

		@Override
		public void onClick_try(final View view) {
			EditSession editSession = EditManager.getCurrent();
			// If the open session refuses to close, for example because its value could not be
			// saved, the tap is ignored.
			if (editSession != null && !editSession.close()) { //修改保存成功后，才能关闭编辑窗口
				return;
			}
			Object tag = view.getTag();
			if (tag == null || !(tag instanceof NamedCell)) {
				return;
			}
			TextView textView = (TextView) view;
			final NamedCell namedCell = (NamedCell) tag;
			// An interceptor that reports isReady takes over the tap, and no editor opens.
			if (interceptor != null && interceptor.isReady(namedCell)) {
				return;
			}
			FieldDefinition cellInfo = findCellInfo(namedCell);
			
			cellListener.onCellSelected(textView);
			cellEditor.bindCell(textView, namedCell, cellInfo);
			
			String namedString = namedCell.getName();
			// The picker key is the cell name without its first character and without the last
			// dash and everything after it; for example, "#ROAD-3" gives "ROAD".
			CellPicker cellPicker = EditManager.createHistoryPanel(cellInfo, namedString.substring(1, namedString.lastIndexOf('-')));
			cellPicker.setListener(cellEditor);
			cellPicker.setCallback(refreshCallback);
			cellPicker.attachLayout(container);
			cellPicker.setContainerId(containerId);
			cellPicker.showIn((FragmentActivity) view.getContext());
			// Remembered so that refreshCallback updates this cell's icon; the cast requires the
			// tapped view to be a HistoryEditText.
			activeEditor = (HistoryEditText) textView;
		}
		
	};
	
	public void setInterceptor(CellBindListener interceptor) {
		this.interceptor = interceptor;
	}

	public void setContainer(FrameLayout container) {
		this.container = container;
	}

	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}
}
