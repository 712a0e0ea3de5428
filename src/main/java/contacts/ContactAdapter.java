/*
 * Shows DictionaryItem rows with a name and check box, and keeps a selection matched by each
 * item's unique key. getItemViewType gives type 2 to the first row of each initial-character
 * group, which gets the tile layout with a section title, and type 1 to the rest. A tap flips the
 * row's box and updates the selection through setSelected. onBindViewHolder restores boxes from
 * the selection on recycled views.
 */
package contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.ViewClickHandler;

import com.lorvetec.common.R;

import java.util.ArrayList;
import java.util.List;

import app.dictionary2.DictionaryItem;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    private Context context;

    private final LayoutInflater inflater;
    private List<DictionaryItem> items;
    /**
     * Matched by getUniqueKey rather than identity, so an item with the same key from a new list
     * still shows checked.
     */
    private List<DictionaryItem> selectedItems;

    public ContactAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selectedItems = new ArrayList<>();
    }

    private boolean isSelected(DictionaryItem item) {
        String key = item.getUniqueKey();
        for (DictionaryItem selected : selectedItems) {
            if (selected.getUniqueKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    private void deselect(DictionaryItem item) {
        String key = item.getUniqueKey();
        for (DictionaryItem selected : selectedItems) {
            if (selected.getUniqueKey().equals(key)) {
                selectedItems.remove(selected);
                // The break is required because removing inside the for-each loop would make the
                // next iteration throw ConcurrentModificationException; only the first match is
                // removed.
                break;
            }
        }
    }

    private ViewClickHandler itemClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) throws Exception {
            // The tag is set in onBindViewHolder, so the holder read here is the one bound to this
            // row.
            ContactViewHolder holder = (ContactViewHolder) view.getTag();
            // The new state inverts what the box shows; the selection is updated first by layout
            // position, then the box is set to match.
            boolean selected = !holder.checkBox.isChecked();

            int position = holder.getLayoutPosition();
            setSelected(position, selected);
            holder.checkBox.setChecked(selected);
        }
    };

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resourceId = viewType == 1 ? R.layout.item_contact_layout
                : R.layout.item_contact_tile_layout;
        View view = inflater.inflate(resourceId, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);

        holder.avatarView = (ImageView) view.findViewById(R.id.im_user_photo_contact_item);
        holder.nameView = (TextView) view.findViewById(R.id.im_user_name_contact_item);
        holder.departmentView = (TextView) view.findViewById(R.id.im_department_contact_item);
        holder.checkBox = (CheckBox) view.findViewById(R.id.im_check_box_contact_item);

        // specific to tile contacts
        if (viewType == 2) {
            // These views are looked up only for type 2, so type 1 holders leave them null.
            holder.splitTitleView = (TextView) view.findViewById(R.id.tv_split_title_contact_item);
            holder.splitLineView = view.findViewById(R.id.v_split_line_contact_item);
        }

        view.setOnClickListener(itemClickListener);

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 2;
        }

        // Digits fold to '#' so all numeric keys form one group: "liu" after "li" gives type 1,
        // "3a" after "7b" gives type 1, and "wang" after "li" gives type 2. An empty key would
        // throw here.
        char ch1 = items.get(position).getPinyinKey().charAt(0);
        char ch2 = items.get(position - 1).getPinyinKey().charAt(0);

        if (ch1 >= '0' && ch1 <= '9') {
            ch1 = '#';
        }

        if (ch2 >= '0' && ch2 <= '9') {
            ch2 = '#';
        }

        return ch1 == ch2 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        int viewType = holder.getItemViewType();

        holder.itemView.setTag(holder);
        DictionaryItem item = items.get(position);

        holder.nameView.setText(item.toString());

        // specific to tile contacts
        if (viewType == 2) {
            // The title is the first key character in upper case, so "wang" shows "W" and a digit
            // key shows that digit.
            String splitTitle = String.valueOf(item.getPinyinKey().charAt(0)).toUpperCase();
            holder.splitTitleView.setText(splitTitle);
        }

        holder.checkBox.setChecked(isSelected(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelected(int position, boolean selected) {
        DictionaryItem item = items.get(position);

        if (selected) {
            select(item);
        } else {
            deselect(item);
        }
    }

    private void select(DictionaryItem item) {
        selectedItems.add(item);
    }

    public void setItems(List<DictionaryItem> items) {
        // The list is stored by reference without notifying; getItemCount and binding need it set
        // before the list is shown.
        this.items = items;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView departmentView;
        public CheckBox checkBox;
        public TextView splitTitleView;
        public View splitLineView;

        public ContactViewHolder(View itemView) {
            super(itemView);
        }
    }
}
