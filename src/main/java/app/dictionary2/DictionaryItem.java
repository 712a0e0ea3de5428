/*
 * Represents one dictionary entry with a unique key, a label, a display name and a tag that names
 * its parent's label. It also carries mutable tree links, an expansion state and a lazily computed
 * pinyin key. addChild sets parent and children, clearLinks resets them, and depth is derived from
 * the parent chain. Equality and hashing use the unique key, while ordering uses the pinyin key
 * and name.
 */
package app.dictionary2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import form.parser.PinyinConverter;

public class DictionaryItem implements Comparable<DictionaryItem> {

    private DictionaryItem parent;
    private boolean expanded = false;
    private List<DictionaryItem> children = null;
    private String label;
    private String name;
    private String pinyinKey;
    private String tag;
    private String uniqueKey;

    // 当前项有上级字条时不使用此字段，层级由上级字条的层级加一得出
    private int baseDepth;

    public DictionaryItem(String label, String name) {
        this(label, label, name, "");
    }

    public DictionaryItem(String label, String name, String tag) {
        this(label, label, name, tag);
    }

    public DictionaryItem(String uniqueKey, String label, String name, String tag) {
        // Fallbacks: an empty uniqueKey takes the label, and an empty name takes the label. An
        // empty label then takes the name, and uniqueKey overrides that when non-empty. Example:
        // ("K", "", "N", t) gives label "K" and name "N".
        uniqueKey = TextUtils.isEmpty(uniqueKey) ? label : uniqueKey;
        this.uniqueKey = uniqueKey;
        this.label = label;
        this.name = TextUtils.isEmpty(name) ? label : name;
        this.tag = tag;
        if (TextUtils.isEmpty(this.label)) {
            if (!TextUtils.isEmpty(this.name)) {
                this.label = this.name;
            }
            if (!TextUtils.isEmpty(this.uniqueKey)) {
                this.label = this.uniqueKey;
            }
        }
    }

    public void addChild(DictionaryItem item) {
        // Sets the parent and appends the item, but does not detach it from a previous parent;
        // this is why Dictionary.getTopLevelItems runs clearLinks first.
        item.setParent(this);
        List<DictionaryItem> children = this.getChildren();
        children.add(item);
    }

    public void clearLinks() {
        this.parent = null;
        children = null;
    }

    @Override
    public int compareTo(DictionaryItem o) {
        String keyA = this.getPinyinKey();
        String keyB = o.getPinyinKey();
        if (TextUtils.isEmpty(keyA) || TextUtils.isEmpty(keyB)) {
            return keyA.compareTo(keyB);
        }
        // Only the first pinyin character is compared. Ties fall back to names in reverse order.
        // Example: "an" vs "bo" gives 'a' - 'b' = -1; two keys that both start with "b" sort by
        // name, descending.
        int diff = (int) keyA.charAt(0) - (int) keyB.charAt(0);
        if (diff == 0) {
            diff = o.name.compareTo(this.name);
        }
        return diff;
    }

    public List<DictionaryItem> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof DictionaryItem))
            return false;

        DictionaryItem other = (DictionaryItem) obj;
        // Equality and hashCode both use only uniqueKey, so items with the same key but different
        // labels are equal.
        return this.uniqueKey.equals(other.uniqueKey);
    }

    public String getPinyinKey() {
        if (pinyinKey == null) {
            // Computed once from name and cached; name is assigned only in the constructor, so the
            // cache stays valid.
            pinyinKey = PinyinConverter.getPinyin(name).toLowerCase();
        }
        return pinyinKey;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Collapsing cascades to all descendants, while expanding changes only this item.
        if (!expanded && this.children != null) {
            for (DictionaryItem child : this.children) {
                child.setExpanded(expanded);
            }
        }
    }

    public String getLabel() {
        return this.label;
    }

    public int getDepth() {
        // Depth counts up the parent chain. Example: a top item with baseDepth 0 has depth 0, and
        // its grandchild has depth 2.
        return this.parent == null ? this.baseDepth : this.parent.getDepth() + 1;
    }

    @Override
    public int hashCode() {
        return this.uniqueKey.hashCode();
    }

    public String getName() {
        return this.name;
    }

    public DictionaryItem getParent() {
        return this.parent;
    }

    public String getTag() {
        return this.tag;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean hasChildren() {
        return this.children != null && this.children.size() > 0;
    }

    public void setParent(DictionaryItem parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return TextUtils.isEmpty(name) ? label : name;
    }
}
