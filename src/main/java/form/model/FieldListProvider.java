package form.model;

import java.util.List;

import app.form3.FormCell;

/**
 * A template that can be imported into a form: a named list of fields.
 */
public interface FieldListProvider {

    /** The name shown in the template list. */
    String getName();

    List<FormCell> getFields();
}
