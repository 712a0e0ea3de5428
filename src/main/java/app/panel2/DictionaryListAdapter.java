/*
 * Shows dictionary nodes as text rows formatted by FieldDefinition.joinPairByType. In
 * multiple-selection mode, selected nodes get a different background. Each setter refreshes the
 * list through notifyDataSetChanged.
 */
package app.panel2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.db.FieldDefinition;

import com.draderio.R;

import data.dict.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class DictionaryListAdapter extends BaseAdapter {

    private Context context;
    private List<TreeNode> items = new ArrayList<>();
    // 是否支持多项选择。
    private boolean multiSelect;
    private ArrayList<TreeNode> selectedItems = new ArrayList<>();
    // 数据项值的格式化模式
    private int formatMode;

    /**
     * 设置值的格式化模式
     *
     * @param mode
     */
    public void setFormatMode(int mode) {
        this.formatMode = mode;
    }

    public DictionaryListAdapter(Context context, List<TreeNode> items) {
        this.context = context;
        // Holds the caller's list, not a copy.
        this.items = items;
    }

    /**
     * 设置是否支持多项选择。
     *
     * @param mode
     */
    public void setSelectionMode(int mode) {
        // Any mode other than CHOICE_MODE_MULTIPLE turns highlighting off.
        this.multiSelect = (ChoicePanelFragment.CHOICE_MODE_MULTIPLE == mode);
        notifyDataSetChanged();
    }

    /**
     * 设置数据项
     *
     * @param items
     */
    public void setItems(List<TreeNode> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 设置当前选择的项。
     *
     * @param items
     */
    public void setSelectedItems(ArrayList<TreeNode> items) {
        // A null list becomes an empty one, so getView can call contains without a check; a
        // non-null list is held by reference.
        if (null == items) {
            this.selectedItems = new ArrayList<>();
        } else {
            this.selectedItems = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TreeNode getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then recycled, with the ViewHolder in the tag saving a
        // findViewById on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dictionary, parent, false);
            holder = new ViewHolder();
            //控件实例化
            holder.textView = (TextView) convertView.findViewById(R.id.dic_item);
            //设置标志
            convertView.setTag(holder);
        } else {
            //取出保存控件
            holder = (ViewHolder) convertView.getTag();
        }
        TreeNode item = items.get(position);
        holder.textView.setText(FieldDefinition.joinPairByType(formatMode, item));
        // Both branches set a background, so a recycled row never keeps the highlight of its
        // previous item.
        if (multiSelect && selectedItems.contains(item)) {
            convertView.setBackgroundResource(R.drawable.selector_blue_grey);
        } else {
            convertView.setBackgroundResource(R.drawable.selector_white_grey);
        }
        return convertView;
    }

    class ViewHolder {

        private TextView textView;
    }
}
