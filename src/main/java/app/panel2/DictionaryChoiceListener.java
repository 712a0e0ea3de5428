/*
 * Callbacks a dictionary chooser makes to its owner for selection, reset, navigation and search.
 */
package app.panel2;

import data.dict.TreeNode;

public interface DictionaryChoiceListener {

    void select(TreeNode node);

    /**
     * Defaults to single selection.
     */
    default boolean isMultiSelect() {
        return false;
    }

    void reset();

    void close();

    default void deselect(TreeNode node) {
    }

    void next();

    default void refresh() {
    }

    default String getSelectedText() {
        return "";
    }

    default boolean containsValue(String value) {
        return false;
    }

    /**
     * 当前输入的查询文本
     */
    default String getQuery() {
        return "";
    }

    /**
     * 查询文本改变
     *
     * @return 已处理时为 true
     */
    default boolean onSearch(String keyword) {
        // Returns false by default, meaning the keyword was not handled.
        return false;
    }

    /**
     * 查询结果中的第一个匹配项
     */
    default void onFirstMatch(TreeNode node) {
    }

    /**
     * 键盘面板（数字/字母）切换或显示
     */
    default void onPanelSwitched() {
    }

    /**
     * @return 是否还有下一个字段
     */
    default boolean hasNext() {
        // Defaults to true, so implementers must override it to report a last field.
        return true;
    }
}
