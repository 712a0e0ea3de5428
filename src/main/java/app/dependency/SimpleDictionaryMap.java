package app.dependency;

/**
 * 由数据文件（如 assets 中的 csv）读出的字典数据源
 */
public class SimpleDictionaryMap extends DictionaryMap {

    public SimpleDictionaryMap(String name) {
        super(name);
    }
}
