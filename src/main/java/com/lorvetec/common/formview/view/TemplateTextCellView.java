/*
 * Multi-line text cell with an optional template picker and a length counter. setTemplates shows
 * the template icon when rules exist; a tap opens a TemplatePanel. Saving there replaces the text,
 * and confirming a template appends it to the current text. After either, the listener hears
 * isFieldRequired for this cell and an empty value for each ancestor cell in turn. setCell sizes
 * the text field and shows the counter only when a maximum length is set, and setValue keeps the
 * counter text in step.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvetec.common.R;

import app.dataclass.FormStyleConfig;
import app.form3.CellRule;
import app.form3.FormCell;
import app.panel.TemplatePanel;

public class TemplateTextCellView extends TextCellView {

    private final View templateIcon;
    /**
     * setTemplates must set this before showTemplatePanel runs, because that method reads its
     * items.
     */
    private CellRule templates;

    public TemplateTextCellView(Context context, int formId, int layoutStyle) {
        super(context, formId, layoutStyle);
        // findViewById works here because the superclass constructor has already inflated the
        // layout.
        templateIcon = findViewById(R.id.im_template);
        valueIconView.setVisibility(View.GONE);
        templateIcon.setOnClickListener(templateClickListener);
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        // countView can be null while the superclass constructor runs, so the counter's height is
        // only set once it exists.
        if(countView != null) {
            ViewGroup.LayoutParams params = countView.getLayoutParams();
            params.height = height;
            countView.setLayoutParams(params);
        }
    }

    @Override
    protected void initEditorAction() {

    }

    /**
     * Field initializers run after the superclass constructor returns, so any override called from
     * that constructor sees this as null; the null checks guard that case.
     */
    private final TextView countView = findViewById(R.id.tv_count_content);

    @Override
    public int getType() {
        return 1;
    }

    @Override
    protected boolean isInlineStyle() {
        // The layout chosen in getLayoutId depends on this static configuration value.
        return FormStyleConfig.INPUT_TEXT_STYLE != 2;
    }

    @Override
    protected int getLayoutId() {
        return isInlineStyle() ? R.layout.view_multi_line_edit_cell_view_layout : R.layout.view_multi_line_edit_text_layout;
    }

    @Override
    protected int getValueIconUnShowState() {
        if(templateIcon != null) {
            // When the template icon is visible, the value icon collapses to GONE so it takes no
            // space; otherwise it stays INVISIBLE.
            return templateIcon.getVisibility() == VISIBLE ? GONE : INVISIBLE;
        }
        return super.getValueIconUnShowState();
    }

    @Override
    public void setValueIcon(int res) {

    }

    @Override
    public void setValueIconVisible(int visible) {
    }


    @Override
    public void setCell(FormCell cell) {
        super.setCell(cell);
        int height = cell.getHeight();
        // Positive heights are in dp; for example, 100 at density 2 gives 200 pixels. A
        // WRAP_CONTENT height keeps wrapping with a minimum of 120 dp, and other negative values
        // are ignored.
        if(height > 0) {
            valueView.getLayoutParams().height = (int) (height * getResources().getDisplayMetrics().density);
        }else if(height < 0){
            ViewGroup.LayoutParams params = valueView.getLayoutParams();
            if(height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = height;
                valueView.setMinHeight((int) (120 * getResources().getDisplayMetrics().density));
            }
        }
        int maxStringLength = cell.getMaxValue();
        if(countView != null) {
            countView.setVisibility(maxStringLength > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private final OnClickListener templateClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showTemplatePanel();
        }
    };

    public boolean showTemplatePanel() {
        // When canEdit returns true, no panel opens and the method still returns true.
        if (this.cellViewListener != null && this.cellViewListener.canEdit(this)) {
            return true;
        }
        TemplatePanel dialog = new TemplatePanel(getContext(),getDataKey(),  getTitle());
        // The last argument tells the panel whether the current text is empty.
        dialog.setData(templates.getItems(), getTemplateKey(), TextUtils.isEmpty(getText()));
        dialog.setCallback(new TemplatePanel.TemplateCallback() {
            @Override
            public boolean onSave(String dataKey, String value) {
                // A null value clears the text and is reported as "".
                if(value == null) {
                    TemplateTextCellView.this.setText("");
                }else{
                    TemplateTextCellView.this.setText(value);
                }
                if (cellViewListener != null) {
                    cellViewListener.isFieldRequired(dataKey, (value == null ? "" : value));
                    // Walks up the parent chain, sending an empty value for every ancestor until
                    // getParent returns null.
                    FormCell parent = cell.getParent();
                    // 逐级清空关联单元格的值
                    while (parent != null) {
                        cellViewListener.isFieldRequired(parent.getDataKey(), "");
                        parent = parent.getParent();
                    }
                }
                return false;
            }

            @Override
            public boolean onConfirm(String dataKey, String newTemplate) {
                // Appends to the current text: "abc" plus template "def" is saved as "abcdef".
                onSave(dataKey, getText() + newTemplate);
                return false;
            }
        });
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 对话框消失的时候通知外框控件解除锁定
                if (cellViewListener != null) {
                    cellViewListener.isReadOnly();
                }
            }
        });
        return true;
    }

    public void setTemplates(CellRule rule) {
        templates = rule;
        // The icon shows only when a rule is supplied, and getValueIconUnShowState then collapses
        // the value icon.
        templateIcon.setVisibility(rule != null ? View.VISIBLE : View.GONE);

    }

    @Override
    public void setValue(String newValue) {
        super.setValue(newValue);
        // Value "hello" with a maximum of 20 shows "(5/20)"; a null or empty value counts as 0.
        if(cell != null && cell.getMaxValue() > 0) {
            int len = TextUtils.isEmpty(newValue) ? 0 : newValue.length();
            countView.setText("(" + len + "/" + cell.getMaxValue() + ")");
        }
    }

    private String getTemplateKey() {
        // Form id 3 and data key "note" give "3-note".
        return formId + "-" + cell.getDataKey();
    }


}
