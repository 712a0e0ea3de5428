package app.dependency;

import java.util.HashMap;

import app.dictionary2.Dictionary;

/**
 * 字典映射数据源：按大写的字典名保存字典
 */
public class DictionaryMap extends DependencySource {

    private HashMap<String, Dictionary> dictionaries = new HashMap<>();

    public DictionaryMap(String name) {
        super(name);
    }

    public void setDictionaries(HashMap<String, Dictionary> dictionaries) {
        this.dictionaries = dictionaries == null ? new HashMap<>() : dictionaries;
    }

    /**
     * @param name 字典名（不区分大小写）
     * @return 字典；没有时为 null
     */
    public Dictionary getDictionary(String name) {
        if (name == null) {
            return null;
        }
        return dictionaries.get(name.toUpperCase());
    }
}
