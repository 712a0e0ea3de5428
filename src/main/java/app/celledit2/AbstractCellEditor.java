/*
 * Checks, saves and reports values typed into a grid cell's field, and leaves the view and the
 * final commit to a subclass. bind must run first, because it caches the field definition, the
 * data row and the optional save rule that every other method reads. A commit path calls
 * checkAndConfirm, then truncate when that returns 1, then saveValue, which writes and persists
 * the row field and records input history; applyValue pushes the value into the grid cell. While
 * the user types, onTextChanged sends warnings to the edit session as a hint. Blocking problems
 * open a notice or a force-save dialog, and that dialog's confirm button calls commitValue without
 * checks.
 */
package app.celledit2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.callback.ViewClickHandler;
import app.dialog.CustomDialogBuilder;
import app.dialog.DialogUtils;
import app.db.DataRow;
import app.db.FieldDefinition;
import app.grid.NamedCell;
import app.grid.ValueFormat;
import app.panel2.AutoSaveSession;
import app.panel2.EditCallback;
import app.panel2.EditManager;
import app.panel2.EditSession;
import app.popup.HistoryManager;
import app.save.SaveRule;
import app.util.AppConfig;
import app.util.AsyncLog;
import app.grid.CellValueSource;
import app.grid.Sheet;

/**
 * 单元格编辑功能
 * 单元格值保存、单元格值检查、显示警告
 */
public abstract class AbstractCellEditor implements EditCallback {

	protected Context context;
	
	// Cached value of CellDefinition
	protected FieldDefinition fieldInfo;
	// Cached value of CellValue
	protected DataRow dataStore;
	// 属性值保存，自定义规则
	protected SaveRule validator;
	
	/**
	 * Set to true once saveValue actually changes a stored value; nothing in this class resets it.
	 */
	protected boolean dirty = false;
	
	/**
	 * The warning dialog that is open, if any. It is kept so a second warning does not stack
	 * another dialog, and it is cleared on dismiss and by bind.
	 */
	private AlertDialog activeDialog;

	public AbstractCellEditor(Context context) {
		this.context = context;
	}
	
	/**
	 * 检查显示警告消息
	 * @param relValue
	 * @return
	 */
	public String buildWarningMessage(String relValue) {
		// Builds the text for a value that breaks the field's limits, or returns an empty string
		// when the value fits. If both the decimal and the length limits are exceeded, the length
		// message replaces the decimal one. Example: with maxLength 5, "abcdefg" gives a message
		// quoting lengths 7 and 5. The ending depends on AppConfig: when enabled it promises
		// automatic truncation, otherwise it warns about storage and upload.
		String message = "";
		boolean isEnable = AppConfig.getInstance().isEnabled();
		ValueFormat format = fieldInfo.getUniFormat();
		if (format == ValueFormat.UniValueFormatDouble) {
			if (isDecimalOverflow(relValue)) {
				message = "输入内容已超出字段限制的小数位数(" + fieldInfo.decimalDigits + ")";
				if (isEnable) {
					message += "，多余的小数位数会被自动截断。";
				} else {
					message += "，有可能会影响字段值的显示和数据入库、上传。";
				}
			}
		}
		
		// A maxLength of zero or less skips the length check.
		int maxLen = fieldInfo.maxLength;
		if (maxLen > 0 && relValue.length() > maxLen) {
			message = "输入内容长度(" + relValue.length() + ")已超出字段限制长度(" + maxLen + ")";
			if (isEnable) {
				message += "，超出的部分会被自动截断。";
			} else {
				message += "，有可能影响数据入库、上传。";
			}
		}
		return message;
	}

	/**
	 * 检查小数位数
	 * @param rawValue
	 * @return
	 */
	private boolean isDecimalOverflow(String rawValue) {
		// Counts the digits after the last dot. For example, "12.345" has the dot at index 2 and
		// length 6, so 6 - 3 = 3 decimals, which overflows a limit of 2. A value without a dot
		// never overflows.
		int l = rawValue.lastIndexOf('.');
		if (l != -1) {
			int dps = rawValue.length() - (l + 1);
			return dps > fieldInfo.decimalDigits;
		}
		return false;
	}
	
