/*
 * Shows a list of strings as 48dp single-line cells in the default title style, one adapter item
 * per string; the grid adapters use it for their header grids. The list is kept by reference, so
 * item count and text follow the caller's list. Holders reuse BaseGridAdapter.CellViewHolder.
 */
package app.grid2;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import excel.TextStyle;

public class StringListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> items;
    private final ViewGroup.LayoutParams itemLayoutParams;

    private TextStyle style;

    public StringListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        this.style = TextStyle.DEFAULT_TITLE_STYLE;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int cellHeight = (int) (48 * metrics.density);
        itemLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
    }

    public TextView createTextView(Context context, TextStyle style) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(itemLayoutParams);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Uses the same styling path as the grid cells, so a non-zero indent also installs a
        // CellDrawable background.
        BaseGridAdapter.applyStyle(textView, style);
        return textView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextView textView = (TextView) viewHolder.itemView;
        // Each item is bound by its position in the list, and there is only one view type.
        textView.setText(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = createTextView(context, style);
        return new BaseGridAdapter.CellViewHolder(textView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
