/*
 * Shows DictionaryItem entries as tappable labels and keeps a list of the selected ones, with
 * single or multi select chosen in the constructor. A tap reads the position that onBindViewHolder
 * tagged on the view, flips that item through select and redraws every row. select updates the
 * selected list and reports the change to an optional ItemCheckListener. Selection is matched with
 * equals. The line count and row height picked by setItems are applied only when a holder is
 * inflated, so setItems must run before holders are created.
 */
package app.adjunct.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.panel.ItemCheckListener;

import com.lorvetec.common.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.dictionary2.DictionaryItem;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceHolder> {

    private List<DictionaryItem> items = new ArrayList<DictionaryItem>();
    private List<DictionaryItem> selected = new ArrayList<DictionaryItem>();
    private Context context;
    private int lineCount;
    private int shortHeight, tallHeight;
    private int normalTextColor, selectedTextColor;
    private Drawable normalBackground, selectedBackground;
    private boolean multiSelect = false;
    protected ItemCheckListener listener;
    private boolean showDetail;

    public ChoiceAdapter(Context context, boolean multiSelect) {
        this.context = context;
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Row heights in pixels for 32dp and 48dp; at density 2.0 they are 64 and 96.
        shortHeight = (int) (32 * dm.density);
        tallHeight = (int) (48 * dm.density);
        normalTextColor = -0x99999a;
        selectedTextColor = -0xff7e01;
        this.multiSelect = multiSelect;
        normalBackground = res.getDrawable(R.drawable.shape_filter_view_normal);
        selectedBackground = res.getDrawable(R.drawable.shape_filter_view_select);
    }

    private boolean isSelected(int position) {
        DictionaryItem item = items.get(position);
        // Linear search with equals, so an equal item counts as selected even when it is a
        // different instance.
        for (DictionaryItem selectedItem : selected) {
            if (selectedItem.equals(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(ChoiceHolder holder, int position) {
        final DictionaryItem item = this.items.get(position);

        TextView boldTextView = holder.titleView;
        boldTextView.setText(labelOf(item));
        if (isSelected(position)) {
            boldTextView.setTextColor(selectedTextColor);
            boldTextView.setBackgroundDrawable(selectedBackground);
        } else {
            boldTextView.setTextColor(normalTextColor);
            boldTextView.setBackgroundDrawable(normalBackground);
        }

        // Read back by clickListener to find the tapped item.
        holder.itemView.setTag(position);
    }

    class ChoiceHolder extends RecyclerView.ViewHolder {
        public ChoiceHolder(View itemView) {
            super(itemView);
        }

        public TextView titleView;
    }

    @Override
    public ChoiceAdapter.ChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_list_multiple_choice_layout, parent,
                false);
        ChoiceHolder viewHolder = new ChoiceHolder(convertView);
        TextView boldTextView = (TextView) convertView.findViewById(R.id.tv_title_multiple_choice_layout);
        viewHolder.titleView = boldTextView;
        // lineCount comes from setItems; one-line rows get shortHeight, and two-line rows get
        // tallHeight.
        boldTextView.setLines(lineCount);
        convertView.getLayoutParams().height = lineCount == 1 ? shortHeight : tallHeight;

        convertView.setOnClickListener(clickListener);

        return viewHolder;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

            // A tap toggles the item: a selected item is cleared, and any other item is checked.
            boolean check = !isSelected(position);
            select(position, check);
            // Every row is redrawn, because in single select mode checking one item clears another
            // item's highlight.
            notifyDataSetChanged();
        }
    };

    /**
     * Unchecking removes the first equal entry. Checking in multi select adds the item only if it
     * is missing, and checking in single select clears the list first. The listener is called even
     * when nothing changed, such as when unchecking an item that was not selected.
     */
    public void select(int position, boolean check) {
        DictionaryItem item = this.items.get(position);
        if (!check) {
            for (DictionaryItem selectedItem : selected) {
                if (selectedItem.equals(item)) {
                    selected.remove(selectedItem);
                    // Stopping right after remove keeps the for-each iterator from advancing over
                    // the changed list, which it would reject.
                    break;
                }
            }
        } else if (multiSelect) {
            if (!isSelected(position)) {
                selected.add(item);
            }
        } else {
            selected.clear();
            selected.add(item);
        }

        if (listener != null) {
            listener.onItemChecked(item, check);
        }
    }

    /**
     * Keeps the given list itself. lineCount becomes 2 if any item's toString is longer than 10
     * characters, so one 11 character entry switches every row to two lines.
     */
    public void setItems(List<DictionaryItem> items) {
        this.items = items;
        // Labels longer than 10 characters get two lines
        int lineCount = 1;
        for (DictionaryItem item : items) {
            if (item.toString().length() > 10) {
                lineCount = 2;
            }
        }
        this.lineCount = lineCount;
    }

    /**
     * Stores the given list itself, which select later edits; null becomes a new empty list.
     */
    public void setSelectedItems(List<DictionaryItem> items) {
        this.selected = items;
        if (this.selected == null) {
            this.selected = new ArrayList<DictionaryItem>();
        }
    }

    /**
     * Detailed labels join getLabel and getName with a hyphen, but setItems still measures
     * toString for the line count.
     */
    private String labelOf(DictionaryItem item) {
        return showDetail
               ? item.getLabel() + "-" + item.getName()
               : item.toString();
    }

    /**
     * Returns the live list that select edits, not a copy.
     */
    public List<DictionaryItem> getSelected() {
        return selected;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnSelectListener(ItemCheckListener listener) {
        this.listener = listener;
    }

    public void setDetailed(boolean showDetail) {
        this.showDetail = showDetail;
    }
}
