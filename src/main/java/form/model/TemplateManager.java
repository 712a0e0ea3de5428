package form.model;

/**
 * The panel a form callback works for: a GPS panel hands itself to its provider when a location
 * is to be saved and when it closes.
 */
public interface TemplateManager {
}
