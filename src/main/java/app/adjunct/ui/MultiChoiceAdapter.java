/*
 * Shows a list of dictionary items as text rows in a RecyclerView and highlights the items whose
 * label equals one stored selection key. setItems replaces the list, picks one or two text lines
 * per row from the longest item text, and clears the key. Holders created afterwards take that
 * line count and row height, and binding tags each row with its position. A tap reads that tag
 * back and hands the position to onItemClicked, while selectItem and setSelectedKey change the key
 * that binding compares against.
 */
package app.adjunct.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;

import java.util.ArrayList;
import java.util.List;

import app.panel.ItemCheckListener;
import app.dictionary2.DictionaryItem;

public class MultiChoiceAdapter extends RecyclerView.Adapter<MultiChoiceAdapter.ItemHolder> {
    protected List<DictionaryItem> items = new ArrayList<>();
    /**
     * Label of the selected item, or null for none; because it is a single key, every item sharing
     * that label shows as selected together.
     */
    private String selectedKey = null;
    private Context context;
    protected boolean selectable = true;
    protected ItemCheckListener checkListener;

    private final Drawable normalBackground;
    private final Drawable selectedBackground;
    private final int normalTextColor;
    private final int selectedTextColor;
    private final int smallHeight;
    private final int largeHeight;

    /**
     * Lines per row, 1 or 2, set by setItems; it is read only when a holder is created.
     */
    private int lineCount;
    private boolean showIndex;

    public MultiChoiceAdapter(Context context, boolean selectable) {
        this.context = context;
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        this.selectable = selectable;

        // Row heights are converted from dp to pixels once: at density 2.0 they are 64 and 96.
        this.smallHeight = (int) (32 * density);
        this.largeHeight = (int) (48 * density);

        this.normalTextColor = 0xFF666666;

        this.selectedTextColor = 0xFF0081FF;
        this.normalBackground = resources.getDrawable(R.drawable.shape_filter_view_normal);
        this.selectedBackground = resources.getDrawable(R.drawable.shape_filter_view_select);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Compares labels, not item identity; a null key selects nothing.
     */
    protected boolean isItemSelected(int position) {
        DictionaryItem item = items.get(position);
        return selectedKey != null && selectedKey.equals(item.getLabel());
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        DictionaryItem item = items.get(position);
        TextView label = holder.label;
        if (showIndex) {
            label.setText(item.getLabel() + "-" + item.toString());
        } else {
            label.setText(item.toString());
        }
        if (isItemSelected(position)) {
            label.setTextColor(selectedTextColor);
            label.setBackgroundDrawable(selectedBackground);

        } else {
            label.setTextColor(normalTextColor);
            label.setBackgroundDrawable(normalBackground);
        }
        // The click listener reads this tag to find the tapped position, so it is set again on
        // every bind as holders are reused.
        holder.itemView.setTag(position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_multiple_choice_layout, parent, false);
        ItemHolder holder = new ItemHolder(view);
        holder.label = (TextView) view.findViewById(R.id.tv_title_multiple_choice_layout);
        holder.label.setLines(lineCount);
        // One line gives the 32 dp height and two lines give 48 dp; both are fixed for the life of
        // the holder.
        view.getLayoutParams().height = lineCount==1?smallHeight:largeHeight;
        view.setOnClickListener(itemClickListener);
        return holder;
    }

    /**
     * Checking stores this item's label as the key, replacing any earlier one; unchecking clears
     * the key whichever item was selected.
     */
    public DictionaryItem selectItem(int position, boolean checked) {
        DictionaryItem selectedItem = items.get(position);
        if (checked) {
            selectedKey = selectedItem.getLabel();
        } else {
            selectedKey = null;
        }
        return selectedItem;
    }

    public void setItems(List<DictionaryItem> items) {
        this.items = items;
        // Rows get two lines when any item's text is longer than 10 characters, so one
        // 11-character item makes every row two lines high; an empty list keeps one line.
        int lines = 1;
        for (DictionaryItem item : items) {
            if (item.toString().length() > 10) {
                lines = 2;
            }
        }
        lineCount = lines;
        clearSelection();
    }

    public void clearSelection() {
        selectedKey = null;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (int)view.getTag();
            MultiChoiceAdapter.this.onItemClicked(index);
        }
    };

    protected void onItemClicked(int index){
        throw null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setListener(ItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setSelectedKey(String key) {
        this.selectedKey = key;
    }
}
