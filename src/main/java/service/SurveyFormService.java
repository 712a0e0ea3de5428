package service;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import api.RemoteService;
import app.callback.ResultHandler;
import app.dataclass.DataClassFormController;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.dictionary.FieldResolver;
import app.dictionary.ResultCallback;
import app.form.contract.FormView;
import app.form3.AdjunctDataSource;
import app.form3.Form;
import app.form3.FormCell;
import app.form3.JsonAdjunctData;

import com.lorvetec.common.formview.view.BaseCellView;
import com.lorvetec.common.formview.view.CellViewDefaults;

import form.model.DataClass;
import form.model.FieldListProvider;

/**
 * The dynamic forms' back end on the survey database: form templates (FL_FORM_TEMPLATES), the data
 * classes of each business type (FL_DATA_CLASSES) and the fields of both (FL_FORM_FIELDS). The
 * record a form edits is a new record of the template's table that starts in the default class.
 */
public class SurveyFormService implements FormService {

    /** 建库脚本登记的默认数据分类 */
    public static final String DEFAULT_CLASS_ID = "default";

    private RemoteService source() {
        return DatabaseManager.getInstance().getDefaultSource();
    }

    @Override
    public boolean isAddAllowed() {
        return true;
    }

    @Override
    public boolean isEmptyAllowed() {
        return true;
    }

    @Override
    public boolean isDeleteAllowed() {
        return true;
    }

    @Override
    public void loadDataSource(String templateId, String formId, ResultCallback<AdjunctDataSource> callback) {
        JsonAdjunctData record = new JsonAdjunctData();
        record.setTableId(templateId);
        record.setValue(JsonAdjunctData.DATA_ID_FIELD, TextUtils.isEmpty(formId) ? UUID.randomUUID().toString() : formId);
        record.setValue(DataClassFormController.FN_XB_DATACLASSES_ID, DEFAULT_CLASS_ID);
        callback.onSuccess(record);
    }

    @Override
    public void loadDataClasses(String templateId, String typeCode, ResultCallback<List<DataClass>> callback) {
        try {
            List<DataClass> classes = new ArrayList<>();
            for (DataRow row : source().query("SELECT ID, NAME FROM FL_DATA_CLASSES WHERE TYPE_CODE = ? ORDER BY ROWID",
                    typeCode).getRows()) {
                classes.add(readFields(row));
            }
            callback.onSuccess(classes);
        } catch (SQLException e) {
            callback.onError(e.getMessage());
        }
    }

    @Override
    public void loadFields(String templateId, String typeCode, ResultCallback<List<FieldListProvider>> callback) {
        try {
            List<FieldListProvider> templates = new ArrayList<>();
            for (DataRow row : source().query("SELECT ID, NAME FROM FL_FORM_TEMPLATES ORDER BY ROWID").getRows()) {
                templates.add(readFields(row));
            }
            callback.onSuccess(templates);
        } catch (SQLException e) {
            callback.onError(e.getMessage());
        }
    }

    /**
     * A template or class of the row (ID, NAME) with its fields, each a dynamic (collapsed) cell.
     */
    private DataClass readFields(DataRow row) {
        DataClass owner = new DataClass(row.getString("ID"), row.getString("NAME"));
        for (DataRow field : source().query("SELECT NAME, FIELD_TYPE FROM FL_FORM_FIELDS WHERE OWNER_ID = ? ORDER BY SORT_ORDER",
                owner.getId()).getRows()) {
            FormCell cell = new FormCell(field.getInt("FIELD_TYPE"), field.getString("NAME"), field.getString("NAME"));
            cell.setCollapsed(true);
            owner.addField(cell);
        }
        return owner;
    }

    private void saveFields(String ownerId, List<FormCell> fields) {
        source().execute("DELETE FROM FL_FORM_FIELDS WHERE OWNER_ID = ?", ownerId);
        int order = 0;
        for (FormCell field : fields) {
            source().execute("INSERT INTO FL_FORM_FIELDS VALUES (?, ?, ?, ?)", ownerId, order++, field.getTitle(), field.getType());
        }
    }

    @Override
    public void createDataClass(Context context, String classId, String name, String typeCode, ResultHandler<Boolean> handler) {
        try {
            source().execute("INSERT INTO FL_DATA_CLASSES VALUES (?, ?, ?)", classId, typeCode, name);
            handler.dispatch(0, "", true);
        } catch (SQLException e) {
            handler.dispatch(-1, e.getMessage(), false);
        }
    }

    @Override
    public void onFieldAdded(Context context, DataClass dataClass, FormCell cell) {
        saveFields(dataClass.getId(), dataClass.getFields());
    }

    @Override
    public String resolveTemplateId(String templateId) {
        return "";
    }

    @Override
    public void resolveDictionary(Activity activity, String templateId, AdjunctDataSource data, FieldResolver model) {
    }

    @Override
    public void bindFormData(Form form, AdjunctDataSource data, FieldResolver model) {
    }

    /**
     * Saves the template's fields: the rows that were saved with a name and type (the blank rows
     * being edited, type 100, are left out).
     */
    @Override
    public void saveTemplate(String name, String openType, List<FormCell> rows, ResultHandler<String> handler) {
        List<FormCell> fields = new ArrayList<>();
        for (FormCell row : rows) {
            if (row.getType() != 100) {
                fields.add(row);
            }
        }
        String id = UUID.randomUUID().toString();
        try {
            source().execute("INSERT INTO FL_FORM_TEMPLATES VALUES (?, ?, ?)", id, name, openType);
            saveFields(id, fields);
            handler.dispatch(0, "", id);
        } catch (SQLException e) {
            handler.dispatch(-1, e.getMessage(), null);
        }
    }

    @Override
    public int getCellType(Context context, FormCell cell) {
        return CellViewDefaults.getDefaultValue(this, context, cell);
    }

    @Override
    public View createCellView(Context context, ViewGroup parent, FormCell cell) {
        return null;
    }

    @Override
    public void bindCellView(View cellView, FormCell cell, AdjunctDataSource data) {
    }

    @Override
    public boolean onCellClick(BaseCellView cellView, FormCell cell, AdjunctDataSource data) {
        return CellViewDefaults.shouldInterceptClick(this, cellView, cell, data);
    }

    @Override
    public void notifyFieldChanged(FormView view, String fieldName, String fieldValue) {
    }

    @Override
    public void onDataChanged(FormView view, AdjunctDataSource data) {
    }

    @Override
    public boolean isFieldValid(FormView view, String fieldName, String fieldValue) {
        return false;
    }
}
