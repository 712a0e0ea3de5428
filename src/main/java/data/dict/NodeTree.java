/*
 * Holds one dictionary as a tree of nodes that can be reached by id, by code, or through an
 * ordered list of roots. Nodes are first added to both maps, then linked under the parent found by
 * code or kept as roots. Lookups by code go through the code map.
 */
package data.dict;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NodeTree {
    /**
     * Separate empty instances, so each case can be told apart by reference.
     */
    public final static NodeTree NULL = new NodeTree("", "");
    public final static NodeTree EMPTY = new NodeTree("", "");
    public final static NodeTree EMPTY_PARENT = new NodeTree("", "");
    public final static NodeTree SIZEMORETHAN3000 = new NodeTree("", "");
    protected Map<String, TreeNode> nodesByCode;
    protected HashMap<Long, TreeNode> nodesById;
    protected ArrayList<TreeNode> rootNodes;
    private TreeNode placeholder = new TreeNode("", "", "");
    protected String name;
    protected String code;

    public NodeTree(String name, String code) {
        nodesByCode = new HashMap<>();
        nodesById = new HashMap<>();
        rootNodes = new ArrayList<>();
        this.name = name;
        this.code = code;
    }

    /**
     * Searches only the roots and returns the first one with exactly that name, or null.
     */
    public TreeNode findByName(String name) {
        for (int i = 0; i < this.rootNodes.size(); i++) {
            if (this.rootNodes.get(i).name.equals(name)) {
                return rootNodes.get(i);
            }
        }
        return null;
    }

    /**
     * Examines only the roots: a childless root counts as a leaf, and deeper nodes are never
     * included.
     */
    public ArrayList<TreeNode> getLeaves() {
        ArrayList<TreeNode> leaves = new ArrayList<>();
        for (TreeNode node : rootNodes) {
            if (node.isLeaf()) {
                leaves.add(node);
            }
        }
        return leaves;
    }

    public ArrayList<TreeNode> getVisibleNodes() {
        return placeholder.hasChildren()?placeholder.getChildren():rootNodes;
    }

    /**
     * Falls back to the code itself when no node has that code.
     */
    public String getNameByCode(String code) {
        String name = code;
        TreeNode treeNode = findNode(code);
        if (treeNode != null) {
            name = treeNode.name;
        }
        return name;
    }

    public TreeNode getNode(String code) {
        return this.nodesByCode.get(code);
    }

    public TreeNode findNode(String code) {
        return this.nodesByCode.get(code);
    }

    /**
     * Adds a node under its id and code; link places it in the tree.
     */
    public void addNode(long id, TreeNode node) {
        // A repeated id or code replaces the earlier node in that map.
        nodesById.put(id, node);
        nodesByCode.put(node.code, node);
    }

    /**
     * Makes the node a child of the node with parentCode, or a root when there is none.
     */
    public void link(TreeNode node, String parentCode) {
        // An empty or unknown parent code makes the node a root.
        TreeNode parent = TextUtils.isEmpty(parentCode) ? null : nodesByCode.get(parentCode);
        if (parent == null) {
            rootNodes.add(node);
        } else {
            parent.addChild(node);
        }
    }

    public ArrayList<TreeNode> getRootNodes() {
        return rootNodes;
    }

    @Override
    public String toString() {
        return name;
    }
}
