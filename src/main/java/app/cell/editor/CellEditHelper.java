/*
 * Routes a tap on a grid cell to the editor that matches its field's value format, and provides
 * shared helpers for those editors. handleCellClick first stops cells in the R or RC state and
 * asks for confirmation in the N or NC state. It then calls editCell, which looks up the field
 * type through DatabaseManager and installs one of the click handler classes on the TextView. Each
 * handler opens a panel or picker, and its callback writes the chosen text to the view. The
 * callback then calls saveValue, which pushes the text into the owning Sheet and the DataRow, and
 * into the FieldDefinition when the field is required. loadOptions and getValueText supply the
 * dictionary options and the field text that those panels receive.
 */
package app.cell.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import data.dict.TreeNode;
import data.dict.NodeTree;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FieldDefinition;
import app.db.FeatureLayer;
import app.grid.Cell;
import app.grid.CellValueSource;
import app.grid.NamedCell;
import app.grid.Sheet;
import app.grid.ValueFormat;
import app.plugin.CellBindListener;
import app.util.AsyncLog;

import com.draderio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract and made only of static members, so it is used without creating instances.
 */
public abstract class CellEditHelper {
    /**
     * 单元格编辑入口，根据字段类型分发到对应的编辑器。
     *
     * @param view 单元格 TextView（tag 携带 NamedCell）
     */
    public static void handleCellClick(TextView view, CellBindListener cellBindListener) {
        // The view's tag must be a NamedCell: another type makes this cast throw
        // ClassCastException, and a null tag fails when ynState is read in blockReadOnlyCell.
        NamedCell cell = (NamedCell) view.getTag();
        // 明确只读状态无法编辑
        if (blockReadOnlyCell(cell, cellBindListener)) return;

        // NC/N 状态下警告用户
        if (isReadOnlyState(cell)) {
            // The dialog's context comes from cell.view, not from the clicked view, so the
            // NamedCell must hold a view here.
            AlertDialog.Builder builder = new AlertDialog.Builder(cell.view.getContext());
            builder.setMessage(R.string.not_edit_warning_dialog).setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming runs the same editCell path as an unlocked cell. Cancelling does
                    // nothing and leaves the value unchanged.
                    editCell(view, cellBindListener);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
            // Returning here keeps editCell from running before the user answers the dialog.
            return;
        }

        // 非只读单元格具备编辑条件，开启编辑器
        editCell(view, cellBindListener);
    }



    /**
     * Sets the matching editor's click handler on the view rather than opening a panel itself; the
     * panel opens when that handler receives a click. When a listener's isReady returns true, the
     * listener takes over and no handler is set.
     */
    private static void editCell(TextView view, CellBindListener cellBindListener) {
        NamedCell cell = (NamedCell) view.getTag();

        // 由外部监听器拦截默认处理
        if (cellBindListener != null && cellBindListener.isReady(cell))
            return;

        // The format is looked up from the cell's group and section. A format without a case below
        // installs nothing, and a null result throws NullPointerException at the switch.
        ValueFormat type = DatabaseManager.getInstance().getFieldType(cell.getGroup(), cell.getSection());
        switch (type) {
            case UniValueFormatText:
                // 启动文字输入器
                bindTextClick(cell, view, cellBindListener);
                break;
            case UniValueFormatDate:
                // 启动日期选择
                bindDateClick(cell, view, cellBindListener);
                break;
            case UniValueFormatDateAndTime:
                // 启动日期+时间选择
                bindDateTimeClick(cell, view, cellBindListener);
                break;
            case UniValueFormatTime:
                // 启动时间选择
                bindTimeClick(cell, view, cellBindListener);
                break;
            case UniValueFormatInt:
                // 启动整数数字编辑
                bindIntClick(cell, view, cellBindListener);
                break;
            case UniValueFormatDouble:
                // 启动浮点数字编辑器
                bindDoubleClick(cell, view, cellBindListener);
                break;
            case UniValueFormatNoLevelDictionary:
                // 分级字典 / 无级字典
            case UniValueFormatLevelDictionary:
                // Both dictionary formats share the ComboPickerClick editor.
                bindLevelClick(cell, view, cellBindListener);
                break;
            case UniValueFormatGPSX:
                // GPS X
            case UniValueFormatGPSY:
                // GPS Y
            case UniValueFormatGPSZ:
                // GPS Z
            case UniValueFormatGPSTime:
                // GPS 时间
                bindGpsClick(cell, view, type, cellBindListener);
                break;
            case UniValueFormatLayoutDictionary:
                // 布局字典
                bindLayoutClick(cell, view, cellBindListener);
                break;
            case UniValueFormatTreeCategorg:
                // 树状分类字典
                bindTreeClick(cell, view, cellBindListener);
                break;
        }
    }

