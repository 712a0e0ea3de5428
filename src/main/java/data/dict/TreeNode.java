/*
 * One dictionary node with its name, code, display text and ordering values, plus a parent link
 * and an ordered list of children. addChild sets the parent link that getLevel walks, and toString
 * follows a format switch shared by every node.
 */
package data.dict;

import android.text.TextUtils;

import java.util.ArrayList;

public class TreeNode extends BaseNode {
    public String name;
    public String code;
    public String displayName;
    public boolean checked = false;
    public long order = 1;
    public long sequence;
    public int depth;
    public int sortIndex;
    private ArrayList<TreeNode> children;
    private TreeNode parent;
    private boolean expanded = false;

    public final static int TO_STRING_TYPE_NAME = 0;
    public static final int TO_STRING_TYPE_CODE_NAME = 1;
    /**
     * Static, so changing it changes toString for every node at once.
     */
    public static int TO_STRING_TYPE = TO_STRING_TYPE_NAME;

    @Override
    public String toString() {
        // Code mode gives "01-North" for code "01" and name "North"; name mode gives the name, or
        // the code when the name is empty.
        if (TO_STRING_TYPE == TO_STRING_TYPE_CODE_NAME) {
            return code + "-" + name;
        } else {
            return TextUtils.isEmpty(name)?code:name;
        }
    }

    public TreeNode(String name, String code, String displayName, long order, long sequence, int depth) {
        this(name, code, displayName, false, order, sequence, depth, 0);
    }

    public TreeNode(String name, String code, String displayName) {
        this(name, code, displayName, false, 1,0,0,0);
    }

    public TreeNode(String name, String code, String displayName, boolean checked, long order, long sequence, int depth, int sortIndex) {
        this.children = new ArrayList<>();
        this.name = name;
        this.code = code;
        this.displayName = displayName;
        // An empty display name falls back to the name.
        if (TextUtils.isEmpty(displayName)) {
            this.displayName = name;
        }
        this.checked = checked;
        this.order = order;
        this.sequence = sequence;
        this.depth = depth;
        this.sortIndex = sortIndex;
    }

    public ArrayList<TreeNode> getChildren() {
        return this.children;
    }

    public void addChild(TreeNode child) {
        child.parent = this;
        this.children.add(child);
    }

    public String getFullName() {
        return this.code + "-" + this.name;
    }

    public int getLevel() {
        // Adds one per parent up to the top node, which contributes its own depth: a grandchild
        // under a root of depth 0 has level 2.
        return this.parent == null?this.depth:this.parent.getLevel() + 1;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean isLeaf() {
        return this.children.size() == 0;
    }

    public boolean hasChildren() {
        return this.children.size() > 0;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
