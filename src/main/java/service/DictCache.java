package service;

import java.util.HashMap;
import java.util.Map;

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
    public synchronized void clear() {
        cache.clear();
    }
}
