package form.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.dictionary2.DictionaryItem;

/**
 * One filter of a filter bar: the field it filters, the title shown, how it is chosen (0
 * dictionary, 1 two-value toggle, 2 date range, 3 handled by the listener), its width and the
 * current choice (selected dictionary items, toggle state or date range).
 */
public class FilterItem {

    public static final int TYPE_DICTIONARY = 0;
    public static final int TYPE_TOGGLE = 1;
    public static final int TYPE_DATE = 2;
    public static final int TYPE_CUSTOM = 3;

    private final String fieldName;
    private final String title;
    private final int type;
    private boolean hidden;
    /** Above 0 a width in dp, 0 wrap content, below 0 minus the layout weight. */
    private float widthRatio = -1;
    private ToggleChoice selection;
    private List<DictionaryItem> selectedItems = new ArrayList<>();
    private Date startDate;
    private Date endDate;

    public FilterItem(String fieldName, String title, int type) {
        this.fieldName = fieldName;
        this.title = title;
        this.type = type;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public ToggleChoice getSelection() {
        return selection;
    }

    public void setSelection(ToggleChoice selection) {
        this.selection = selection;
    }

    /** The dictionary items chosen for the filter. */
    public List<DictionaryItem> getOptions() {
        return selectedItems;
    }

    public void setSelectedItems(List<DictionaryItem> items) {
        this.selectedItems = items == null ? new ArrayList<DictionaryItem>() : items;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setDateRange(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /** Clears the choice. */
    public void reset() {
        selection = null;
        selectedItems = new ArrayList<>();
        startDate = null;
        endDate = null;
    }
}
