package form.model;

/**
 * A template that can be imported into a form: a named list of fields.
 */
public interface FieldListProvider {

    /** The name shown in the template list. */
    String getName();
}