	/**
	 * 检查属性值是否有警告消息，执行属性保存规则
	 * @param rawValue
	 * @param relValue
	 * @return
	 */
	public int checkAndConfirm(String rawValue, String relValue) {
		//属性值保存规则：不通过时提示，值不保存
		if (validator != null && !TextUtils.isEmpty(rawValue)) {
			// Returns -1 when the value must not be saved now, because the save rule fails or a
			// force-save confirmation has been opened. Returns 1 when a warning was shown but
			// saving goes on with truncation, and 0 when nothing is wrong. The save rule runs only
			// for non-empty input and is given the bound data row.
			SaveRule.SaveResult result = validator.save(dataStore, rawValue);
			if (result.code == SaveRule.SaveResult.RESULT_CODE_FAILING) {
				showMessage(result.message, relValue);
				return -1;
			}
		}
		// The warning is built from rawValue, so the limits apply to the stored form, not to the
		// display text.
		String message = buildWarningMessage(rawValue);
		
		if (!message.isEmpty()) {
			if (AppConfig.getInstance().isEnabled()) {
				// Only one warning dialog is shown at a time: while one is open, later warnings
				// still return 1 but show nothing new.
				if (this.activeDialog != null) {
					return 1;
				}
				this.activeDialog = DialogUtils.showConfirm(context, AppConfig.getInstance().getUserId(), message);
				this.activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dia) {
						activeDialog = null;
					}
				});
				return 1;
			} else {
				// With the config disabled the value is held back; it is saved only if the user
				// confirms in showConfirmDialog, which commits without checking again.
				message = message + "\n 是否需要强制保存当前的值？";
				showConfirmDialog(message, rawValue, relValue);
				return -1;
			}
		}
		
		return 0;
	}

	/**
	 * 数字型不做截断处理，字符型需要截断
	 * @param rawValue
	 * @return
	 */
	public String truncate(String rawValue) {
		// Integer and double fields are returned whole; only text fields are cut to maxLength
		// characters.
		if (isNumericFormat(fieldInfo)) {
			return rawValue;
		}
		return rawValue.substring(0, fieldInfo.maxLength);
	}

	private boolean isNumericFormat(FieldDefinition fieldDef) {
		ValueFormat format = fieldDef.getUniFormat();
		if (format == ValueFormat.UniValueFormatDouble
				|| format == ValueFormat.UniValueFormatInt) {
			return true;
		}
		return false;
	}

	/**
	 * Subclasses write the value to the view and to storage. Passing withCheck false skips
	 * checkAndConfirm, as happens after the user forces a save.
	 */
	protected abstract boolean commitValue(String rawValue, String relValue, boolean withCheck);

	public void bind(FieldDefinition fieldDefinition, DataRow dataStore, SaveRule validator) {
		// Rebinding also drops any open warning dialog reference, so the next cell can show its
		// own.
		this.fieldInfo = fieldDefinition;
		this.dataStore = dataStore;
		this.validator = validator;
		this.activeDialog = null;
	}
	
	/**
	 * 保存属性值
	 * @param newValue
	 * @param relValue
	 * @return
	 */
	public String saveValue(String newValue, String relValue) {
		// Empty input may be replaced by a field default before the comparison below.
		newValue = this.resolveValue(newValue);
		
		String saveValue = dataStore.getString(fieldInfo.name);
		// Returns null when the resolved value equals what the row already holds, so unchanged
		// input causes no write, no history entry and no dirty flag. Otherwise it returns the
		// resolved value that was stored.
		if (newValue.equals(saveValue)) {
			return null;
		}
		AsyncLog.logDebug("data保存，[" + fieldInfo.name + "],录入属性值：" + newValue);
		this.dirty = true;
		dataStore.setValue(fieldInfo.name, newValue);
		// setValue changes the row in memory, and saveField persists that one field.
		dataStore.saveField(fieldInfo.name);
		if (dataStore.hasValueIn(fieldInfo.name)) {
			dataStore.canDelete();
		}
		
		if (fieldInfo.required) {
			// Required fields also keep the latest value on the field definition itself.
			fieldInfo.setValue(newValue);
		}
		// History records the display value, and only when a view is bound.
		this.saveHistory(this.getView(), relValue);
		
		return newValue;
	}
	
	private String resolveValue(String rawValue) {
		// Only empty input is replaced: required fields take describe(), otherwise read-only
		// fields take unit, and all other fields keep the empty string.
		if (rawValue.isEmpty()) {
			if (fieldInfo.required) {
				rawValue = fieldInfo.describe();
			} else if(fieldInfo.readOnly){
				rawValue = fieldInfo.unit;
			}
		}
		return rawValue;
	}

	private void saveHistory(TextView textView, String relValue) {
		if (textView == null) {
			return;
		}
		// History is kept only for fields that CellHistoryHelper recognises, under a key of the
		// form shortName-name. After adding an entry, the cell's icon is refreshed so it appears
		// once history exists.
		if (CellHistoryHelper.isKnownValue(fieldInfo.shortName, fieldInfo.name)) {
			String historyKey = fieldInfo.shortName+"-"+fieldInfo.name;
			HistoryManager.getInstance().addHistory(historyKey, relValue);
			
			if (textView instanceof HistoryEditText) {
				((HistoryEditText) textView).updateHistoryIcon();
			}
		}
	}

	@Override
	public boolean onTextChanged(EditSession session, String beforeText, String newValue) {
		// Live check while typing: a failing save rule's message takes precedence over the limit
		// warning, and an empty message clears the hint. The method returns false in every case.
		String message = this.buildWarningMessage(newValue);
		
		if (validator != null && !TextUtils.isEmpty(newValue)) {
			SaveRule.SaveResult result = validator.save(dataStore, newValue);
			if (result.code == SaveRule.SaveResult.RESULT_CODE_FAILING) {
				message = result.message;
			}
		}
		
		session.setHint(message);
		return false;
	}
	

	public void applyValue(NamedCell namedCell, String newValue) {
		// Cells without a sheet are skipped. The value is written through the cell's owner, and
		// only a Sheet owner is asked to redraw the cell.
		if (namedCell.getSheet() != null) {
			//保存属性值
			CellValueSource source = namedCell.getOwner();
			source.setValue(namedCell, newValue);
			if (source instanceof Sheet) {
				Sheet sheet = (Sheet) source;
				sheet.updateCell(namedCell); //刷新显示
			}
		}
	}

	public void showMessage(String message, final String relValue) {
		// Shows a notice that cannot be cancelled; its button only dismisses it, and nothing is
		// saved.
		CustomDialogBuilder builder = new CustomDialogBuilder(context, AppConfig.getInstance().getUserId(), 1);
		builder.setMessage(message).setCancelable(false);
		final AlertDialog dlg = builder.create();
		builder.setButtonListeners(new ViewClickHandler() {
			@Override
			public void onClick_try(View btn) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}
	

	public void showConfirmDialog(String message, final String rawValue, final String relValue) {
		// Offers a forced save. Cancel just closes the dialog. Confirm commits without checks,
		// moves an auto-save session to its next field if that session is ready, then closes the
		// current edit session.
		CustomDialogBuilder builder = new CustomDialogBuilder(context, AppConfig.getInstance().getUserId(), 0);
		builder.setMessage(message).setNegativeButton("取消", null) //使用空监听器会自动退出窗口
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                    commitValue(rawValue, relValue, false);
	                    
	                    EditSession editSession = EditManager.getCurrent();
	                    if (editSession instanceof AutoSaveSession) {
	                    	AutoSaveSession aSaveSession = (AutoSaveSession) editSession;
	                    	if (aSaveSession.isReady()) {
	                    		aSaveSession.goNext();
	                    	}
	                    }
	                    
	                    EditManager.closeCurrent();
	               }
	           })
		       .setCancelable(false);
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	/**
	 * Returns the view being edited; saveHistory skips history when this is null.
	 */
	public abstract TextView getView();

}
