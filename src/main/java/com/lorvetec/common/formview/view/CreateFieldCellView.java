/*
 * Row for adding a field to a dynamic form: the user types a name and picks a type, and the row
 * keeps both in its FormCell as the title and the state. Saving checks that the name is non-empty
 * and not already used as a data key and that a type was chosen, then hands name and type to the
 * DynamicBarCallback. When that reports a result of zero or more, the row removes its own cell
 * from the form. setDependencies must be called before saving or deleting, since both use the form
 * controller.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec.common.R;

import app.callback.ResultHandler;
import app.form.contract.FormView;
import app.form3.FormCell;

/**
 * <pre>
 *     desc   : 动态表格 添加字段的表格
 * </pre>
 */
public class CreateFieldCellView extends BaseCellView {

    private DynamicBarCallback fieldSaveListener;
    private EditText nameEdit;
    private Spinner typeSpinner;
    private FormView formController;

    /**
     * bindViews runs after the base constructor has inflated the layout from getLayoutId;
     * findViews is overridden to do nothing, so only this row's own views are looked up.
     */
    public CreateFieldCellView(Context context, int layoutId) {
        super(context, 1, layoutId);
        bindViews();
    }

    /**
     * Ignores the layoutId passed to the constructor and always uses this row's layout.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.view_create_field_cell_view_layout;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.im_delete_field_cell_view) {
                deleteField();
            } else if (id == R.id.im_save_field_icon_cell_view) {
                saveField();
            }
        }
    };

    /**
     * Without a listener nothing is saved and the handler is never called.
     */
    private void invokeSave(String name, int type, ResultHandler handler) {
        if (fieldSaveListener != null) {
            fieldSaveListener.onItemSelected(getContext(), name, type, handler);
        }
    }

    /**
     * Hides the keyboard first, then removes the cell from the form by its data key; requires
     * setDependencies to have set the controller.
     */
    private void deleteField() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

        String key = cell.getDataKey();
        formController.getForm().removeCell(key);
        formController.hideProgress();
    }

    /**
     * Case-insensitive match of the name against the data key of each form cell, skipping cells of
     * type 100. Example: "amount" clashes with an existing key "Amount".
     */
    private boolean isDuplicateName(String name) {
        for (FormCell tmp : formController.getForm().getCells()) {
            if (100 == tmp.getType()) {
                continue;
            }

            if (tmp.getDataKey().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void findViews(Context context) {
    }

    private void bindViews() {
        nameEdit = findViewById(R.id.et_field_name_cell_view);
        typeSpinner = findViewById(R.id.sp_field_type_cell_view);

        ImageView saveIcon = findViewById(R.id.im_save_field_icon_cell_view);
        ImageView deleteIcon = findViewById(R.id.im_delete_field_cell_view);

        saveIcon.setOnClickListener(buttonClickListener);
        deleteIcon.setOnClickListener(buttonClickListener);

        // 域名称输入框
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newName = s.toString();
                cell.setTitle(newName);
            }
        });

        // 数据类型选择器
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Maps spinner position to a type code stored as the cell's state: 0 gives -1, 1 gives
            // 0, 2 gives 3, and 3 gives 8. Any other position also gives -1, which saveField
            // rejects.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int type = -1;
                switch (position) {
                    case 0:
                        type = -1;
                        break;
                    case 1:
                        type = 0;
                        break;
                    case 2:
                        type = 3;
                        break;
                    case 3:
                        type = 8;
                        break;
                }
                cell.setState(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 初始化可输入字段的键盘监听
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The keyboard's Next action saves the field instead of moving focus.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    saveField();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 保存字段
     */
    private void saveField() {
        // 检验字段名不能为空
        String newName = cell.getTitle();
        // The name comes from the cell title, which the text watcher keeps equal to the edit box.
        if (TextUtils.isEmpty(newName)) {
            Toast.makeText(getContext(), "请填写字段名称", Toast.LENGTH_SHORT).show();
            return;
        }

        // 字段重名检验
        if (isDuplicateName(newName)) {
            Toast.makeText(getContext(), "字段名称不允许重复。", Toast.LENGTH_SHORT).show();
            return;
        }

        // 要求选择类型
        int type = cell.getState();
        // A negative state means the first spinner entry, so no type was chosen.
        if (type < 0) {
            Toast.makeText(getContext(), "请选择字段类型", Toast.LENGTH_SHORT).show();
            return;
        }

        invokeSave(newName, type, new ResultHandler() {
            @Override
            protected void onResult(int result, String handlerName, Object cargo) throws Exception {
                // Only a non-negative result removes the row; a negative one leaves it in the
                // form.
                if (result >= 0) {
                    deleteField();
                }
            }
        });
    }

    public void setDependencies(FormView controller, DynamicBarCallback listener) {
        this.formController = controller;
        this.fieldSaveListener = listener;
    }

    /**
     * The row has its own views, so the base cell's state and style (which look up the base
     * views) are not applied; it only keeps the cell, as DynamicSplitBarCell keeps none.
     */
    @Override
    public void setCell(FormCell cell) {
        // Setting the text and the selection fires the watcher and, when the position changes, the
        // spinner listener, which write the title and mapped type back to the cell. Example: state
        // 8 selects position 3, which maps back to 8; an unmapped state selects position 0 and is
        // written back as -1.
        this.cell = cell;
        cell.setView(this);
        nameEdit.setText(cell.getTitle());

        int cellType = cell.getState();
        int index = typeToSpinnerIndex(cellType);
        typeSpinner.setSelection(index, true);
    }

    /**
     * Inverse of the spinner mapping: 0 to 1, 3 to 2, 8 to 3, anything else to 0.
     */
    private int typeToSpinnerIndex(int type) {
        int result = 0;
        switch (type) {
            case 0:
                result = 1;
                break;
            case 3:
                result = 2;
                break;
            case 8:
                result = 3;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }
}
