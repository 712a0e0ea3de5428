/*
 * Callback told when a dictionary item is checked or unchecked, answering with a boolean.
 */
package app.panel;

import app.dictionary2.DictionaryItem;

public interface ItemCheckListener {
    boolean onItemChecked(DictionaryItem item, boolean checked);
}
