package service;

import app.dictionary.DictionaryLookup;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryRegistry;

/**
 * Default dictionary source of DictCache: the dictionaries registered in DictionaryRegistry,
 * narrowed to the items tagged with the parent value.
 */
public class DictProvider implements DictionaryLookup {

    @Override
    public Dictionary findEntry(String key, String value) {
        Dictionary dictionary = DictionaryRegistry.getInstance().getDictionary(key);
        if (dictionary == null) {
            return null;
        }
        return dictionary.filterByKey(value);
    }
}
