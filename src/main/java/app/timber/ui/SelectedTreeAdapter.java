/*
 * Feeds a grid with the chosen tree nodes. Each cell shows the node's text and a delete icon. The
 * adapter keeps an ordered list plus a map keyed by node code, so it never holds two nodes with
 * the same code. A tap on a delete icon reads the cell's position from the icon tag, removes that
 * node from both structures and refreshes the grid.
 */
package app.timber.ui;

import app.callback.ViewClickHandler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;

import data.dict.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SelectedTreeAdapter extends BaseAdapter {
    private Context context;
    private List<TreeNode> items;
    /**
     * Used as a set: keys are node codes and every value is null. It must stay in step with items.
     */
    private HashMap<String, String> codeSet;
    /**
     * The tag is the position stored in getView. After a removal, notifyDataSetChanged rebinds the
     * cells so the later cells get their shifted positions.
     */
    private ViewClickHandler removeClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            int index = (Integer)view.getTag();
            SelectedTreeAdapter.this.removeAt(index);
            SelectedTreeAdapter.this.notifyDataSetChanged();
        }
    };

    /**
     * Removes the node from the list and its code from the map together. The position must be a
     * valid index into items.
     */
    private void removeAt(int position) {
        TreeNode node = this.items.remove(position);
        this.codeSet.remove(node.code);
    }

    /**
     * Goes through addItem, so the first node for each code wins. Codes A, B, A give items A, B. A
     * null list gives an empty adapter.
     */
    public SelectedTreeAdapter(Context context, List<TreeNode> selectedTrees) {
        this.context = context;
        this.items = new ArrayList();
        this.codeSet = new HashMap();
        if (selectedTrees != null) {
            Iterator<TreeNode> iterator = selectedTrees.iterator();

            while(iterator.hasNext()) {
                TreeNode node = iterator.next();
                this.addItem(node);
            }
        }

    }

    /**
     * Does not refresh the grid, so callers call notifyDataSetChanged afterwards.
     */
    public void addItem(TreeNode treeNode) {
        if (!this.codeSet.containsKey(treeNode.code)) {
            this.items.add(treeNode);
            this.codeSet.put(treeNode.code, (String)null);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        try {
            // A new cell is inflated on each call; convertView is not reused.
            view = LayoutInflater.from(this.context).inflate(R.layout.item_gridview_layout_select_tree_dialog, parent, false);
            TreeNode node = this.getItem(position);
            TextView textView = (TextView)view.findViewById(R.id.tv_name_item_show_select_tree_gridview);
            ImageView imageView = (ImageView)view.findViewById(R.id.icon_delete_item_show_select_tree_gridview);
            textView.setText(node.toString());
            imageView.setTag(position);
            imageView.setOnClickListener(this.removeClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<TreeNode> getItems() {
        return this.items;
    }

    @Override
    public TreeNode getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return (long)position;
    }
}
