/*
 * Shows a dropdown legend panel with a title, a radio group and a list of LegendBean entries, or a
 * no-data message in place of the list. The legend adapter is created only inside show, anew each
 * time the popup opens. So setData must come after show: until then legendAdapter is null, and
 * setData only shows the empty message. show also resets the radio group to its first button and
 * starts from the empty view, which setData replaces with the list once it has entries.
 */
package com.dradavo.maplibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavo.maplibrary.R;
import com.dradavo.maplibrary.adapter.LegendAdapter;
import com.dradavo.maplibrary.bean.LegendBean;
import com.dradavo.maplibrary.util.BaseUtil;

import java.util.List;

public class LegendPopupWindow extends PopupWindow {
    private final Context context;
    private TextView legendTitle;
    private RadioGroup radioGroup;
    private TextView noDataText;
    private LinearLayout linearLayout;
    private RecyclerView recyclerView;
    private LegendAdapter legendAdapter;
    private MapControlView mapControlView;

    /**
     * Content and window settings are built at once; the list has no adapter until show runs.
     */
    public LegendPopupWindow(MapControlView parent) {
        super(parent);
        this.mapControlView = parent;
        context = parent.getContext();
        initPopupWindow();
    }

    @SuppressLint("NewApi")
    private View createContentView() {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.view_legend_window, null);
        legendTitle = (TextView) contentView
                .findViewById(R.id.view_legend_title);
        radioGroup = (RadioGroup) contentView
                .findViewById(R.id.view_legend_radiogroup);
        noDataText = (TextView) contentView
                .findViewById(R.id.view_legend_no_data);

        linearLayout = (LinearLayout) contentView
                .findViewById(R.id.view_legend_recycler_ll);

        recyclerView = (RecyclerView) contentView
                .findViewById(R.id.view_legend_recycler);

        radioGroup
                .setOnCheckedChangeListener((group, checkedId) -> {
                });

        return contentView;
    }

    /**
     * 初始化
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initPopupWindow() {
        // 获取View的布局，并完成其填充
        setContentView(createContentView());

        // Both dimensions come from dimension resources read through BaseUtil.getDimension.
        setWidth(BaseUtil.getDimension(context, R.dimen.legend_window_width));
        setHeight(BaseUtil
                .getDimension(context, R.dimen.legend_window_height));

        setFocusable(false);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setTouchable(true);
        setClippingEnabled(false);

        setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's default handling.
                return false;
            }
        });

    }

    public void setData(List<LegendBean> legendList) {
        // Any of three cases shows the empty message: show has not been called yet, the list is
        // null, or the list is empty.
        if (legendAdapter == null || legendList == null
                || legendList.size() <= 0) {
            showEmptyView();
        } else {
            // 有数据
            showDataView();
            // The list is handed to the current adapter and every row is redrawn.
            legendAdapter.setData(legendList);
            legendAdapter.notifyDataSetChanged();
        }
    }

    public void show(View parent, int xoff, int yoff) {
        showAsDropDown(parent, xoff, yoff);

        // Each opening resets the selection to the first radio button.
        radioGroup.check(R.id.view_legend_radio_butt1);

        // 设置LayoutManager
        showEmptyView();
        // A fresh layout manager and adapter replace the previous ones every time the popup opens,
        // so earlier data is not shown again until setData runs.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                context);
        recyclerView.setLayoutManager(linearLayoutManager);

        // 设置列表
        legendAdapter = new LegendAdapter(mapControlView);
        recyclerView.setAdapter(legendAdapter);
    }

    public void showDataView() {

        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }

        if (noDataText != null) {
            noDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the list and shows the fixed no-data message.
     */
    public void showEmptyView() {
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }

        if (noDataText != null) {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("当前显示图层无图例数据");
        }
    }

    @Override
    public void dismiss() {

        super.dismiss();

    }

    public void setTitle(String title) {

        // legendTitle is found during construction, so the title can be set before show.
        legendTitle.setText(title);

    }

}
