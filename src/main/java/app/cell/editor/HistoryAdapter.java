/*
 * Adapts a list of strings to rows of the uni_text_record_item layout, with a ViewHolder caching
 * each row's text view. When a click handler is given, row 0 also shows a header view carrying the
 * text from setHeaderText and that handler, and other rows hide it. keepFirstRecord trims the data
 * down to the first entry and refreshes the list.
 */
package app.cell.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;
import java.util.List;

import app.callback.ViewClickHandler;
import app.popup.ResourceUtils;

public class HistoryAdapter extends BaseAdapter {
    private List<String> list;
    private LayoutInflater inflater;
    private Context context;

    public HistoryAdapter(Context context, List<String> list, int itemTextSize, ViewClickHandler listener) {
        // The caller's list is stored, not copied, so keepFirstRecord later clears that same
        // object.
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.context = context;
        clickListener = listener;
    }

    private class ViewHolder {
        TextView text;
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {

            if (convertView == null) {
                convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "uni_text_record_item"), parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(ResourceUtils.getIdId(context, "history_record_item"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Without a handler, the header view is left as the layout inflated it.
            if (clickListener != null) {
                setupHeader(position, convertView);
            }

            String t = list.get(position).toString();
            holder.text.setText(t);

            // Text color is applied again on every bind.
            int fontColor = convertView.getResources().getColor(R.color.uni_panel_text_bg);
            holder.text.setTextColor(fontColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private String text;

    /**
     * Only read when rows are bound, so a new value appears after notifyDataSetChanged or the next
     * rebind.
     */
    public void setHeaderText(String text) {
        this.text = text;
    }

    private String emptyText = null;

    /**
     * Needs at least one entry, or get(0) throws. The caller's list ends up empty while this
     * adapter keeps a new one-element list; for example, [a, b, c] leaves the caller with [] and
     * the adapter showing a.
     */
    public void keepFirstRecord() {
        List<String> lastList = new ArrayList<>();
        String first = list.get(0);
        lastList.add(first);
        list.clear();
        list = lastList;
        HistoryAdapter.this.notifyDataSetChanged();
    }

    private void setupHeader(int position, View convertView) {
        final TextView timeView = (TextView) convertView.findViewById(R.id.tv_time_history_record_item);
        if (position == 0) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setOnClickListener(clickListener);
            timeView.setText(text);
        } else {
            // Hidden explicitly because a recycled view may have been row 0 before.
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final ViewClickHandler clickListener;
}
