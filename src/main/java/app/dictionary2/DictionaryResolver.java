package app.dictionary2;

import app.dependency.DependencySource;

/**
 * 内存缓存 - 字典解析器
 * 根据给定的字典名和编码，得到一个字典数据的入口实例。
 */
public interface DictionaryResolver {
	/**
	 * @param dictName	字典名
	 * @param dictCode	字典编码
	 * @return 字典数据
	 */
	DependencySource resolve(String dictName, String dictCode);
}
