package com.lorvetec.common.example;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec.common.R;
import com.calvira.dradavo.base.MzTitleBarActivity;

import java.util.ArrayList;
import java.util.Arrays;

import swipemenu.SwipeListView;
import swipemenu.SwipeMenuAdapter;
import swipemenu.SwipeMenuItem;

/**
 * 侧滑菜单列表示例：每行向左滑出“置顶”“删除”两个按钮，点击按钮提示所点的按钮和行
 */
public class SwipeMenuActivity extends MzTitleBarActivity {

    private final ArrayList<SwipeMenuItem> menuItems = new ArrayList<>(Arrays.asList(
            new SwipeMenuItem("置顶", 0xFFC7C7CC, 0xFFFFFFFF),
            new SwipeMenuItem("删除", 0xFFF60E01, 0xFFFFFFFF)));

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setTitle("侧滑菜单");
        setContentView(R.layout.activity_swipe_menu);
        SwipeListView listView = new SwipeListView(this);
        listView.setAdapter(new RecordAdapter());
        ((FrameLayout) findViewById(R.id.fl_list_swipe_menu_activity)).addView(listView);
    }

    private class RecordAdapter extends SwipeMenuAdapter {

        RecordAdapter() {
            super(SwipeMenuActivity.this);
            setMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemHolder holder = (ItemHolder) v.getTag();
                    int position = (Integer) holder.view.getTag();
                    Toast.makeText(context, holder.item.getText() + "：" + getItem(position), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        protected View createContentView(int position, View contentView, ViewGroup parent) {
            TextView textView = contentView == null ? new TextView(context) : (TextView) contentView;
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(getItem(position));
            return textView;
        }

        @Override
        protected ArrayList<SwipeMenuItem> getMenuItems() {
            return menuItems;
        }

        @Override
        public int getCount() {
            return 10;
        }

        @Override
        public String getItem(int position) {
            return "记录 " + (position + 1);
        }
    }
}
