/*
 * A form cell that shows only an add-field button and an import-template button and forwards their
 * clicks to a DynamicBarCallback. The constructor wires both buttons to one shared click listener,
 * and bindListener then stores the callback and sets each button's visibility from it. The text,
 * icon, hint, data key and error overrides do nothing, and both string getters return an empty
 * string.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.view.View;

import com.lorvetec.common.R;

import app.form3.FormCell;

/**
 * 动态分隔栏单元格，提供添加字段和导入模板按钮
 */
public class DynamicSplitBarCell extends BaseCellView {

    private View addButton;
    private View importButton;
    private DynamicBarCallback listener;

    public DynamicSplitBarCell(final Context context, int height) {
        super(context, 1, height);
        findViews(context);
    }

    public void bindListener(final DynamicBarCallback listener) {
        this.listener = listener;
        // INVISIBLE rather than GONE keeps a hidden button's space in the layout, so the other
        // button does not shift.
        addButton.setVisibility(listener.isAddVisible() ? View.VISIBLE : View.INVISIBLE);
        importButton.setVisibility(listener.isImportVisible() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public void setText(String text) {

    }

    @Override
    public void setCell(FormCell cell) {

    }

    @Override
    public void setTitleIcon(int icon) {

    }

    @Override
    public void setValueIcon(int icon) {

    }

    @Override
    public void setDataKey(String tag) {

    }

    @Override
    public void setHint(String hint) {

    }

    @Override
    protected String getShowTitleContent() {
        return "";
    }

    @Override
    public void findViews(Context ctx) {
        addButton = findViewById(R.id.btn_add_field_dynamic_bar);
        importButton = findViewById(R.id.btn_import_template_dynamic_bar);
        addButton.setOnClickListener(clickListener);
        importButton.setOnClickListener(clickListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor's findViews call registers it. A click calls the stored callback directly, so
     * bindListener must run before either button can be pressed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_add_field_dynamic_bar) {
                listener.onAddField(view.getContext());
            } else if (id == R.id.btn_import_template_dynamic_bar) {
                listener.onImportTemplate(view.getContext());
            }
        }
    };

    @Override
    public void setErrorViewVisiblity(int visibility) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_dynamic_split_bar_cell_view_layout;
    }

    @Override
    public void setSplitLineVisiblity(int visibility) {

    }
}
