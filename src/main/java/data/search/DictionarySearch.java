package data.search;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import data.dict.TreeNode;
import form.parser.PinyinConverter;
import form.parser.SubsequenceMatcher;

/**
 * 字典节点查询：数字按编码前缀匹配，字母按名称拼音的字母序列匹配，其他文本按名称包含匹配。
 * 子节点一并查询，结果为平铺的列表。
 */
public class DictionarySearch {

    private static final Pattern DIGITS = Pattern.compile("[0-9]+");
    private static final Pattern LETTERS = Pattern.compile("[a-zA-Z]+");

    public static ArrayList<TreeNode> search(List<TreeNode> nodes, String query) {
        ArrayList<TreeNode> result = new ArrayList<>();
        if (nodes == null) {
            return result;
        }
        if (TextUtils.isEmpty(query)) {
            result.addAll(nodes);
            return result;
        }
        collect(nodes, query.trim().toLowerCase(), result);
        return result;
    }

    private static void collect(List<TreeNode> nodes, String query, ArrayList<TreeNode> result) {
        for (TreeNode node : nodes) {
            // 平铺的列表中子节点另有一项，只取一次
            if (matches(node, query) && !result.contains(node)) {
                result.add(node);
            }
            if (node.hasChildren()) {
                collect(node.getChildren(), query, result);
            }
        }
    }

    private static boolean matches(TreeNode node, String query) {
        String code = node.code == null ? "" : node.code;
        String name = node.name == null ? "" : node.name;
        if (DIGITS.matcher(query).matches()) {
            return code.startsWith(query);
        }
        if (LETTERS.matcher(query).matches()) {
            String pinyin = PinyinConverter.getPinyin(name).toLowerCase();
            return pinyin.length() >= query.length()
                    && SubsequenceMatcher.isSubsequence(query.toCharArray(), pinyin);
        }
        return name.toLowerCase().contains(query) || code.toLowerCase().startsWith(query);
    }

    /**
     * 按字母（名称拼音的字母序列）过滤节点，子节点一并查询
     */
    public static ArrayList<TreeNode> filterByLetters(ArrayList<TreeNode> nodes, String letters) {
        return search(nodes, letters);
    }
}
