/*
 * Lets the user pick sort fields and reports the choice by broadcast instead of an activity
 * result. On init it reads the choosable fields, the already chosen fields and a request code from
 * the launching intent. It puts a fixed extra choice at the front of the choosable list, pads the
 * chosen list to four slots and hands both lists to a SortFieldFragment. doClick drops the empty
 * slots, broadcasts what is left with the same request code under ACTION_SORT_LIST, and then
 * closes the activity.
 */
package com.draderio.mapzone.sort;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draderio.R;
import com.calvira.dradavo.base.MzTryActivity;

import sortfield.SortField;
import sortfield.SortFieldFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class SortListActivity extends MzTryActivity {
    // 排序结果广播用的Action
    public final static String ACTION_SORT_LIST = "sort_list";
    // 可选择排序字段列表
    public final static String INTENT_KEY_ALL_ORDER_FIELD = "allFields";

    // 已选择排序字段列表
    public final static String INTENT_KEY_USED_ORDER_FIELD = "usedFields";
    /**
     * Key for the caller's request code, which doClick sends back unchanged in the broadcast.
     */
    public final static String INTENT_KEY_REQUEST_CODE = "requestCode";
    // fragment
    private SortFieldFragment sortFragment;

    /**
     * The intent's lists replace both defaults in notifyCreated when they are present.
     */
    private ArrayList<SortField> allFields = new ArrayList<SortField>();
    private ArrayList<SortField> usedFields = new ArrayList<SortField>();;

    private int requestCode;

    private void notifyCreated() {
        Serializable f = null;

        // Stays -1 when the caller passed no request code.
        requestCode = getIntent().getIntExtra(INTENT_KEY_REQUEST_CODE, -1);
        f = getIntent().getSerializableExtra(INTENT_KEY_ALL_ORDER_FIELD);
        if (f != null) {
            allFields = (ArrayList<SortField>) f;
        }
        else {
            allFields = new ArrayList<SortField>();
        }
        // Added at index 0 on every creation, so the fragment's choosable list is one entry longer
        // than the caller's.
        allFields.add(0, new SortField("空", ""));

        f = getIntent().getSerializableExtra(INTENT_KEY_USED_ORDER_FIELD);
        if (f != null) {
            usedFields = (ArrayList<SortField>) f;
        }
        // Pads to at least four slots: one chosen field gets three blanks, while six chosen fields
        // stay six.
        while (usedFields.size() < 4) {
            usedFields.add(new SortField("", ""));
        }

        sortFragment = new SortFieldFragment().withFields(allFields,
                usedFields);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_sort_list, sortFragment)
                .commit();
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sort_list);
        notifyCreated();

    }

    /**
     * The loop runs from the end so a removal never shifts an entry that has not been checked yet.
     */
    public void doClick(View view) {
        Intent intent = new Intent();
        // 将空项删除

        for (int i = usedFields.size() - 1; i >= 0; i--) {
            SortField f = usedFields.get(i);
            if (f.isEmpty()) {
                usedFields.remove(i);
            }
        }
        intent.setAction(SortListActivity.ACTION_SORT_LIST);
        intent.putExtra(INTENT_KEY_USED_ORDER_FIELD, usedFields);
        intent.putExtra(INTENT_KEY_REQUEST_CODE, requestCode);

        sendBroadcast(intent);
        finish();
    }
}
