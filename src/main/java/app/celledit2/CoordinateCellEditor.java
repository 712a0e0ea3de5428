/*
 * Cell editor for the grid. bindCell attaches one cell view, its field and its data row, and
 * isValidValue then commits input, splitting coordinate input for GPS fields. A committed value is
 * shown on the view, saved to the row and written back into the grid cell. An optional
 * CellBindListener can claim a value before it is saved, or is told about it afterwards. next and
 * isLastField walk a chain of editors linked through view tags to move input along the row, and
 * reset clears the bound cell.
 */
package app.celledit2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.draderio.R;

import app.db.FieldKind;
import app.plugin.CellBindListener;
import app.grid.Cell;
import app.grid.NamedCell;
import app.db.FieldDefinition;
import app.panel2.EditSession;
import app.save.SaveRuleRegistry;

public class CoordinateCellEditor extends AbstractCellEditor {
	private NamedCell cellValue;
	private TextView currentView; // 数据录入、弹出窗体，都需要更新界面文本值，所以是必须要有的
	private CellListener listener;
	private CellBindListener interceptor;
	
	public CoordinateCellEditor(Context context, CellListener listener) {
		super(context);
		this.listener = listener;
	}
	
	private boolean isGpsField() {
		return fieldInfo.fieldType == FieldKind.FIELD_TYPE_GPSX ||
				fieldInfo.fieldType == FieldKind.FIELD_TYPE_GPSY ||
				fieldInfo.fieldType == FieldKind.FIELD_TYPE_GPSZ;
	}

	private boolean handleCoordinate(String rawValue) {
		// Input must have exactly three dash-separated parts, x-y-z; anything else shows a failure
		// message and saves nothing. Example: "120.5-30.2-15" on an X field stores "120.5" and
		// passes "30.2-15" to the interceptor.
		String[] xyz = rawValue.split("-");
		if (xyz == null || xyz.length != 3) {
			this.showMessage("坐标获取失败", "");
			return false;
		}
		String xval = (xyz[0]);
		String yval = (xyz[1]);
		String zval = (xyz[2]);

		if (fieldInfo.fieldType == FieldKind.FIELD_TYPE_GPSX 
				|| fieldInfo.fieldType == FieldKind.FIELD_TYPE_GPSY) {
			
			String baseCoord;
			String gpsField;
			// X fields store the first part and pass the second one on; Y fields do the reverse.
			if (fieldInfo.fieldType == FieldKind.FIELD_TYPE_GPSX) {
				baseCoord = xval; gpsField = yval; 
			}else{
				baseCoord = yval; gpsField = xval;
			}
			String relValue = baseCoord;
			
			int trunc = checkAndConfirm(baseCoord, relValue);
			if (trunc == -1) {
				return false;
			} else { // trunc == 0 || trunc == 1, all commit value.
				// Both 0 and 1 save the value; 1 means the config allows cutting it to the field's
				// limits.
				if (trunc == 1) {
					baseCoord = truncate(baseCoord);
				}
				saveCoordinate(baseCoord, gpsField, zval);
			}
		} else if (fieldInfo.fieldType == FieldKind.FIELD_TYPE_GPSZ) {
			String zvalConv = zval;
			// Z fields go through the normal checked commit, with the third part as both the
			// stored and the shown value.
			commitValue(zval, zvalConv, true);
		}
		
		return true;
	}

	private void saveCoordinate(String baseCoord, String gpsField, String zval) {
		// If the interceptor claims the value through isNamed, the save stops and the view is left
		// unchanged.
		if (this.interceptor != null && this.interceptor.isNamed(this.cellValue, baseCoord)) {
			return;
		}
		currentView.setText(baseCoord);
		saveValue(baseCoord, baseCoord);
		if (this.interceptor != null) {
			String coordInfo = gpsField+"-"+zval;
			this.interceptor.onNameChanged(this.cellValue, coordInfo);
		}
	}

	@Override
	public boolean isValidValue(String rawValue, String relValue) {
		boolean editOk = false;
		// An empty display value falls back to the raw input.
		if (TextUtils.isEmpty(relValue)) {
			relValue = rawValue;
		}
		if (this.isGpsField()) {
			this.handleCoordinate(rawValue);
		} else {
			editOk = this.commitValue(rawValue, relValue, true);
		}
		return editOk;
	}

