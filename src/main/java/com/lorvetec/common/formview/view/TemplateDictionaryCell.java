/*
 * Reuses DictionaryCell's panel to pick a template category. The dictionary is built synchronously
 * from templateSource instead of a FieldResolver; when the source is editable, a "新建数据分类" entry
 * comes first. Picking an entry hands its label to templateSource.checkName in a posted runnable,
 * and the cell text becomes the item's name only when checkName returns false. A loading dialog
 * covers switches to an existing template, but not the new-class entry.
 */
package com.lorvetec.common.formview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;

import app.form.contract.FormView;
import app.form.contract.Switchable;
import app.panel.MultiChoicePanel;
import app.util.ListUtils;
import app.widget.LoadingDialog;
import form.model.DataClass;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;

import java.util.List;

/**
 * 单元格：模板选择
 */
public class TemplateDictionaryCell extends DictionaryCell {

    private FormView dictionaryProvider;
    private DynamicBarCallback templateSource;

    public TemplateDictionaryCell(Context context, int type, int style) {
        super(context, type, style);
    }

    @Override
    protected void loadDictionary(boolean showLoadError) {
        // Built in place, so unlike the base version this leaves errorView and dictionaryLoaded
        // untouched. templateSource must be set first, which bindTemplate does before calling.
        Dictionary dictionary = new Dictionary("类别");
        if (this.templateSource.isEditable()) {
            dictionary.addItem(new DictionaryItem("新建数据分类", "新建数据分类"));
        }
        List<DataClass> list = this.templateSource.getTemplates(getContext());
        if (!ListUtils.isEmpty(list)) {
            for (DataClass item : list) {
                // Each entry pairs a template's id with its name.
                dictionary.addItem(new DictionaryItem(item.getId(), item.getName()));
            }
        }
        this.dictionary = dictionary;
    }

    public void bindTemplate(String value, FormView dictionaryProvider, DynamicBarCallback dynamicBarCallback) {
        this.value = value;
        this.dictionaryProvider = dictionaryProvider;
        this.templateSource = dynamicBarCallback;
        // Loading is synchronous here, so setValue right after can already show the item's text.
        this.loadDictionary(false);
        this.setValue(value);
        this.valueView.setHintTextColor(Color.RED);
    }

    @Override
    public MultiChoicePanel.ListCallback getSelectListen() {
        return selectListener2;
    }

    private MultiChoicePanel.ListCallback selectListener2 = new MultiChoicePanel.ListCallback() {

        @Override
        public boolean onComplete() {
            // With no presenter this reports false instead of reading its state.
            Switchable presenter = TemplateDictionaryCell.this.presenter;
            if (presenter != null) {
                return presenter.isOn();
            }
            return false;
        }

        @Override
        public void onBeforeComplete() {
            Switchable presenter = TemplateDictionaryCell.this.presenter;
            if (presenter != null) {
                presenter.setOn(true);
            }
        }

        @Override
        public boolean saveSelection(String key, List<DictionaryItem> list) {
            // Always false; the selection is handled in validate instead.
            return false;
        }

        @Override
        public boolean validate(String sender_key, List<DictionaryItem> list) {
            // An empty list or a null first item returns false with no effect.
            if (ListUtils.isEmpty(list)) {
                return false;
            }
            final DictionaryItem item = list.get(0);
            if (item == null) {
                return false;
            }
            final Dialog dialog;
            // The dialog is matched by label against the entry added for editable sources; picking
            // that entry shows no dialog.
            if (!item.getLabel().equals("新建数据分类")) {
                dialog = new LoadingDialog(getContext(), "切换模板中");
                dialog.show();
            } else {
                dialog = null;
            }
            // Posted so checkName and the text update run after the panel callback has returned;
            // the dialog, if any, is dismissed at the end.
            post(new Runnable() {
                @Override
                public void run() {
                    if (item == null) {
                        templateSource.checkName(getContext(), "");
                        setText("");

                    } else if (!templateSource.checkName(getContext(), item.getLabel())) {
                        setText(item.getName());
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // Always false, whatever checkName decides.
            return false;
        }
    };
}
