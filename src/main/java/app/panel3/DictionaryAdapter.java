/*
 * Feeds a list view with TreeNode entries, showing each node's full name in a fixed-height row.
 * The adapter keeps the list it was built with as the source and shows a separate working copy.
 * refresh() restores the copy from the source, and setItems replaces it with filtered results;
 * both notify the list so it redraws.
 */
package app.panel3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderio.R;

import data.dict.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class DictionaryAdapter extends BaseAdapter {

    private Context context;
    /**
     * The displayed copy; initialItems is held by reference and is never changed here.
     */
    private List<TreeNode> items = new ArrayList<>();
    private List<TreeNode> initialItems;

    public DictionaryAdapter(Context context, List<TreeNode> treNodes) {
        this.context = context;
        this.initialItems = treNodes;
        // Fills the working copy at construction, so a null source list would fail here in addAll.
        refresh();
    }

    public void refresh() {
        items.clear();
        items.addAll(initialItems);
        notifyDataSetChanged();
    }

    public void setItems(List<TreeNode> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = null;
            // Standard view-holder reuse: a new row is inflated only when no recycled view is
            // offered, and the holder travels in the row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dictionary, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.dic_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(items.get(position).getFullName());
            // Tags the text view with its current position, which is overwritten each time the row
            // is reused.
            holder.text.setTag(position);

            // Each row is 32 dp tall, converted with the screen density; a density of 2.0 gives 64
            // px.
            float scale = context.getResources().getDisplayMetrics().density;
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (32 * scale)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        private TextView text;
    }


    /**
     * Returns the unfiltered source, so each prefix search starts from the full set rather than
     * from the previous results.
     */
    public List<TreeNode> getSourceItems() {
        return initialItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are simply positions, so they change when the list is filtered.
        return i;
    }
}
