/*
 * Finds a dictionary by key and value; DictionaryResolver treats a null result as a failed lookup.
 */
package app.dictionary;

import app.dictionary2.Dictionary;

public interface DictionaryLookup {
    Dictionary findEntry(String key, String value);
}
