/*
 * A process-wide singleton, created once in the static initializer and reached through
 * getInstance. It forwards dictionary lookups by name and code to whichever DictionaryResolver was
 * set last, and setResolver can replace or clear that resolver at any time.
 */
package app.dictionary2;

import java.util.HashMap;

import app.dependency.DependencySource;
import app.dependency.DictionaryMap;

/**
 * 内存缓存 - 字典缓存（ZDB）。通过字典解析器按字典名和编码获取字典数据。
 */
public class DictionaryCache extends DictionaryMap {

    private static DictionaryCache instance;

    static {
        instance = new DictionaryCache();
    }

    private DictionaryResolver resolver;
    private String dictName = "";
    private String dictPath = "";
    private HashMap<String, DependencySource> entryCache = new HashMap<>();

    private DictionaryCache() {
        super("字典内存缓存");
    }

    /**
     * 通过解析器获取字典数据；未设置解析器时返回 null
     */
    public DependencySource queryEntry(String dictName, String dictCode) {
        // Without a resolver (no survey database open) every query returns null, and callers
        // must handle that.
        if (this.resolver == null) {
            return null;
        }
        // The resolver's result is returned as is, with no caching in this method.
        return this.resolver.resolve(dictName, dictCode);
    }

    /**
     * 设置字典解析器（打开调查库时为其字典表）
     */
    public void setResolver(DictionaryResolver resolver) {
        this.resolver = resolver;
    }

    public static DictionaryCache getInstance() {
        return instance;
    }
}
