package service;

import java.util.HashMap;
import java.util.Map;

import form.model.FieldChecker;

/**
 * Registry of the form listeners by form name, and cache of what was looked up for the forms
 * being edited; the cache is cleared whenever a value is edited.
 */
public class DictCache {

    private static DictCache instance;

    private final Map<String, DictionaryFormListener> formListeners = new HashMap<>();

    private final Map<String, Object> cache = new HashMap<>();

    public static synchronized DictCache getInstance() {
        if (instance == null) {
            instance = new DictCache();
        }
        return instance;
    }

    /**
     * Registers the listener of a form name (case-insensitive); null removes it.
     */
    public synchronized void registerFormListener(String formName, DictionaryFormListener listener) {
        String key = formName == null ? "" : formName.toUpperCase();
        if (listener == null) {
            formListeners.remove(key);
        } else {
            formListeners.put(key, listener);
        }
    }

    /**
     * The listener registered for a form name, or null.
     */
    public synchronized DictionaryFormListener getFormListener(String formName) {
        return formListeners.get(formName == null ? "" : formName.toUpperCase());
    }

    /**
     * Drops every cached lookup, so the next lookup reads the current values.
     */
    private final Map<String, FormService> services = new HashMap<>();
    private FormService formService;
    private FieldChecker checker;

    /**
     * The form service of a template, or null when the app registered none.
     */
    public synchronized FormService getService(String templateId) {
        return services.get(templateId == null ? "" : templateId.toUpperCase());
    }

    /**
     * The service that saves new templates, or null.
     */
    public synchronized FormService getFormService() {
        return formService;
    }

    /**
     * Registers the form service of a template (case-insensitive).
     */
    public synchronized void registerService(String templateId, FormService service) {
        services.put(templateId == null ? "" : templateId.toUpperCase(), service);
    }

    /**
     * Sets the service that saves new templates.
     */
    public synchronized void setFormService(FormService formService) {
        this.formService = formService;
    }

    /**
     * The checker for field rules, or null.
     */
    public synchronized FieldChecker getChecker() {
        return checker;
    }

    private app.dictionary.DictionaryLookup provider;

    /**
     * Sets where dictionaries are looked up.
     */
    public synchronized void setProvider(app.dictionary.DictionaryLookup provider) {
        this.provider = provider;
    }

    /**
     * Where dictionaries that a form does not hold itself are looked up, or null.
     */
    public synchronized app.dictionary.DictionaryLookup getProvider() {
        return provider;
    }

    public synchronized void clear() {
        cache.clear();
    }
}