    /**
     * 加载字典选项列表（供各编辑器复用）：字典的每个编码，各在其上级之后。
     */
    static List<TreeNode> loadOptions(NamedCell cell) {
        // Options are read from the row this cell belongs to, by calling getRelatedRows with the
        // field definition, rather than from the definition alone.
        FeatureLayer table = DatabaseManager.getInstance().getTable(cell.getGroup());
        FieldDefinition td = table.getField(cell.getSection());
        DataRow dataRow = cell.getOwner().getItem(cell.getGroup(), cell.getIndex());
        NodeTree cache = dataRow.getRelatedRows(td);
        List<TreeNode> options = new ArrayList<>();
        // Flattens the tree depth first, with each parent before its children. For example, roots
        // A (children A1 and A2) and B give A, A1, A2, B.
        addOptions(cache.getRootNodes(), options);
        return options;
    }

    /**
     * Recursion goes as deep as the tree; an empty child list ends a branch.
     */
    private static void addOptions(List<TreeNode> nodes, List<TreeNode> options) {
        for (TreeNode node : nodes) {
            options.add(node);
            addOptions(node.getChildren(), options);
        }
    }

    /**
     * 获取字段定义的文本表示（供编辑器初始化时使用）。
     */
    static String getValueText(NamedCell cell) {
        String section = cell.getSection();
        FeatureLayer table = DatabaseManager.getInstance().getTable(cell.getGroup());
        // Returns the FieldDefinition's toString() text, which the editors pass to their panels'
        // constructors.
        return table.getField(section).toString();
    }

    /**
     * 保存编辑值：同步到所属数据源，写入数据行并保存字段，必填字段同步其值。
     * 供各编辑器在设置完 textView 文本后调用。
     */
    public static boolean saveValue(NamedCell cell, TextView textView, String txt) {
        // 表格模式同步到 Sheet
        if (cell.getSheet() != null) {
            // Only cells attached to a sheet update the owner here. A Sheet owner is asked to
            // update the cell after its value has been set.
            CellValueSource owner = cell.getOwner();
            owner.setValue(cell, txt);
            if (owner instanceof Sheet)
                ((Sheet) owner).updateCell(cell);
        }
        AsyncLog.logDebug("data保存，[" + cell.getSection() + "]," + "录入属性值：" + txt);

        // 写入内存行
        DataRow dataRow = cell.getOwner().getItem(cell.getGroup(), cell.getIndex());
        dataRow.setValue(cell.getSection(), txt);
        // saveField is called for this section alone, after setValue, so it runs with the new text
        // already in the row.
        dataRow.saveField(cell.getSection());

        // 若为必填字段，同步更新其值
        FieldDefinition field = DatabaseManager.getInstance().getTable(cell.getGroup()).getField(cell.getSection());
        // Only fields whose required flag is set also receive the text in their FieldDefinition.
        if (field.required)
            field.setValue(txt);

        // The result is always true, and no caller in this package reads it.
        return true;
    }

    /**
     * 写入前的检查：表格行数不超过 1 或该字段无值时直接返回；
     * 否则调用数据行的 canDelete()。始终返回 false。
     */
    static boolean saveCellValue(Object tag, String newValue) {
        // Callers pass the NamedCell itself as the tag; any other object returns false at once.
        if (!(tag instanceof NamedCell))
            return false;

        NamedCell cell = (NamedCell) tag;
        CellValueSource owner = cell.getOwner();
        // Only a Sheet owner has the row-count check. A group with one row returns here, while a
        // group with two rows goes on to the row lookup.
        if (owner instanceof Sheet) {
            Sheet sheet = (Sheet) owner;
            List<DataRow> snap = sheet.getCache().getValues(cell.getGroup());
            // 表格模式下，行数不超过 1 时直接返回
            if (snap.size() <= 1)
                return false;
        }

        DataRow row = owner.getItem(cell.getGroup(), cell.getIndex());
        // A row with no value in this section returns before canDelete is reached.
        if (!row.hasValueIn(cell.getSection()))
            return false;

        // Reached only for a row that holds a value in this section and, under a Sheet, only for a
        // group of two or more rows.
        row.canDelete();
        return false;
    }