	@Override
	public boolean commitValue(String rawValue, String relValue, boolean withCheck) {
		// Returns true when the value is held back (a rule failure, a pending force-save
		// confirmation, or a claim by the interceptor) and false once it has gone through
		// saveValue.
		if (withCheck) {
			int state = checkAndConfirm(rawValue, relValue);
			if (state == -1) {
				return true;
			} else if (state == 1) {
				rawValue = truncate(rawValue);
			}
		}
		// The interceptor sees the raw value, which may already be truncated.
		if (this.interceptor != null && this.interceptor.isNamed(this.cellValue, rawValue)) {
			// 干预修改属性，不交给业务处理
			return true;
		}
		//界面显示值
		currentView.setText(relValue);
		//修改和保存属性值
		relValue = saveValue(rawValue, relValue);
		// The interceptor is told only when saveValue stored a change; an unchanged value comes
		// back as null.
		if (relValue != null && this.interceptor != null) {
			this.interceptor.onNameChanged(this.cellValue, relValue);
		}
		return false;
	}
	
	@Override
	public void next() {
		// Clicking the next editor runs the cell click flow, which closes the current session and
		// opens the next cell.
		TextView findNextCellEditor = findNextEditor(currentView);
		if (findNextCellEditor != null) {
			findNextCellEditor.performClick();
		}
	}
	/**
	 * 保存属性值
	 */
	@Override
	public String saveValue(String newValue, String relValue) {
		// Only a real change is copied into the grid cell, and the raw value is written, not the
		// display value.
		relValue = super.saveValue(newValue, relValue);
		if (relValue == null) {
			return null;
		}
		//保存属性值
		this.applyValue(this.cellValue, newValue);
		
		return relValue;
	}
	
	public void reset() {
		currentView = null;
		cellValue = null;
		fieldInfo = null;
		validator = null;
	}

	/**
	 * 检查单元格是否可编辑
	 */
	protected boolean isEditable(TextView textView) {
		// Cells in state R, RC, N or NC are skipped, and every other state is editable. The view's
		// tag must be a NamedCell.
		NamedCell namedCell = (NamedCell) textView.getTag();
		Cell.YNState state = namedCell.ynState;

		return state != Cell.YNState.CellYNStateR && state != Cell.YNState.CellYNStateRC
				&& state != Cell.YNState.CellYNStateN && state != Cell.YNState.CellYNStateNC;
	}


	@Override
	public void onResize(int originWidth, int originHeight) {
		listener.onCellResize(originWidth, originHeight);
	}

	@Override
	public boolean isLastField() {
		// True when no editable editor follows in the tag chain.
		return findNextEditor(currentView) == null;
	}

	@Override
	public boolean onBeforeClose(EditSession editSession, String newValue) {
		return false;
	}

	/**
	 * 查找下个可编辑的编辑框，为录入下个属性值使用。
	 * @param current
	 * @return
	 */
	protected EditText findNextEditor(TextView current) {
		// Follows each view's next-editor tag, skipping editors that are not editable. It stops at
		// the first editable one, or when a link is missing or is not an EditText.
		while (current != null) {
			Object tag = current.getTag(R.string.tag_next_edit_cell);
			if (tag == null || !(tag instanceof EditText)) {
				current = null;
				continue;
			}
			EditText editText = (EditText) tag;
			current = editText;
			
			if (isEditable(current)) {
				return (EditText) current;
			}
		}
		return null;
	}

	public void bindCell(TextView view, NamedCell namedCell, FieldDefinition cellInfo) {
		this.currentView = view;
		this.cellValue = namedCell;
		// The data row is the owner's item for the cell's group and index, and the save rule is
		// looked up by the field's shortName and name, so cellInfo must not be null here.
		super.bind(cellInfo, 
				namedCell.getOwner().getItem(this.cellValue.getGroup(), this.cellValue.getIndex()), 
				SaveRuleRegistry.getInstance().getRule(cellInfo.shortName, cellInfo.name));
	}

	@Override
	public TextView getView() {
		return this.currentView;
	}

	public void setInterceptor(CellBindListener cellInterceptor) {
		this.interceptor = cellInterceptor;
	}
	

}
