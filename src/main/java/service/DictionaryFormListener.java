package service;

import com.lorvetec.common.formview.view.MzFormView;

import app.dictionary.FieldResolver;

/**
 * A form listener that also hooks the form view's cells and sets up the form's dictionary model
 * before the form is shown.
 */
public interface DictionaryFormListener extends FormListener, MzFormView.CellListener {

    /**
     * Prepares the dictionary model of the form with the given name.
     */
    void initDictionary(String formName, FieldResolver model);
}
