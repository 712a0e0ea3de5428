/*
 * Turns a dictionary type and code into a DependencySource. CSV text from the app's assets is
 * parsed into a map of dictionaries, the web type becomes a WebDependency, and the cached type is
 * looked up in DictionaryCache. In the CSV format, each line starting with '#' opens a dictionary,
 * and the lines after it are that dictionary's items. Dictionaries are keyed by uppercase name.
 */
package form.parser;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dependency.DependencySource;
import app.dependency.DictionaryMap;
import app.dependency.SimpleDictionaryMap;
import app.dependency.WebDependency;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryCache;
import app.dictionary2.DictionaryItem;

/**
 * API - 根据给定的数据参数挂载字典或数据表
 */
public class DependencyFactory {

    /**
     * 从 assets 中按行读取数据文件
     */
    private static List<String> readLines(Context context, String fileName) {
        List<String> buffer = new ArrayList<>();
        try {
            // On IOException the lines read so far are returned, which is an empty list if the
            // file could not be opened.
            InputStream stream = context.getAssets().open(fileName);
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            BufferedReader br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                buffer.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    private static DependencySource buildDictionary(String dictName, List<String> list) {
        DictionaryMap dictMap = new SimpleDictionaryMap(dictName);
        HashMap<String, Dictionary> dictCache = new HashMap<>();
        Dictionary currentDictionary = null;
        for (String line : list) {
            line = line.trim();
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            // split drops trailing empty fields, so "a,b," gives 2 fields.
            String[] fields = line.split(",");
            String field0 = fields[0];

            // 以 # 开头的行开始一个新字典，其后为字典名称
            if (field0.startsWith("#")) {
                // When a new header starts, the previous dictionary is stored under its uppercase
                // name; a repeated name replaces the earlier dictionary. Example: "#Sex" is stored
                // as "SEX".
                if (currentDictionary != null) {
                    dictCache.put(currentDictionary.getName().toUpperCase(), currentDictionary);
                }
                // The name is the first field without its '#'; any further fields on the header
                // line are ignored.
                currentDictionary = new Dictionary(field0.substring(1));
                continue;
            }

            // 其余行为当前字典的字条，以逗号分隔的 1 至 4 个字段
            if (fields.length <= 1) {
                currentDictionary.addItem(new DictionaryItem(fields[0], fields[0]));
            } else if (fields.length == 2) {
                currentDictionary.addItem(new DictionaryItem(fields[0], fields[1]));
            } else if (fields.length == 3) {
                currentDictionary.addItem(new DictionaryItem(fields[0], fields[1], fields[2]));
            } else if (fields.length == 4) {
                currentDictionary.addItem(new DictionaryItem(fields[0], fields[1], fields[2], fields[3]));
            }
        }

        // 处理完列表里的最后一行数据后，要考虑将当前正在编辑的字典项放置到映射表中，
        // 否则会导致最后建立的字典会丢失掉。
        if (currentDictionary != null) {
            dictCache.put(currentDictionary.getName().toUpperCase(), currentDictionary);
        }

        // 返回由填充好字典数据的映射字典对象
        dictMap.setDictionaries(dictCache);
        return dictMap;
    }

    /**
     * @param dictName 字典名称
     * @param dictType 字典类型
     * @param dictCode 字典编码
     */
    public static DependencySource create(Context context, String dictName, String dictType, String dictCode) {
        if (TextUtils.isEmpty(dictType)) {
            return null;
        }
        DependencySource dictionary = null;
        // Type matching ignores case. An unknown type yields null, as an empty type does above.
        dictType = dictType.toLowerCase();
        switch (dictType) {
            case "csv"://data From ASSETS directory.
                dictionary = loadCsvFromAssets(context, dictName, dictCode);
                break;
            case "zq_web":
                dictionary = createWebDictionary(dictName, dictCode);
                break;
            case "zq_zdb"://loading data From ZDB cache.
                dictionary = DictionaryCache.getInstance().queryEntry(dictName, dictCode);
                break;
        }

        return dictionary;
    }

    private static DependencySource loadCsvFromAssets(Context context, String dictName, String dictCode) {
        List<String> data = new ArrayList<String>();
        String assetsPrefix = "$ASSETS/";
        // Only codes containing "$ASSETS/" at the start are read, and replace strips every
        // occurrence. Example: "$ASSETS/dict/sex.csv" reads "dict/sex.csv". Any other code gives
        // an empty dictionary map.
        if (dictCode.startsWith(assetsPrefix)) {
            data = readLines(context, dictCode.replace(assetsPrefix, ""));
        }
        return buildDictionary(dictName, data);
    }

    private static DependencySource createWebDictionary(String dictName, String dictCode) {
        return new WebDependency(dictName, dictCode);
    }
}
