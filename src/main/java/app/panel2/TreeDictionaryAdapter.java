/*
 * Flattens a forest of TreeNode objects into the rows a ListView shows and grows or shrinks that
 * row list in place when a row is tapped. setData can first expand every branch, then rebuilds
 * visibleNodes depth-first. getView reads visibleNodes by position, indents each row by its level
 * and stores the position on the row so the click handlers can find the node again. A tap first
 * goes to the TreeItemListener, which can consume it and stop the expand or collapse. The choice
 * mode decides whether the last tapped node or the nodes in selectedNodes are highlighted.
 */
package app.panel2;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;

import app.callback.ViewClickHandler;
import app.db.FieldDefinition;
import data.dict.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形序列列表数据源
 *
 */
public class TreeDictionaryAdapter extends BaseAdapter {

    /**
     * Choice modes read only in getView: SINGLE_DEFAULT adds no highlight, SINGLE_HINT highlights
     * the last tapped node, and MULTIPLE highlights each node found in selectedNodes.
     */
    public static final int MODE_SINGLE_DEFAULT = 0;
    public static final int MODE_SINGLE_HINT = 1;
    public static final int MODE_MULTIPLE = 3;
    /**
     * Row height in dp. The constructor converts it to pixels.
     */
    public static final int DEFAULT_ITEM_HEIGHT = 36;


    private int choiceMode = MODE_SINGLE_DEFAULT;

    /**
     * If onItemClick returns true, the tap is consumed and the adapter skips its own expand or
     * collapse. The adapter ignores the return value of onMenuClick.
     */
    public interface TreeItemListener {
        public boolean onMenuClick(View v, TreeNode node);

        public boolean onItemClick(TreeNode node);
    }

    private Context context;
    private TreeItemListener listener;
    private ArrayList<TreeNode> nodes;
    /**
     * Positions in this list are the ListView positions. setData and setVisibleNodes replace it,
     * and item taps insert into it or remove from it in place.
     */
    private List<TreeNode> visibleNodes = new ArrayList<TreeNode>();
    private boolean hideIcons = false;
    /**
     * Pixel values, computed once from the dp arguments.
     */
    private int itemHeight;
    private int indentWidth;
    private Vibrator vibrator;
    private boolean showMenu = false;
    /**
     * Set on every item tap before the listener runs, so it also changes when the listener
     * consumes the tap.
     */
    private TreeNode selectedNode;
    private int showType;
    private ArrayList<TreeNode> selectedNodes = new ArrayList<TreeNode>();

    public TreeDictionaryAdapter(Context ctx, TreeItemListener listener) {
        this(ctx, listener, DEFAULT_ITEM_HEIGHT, false, 12);

    }

    /**
     * Converts dp to pixels with the screen density. At density 2.0, the default 12dp indent
     * becomes 24px and the 36dp height becomes 72px; the cast drops any fraction.
     */
    public TreeDictionaryAdapter(Context ctx, TreeItemListener listener, int itemHeightDp, boolean showMenu, int indentWidthDp) {
        this.context = ctx;
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        indentWidth = (int) (indentWidthDp * density);
        itemHeight = (int) (itemHeightDp * density);
        this.showMenu = showMenu;
        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
    }


    /**
     * Pre-order walk: each node is added before its descendants, and a node's children are visited
     * only while it is expanded, so collapsed subtrees contribute a single row.
     */
    private void addVisibleNode(List<TreeNode> list, TreeNode node) {
        if (node.hasChildren()) {
            list.add(node);
            if (node.isExpanded()) {
                List<TreeNode> children = node.getChildren();
                for (TreeNode child : children) {
                    addVisibleNode(list, child);
                }
            }
        } else {
            list.add(node);
        }
    }

    /**
     * Assigns the field and also returns it, so setData's assignment stores the same list.
     */
    private List<TreeNode> rebuildVisible(ArrayList<TreeNode> rootNodes) {
        visibleNodes = new ArrayList<TreeNode>();
        for (TreeNode node : rootNodes) {
            addVisibleNode(visibleNodes, node);
        }
        return visibleNodes;
    }