    /**
     * 拦截明确只读（R / RC）状态的单元格，弹 Toast 并回调 handler。
     *
     * @return true 表示已拦截，调用方应直接 return
     */
    private static boolean blockReadOnlyCell(NamedCell cell, CellBindListener cellBindListener) {
        Cell.YNState ynState = cell.ynState;
        // Only the R and RC states block. Every other state, including null, passes on to the N/NC
        // check.
        if (ynState != Cell.YNState.CellYNStateR && ynState != Cell.YNState.CellYNStateRC)
            return false;

        // The toast shows whether or not a listener was given.
        Toast.makeText(cell.view.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
        if (cellBindListener != null) {
            // 外部提供了回调，将控制权交给调用方
            cellBindListener.onOpen(cell);
            return true;
        }
        return true;
    }


    /** 判断单元格是否处于只读状态（NC / N），是则需二次确认。 */
    private static boolean isReadOnlyState(NamedCell cell) {
        Cell.YNState ynState = cell.ynState;
        // Unlike R and RC, cells in the N and NC states still reach the editor once the user
        // confirms.
        return ynState == Cell.YNState.CellYNStateN || ynState == Cell.YNState.CellYNStateNC;
    }

    // -------------------------------------------------------------------------
    // 以下为各类型编辑器的注册入口（为 TextView 设置点击监听）
    // -------------------------------------------------------------------------

    private static void bindDateTimeClick(NamedCell cell, TextView textView, CellBindListener cellBindListener) {
        // Each bind method replaces any click listener already on the view, because
        // setOnClickListener keeps only one.
        textView.setOnClickListener(new DateTimePickerClick(textView, cell, cellBindListener));
    }

    public static void bindDateClick(NamedCell cell, TextView textView, CellBindListener cellBindListener) {
        textView.setOnClickListener(new DateOnlyPickerClick(textView, cell, cellBindListener));
    }

    public static void bindLayoutClick(NamedCell cell, TextView textView, CellBindListener cellBindListener) {
        // Layout dictionary fields use OptionPickerClick, which opens a DictionaryPanel.
        textView.setOnClickListener(new OptionPickerClick(cell, cellBindListener, textView));
    }

    private static void bindLevelClick(NamedCell cell, TextView textView, CellBindListener cellBindListener) {
        // Level and non-level dictionary fields use ComboPickerClick, which opens a
        // DictionaryPanelFragment.
        textView.setOnClickListener(new ComboPickerClick(cell, cellBindListener, textView));
    }

    public static void bindDoubleClick(NamedCell cell, TextView textView, CellBindListener cellBindListener) {
        // Double fields use MultiLineTextClick, which opens a NumberPanel.
        textView.setOnClickListener(new MultiLineTextClick(cellBindListener, cell, textView));
    }

    private static void bindGpsClick(NamedCell cell, TextView textView, ValueFormat type, CellBindListener cellBindListener) {
        textView.setOnClickListener(new GpsPickerClick(type, textView, cell, cellBindListener));
    }

    public static void bindIntClick(NamedCell cell, TextView textView, CellBindListener cellBindListener) {
        // Integer fields use TextInputClick, which opens a NumberPanel.
        textView.setOnClickListener(new TextInputClick(cellBindListener, cell, textView));
    }

    public static void bindTextClick(NamedCell cell, TextView textView, CellBindListener cellBindListener) {
        textView.setOnClickListener(new SimpleTextInputClick(cell, textView, cellBindListener));
    }

    public static void bindTimeClick(NamedCell cell, TextView textView, CellBindListener cellBindListener) {
        textView.setOnClickListener(new TimeOnlyPickerClick(textView, cell, cellBindListener));
    }

    public static void bindTreeClick(NamedCell cell, TextView textView, CellBindListener cellBindListener) {
        // Tree category fields use MultiOptionPickerClick, which opens a TreeCategoryPanel.
        textView.setOnClickListener(new MultiOptionPickerClick(cell, cellBindListener, textView));
    }
}
