/*
 * Shows a list of string options that the user can toggle, in single-select or multi-select mode.
 * A click updates selectedItems, joins the selection into one string with joinSelection and offers
 * that string to the SelectionListener. The listener can veto the change before the list is
 * redrawn and the change is reported. setOptions decides row height and line count, using two
 * lines once any option exceeds ten characters, and both are applied when holders are created.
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

import app.panel.ListSettings;
import com.lorvetec.common.R;

import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceAdapter extends RecyclerView.Adapter<MultipleChoiceAdapter.OptionViewHolder> {

    class OptionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public OptionViewHolder(View itemView) {
            super(itemView);
        }
    }

    private Context context;
    private List<String> options = new ArrayList<>();
    private List<String> selectedItems; // 已选中的选项
    private boolean multiSelect;

    private int singleLineHeight;
    private int doubleLineHeight;
    private int normalTextColor;
    private int selectedTextColor;
    private Drawable normalBackground;
    private Drawable selectedBackground;
    private int lineCount;

    private SelectionListener selectionListener;



    /**
     * Heights are computed once here, converting dp to pixels with the display density.
     */
    public MultipleChoiceAdapter(Context context, boolean multiSelect) {
        this.context = context;
        this.multiSelect = multiSelect;
        Resources res = context.getResources();
        float scale = res.getDisplayMetrics().density;
        this.singleLineHeight = (int) (32 * scale);
        this.doubleLineHeight = (int) (48 * scale);
        this.normalTextColor = 0xFF666666;
        this.selectedTextColor = 0xFF0081FF;

        this.normalBackground = res.getDrawable(R.drawable.shape_filter_view_normal);
        this.selectedBackground = res.getDrawable(R.drawable.shape_filter_view_select);
        this.selectedItems = new ArrayList<>();
    }

    /**
     * A single value is returned as it is in either mode. In multi-select mode, a longer list such
     * as A, B, C is joined as A, separator, B, separator, C; in single-select mode only the first
     * value is used.
     */
    public String joinSelection(List<String> values) {
        // An empty list gives an empty string.
        if (values.size() == 1) {
            return values.get(0);
        }
        String separator = ListSettings.getInstance().getSeparator();
        //使用分隔符拼接出可读的字符串
        String value = "";
        if (this.multiSelect) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < values.size(); i++) {
                if (i != 0) {
                    sb.append(separator);
                }
                String obj = values.get(i);
                sb.append(obj);
            }
            value = sb.toString();
        } else if (!values.isEmpty()) {
            value = values.get(0);
        }
        return value;
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int i) {
        String value = options.get(i);
        TextView labelView = holder.title;
        labelView.setText(value);
        labelView.setTextColor(normalTextColor);
        labelView.setBackgroundDrawable(normalBackground);
        if (isSelected(value)) {
            labelView.setTextColor(selectedTextColor);
            labelView.setBackgroundDrawable(selectedBackground);
        } else {
            labelView.setTextColor(normalTextColor);
            labelView.setBackgroundDrawable(normalBackground);
        }
        // The click listener reads this position tag back as the option index.
        holder.itemView.setTag(i);
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_multiple_choice_layout, parent, false);
        OptionViewHolder holder = new OptionViewHolder(view);
        holder.title = view.findViewById(R.id.tv_title_multiple_choice_layout);
        holder.title.setLines(lineCount);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = lineCount == 1 ? singleLineHeight : doubleLineHeight;
        // Clicks on every row go to one shared listener, which finds the option through the row's
        // tag.
        view.setOnClickListener(itemClickListener);
        return holder;
    }

    /**
     * A list with "Yes" and "Not applicable" gives two lines, because the second option is 14
     * characters long. No redraw is requested for the new options.
     */
    public void setOptions(List<String> options) {
        this.options = options;
        int maxLine = 1;
        for(String option : options) {
            if (option.length() > 10) {
                maxLine = 2;
            }
        }
        lineCount = maxLine;
        notifyLayoutChanged();
    }


    private void notifyLayoutChanged() {
        
    }

    /**
     * Both callbacks receive the text built by joinSelection. interceptSelect returning true
     * cancels the change, and the return value of onSelectionChanged is not used.
     */
    public interface SelectionListener {
        /**
         * 选中字段改变
         * @param selectName 选中的字段（若为多选，则用分隔符分隔）
         */
        boolean onSelectionChanged(String selectName);

        boolean interceptSelect(String selectName);
    }

    /**
     * Matches by option text, so options that are equal strings show as selected together.
     */
    private boolean isSelected(String value) {
        return this.selectedItems.contains(value);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selection is changed before interceptSelect is asked. An intercepted change is
            // undone in selectedItems, the list is not redrawn and no change is reported.
            int tag = (int) v.getTag();
            String value = options.get(tag);
            boolean isSelected = isSelected(value);
            // A copy of the old selection, restored if the listener intercepts the change.
            List<String> previous = new ArrayList<>(selectedItems);
            if (isSelected) { // 如果选中
                selectedItems.remove(value);
            } else {
                // Single-select mode clears the list first, so at most one value is ever selected;
                // tapping the selected value deselects it and leaves nothing selected.
                if (!multiSelect) {
                    selectedItems.clear();
                }
                selectedItems.add(value);
            }
            String text = joinSelection(selectedItems);
            if (selectionListener != null && selectionListener.interceptSelect(text)) {
                // The list reference is replaced by the copy rather than edited back.
                selectedItems = previous;
                return;
            }
            notifyDataSetChanged();
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(text);
            }
        }
    };
    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }
}
