/*
 * Lists FieldListProvider items as buttons in a RecyclerView with at most one selected item. A
 * click selects the item and tells the listener, or clears the selection if that item was already
 * selected. Either way every row is rebound so its selected state updates. Selection is compared
 * by object identity.
 */
package ui.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.calvira.dradavo.view.CommonButton;

import core.ItemClickListener;
import form.model.FieldListProvider;

import java.util.ArrayList;
import java.util.List;

public class TemplateSelectAdapter extends RecyclerView.Adapter<TemplateSelectAdapter.TemplateViewHolder> {
    private Context context;
    private ItemClickListener<FieldListProvider> listener;  //点击事件
    private FieldListProvider selectedItem;
    private List<FieldListProvider> items;  //数据集合
    /**
     * The position comes from the view tag set in onBindViewHolder. Clearing a selection does not
     * notify the listener.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            FieldListProvider dataProvider = items.get(position);
            if (selectedItem != null && selectedItem == dataProvider) {
                selectedItem = null;
                notifyDataSetChanged();
            } else {
                selectedItem = dataProvider;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(v, position, dataProvider);
                }
            }
        }
    };

    public TemplateSelectAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Stores the position on the item view so the shared click handler can read it back.
     */
    @Override
    public void onBindViewHolder(TemplateViewHolder holder, int position) {
        FieldListProvider data = items.get(position);
        holder.bind(data, selectedItem != null && selectedItem == data);
        holder.itemView.setTag(position);
    }

    @Override
    public TemplateSelectAdapter.TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_template_grid_layout, parent, false);
        view.setOnClickListener(itemClickListener);
        return new TemplateSelectAdapter.TemplateViewHolder(view);
    }

    /**
     * Replaces the list and clears the selection without calling notifyDataSetChanged, so the view
     * shows the new items only after a refresh.
     */
    public void setData(List<FieldListProvider> items) {
        this.items = items;
        selectedItem = null;
    }

    public FieldListProvider getSelectedItem() {
        return selectedItem;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TemplateViewHolder extends RecyclerView.ViewHolder {
        private final CommonButton titleView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title_name_select_zq_layout);
        }

        /**
         * The selected state is applied with the button's setSelected, so the layout's styling
         * decides how it looks.
         */
        public void bind(FieldListProvider data, boolean selected) {
            titleView.setText(data.getName());
            titleView.setSelected(selected);
        }
    }
}
