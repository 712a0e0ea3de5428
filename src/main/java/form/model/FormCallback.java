/*
 * Contract for handling an option chosen on a field, and for resetting TemplateManager data.
 */
package form.model;

import java.util.List;

public interface FormCallback {

    boolean handleSelection(String option, String fieldCode, TemplateManager data, List<String> selectedItemCodes);

    void reset(TemplateManager data);

}
