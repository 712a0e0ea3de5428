package service;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import app.callback.ResultHandler;
import app.dictionary.FieldResolver;
import app.dictionary.ResultCallback;
import app.form3.AdjunctDataSource;
import app.form3.Form;
import app.form3.FormCell;
import com.lorvetec.common.formview.view.MzFormView;
import form.model.DataClass;
import form.model.FieldListProvider;

/**
 * Back end of the dynamic forms, provided by the app: it loads a record and the data classes of a
 * template, creates classes and fields, saves templates and resolves the form's dictionaries. It
 * is also the cell listener of the form it serves.
 */
public interface FormService extends MzFormView.CellListener {

    boolean isAddAllowed();

    boolean isEmptyAllowed();

    boolean isDeleteAllowed();

    /**
     * Loads the record of formId for the template.
     */
    void loadDataSource(String templateId, String formId, ResultCallback<AdjunctDataSource> callback);

    /**
     * Loads the data classes of the template.
     */
    void loadDataClasses(String templateId, String typeCode, ResultCallback<List<DataClass>> callback);

    /**
     * Loads the field lists that can be imported into the template.
     */
    void loadFields(String templateId, String typeCode, ResultCallback<List<FieldListProvider>> callback);

    /**
     * Creates a data class; the handler gets true when it was created.
     */
    void createDataClass(Context context, String classId, String name, String typeCode, ResultHandler<Boolean> handler);

    /**
     * A field was added to the data class (cell is null when fields were imported).
     */
    void onFieldAdded(Context context, DataClass dataClass, FormCell cell);

    /**
     * The template to use instead of templateId, or empty for templateId itself.
     */
    String resolveTemplateId(String templateId);

    void resolveDictionary(Activity activity, String templateId, AdjunctDataSource data, FieldResolver model);

    void bindFormData(Form form, AdjunctDataSource data, FieldResolver model);

    /**
     * Saves a new template with its fields; openType is the private/public choice.
     */
    void saveTemplate(String name, String openType, List<FormCell> rows, ResultHandler<String> handler);
}
