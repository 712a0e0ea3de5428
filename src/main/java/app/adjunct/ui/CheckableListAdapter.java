/*
 * Shows DictionaryItems as a toggleable multiple-choice list and remembers the selection as a list
 * of item labels rather than positions. Tapping a row flips its state through setSelected and
 * redraws the whole list, and binding colours each row by looking its label up in that list. Row
 * height and line count come from setItems, which picks two lines when any item's text exceeds ten
 * characters, but they are applied only when holders are created.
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
import app.dictionary2.DictionaryItem;

import java.util.ArrayList;
import java.util.List;

public class CheckableListAdapter extends RecyclerView.Adapter<CheckableListAdapter.CheckableViewHolder> {

    class CheckableViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public CheckableViewHolder(View itemView) {
            super(itemView);
        }
    }

    private Context context;
    private List<DictionaryItem> items = new ArrayList<>();
    private List<String> selectedKeys = new ArrayList<>();

    private int singleLineHeight;
    private int doubleLineHeight;
    private int normalTextColor;
    private int selectedTextColor;
    private Drawable normalBackground;
    private Drawable selectedBackground;
    /**
     * Becomes 1 or 2 once setItems has run; until then it stays 0, which gives zero lines and the
     * taller row height.
     */
    private int lineCount;



    /**
     * Heights are converted from dp to pixels with the display density, so 32 dp at density 2.0
     * gives 64 px.
     */
    public CheckableListAdapter(Context context) {
        this.context = context;
        Resources res = context.getResources();
        float scale = res.getDisplayMetrics().density;
        this.singleLineHeight = (int) (32 * scale);
        this.doubleLineHeight = (int) (48 * scale);
        this.normalTextColor = 0xFF666666;
        this.selectedTextColor = 0xFF0081FF;

        this.normalBackground = res.getDrawable(R.drawable.shape_filter_view_normal);
        this.selectedBackground = res.getDrawable(R.drawable.shape_filter_view_select);
    }



    /**
     * Matches by label, not by the text shown, so rows whose items share a label are selected
     * together.
     */
    private boolean isSelected(int index) {
        String key = this.items.get(index).getLabel();
        for (String value : this.selectedKeys) {
            if (value.equals(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(CheckableViewHolder holder, int i) {
        DictionaryItem dictItem = items.get(i);
        TextView labelView = holder.title;
        labelView.setText(dictItem.toString());
        if (isSelected(i)) {
            labelView.setTextColor(selectedTextColor);
            labelView.setBackgroundDrawable(selectedBackground);
        } else {
            labelView.setTextColor(normalTextColor);
            labelView.setBackgroundDrawable(normalBackground);
        }
        // The click listener reads this position tag back as the index to toggle.
        holder.itemView.setTag(i);
    }

    @Override
    public CheckableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_multiple_choice_layout, parent, false);
        CheckableViewHolder holder = new CheckableViewHolder(view);
        holder.title = view.findViewById(R.id.tv_title_multiple_choice_layout);
        holder.title.setLines(lineCount);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Height follows the line count in force when the holder is made, so holders created
        // before a later setItems keep their old height.
        params.height = lineCount == 1 ? singleLineHeight : doubleLineHeight;
        view.setOnClickListener(itemClickListener);
        return holder;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            // 多选模式，该位置的原状态反转
            setSelected(tag, !isSelected(tag));
            notifyDataSetChanged();
        }
    };

    /**
     * Unchecking removes the first matching label. Checking adds the label only when it is not
     * already present, so this method never adds a duplicate.
     */
    public void setSelected(int index, boolean isCheck) {
        DictionaryItem item = this.items.get(index);
        if (!isCheck) {
            String key = item.getLabel();
            for (String value : this.selectedKeys) {
                if (value.equals(key)) {
                    // Breaking right after the removal leaves the for-each loop before its
                    // iterator is used again, which avoids a ConcurrentModificationException.
                    selectedKeys.remove(value);
                    break;
                }
            }
        } else if (!isSelected(index)) {
            selectedKeys.add(item.getLabel());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Neither the items nor the line count trigger a redraw here. For example, items "North" and
     * "Left rear wheel arch" give two lines, because the second has more than ten characters.
     */
    public void setItems(List<DictionaryItem> items) {
        this.items = items;
        int maxLine = 1;
        for(DictionaryItem item : items) {
            if (item.toString().length() > 10) {
                maxLine = 2;
            }
        }
        lineCount = maxLine;
    }

    /**
     * The given list is kept as it is, so toggles add to and remove from the caller's own list; a
     * null list is replaced by an empty one.
     */
    public void setSelectedKeys(List<String> selectedKeys) {
        this.selectedKeys = selectedKeys;
        if (this.selectedKeys == null) { // 防御性编程
            this.selectedKeys = new ArrayList<>();
        }
    }

    /**
     * Returns the same list that the adapter mutates, not a copy.
     */
    public List<String> getSelectedKeys() {
        return selectedKeys;
    }
}
