/*
 * Single-select variant built with false. A click toggles the item, redraws every row and reports
 * the new state to checkListener.
 */
package app.adjunct.ui;

import android.content.Context;

public class SingleChoiceAdapter extends MultiChoiceAdapter {

    public SingleChoiceAdapter(Context context) {
        super(context, false);
    }

    @Override
    protected void onItemClicked(int position) {
        boolean selected = isItemSelected(position);
        // Tapping an already selected item does nothing while selectable is false.
        if (selected && !selectable) {
            return;
        }
        boolean checked = !selected;
        selectItem(position, checked);
        notifyDataSetChanged();

        if (checkListener != null) {
            checkListener.onItemChecked(items.get(position), checked);
        }
    }
}
