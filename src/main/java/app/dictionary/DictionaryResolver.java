/*
 * Resolves the dictionary for a form cell, including cascades. When the cell has a child cell, the
 * child's dictionary is resolved first by recursion. The child's stored value is then translated
 * to its item name, and that name becomes the lookup value for this cell's own dictionary. Every
 * outcome, including each failure, reaches the caller only through the callback.
 */
package app.dictionary;

import android.text.TextUtils;

import app.dependency.DependencySource;

import app.form3.AdjunctDataSource;
import app.form3.FormCell;

import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;

public class DictionaryResolver implements FieldResolver {
    private DictionaryLookup dictionary;

    public DictionaryResolver(DictionaryLookup dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public boolean resolve(final FormCell cell, final AdjunctDataSource dataSource,
                        final ResultCallback<Dictionary> callback) {
        // Recursion ends at a cell with no child, which is looked up with an empty value; each
        // level of nesting adds one wrapping callback.
        if (cell.hasChild()) {
            resolve(cell.getChild(), dataSource, new ResultCallback<Dictionary>() {
                @Override
                public void onSuccess(Dictionary dictionary) {
                    FormCell child = cell.getChild();
                    String value = dataSource.getValue(child.getDataKey());
                    if (TextUtils.isEmpty(value)) {
                        callback.onError("父级联字段【" + child.getTitle() + "】没有值。");
                        return;
                    }
                    DictionaryItem item = dictionary.getItemByKey(value);
                    if (item == null) {
                        callback.onError("父级联字段【" + child.getTitle() + "】翻译code失败。");
                        return;
                    }
                    // The lookup uses the item's name rather than the stored code. For example, a
                    // stored code whose item is named N leads to findEntry(lookupKey, N).
                    value = item.getName();
                    lookupDictionary("", cell.getLookupKey(), value, callback);
                }

                @Override
                public void onError(String message) {
                    FormCell child = cell.getChild();
                    callback.onError("父级联字段【" + child.getTitle() + "】没获取到字典。");
                }
            });
        } else {
            lookupDictionary("", cell.getLookupKey(), "", callback);
        }
        // Because findEntry returns directly, the callback has already been invoked by the time
        // this false is returned.
        return false;
    }

    public boolean lookupDictionary(String namespace, String lookupKey, String lookupValue,
                                 ResultCallback<Dictionary> callback) {
        Dictionary item = dictionary.findEntry(lookupKey, lookupValue);
        if (item != null) {
            callback.onSuccess(item);
        } else {
            String message = "获取" + lookupKey + "字典失败";
            // Within resolve, a cell without a child passes an empty value, so the parent value is
            // appended to the message only for cascaded lookups.
            if (!TextUtils.isEmpty(lookupValue)) {
                message += ",父级节点的值等于" + lookupValue;
            }
            callback.onError(message);
        }
        return true;
    }

    @Override
    public boolean matches(DependencySource item) {
        return false;
    }

    @Override
    public DependencySource findNode(String s) {
        return null;
    }
}