    /**
     * Marks every node that has children as expanded, at all depths. Leaves are left unchanged.
     */
    private void expandAll(ArrayList<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            if (node.hasChildren()) {
                node.setExpanded(true);
                expandAll(node.getChildren());
            }
        }
    }

    private ViewClickHandler menuClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) {
            Object tag = v.getTag();
            // getView stores the row position on the menu view, so any other tag is ignored.
            if (tag == null || !(tag instanceof Integer)) {
                return;
            }
            int position = (int) tag;
            if (listener != null) {
                listener.onMenuClick(v, visibleNodes.get(position));
            }
        }
    };
    private ViewClickHandler itemClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) {
            vibrate();
            // Position stored under the same key that getView uses on each bind.
            int pos = (int) v.getTag(0x8000000);
            TreeNode node = visibleNodes.get(pos);
            selectedNode = node;
            if (listener != null && listener.onItemClick(node)) {
                // 父视图消费了本次点击操作
                return;
            }
            // 展开或收缩
            int nextPos = pos + 1;
            // Collapse removes every following row deeper than this node and stops at the first
            // row at the same or shallower level. Example: node at level 1 in row 2, rows 3 and 4
            // at levels 2 and 3, row 5 at level 1; rows 3 and 4 are removed and the loop stops at
            // the former row 5. Each removed node is also collapsed, so a later expand shows only
            // direct children.
            final boolean isExpanded = node.isExpanded();
            if (isExpanded) {
                node.setExpanded(false);
                int nodeLevel = node.getLevel();
                // 收缩
                if (nextPos < getCount()) {
                    while (true) {
                        int level = visibleNodes.get(nextPos).getLevel();
                        if (nodeLevel < level) {
                            TreeNode removedNode = visibleNodes.remove(nextPos);
                            removedNode.setExpanded(false);
                        } else {
                            break;
                        }
                        // Stops once the removals reach the end of the list, so get() is never
                        // called past the last row.
                        if (nextPos == getCount()) {
                            break;
                        }
                    }
                }
            } else {
                // Expand inserts only the direct children right after the node. Grandchildren are
                // not added here, whatever their expanded flag is.
                node.setExpanded(true);
                List<TreeNode> children = node.getChildren();
                if (nextPos == getCount()) {
                    visibleNodes.addAll(children);
                } else {
                    for (int i = 0, n = children.size(); i < n; i++) {
                        visibleNodes.add(nextPos + i, children.get(i));
                    }
                }
            }
            notifyDataSetChanged();

        }
    };

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // Rows are recycled, so the holder and both click listeners are set up only when a row
            // is inflated.
            view = LayoutInflater.from(context).inflate(R.layout.item_list_tree_dic_panel, parent, false);
            holder = new ViewHolder();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = itemHeight;
            holder.text = (TextView) view.findViewById(R.id.buss_tree_item_value);
            holder.icon = (ImageView) view.findViewById(R.id.buss_tree_item_icon);
            if (showMenu) {
                ViewGroup menu = (ViewGroup) view.findViewById(R.id.fl_btn_menu_tree_dic_item);
                menu.setVisibility(View.VISIBLE);
                menu.setOnClickListener(menuClickListener);
                holder.menu = menu;
            }
            view.setTag(holder);
            view.setOnClickListener(itemClickListener);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TreeNode node = getItem(position);
        // Refreshed on every bind because a recycled row can show a different position.
        view.setTag(0x8000000, position);
        if (holder.menu != null) {
            holder.menu.setTag(position);
        }
        holder.text.setText(FieldDefinition.joinPairByType(showType, node));
        // With icons hidden, the view returns before the indentation, background and highlight
        // steps.
        if (hideIcons) {
            holder.icon.setVisibility(View.INVISIBLE);
            return view;
        }
        // A level 1 row gets no indent. A level 3 row with a 24px indent gets 48px of left
        // padding.
        view.setPadding(indentWidth * (node.getLevel() - 1), 0, 0, 0);
        if (node.hasChildren()) {
            if (node.isExpanded()) {
                holder.icon.setImageResource(R.drawable.ic_gird_item_expand);
            } else {
                holder.icon.setImageResource(R.drawable.ic_gird_item_collapse);
            }
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }
        // Resets the background on every bind so a recycled row does not keep an earlier
        // highlight.
        view.setBackgroundResource(R.drawable.panel_btn_list_item);


        if (MODE_SINGLE_HINT == choiceMode) {
            // Compares the order fields, not identity, so every visible node whose order equals
            // the selected node's order is highlighted.
            if (selectedNode != null && node.order == selectedNode.order)
                view.setBackgroundColor(0x8800CCFF);
        } else if (MODE_MULTIPLE == choiceMode) {
            if (selectedNodes.contains(node))
                view.setBackgroundColor(0x8800CCFF);
        }
        return view;
    }

    @Override
    public TreeNode getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    public static class ViewHolder {
        public TextView text;
        public ViewGroup menu;
        public ImageView icon;
    }

    /**
     * Replaces the rows without notifying; the caller must call notifyDataSetChanged. Later taps
     * change this list in place.
     */
    public void setVisibleNodes(List<TreeNode> nodes) {
        this.visibleNodes = nodes;
    }

    public void setShowType(int type) {
        this.showType = type;
    }

    public void vibrate() {
        vibrator.vibrate(40);
    }

    /**
     * Keeps the caller's list. After an optional expandAll, the rows are rebuilt from the roots
     * and the view is refreshed.
     */
    public void setData(ArrayList<TreeNode> data, boolean needExpandAll) {
        this.nodes = data;
        if (needExpandAll) {
            expandAll(data);
        }
        visibleNodes = rebuildVisible(data);
        notifyDataSetChanged();
    }


    /**
     * Keeps the caller's list and redraws so MULTIPLE mode highlights match it.
     */
    public void setSelectedNodes(ArrayList<TreeNode> nodes) {
        this.selectedNodes = nodes;

        notifyDataSetChanged();
    }

    public void setChoiceMode(int mode) {
        this.choiceMode = mode;
        notifyDataSetChanged();
    }
}
