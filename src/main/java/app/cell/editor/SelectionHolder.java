/*
 * Mutable holder of a chosen TreeNode and an int index, with no checks; they start as null and 0.
 */
package app.cell.editor;

import data.dict.TreeNode;

public class SelectionHolder{
    private TreeNode selected;
    private int index;

    public TreeNode getSelected() {
        return selected;
    }

    public int getIndex() {
        return index;
    }


    public void setSelected(TreeNode selected) {
        this.selected = selected;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
