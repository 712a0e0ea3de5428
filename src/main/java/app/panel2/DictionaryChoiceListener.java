package app.panel2;

import data.dict.TreeNode;

/**
 * Selection callbacks for dictionary nodes. select and deselect each take a single node.
 */
public interface DictionaryChoiceListener {

    void select(TreeNode node);

    boolean isMultiSelect();

    void reset();

    void close();

    void deselect(TreeNode node);

    void next();

    void refresh();

    String getSelectedText();

    boolean containsValue(String value);
}
