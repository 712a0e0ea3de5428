package service;

import app.form.contract.FormDataLoader;
import app.form3.AdjunctDataSource;
import form.model.GpsProvider;

/**
 * What a form screen asks of the code registered for a form name: where the record comes from,
 * which GPS provider fills GPS cells, and what happens on submit.
 */
public interface FormListener {

    /**
     * The loader of the record shown by the form; null lets the screen use its own JSON data.
     */
    FormDataLoader getDataListener(String formName, String jsonData);

    /**
     * The GPS provider for the form's GPS cells; null lets the screen use a default one.
     */
    GpsProvider getGpsProvider();

    /**
     * Called by the submit button; true closes the form screen.
     */
    boolean onSubmit(AdjunctDataSource data);
}
