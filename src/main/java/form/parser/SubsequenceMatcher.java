/*
 * Decides whether a filter matches a name as an ordered, case-insensitive subsequence of
 * characters. A filter made only of ASCII letters is compared with the lower-cased result of
 * PinyinConverter.getPinyin for the name. Any other filter is compared with the lower-cased name
 * itself.
 */
package form.parser;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 匹配字符串转数组，检查过滤文本是否在被匹配文本中
 */
public class SubsequenceMatcher {
    private final static Pattern digitPattern = Pattern.compile("[0-9]*");
    private final static Pattern letterPattern = Pattern.compile("[a-zA-Z]*");

    /**
     * @param filterChars 已转小写并转化后的过滤字符数组
     * @param name 原字符串
     */
    public static boolean isSubsequence(char[] filterChars, String name) {
        // Walks the name once, advancing through the filter on each matching character. For filter
        // "bj" and name "beijing", 'b' moves the index to 1 and 'j' moves it to 2, which reaches
        // the length and returns true. The filter must not be empty, because index 0 is read
        // first.
        int utilIndex = 0;
        char[] nameChars = name.toCharArray();
        for (char nameChar : nameChars) {
            if (nameChar == filterChars[utilIndex] && ++utilIndex >= filterChars.length) {
                return true;
            }
        }
        return false;
    }

    /**
     * 以过滤文本长度分别循环匹配过滤文本数组和被匹配文本数组，当文本都能匹配到最后则匹配成功
     */
    public static boolean matchesFilter(String name, String filter) {
        // A null or empty filter matches every name.
        if (TextUtils.isEmpty(filter)) {
            return true;
        }
        filter = filter.toLowerCase();
        char[] filterChars = filter.toCharArray();
        int filterLength = filterChars.length;
        // matches() needs the whole filter to be letters: "zs" takes the pinyin path, "z1" does
        // not.
        if (letterPattern.matcher(filter).matches()) {
            //过滤文本全是字母时，先转换name再进行比较
            name = PinyinConverter.getPinyin(name).toLowerCase();
            // A name shorter than the filter cannot contain it as a subsequence.
            if (name.length() < filterLength) {
                return false;
            }
            if (isSubsequence(filterChars, name)) {
                return true;
            }
        } else {
            name = name.toLowerCase();
            if (name.length() < filterLength) {
                return false;
            }
            if (isSubsequence(filterChars, name)) {
                return true;
            }
        }
        return false;
    }
}
