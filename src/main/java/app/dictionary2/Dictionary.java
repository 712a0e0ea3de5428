/*
 * Holds a named list of dictionary items plus a label index, and derives other views from it: text
 * filtering by digits, pinyin or display text, filtering by tag, extracting orphans, and a
 * parent/child tree built from tags. An item's tag names its parent's label. getTopLevelItems
 * clears and rebuilds those links on the item objects themselves, and getFlatItems builds on it to
 * return only leaves. Because linking changes the shared items, trees built by different calls, or
 * by dictionaries sharing items, overwrite each other.
 */
package app.dictionary2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import form.parser.SubsequenceMatcher;

/**
 * 数据模型 - 通用字典。承载字条列表。
 * Implementation:
 * 提供了按照拼音 Key 进行筛选列表的功能。
 */
public class Dictionary {

    /**
     * These two patterns decide which item text filterByPrefix searches. Both also match the empty
     * string, but an empty prefix returns before they are used.
     */
    private final static Pattern digitsPattern = Pattern.compile("[0-9]*");
    private final static Pattern lettersPattern = Pattern.compile("[a-zA-Z]*");

    private String name;
    private String displayName;
    private List<DictionaryItem> items;
    /**
     * A label-to-item index kept beside items by addItem. With duplicate labels the list keeps
     * every item, while the index holds only the last one added.
     */
    private HashMap<String, DictionaryItem> itemsByKey;
    /**
     * Set on the result of getOrphans, so calling getOrphans on that result returns it unchanged.
     */
    private boolean expanded = false;
    private boolean initialized = false;

    public Dictionary(String name, String displayName, List<DictionaryItem> items) {
        this.items = new ArrayList<>();
        this.itemsByKey = new HashMap<>();
        this.name = name;
        this.displayName = displayName;
        this.addAllItems(items);
    }


    public Dictionary(String name, String displayName) {
        this(name, displayName, new ArrayList<>());
    }


    public Dictionary(String name) {
        this(name, name, new ArrayList<>());
    }

    /**
     * 字典 - 依据拼音关键字方式，筛选字条
     */
    public static List<DictionaryItem> filterByPrefix(List<DictionaryItem> items,
                                                      String prefix) {
        // An empty or null prefix returns the input list itself, not a copy.
        if (TextUtils.isEmpty(prefix)) {
            return items;
        }
        // Lowercased to match getPinyinKey(); toString() is lowercased below to match it too.
        prefix = prefix.toLowerCase();
        List<DictionaryItem> list = new ArrayList<>();
        char[] chars = prefix.toCharArray();
        int length = chars.length;
        // Example: "12" is all digits and is matched against labels; "Bj" becomes "bj" and is
        // matched against pinyin keys; "a1" is neither and is matched against the lowercased
        // toString (the name, or the label when the name is empty).
        if (digitsPattern.matcher(prefix).matches()) {
            for (DictionaryItem item : items) {
                String label = item.getLabel();
                // The length check skips any text shorter than the query before SubsequenceMatcher
                // is called.
                if (label.length() >= length) {
                    if (SubsequenceMatcher.isSubsequence(chars, label)) {
                        list.add(item);
                    }
                }
            }
        } else if (lettersPattern.matcher(prefix).matches()) {
            for (DictionaryItem item : items) {
                String label = item.getPinyinKey();
                if (label.length() >= length) {
                    if (SubsequenceMatcher.isSubsequence(chars, label)) {
                        list.add(item);
                    }
                }
            }
        } else {
            for (DictionaryItem item : items) {
                String string = item.toString().toLowerCase();
                if (string.length() >= length) {
                    if (SubsequenceMatcher.isSubsequence(chars, string)) {
                        list.add(item);
                    }
                }
            }
        }
        // Matches keep their order from the input list.
        return list;
    }

    /**
     * @param item 上级字条
     * @return 下级字条列表
     */
    private List<DictionaryItem> flattenChildren(DictionaryItem item) {
        // Recurses through every level and collects only leaves, so intermediate items with
        // children are left out. Example: with A→B→C and A→D, flattening A gives [C, D].
        List<DictionaryItem> childItems = new ArrayList<>();
        List<DictionaryItem> items = item.getChildren();
        for (DictionaryItem child : items) {
            if (child.hasChildren()) {
                childItems.addAll(flattenChildren(child));
            } else {
                childItems.add(child);
            }
        }
        return childItems;
    }

    /**
     * @param items 字条列表
     * @return 以字条 label 为 Key 值索引生成的字典映射
     */
    private Map<String, DictionaryItem> indexByKey(List<DictionaryItem> items) {
        Map<String, DictionaryItem> indexed = new HashMap<>();
        for (DictionaryItem item : items) {
            // When labels repeat, the item added last wins.
            indexed.put(item.getLabel(), item);
        }
        return indexed;
    }

