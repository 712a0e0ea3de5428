/*
 * Receives the dictionary nodes to display and the selection mode.
 */
package app.panel2;

import data.dict.TreeNode;

import java.util.ArrayList;

public interface DictionaryView {

    void setChoices(ArrayList<TreeNode> dictionary);

    void setChoiceMode(int mode);
}
