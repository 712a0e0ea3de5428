/*
 * Shows a tree of dictionary items as a flat, indented RecyclerView list in which parents expand
 * and collapse and leaves are picked in single- or multiple-choice mode. flatten turns the source
 * roots into the visible list, including children only under expanded items. Binding reads that
 * list by position and tags each row with its position. A tap on a parent flips its expanded flag
 * and rebuilds the visible list, while a tap on a leaf updates the selected list and notifies the
 * check listener; both end by redrawing every row. Selection is a list of items matched with
 * equals, shared with callers through its getter and setter.
 */
package app.adjunct.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvira.R;

import java.util.ArrayList;
import java.util.List;

import app.panel.ItemCheckListener;
import app.dictionary2.DictionaryItem;

public class TreeAdapter extends RecyclerView.Adapter<TreeAdapter.TreeHolder> {
    public static final int SELECT_TYPE_SINGLE_CHOICE = 0;
    public static final int SELECT_TYPE_MULTIPLE_CHOICE = 1;

    private Context context;
    protected boolean expandable = true;
    private List<DictionaryItem> sourceItems;
    /**
     * Depth-first view of sourceItems. Row positions index into this list, so it is rebuilt
     * whenever an expanded flag changes.
     */
    private List<DictionaryItem> visibleItems;
    private List<DictionaryItem> selectedItems;
    private LayoutInflater inflater;
    protected ItemCheckListener checkListener;
    private int selectType = SELECT_TYPE_SINGLE_CHOICE;

    private boolean showFullName;

    public TreeAdapter(Context context, boolean expandable, boolean multipleChoice) {
        this.context = context;
        this.selectType = multipleChoice?SELECT_TYPE_MULTIPLE_CHOICE: SELECT_TYPE_SINGLE_CHOICE;
        inflater = LayoutInflater.from(context);
        this.expandable = expandable;
        sourceItems = new ArrayList<>();
        visibleItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    /**
     * Preorder walk that adds each item and then, if it is expanded, its visible descendants. With
     * root A expanded holding B and C, and B collapsed holding D, the result is A, B, C. A null
     * list yields an empty one.
     */
    private ArrayList<DictionaryItem> flatten(List<DictionaryItem> items) {
        ArrayList<DictionaryItem> visible = new ArrayList<>();
        if (items != null) {
            for (DictionaryItem item : items) {
                visible.add(item);
                if (item.isExpanded()) {
                    visible.addAll(flatten(item.getChildren()));
                }
            }
        }
        return visible;
    }

    /**
     * 12 dp per depth level: depth 2 gives 24 dp, which is 48 px at density 2.0.
     */
    protected int getIndent(DictionaryItem item) {
        int level = item.getDepth()*12;
        return dpToPx(level);
    }

    class TreeHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView iconView;
        public TextView nameView;
        public CheckBox checkBox;

        public TreeHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(com.lorvetec.common.R.id.linear_item);
            nameView = (TextView) itemView.findViewById(com.lorvetec.common.R.id.tv_name);
            iconView = (ImageView) itemView.findViewById(com.lorvetec.common.R.id.iv_icon);
            checkBox = (CheckBox) itemView.findViewById(com.lorvetec.common.R.id.cb_select);
            itemView.setOnClickListener(listener);
        }

        public void bind(DictionaryItem item, int position, boolean selected) {
            if (item.hasChildren()) {
                iconView.setVisibility(View.VISIBLE);
                if (item.isExpanded()) {
                    iconView.setImageResource(com.lorvetec.common.R.drawable.ic_tree_ec);
                } else {
                    iconView.setImageResource(com.lorvetec.common.R.drawable.ic_tree_ex);
                }
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(com.lorvetec.common.R.drawable.ic_tree_mrtb);
            }

            if (showFullName) {
                nameView.setText(item.getLabel() + "-" + item.getName());
            } else {
                nameView.setText(item.getName());
            }

            // Single choice marks the row itself and hides the check box. Multiple choice shows a
            // box only on leaves, because a tap on a parent toggles expansion and never selects
            // it.
            switch (selectType) {
                case SELECT_TYPE_SINGLE_CHOICE:
                    checkBox.setVisibility(View.GONE);
                    itemView.setSelected(selected);
                    nameView.setSelected(selected);
                    break;
                case SELECT_TYPE_MULTIPLE_CHOICE:
                    int visibility = item.hasChildren()?View.GONE:View.VISIBLE;
                    checkBox.setVisibility(visibility);
                    checkBox.setChecked(selected);
                    break;
            }

            if (selected) {
                nameView.setTextColor(0xFF0081FF);
            } else {
                if (item.hasChildren()) {
                    nameView.setTextColor(0xFF666666);
                } else {
                    nameView.setTextColor(0xFF666666);
                }
            }

            // Stored under a resource id key, which the click listener uses to read the position
            // back.
            itemView.setTag(R.dimen.item_position, position);
            // Left padding indents the row according to its depth.
            itemView.setPadding(getIndent(item), 0, 0, 0);

        }
    }

    @Override
    public void onBindViewHolder(TreeHolder holder, int position) {
        DictionaryItem item = visibleItems.get(position);
        holder.bind(item, position, isSelected(item));
    }

    @Override
    public TreeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(com.lorvetec.common.R.layout.item_tree_panel_layout, parent, false);
        return new TreeHolder(view, itemClickListener);
    }

    /**
     * Keeps the roots for later rebuilds and flattens them now, using their current expanded
     * flags.
     */
    public void setList(List<DictionaryItem> sourceItems) {
        this.sourceItems = sourceItems;
        this.visibleItems = flatten(sourceItems);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int)view.getTag(R.dimen.item_position);
            DictionaryItem item = visibleItems.get(position);

            // Parents only expand or collapse; they never enter the selection.
            if (item.hasChildren()) {
                item.setExpanded(!item.isExpanded());
                refreshVisible();
            } else {
                if (isSelected(item)) {
                    selectedItems.remove(item);
                } else {
                    // In single-choice mode a new pick replaces any earlier one; in
                    // multiple-choice mode it is added to the others.
                    if (selectType == SELECT_TYPE_SINGLE_CHOICE) {
                        selectedItems.clear();
                    }
                    selectedItems.add(item);
                }

                if (checkListener != null) {
                    // Passes the selection state the item has after this tap.
                    checkListener.onItemChecked(item, isSelected(item));
                }
            }
            notifyDataSetChanged();
        }
    };

    private boolean isSelected(DictionaryItem item) {
        return selectedItems.contains(item);
    }

    private void refreshVisible() {
        this.visibleItems = flatten(sourceItems);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(dp*density);
    }

    /**
     * Returns the live list that taps change.
     */
    public List<DictionaryItem> getSelectedItems() {
        return selectedItems;
    }

    public void setShowFullName(boolean showFullName) {
        this.showFullName = showFullName;
    }

    public void setListener(ItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * The given list is kept, not copied, so later taps add to and remove from it directly.
     */
    public void setSelectedItems(List<DictionaryItem> selectedItems) {
        this.selectedItems = selectedItems;
    }
}
