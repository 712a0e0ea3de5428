/*
 * Inflates a title-and-icon layout into itself and shows a FilterItem's title, colouring the title
 * blue when selected and dark grey when not. setFilterItem must run before reset, which restores
 * the item's title and clears the selection. An item of type 1 hides the icon.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec.common.R;

import form.model.FilterItem;

public class FilterView extends FrameLayout {

    private TextView titleView;
    private ImageView iconView;
    private FilterItem filterItem;

    public FilterView(Context context) {
        this(context, null, 0);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_filter_view_layout, this, true);
        titleView = (TextView) view.findViewById(R.id.tv_title_filter_view);
        iconView = (ImageView) view.findViewById(R.id.im_icon_filter_view);
        // Applies the unselected text colour from the start; it must come after titleView is
        // looked up, because setSelected writes to it.
        setSelected(false);
    }

    public FilterItem getFilterItem() {
        return filterItem;
    }

    public void setTextSize(float size) {
        titleView.setTextSize(size);
    }

    public void setMaxLines(int line) {
        titleView.setMaxLines(line);
    }

    public void reset() {
        // Throws NullPointerException if setFilterItem was never called.
        setValue(filterItem.getTitle());
        setSelected(false);
    }

    public void setValue(String title) {
        titleView.setText(title);
    }

    public void setFilterItem(FilterItem filterItem) {
        this.filterItem = filterItem;
        if (filterItem.getType() == 1) {
            // Visibility is only ever set to GONE in this class.
            iconView.setVisibility(GONE);
        }
        setValue(filterItem.getTitle());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // ARGB colours: opaque blue when selected, opaque dark grey otherwise.
            titleView.setTextColor(0xFF0088F8);
        } else {
            titleView.setTextColor(0xFF303030);
        }
    }
}
