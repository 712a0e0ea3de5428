/*
 * Adds a selection mode to AdjunctAdapter, driven by an AdjunctSelector. While the selector
 * reports dirty, each cell shows a checkbox set from isSelected, a tap toggles that adjunct's
 * selection and redraws, and long presses are ignored. Otherwise cells behave as in the base
 * adapter. Checkbox changes are written back by onCheckedChanged, which finds the adjunct from the
 * checkbox tag.
 */
package app.adjunct.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.adjunct2.AdjunctSelector;

import com.lorvetec.common.R;
import com.calvira.dradavo.base.adjunct.IAdjunct;

public class CheckableAdjunctAdapter extends AdjunctAdapter implements CompoundButton.OnCheckedChangeListener {

    private AdjunctSelector selectionStore;

    public CheckableAdjunctAdapter(Context context, int maxCount, AdjunctSelector selectionStore, boolean addEnabled, boolean readOnly) {
        super(context, maxCount, addEnabled, readOnly);
        this.selectionStore = selectionStore;
    }

    @Override
    protected AdjunctHolder createHolder(View convertView) {
        // Every holder passes through here, the add cell's included, so both layouts need an
        // R.id.checkbox view.
        CheckableHolder holder = new CheckableHolder(convertView);
        holder.checkBox.setOnCheckedChangeListener(this);
        return holder;
    }

    @Override
    public void bindAdjunct(AdjunctHolder holder, IAdjunct data) {
        super.bindAdjunct(holder, data);
        CheckableHolder subHolder = (CheckableHolder) holder;
        // The tag is set before setChecked, so any change callback that setChecked fires updates
        // the adjunct now bound, not the one the recycled view showed before.
        subHolder.checkBox.setTag(data);
        boolean dirty = selectionStore.isDirty();
        subHolder.checkBox.setVisibility(
                dirty
                ? View.VISIBLE
                : View.GONE);
        if (dirty) {
            subHolder.checkBox.setChecked(selectionStore.isSelected(data));
        }
    }

    @Override
    public void onItemClick(int position) {
        if (selectionStore.isDirty()) {
            IAdjunct data = displayList.get(position);
            // Flips the stored selection, and the full redraw brings the checkbox into line with
            // it.
            selectionStore.setSelected(data, !selectionStore.isSelected(data));
            notifyDataSetChanged();
        } else {
            super.onItemClick(position);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        if (selectionStore.isDirty()) {
            return;
        }
        super.onItemLongClick(position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        IAdjunct data = (IAdjunct) buttonView.getTag();
        selectionStore.setSelected(data, isChecked);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_show_adjunct_manager_layout;
    }

    public class CheckableHolder extends AdjunctHolder {

        private CheckBox checkBox;

        public CheckableHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