    /**
     * @param item 字典项
     */
    public void addItem(DictionaryItem item) {
        this.items.add(item);
        this.itemsByKey.put(item.getLabel(), item);
    }

    /**
     * @param tag 字条的标签
     * @return 返回由标签筛选过滤后的另一个字典
     */
    public Dictionary filterByKey(String tag) {
        // An empty tag returns this dictionary itself. Otherwise the new dictionary shares the
        // same item objects, chosen by exact tag equality and kept in their original order.
        if (TextUtils.isEmpty(tag)) {
            return this;
        }

        Dictionary filtered = new Dictionary(name, displayName);
        for (DictionaryItem item : items) {
            if (item.getTag().equals(tag)) {
                filtered.addItem(item);
            }
        }
        return filtered;
    }

    /**
     * 清除所有字条原有的父子关系
     *
     * @return 字典中包含的所有字条的列表
     */
    public List<DictionaryItem> collectItems() {
        // Resets parent and children on every item, then returns the live items list, not a copy,
        // so a caller that changes it changes this dictionary.
        for (DictionaryItem item : items) {
            item.clearLinks();
        }
        return items;
    }

    /**
     * 对多级字典直接拍平为一级字典提供字条列表
     */
    public List<DictionaryItem> getFlatItems() {
        // getTopLevelItems rebuilds every link first; then only leaves are kept. A top-level item
        // with no children is included as is.
        List<DictionaryItem> flatItems = new ArrayList<>();
        List<DictionaryItem> topItems = getTopLevelItems();
        for (DictionaryItem item : topItems) {
            if (item.hasChildren()) {
                List<DictionaryItem> children = flattenChildren(item);
                flatItems.addAll(children);
            } else {
                flatItems.add(item);
            }
        }
        return flatItems;
    }

    /**
     * 返回由不作为任何字条上级的字条组成的字典；已处理过的字典直接返回自身
     */
    public Dictionary getOrphans() {
        if (this.isExpanded()) {
            return this;
        }
        Dictionary orphansDict = new Dictionary(name, displayName);
        // Labels minus tags: the map starts with every item keyed by label, then each item's tag
        // is removed, leaving items whose label is no item's tag. Example: labels A and B, where
        // B's tag is "A", leave only B. The result follows HashMap iteration order, not list
        // order.
        HashMap<String, DictionaryItem> tempMap = new HashMap<>();
        for (DictionaryItem item : items) {
            tempMap.put(item.getLabel(), item);
        }
        for (DictionaryItem item : items) {
            tempMap.remove(item.getTag());
        }
        for (DictionaryItem item : tempMap.values()) {
            orphansDict.addItem(item);
        }
        // Marking the result lets a second getOrphans call on it return it directly.
        orphansDict.setExpanded(true);
        return orphansDict;
    }

    /**
     * 建立字条的父子关系，并返回顶级字条列表
     */
    public List<DictionaryItem> getTopLevelItems() {
        // 1. 先清除字条原有的父子关系
        List<DictionaryItem> topItems = new ArrayList<>();
        // This rewires the shared item objects, so any tree built from them earlier is discarded.
        List<DictionaryItem> clonedItems = collectItems();

        // 2. 再为每一项建立父子关系
        Map<String, DictionaryItem> indexed = indexByKey(clonedItems);
        for (DictionaryItem item : clonedItems) {
            String key = item.getTag();
            // An item becomes a child of the item whose label equals its tag. An item whose tag
            // matches no label stays top-level. With duplicate labels the last indexed item
            // becomes the parent.
            boolean hasParent = indexed.containsKey(key);
            if (hasParent) {
                DictionaryItem parent = indexed.get(key);
                if (parent != null) {
                    parent.addChild(item);
                }
            }
        }

        // 3. 最后过滤出顶级项
        for (DictionaryItem item : clonedItems) {
            if (item.getParent() == null) {
                topItems.add(item);
            }
        }
        return topItems;
    }

    public void addAllItems(List<DictionaryItem> items) {
        if (items != null) {
            for (DictionaryItem item : items) {
                this.addItem(item);
            }
        }
    }

    public String getName() {
        return this.name;
    }

    public DictionaryItem getItemByKey(String key) {
        return itemsByKey.get(key);
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    /**
     * 标记字典已加载完成
     */
    public void markLoaded() {
        this.initialized = true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void sortItems() {
        // Orders by DictionaryItem.compareTo (first pinyin letter, then name) and reorders items
        // in place. itemsByKey is unaffected.
        Collections.sort(items);
    }
}
