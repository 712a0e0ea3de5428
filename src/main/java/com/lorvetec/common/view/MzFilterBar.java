/*
 * Search and filter bar that shows a quick-search field, a row of filter buttons built from
 * FilterItem entries, or both, depending on its type. setType and setFilterItems both lead to
 * refreshLayout, which waits until a type is set and, for the filter types, until items exist.
 * Then applyType sets visibility and rebuildFilterItems makes one FilterView per item, keyed by
 * field name. Clicking a button opens a dictionary or date panel, toggles a ToggleChoice built
 * from the dictionary, or defers to the listener. Panel callbacks find the button by field name,
 * store the choice on the item and report the visible items to FilterBarListener.
 */
package com.lorvetec.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec.common.R;

import app.callback.ViewClickHandler;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;
import app.panel.DateSelectPanel;
import app.panel.MultipleChoicePanel;
import app.panel.PanelUtils;
import app.widget.FilterView;
import form.model.FilterItem;
import form.model.ToggleChoice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the text watcher and both panel callback interfaces itself, so search edits and panel
 * results all arrive at this instance.
 */
public class MzFilterBar extends FrameLayout
        implements TextWatcher,
        MultipleChoicePanel.ChoiceListener,
        DateSelectPanel.DateCallback {

    /**
     * Values for setType, switched on in applyType.
     */
    public static final int FILTER_TYPE_QUERY = 0;
    public static final int FILTER_TYPE_FIELD_FILTER = 1;
    public static final int FILTER_TYPE_FIELD_FILTER_AND_QUERY = 2;

    /**
     * -1 marks that no type has been set yet; refreshLayout does nothing while it holds.
     */
    private int type = -1;

    private ViewGroup rootView;

    private EditText searchInput;
    private ViewGroup searchLayout;

    private ViewGroup filterLayout;
    private TextView allDataButton;

    /**
     * Formats the dates shown on a button after a date panel is confirmed; replaced by
     * setDateFormat.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The caller's list, kept by reference; selections and date ranges are written into these
     * items in place.
     */
    private List<FilterItem> filterItems;

    private FilterBarListener filterBarListener;

    public interface FilterBarListener {

        /**
         * 过滤面板展开
         */
        default void onFilterExpand() {
        }

        /**
         * 过滤面板收起
         */
        default void onFilterCollapse() {
        }

        /**
         * 清除所有
         */
        void onClearAll();

        /**
         * 快速查询字段变化
         *
         * * @param fields    条件列表
         * @param keyword   快速查询条件
         */
        void onSearchTextChanged(List<FilterItem> fields, String keyword);

        /**
         * 过滤条件变化
         *
         * @param field     过滤条件
         * @param fields    过滤条件列表
         */
        void onFilterItemsChanged(FilterItem field, List<FilterItem> fields);

        /**
         * 点击过滤条件
         *
         * @param fieldView 控件或按钮
         * @param field     过滤条件
         */
        void onFilterItemClick(FilterView fieldView, FilterItem field);

        /**
         * 查询字典
         *
         * @param fields    过滤条件列表
         * @param filedName 字段
         *
         * @return 字典
         */
        Dictionary onQueryDictionary(List<FilterItem> fields, String filedName);

    }

    /**
     * Returns a new list without hidden items, or an empty list for null, so listeners never get
     * null and never see hidden items.
     */
    private List<FilterItem> filterVisible(List<FilterItem> fields) {
        List<FilterItem> result = new ArrayList<>();
        if (fields == null) {
            return result;
        }
        for (FilterItem field : fields) {
            if (field.isHidden()) {
                continue;
            }
            result.add(field);
        }
        return result;
    }

    private FilterView createFilterView(FilterItem filterItem) {

        FilterView filterView = new FilterView(getContext());
        filterView.setFilterItem(filterItem);
        return filterView;
    }

    /**
     * Maps field name to its button so that panel callbacks, which only carry the field name, can
     * find it; with duplicate names the later button replaces the earlier one here.
     */
    private HashMap<String, FilterView> filterViews = new HashMap<>();

    /**
     * Rebuilds the button row from filterItems, replacing all earlier buttons and map entries;
     * refreshLayout only calls it with a non-empty list.
     */
    private void rebuildFilterItems() {
        // floor lay out clear
        filterLayout.removeAllViewsInLayout();

        // determine whether valid
        if (filterItems == null || filterItems.size() < 0) {
            return;
        }

        filterViews.clear();

        // check and re-add view
        float density = getContext().getResources().getDisplayMetrics().density;
        // 8 dp in pixels, e.g. 24 px at density 3.
        int mergin = (int) (8 * density);
        for (FilterItem filterItem : filterItems) {

            // build field control
            FilterView view = createFilterView(filterItem);
            // set listen
            view.setOnClickListener(filterClickListener);
            // build layout params
            LinearLayout.LayoutParams params;

            // A positive widthRatio is a fixed width in dp, e.g. 80 gives 240 px at density 3;
            // zero wraps the content; a negative value gives zero width and a weight of its
            // magnitude, so -2 takes twice the spare space of -1.
            if(filterItem.getWidthRatio() > 0){
                params = new LinearLayout.LayoutParams(
                        (int)(filterItem.getWidthRatio() * density),
                        LinearLayout.LayoutParams.MATCH_PARENT);
            }
            else if(filterItem.getWidthRatio() == 0){
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = filterItem.getWidthRatio() * -1;
            }

            // 8 dp gap on the left, top and bottom, none on the right.
            params.setMargins(mergin, mergin, 0, mergin);
            // add to group
            filterViews.put(filterItem.getFieldName(), view);
            filterLayout.addView(view, params);
        }
    }

    /**
     * Collects the labels of the given items, or returns an empty list for null; used as the
     * panel's initial selection.
     */
    private List<String> extractNames(List<DictionaryItem> items) {
        List<String> names = new ArrayList<>();

        if (items != null) {
            for (DictionaryItem item : items) {
                // the panel marks and returns its choices by the items' keys
                names.add(item.getLabel());
            }
        }

        return names;
    }

    /**
     * Asks the listener for the field's dictionary, passing the visible items; null when no
     * listener is set or the listener returns none.
     */
    private Dictionary queryDictionary(FilterItem filterItem) {
        Dictionary dictionary = null;
        if (filterBarListener != null) {
            dictionary = filterBarListener.onQueryDictionary(
                    filterVisible(filterItems),
                    filterItem.getFieldName());
        }
        return dictionary;
    }

    /**
     * Builds a ToggleChoice from the second and first top-level entries, in that order, with a
     * true flag; needs at least two entries and otherwise returns null so the caller can warn.
     */
    private ToggleChoice createDefaultSelection(FilterItem filterItem) {
        Dictionary dictionary = queryDictionary(filterItem);
        if (dictionary != null) {
            List<DictionaryItem> items = dictionary.getTopLevelItems();
            if (items != null && items.size() >= 2) {
                return new ToggleChoice(
                        true,
                        items.get(1),
                        items.get(0));
            }
        }

        return null;
    }

    /**
     * The first click creates the choice and stores it on the item; later clicks reuse it. Each
     * click toggles it, makes the current entry the sole selected item, shows it and reports the
     * change.
     */
    private void selectOption(FilterView view, FilterItem filterItem) {
        ToggleChoice choice = filterItem.getSelection();
        if (choice == null) {
            choice = createDefaultSelection(filterItem);
            // With no dictionary or fewer than two entries, only a toast is shown and the item
            // stays without a selection, so the next click tries again.
            if (choice == null) {
                Toast.makeText(view.getContext(),
                        "没有获取到 " + filterItem.getTitle() + " 的字典",
                        Toast.LENGTH_LONG).show();
                return;
            }
            filterItem.setSelection(choice);
        }

        // toggle
        choice.toggle();
        DictionaryItem current = choice.current();

        List<DictionaryItem> selects = new ArrayList<>();
        selects.add(current);

        filterItem.setSelectedItems(selects);

        view.setValue(current.toString());
        view.setSelected(true);

        if (filterBarListener != null) {
            filterBarListener.onFilterItemsChanged(filterItem, filterVisible(filterItems));
        }
    }

    /**
     * The panel is keyed by field name, which comes back to onSave; this bar is its listener.
     */
    private void showDictionaryDialog(Context context, FilterItem filterItem) {
        Dictionary dictionary = queryDictionary(filterItem);
        if (dictionary != null) {
            // show dictionary panel with the current selections.
            MultipleChoicePanel s = new MultipleChoicePanel(context, filterItem.getFieldName(), filterItem.getTitle());
            s.setDictionary(dictionary, extractNames(filterItem.getOptions()));
            s.setListener(this);
            s.show();
        } else {
            // show prompt info after query same field dictionary failed.
            Toast.makeText(context,
                    "没有获取到 " + filterItem.getTitle() + " 的字典。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Date panel keyed by field name; confirming it calls onConfirmDates here.
     */
    private void showSelectDialog(Context context, FilterItem filterItem) {
        // 显示时间选择对话框
        DateSelectPanel s = new DateSelectPanel(context, filterItem.getFieldName(),
                1, filterItem.getTitle());
        s.setCallback(this);
        s.show();
    }

    /**
     * Attached only to FilterViews by rebuildFilterItems, so the cast holds. Item type 0 opens the
     * dictionary panel, 1 toggles, 2 opens the date panel and 3 hands the click to the listener;
     * any other type does nothing.
     */
    private ViewClickHandler filterClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) {
            FilterView fv = (FilterView) v;
            FilterItem filterItem = fv.getFilterItem();
            // show filter dialog
            switch (filterItem.getType()) {
                case 0:
                    showDictionaryDialog(fv.getContext(), filterItem);
                    break;
                case 2:
                    showSelectDialog(fv.getContext(), filterItem);
                    break;

                case 3:
                    if (filterBarListener != null) {
                        filterBarListener.onFilterItemClick(fv, filterItem);
                    }
                    break;

                case 1:
                    selectOption(fv, filterItem);
                    break;
            }
        }
    };

    /**
     * Resets before notifying so that onClearAll sees cleared items and buttons.
     */
    private ViewClickHandler clearListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) {
            resetFilters();

            if(filterBarListener != null){
                filterBarListener.onClearAll();
            }
        }
    };

    /**
     * Search views are looked up again on every call; the query types register this text watcher
     * only once, however often they are applied.
     */
    private void applyType(int type) {

        switch (type) {
            case FILTER_TYPE_QUERY:

                // Query only: the clear button and filter row are hidden, and the search box gets
                // 16 dp side margins and 8 dp vertical margins.
                allDataButton.setVisibility(GONE);
                filterLayout.setVisibility(GONE);

                searchLayout = (ViewGroup)findViewById(R.id.ll_search_top_layout_filter_view);
                searchLayout.setVisibility(VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)searchLayout.getLayoutParams();
                float density = getResources().getDisplayMetrics().density;
                int mergin =(int) (16 * density);
                int mBottomMergin =(int) (8 * density);
                params.setMargins(mergin,mBottomMergin,mergin,mBottomMergin);

                searchInput = (EditText)findViewById(R.id.et_input_top_filter_bar);
                searchInput.removeTextChangedListener(this);
                searchInput.addTextChangedListener(this);

                break;
            case FILTER_TYPE_FIELD_FILTER_AND_QUERY:
                allDataButton.setVisibility(VISIBLE);
                filterLayout.setVisibility(VISIBLE);
                searchLayout = (ViewGroup)findViewById(R.id.ll_search_top_layout_filter_view);
                searchInput = (EditText)findViewById(R.id.et_input_top_filter_bar);
                searchLayout.setVisibility(VISIBLE);
                searchInput.removeTextChangedListener(this);
                searchInput.addTextChangedListener(this);
                break;
            // Filter only: search is hidden and no text watcher is added here. searchLayout is
            // assigned in every branch, which setSearchLayoutWidth needs.
            case FILTER_TYPE_FIELD_FILTER:
                searchLayout = (ViewGroup)findViewById(R.id.ll_search_top_layout_filter_view);
                searchLayout.setVisibility(GONE);

                allDataButton.setVisibility(VISIBLE);
                filterLayout.setVisibility(VISIBLE);
                break;
        }

    }

    /**
     * Either setter may be called first. With setFilterItems(list) then setType(1), the first call
     * returns at type -1 and the second builds the row. The query type needs no items; the filter
     * types wait for a non-empty list.
     */
    private void refreshLayout() {
        // type not set yet
        if (this.type == -1) {
            return;
        }

        if (this.type == FILTER_TYPE_QUERY) {
            applyType(type);
        } else {
            if (filterItems == null || filterItems.isEmpty()) {
                return;
            }
            applyType(type);

            rebuildFilterItems();
        }
    }

    /**
     * 字典面板取消执行的操作
     */
    @Override
    public boolean shouldKeepOpen(String fieldName, List<DictionaryItem> selectedItems) {
        // nothing
        return false;
    }

    /**
     * 字典面板确认后执行的操作
     */
    @Override
    public boolean onSave(String fieldName, List<DictionaryItem> selectedItems) {
        // fieldName is the one given to the panel and must still match a button from the last
        // rebuild.
        FilterView view = filterViews.get(fieldName);
        FilterItem filterItem = view.getFilterItem();
        filterItem.setSelectedItems(selectedItems);

        // No selection restores the title and clears the selected look.
        if (selectedItems == null || selectedItems.isEmpty()) {
            view.setValue(filterItem.getTitle());
            view.setSelected(false);
        } else {
            // Joins entries with commas and no spaces, e.g. A, B, C shows as A,B,C; the counter
            // skips the comma before the first entry.
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (DictionaryItem item : selectedItems) {
                if (i++ != 0) {
                    sb.append(",");
                }
                sb.append(item.toString());
            }
            view.setValue(sb.toString());
            view.setSelected(true);
        }

        // query same field filter
        if (filterBarListener != null) {
            filterBarListener.onFilterItemsChanged(filterItem, filterVisible(filterItems));
        }

        return false;
    }

    /**
     * 时间选择面板取消执行的操作
     */
    @Override
    public boolean onClear(String field, Date startDate, Date endDate) {
        return false;
    }

    /**
     * 日期面板确认后执行的操作
     */
    @Override
    public boolean onConfirmDates(String fieldName, Date startDate, Date endDate) {
        FilterView view = filterViews.get(fieldName);
        FilterItem filterItem = view.getFilterItem();
        // Stored as given, nulls included. Without a start date the button falls back to its
        // title, whatever the end date. Both dates show on two lines at size 14; a start date
        // alone shows one line at size 16.
        filterItem.setDateRange(startDate, endDate);

        // refresh value show
        if (startDate != null) {
            String str = dateFormat.format(startDate);
            if(endDate != null){
                str += "\n" + dateFormat.format(endDate);
                view.setMaxLines(2);
                view.setTextSize(14);
            }
            else{
                view.setMaxLines(1);
                view.setTextSize(16);
            }

            view.setValue(str);
            view.setSelected(true);
        } else {
            view.setSelected(false);
            view.setValue(filterItem.getTitle());
        }

        // query same field filter
        if (filterBarListener != null) {
            filterBarListener.onFilterItemsChanged(filterItem, filterVisible(filterItems));
        }

        return false;
    }

    /**
     * @return false
     */
    @Override
    public boolean onAfterConfirm() {
        return false;
    }

    @Override
    public void onBeforeConfirm() {
        // Hands this bar to PanelUtils before a panel confirms.
        PanelUtils.attachCallback(this);
    }

    /**
     * 快速查询文本变化
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 快速查询文本变化
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 快速查询文本变化
     */
    @Override
    public void afterTextChanged(Editable s) {
        // query field filter
        if (filterBarListener != null) {
            // Runs after every edit, passing the whole current text and the visible items.
            filterBarListener.onSearchTextChanged(filterVisible(filterItems), s.toString());
        }
    }

    /**
     * 重置筛选条件
     */
    public void resetFilters() {
        // clear view
        for (FilterView view : filterViews.values()) {
            // Clears the buttons, then the items; filterItems must already be set.
            view.reset();
        }
        // clear data
        for (FilterItem item : filterItems) {
            item.reset();
        }
    }

    public MzFilterBar(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public MzFilterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's views become children of this bar and inflate
        // returns the bar itself.
        rootView = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.view_filter_bar_layout,this,true);

        // Only the filter row and the clear button are looked up here; search views are found in
        // applyType.
        filterLayout = (ViewGroup)findViewById(R.id.ll_filter_top_layout_filter_view);
        allDataButton = (TextView)findViewById(R.id.btn_all_data_filter_bar);
        allDataButton.setOnClickListener(clearListener);
    }

    /*---------------------------------------------- view public method----------------------------------------------*/

    /**
     * 获取输入的过滤项
     */
    public List<FilterItem> getInputFilterItems() {
        return filterVisible(filterItems);
    }

    /**
     * 获取筛选条件类型
     * @return {@link #FILTER_TYPE_QUERY} 等
     */
    public int getType() {
        return type;
    }


    /**
     * 设置筛选条件布局宽度, 单位 dp。
     */
    public void setFilterLayoutWidth(int dpValue) {
        // Zero or negative values go in unscaled, so MATCH_PARENT or WRAP_CONTENT can be passed;
        // positive dp values are scaled, e.g. 120 gives 240 px at density 2. Weight is cleared so
        // that the width governs.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) filterLayout.getLayoutParams();
        if (dpValue <= 0) {
            params.width = dpValue;
            params.weight = 0;
        } else {
            params.width = (int)(dpValue * getResources().getDisplayMetrics().density);
            params.weight = 0;
        }
    }

    /**
     * 设置快速查询布局宽度, 单位 dp
     */
    public void setSearchLayoutWidth(int dpValue) {
        // Unlike setFilterLayoutWidth, every value is scaled by density, so pass a positive dp
        // width; searchLayout must already have been set by applyType.
        int dpWidth = (int)(dpValue * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
        params.width = dpWidth;
        params.weight = 0;
    }

    /**
     * 设置过滤条件
     * @param items 过滤条件列表
     */
    public void setFilterItems(List<FilterItem> items) {
        // The list is kept, not copied, and the layout is refreshed.
        this.filterItems = items;

        refreshLayout();
    }

    /**
     * 设置时间格式，用于时间选择面板确认后文本填充
     */
    public void setDateFormat(String format) {
        // Affects only dates confirmed afterwards; buttons already showing dates keep their text.
        this.dateFormat = new SimpleDateFormat(format);
    }

    /**
     * 设置筛选条件类型
     */
    public void setType(int type) {
        this.type = type;
        refreshLayout();
    }

    /**
     * 设置过滤条件监听
     */
    public void setFilterBarListen(FilterBarListener filterBarListener) {
        this.filterBarListener = filterBarListener;
    }
}
