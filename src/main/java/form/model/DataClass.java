package form.model;

import java.util.ArrayList;
import java.util.List;

import app.dictionary.FieldResolver;
import app.form3.Form;
import app.form3.FormCell;
import app.form3.FormCellManager;

/**
 * A data class (template category) of a dynamic form: its id, its name and the fields it adds
 * to the form.
 */
public class DataClass implements FieldListProvider {

    private final String id;
    private final String name;
    private List<FormCell> fields = new ArrayList<>();
    private FieldResolver resolver;

    public DataClass(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void addField(FormCell cell) {
        fields.add(cell);
    }

    public void setFields(List<FormCell> fields) {
        this.fields = fields == null ? new ArrayList<FormCell>() : fields;
    }

    @Override
    public List<FormCell> getFields() {
        return fields;
    }

    /**
     * The dictionaries of this class's fields, or null to use the form's.
     */
    public FieldResolver getResolver() {
        return resolver;
    }

    /**
     * A form of this class's fields, whose rules are checked when the class is picked.
     */
    public Form getForm() {
        Form form = new Form(id, name);
        form.addChild(new FormCellManager(name, id, "", new ArrayList<>(fields)));
        return form;
    }
}
