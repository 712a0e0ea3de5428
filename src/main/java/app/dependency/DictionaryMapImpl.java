package app.dependency;

/**
 * 表单配置中静态字典组成的数据源
 */
public class DictionaryMapImpl extends DictionaryMap {

    public DictionaryMapImpl() {
        super("");
    }
}
