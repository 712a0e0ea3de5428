/*
 * Sets up a list screen whose rows carry four labelled actions and whose filter bar combines a
 * keyword query with department, state and date filters. onInit configures the base list,
 * registers the form adapter with its action buttons and listener, then fills the filter bar. Row
 * taps and action taps both end in a long toast naming the 1-based row, and dictionary filters are
 * answered from the DictCache provider.
 */
package com.lorvetec.common.example;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lorvetec.common.activity.BaseListActivity;

import form.model.FieldInfo;
import form.model.FilterItem;
import form.FormAdapter;

import app.widget.FilterView;
import com.lorvetec.common.view.MzFilterBar;

import app.dictionary.DictionaryLookup;
import app.dictionary2.Dictionary;
import service.DictCache;

import adapter.FormAdapterImpl;

import java.util.Arrays;
import java.util.List;

public class CommonListActivity extends BaseListActivity {

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        setListType(2);
        setTitle("工作计划列表");

        // The listener is set and all four actions are added before setAdapter, so the adapter is
        // complete when the base class receives it; each action's label later becomes the toast
        // text.
        FormAdapter adapter = new FormAdapterImpl(this);
        adapter.setListener(itemClickListener2);
        adapter.add(new FieldInfo(Integer.MAX_VALUE, "仅自己可见", 0xFF000000, 0xffefefef));
        adapter.add(new FieldInfo(Integer.MAX_VALUE, "移入关注", 0xffffffff, 0xfffdc400));
        adapter.add(new FieldInfo(Integer.MAX_VALUE, "定位", 0xffffffff, 0xfffe682a));
        adapter.add(new FieldInfo(Integer.MAX_VALUE, "删除", 0xffffffff, 0xfff60e01));
        setAdapter(adapter);

        // 筛选：关键字查询加部门（字典）、状态（开关）、日期（时间段）
        filterBar.setType(MzFilterBar.FILTER_TYPE_FIELD_FILTER_AND_QUERY);
        filterBar.setFilterItems(Arrays.asList(new FilterItem("dept", "部门", FilterItem.TYPE_DICTIONARY),
                new FilterItem("state", "状态", FilterItem.TYPE_TOGGLE),
                new FilterItem("date", "日期", FilterItem.TYPE_DATE)));
    }

    /**
     * Built as a field initializer, so it already exists when onInit hands it to the adapter.
     */
    private FormAdapter.FormListener itemClickListener2 = new FormAdapter.FormListener() {

        @Override
        public void onItemAction(View view, FieldInfo action, int index) {

            String label = action.getLabel();
            
            // The label picks the message and the index is zero-based, so index 2 on 删除 gives
            // 删除第3条记录; other actions put their own label in front the same way.
            if (label.equals("删除")) {
                showToast("删除第" + (index + 1) + "条记录");
            } else {
                showToast(label + "第" + (index + 1) + "条记录");
            }
        }

        @Override
        public void onItemClick(View view, int index) {
            showToast("点击 position = "+(index + 1));
        }
    };

    /**
     * Every row message goes through here; the toast uses the application context and is shown at
     * once.
     */
    private void showToast(String msg) {

        Context context = getApplicationContext();
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, msg, duration);
        toast.show();
    }

    @Override
    public Dictionary onQueryDictionary(List<FilterItem> filters, String fieldName) {
        // The filters' dictionaries are the ones the app registered (the hub's option lists).
        DictionaryLookup provider = DictCache.getInstance().getProvider();
        // With no provider registered the filter bar gets null; otherwise the entry is looked up
        // by the field name alone, with the second argument left null.
        return provider == null ? null : provider.findEntry(fieldName, null);
    }

    @Override
    public void onFilterCollapse() {

    }

    @Override
    public void onClearAll() {

    }

    @Override
    public void onFilterExpand() {

    }

    @Override
    public void onFilterItemsChanged(FilterItem type, List<FilterItem> filterItems) {

    }

    @Override
    public void onSearchTextChanged(List<FilterItem> filters, String keyword) {

    }

    @Override
    protected void onActionClick(View button) {

    }

    @Override
    public void onFilterItemClick(FilterView rootLayout, FilterItem item) {

    }
}
