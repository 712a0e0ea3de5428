/*
 * Callback contract for a dynamic split bar: it reports whether the bar is editable and whether
 * its add and import buttons show, checks names, handles item selection, supplies and loads
 * templates, and receives add and import actions.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;

import app.callback.ResultHandler;
import app.dictionary.ResultCallback;
import form.model.DataClass;
import form.model.FieldListProvider;

import java.util.List;

public interface DynamicBarCallback {

    boolean isEditable();

    boolean isAddVisible();

    boolean isImportVisible();

    boolean checkName(Context context, String name);

    boolean onItemSelected(Context context, String name, int index, ResultHandler handler);

    List<DataClass> getTemplates(Context context);

    void loadTemplates(Context context, ResultCallback<List<FieldListProvider>> handler);

    void onAddField(Context context);

    void onImportTemplate(Context context);

}
