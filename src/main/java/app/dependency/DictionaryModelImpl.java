package app.dependency;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.dictionary.DictionaryLookup;
import app.dictionary.FieldResolver;
import app.dictionary.ResultCallback;
import app.dictionary2.Dictionary;
import app.form3.AdjunctDataSource;
import app.form3.FormCell;
import service.DictCache;

/**
 * 表单的字典模型：持有表单用到的各个数据源，按字段查找字典（级联字段按上级字段的值过滤）
 */
public class DictionaryModelImpl implements FieldResolver {

    private String defaultSourceId;
    private final List<DependencySource> sources = new ArrayList<>();

    public void setDefaultSourceId(String defaultSourceId) {
        this.defaultSourceId = defaultSourceId;
    }

    public void addSource(DependencySource source) {
        sources.add(source);
    }

    @Override
    public boolean resolve(FormCell cell, AdjunctDataSource dataSource, ResultCallback<Dictionary> callback) {
        Dictionary dictionary = findDictionary(cell.getLookupKey());
        if (dictionary == null) {
            callback.onError("获取" + cell.getLookupKey() + "字典失败");
            return false;
        }
        if (cell.hasChild()) {
            // 级联字段：只保留上级字段当前值之下的字条
            FormCell parent = cell.getChild();
            String parentValue = dataSource == null ? null : dataSource.getValue(parent.getDataKey());
            if (TextUtils.isEmpty(parentValue)) {
                callback.onError("父级联字段【" + parent.getTitle() + "】没有值。");
                return false;
            }
            dictionary = dictionary.filterByKey(parentValue);
        }
        callback.onSuccess(dictionary);
        return true;
    }

    /**
     * 先在默认数据源中查找，再依次查找其他数据源，最后查找应用登记的字典（DictCache 的 provider）
     */
    private Dictionary findDictionary(String key) {
        DependencySource defaultSource = findNode(defaultSourceId);
        if (defaultSource instanceof DictionaryMap) {
            Dictionary dictionary = ((DictionaryMap) defaultSource).getDictionary(key);
            if (dictionary != null) {
                return dictionary;
            }
        }
        for (DependencySource source : sources) {
            if (source instanceof DictionaryMap) {
                Dictionary dictionary = ((DictionaryMap) source).getDictionary(key);
                if (dictionary != null) {
                    return dictionary;
                }
            }
        }
        DictionaryLookup provider = DictCache.getInstance().getProvider();
        return provider == null ? null : provider.findEntry(key, null);
    }

    @Override
    public boolean matches(DependencySource item) {
        return sources.contains(item);
    }

    @Override
    public DependencySource findNode(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        for (DependencySource source : sources) {
            if (s.equals(source.getName())) {
                return source;
            }
        }
        return null;
    }
}
