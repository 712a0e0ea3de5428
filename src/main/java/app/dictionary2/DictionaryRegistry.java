package app.dictionary2;

import java.util.HashMap;
import java.util.Map;

/**
 * Dictionaries built in code (option lists), registered under their name.
 */
public class DictionaryRegistry {

    private static DictionaryRegistry instance;

    private final Map<String, Dictionary> dictionaries = new HashMap<>();

    public static synchronized DictionaryRegistry getInstance() {
        if (instance == null) {
            instance = new DictionaryRegistry();
        }
        return instance;
    }

    /**
     * Registers the dictionary under its name, replacing one of the same name.
     */
    public synchronized void register(Dictionary dictionary) {
        dictionaries.put(dictionary.getName(), dictionary);
    }

    public synchronized Dictionary getDictionary(String name) {
        return dictionaries.get(name);
    }
}
