/*
 * Renders a grid of key labels from a string array and hands every click to one external listener,
 * with the key text as the clicked view's tag. Positions 12, 14 and 15 have their own enabled
 * state. Position 12 is enabled only when the highlight mode is 3, position 14 follows a setter
 * that defaults to true, and position 15 is fixed at construction. Every other position is bound
 * as enabled.
 */
package app.adjunct.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;

public class NumberPanelAdapter extends RecyclerView.Adapter<NumberPanelAdapter.NumberPanelViewHolder> {

    class NumberPanelViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public NumberPanelViewHolder(View itemView) {
            super(itemView);
        }
    }

    private Context context;
    private int highlightMode;
    private boolean item14Enabled = true;
    private final boolean item15Enabled;
    private String[] items;
    /**
     * Attached in onCreateViewHolder, so it must be set before holders are created.
     */
    private View.OnClickListener itemClickListener;


    public NumberPanelAdapter(Context context, boolean item15Enabled) {
        this.context = context;
        this.item15Enabled = item15Enabled;
        this.items = new String[]{};
    }

    /**
     * A disabled item view shows grey text on a light grey background and, being disabled, does
     * not deliver clicks.
     */
    private void setItemEnabled(NumberPanelViewHolder holder, boolean enabled) {
        if (enabled) {
            holder.itemView.setEnabled(true);
            holder.label.setTextColor(0xFF333333);
            holder.label.setBackgroundColor(0x00FFFFFF);
        } else {
            holder.itemView.setEnabled(false);
            holder.label.setTextColor(0xFFAAAAAA);
            holder.label.setBackgroundColor(0xFFEEEEEE);
        }
    }

    @Override
    public void onBindViewHolder(NumberPanelViewHolder holder, int position) {
        String item = items[position];
        // With highlightMode 0, position 12 is bound disabled; with highlightMode 3 it is enabled.
        if (isHighlightIndex(position)) {
            setItemEnabled(holder, (highlightMode == 3));
        }
        // Positions 12, 14 and 15 set their own enabled state. Other rows are reset to enabled,
        // since a recycled holder may carry a disabled look from an earlier position.
        if (position == 14) {
            setItemEnabled(holder, item14Enabled);
        } else if (position == 15) {
            setItemEnabled(holder, item15Enabled);
        } else if (!isHighlightIndex(position)) {
            setItemEnabled(holder, true);
        }

        holder.label.setText(item);
        // The listener receives the key's text through this tag, not its position.
        holder.itemView.setTag(item);
    }

    @Override
    public NumberPanelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_number_panel_recycler_view_layout, parent, false);
        NumberPanelViewHolder holder = new NumberPanelViewHolder(view);
        holder.label = view.findViewById(R.id.tv_text_item_recycler_view_number_panel);
        view.setOnClickListener(itemClickListener);
        return holder;
    }

    private boolean isHighlightIndex(int index) {
        return index==12;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }



    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * None of the setters redraw, so the caller has to notify the adapter after changing the items
     * or any enabled state.
     */
    public void setItems(String[] items) {
        this.items = items;
    }

    public void setHighlightMode(int flag) {
        this.highlightMode = flag;
    }

    public void setItem14Enabled(boolean itemEnabled) {
        this.item14Enabled = itemEnabled;
    }
}
