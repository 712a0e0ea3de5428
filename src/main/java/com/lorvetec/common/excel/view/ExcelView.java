/*
 * Hosts a spreadsheet-style grid made of a header container and a RecyclerView body, both inflated
 * from a layout and both filled by a BaseGridAdapter. setAdapter first builds the header through
 * refreshTitle and then lets the adapter set up the body recycler. Cell borders are set once, at
 * construction, through CellDrawable.
 */
package com.lorvetec.common.excel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;

import app.grid2.BaseGridAdapter;

import excel.CellDrawable;
import excel.ExcelListener;

/**
 * Excel表头和内容
 */
public class ExcelView extends FrameLayout {

    private FrameLayout headLayout;
    private RecyclerView bodyRecycler;
    private ExcelListener excelListener;
    private BaseGridAdapter adapter;

    public ExcelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The border stroke is 2 dp converted to pixels and truncated, so density 2.75 gives 5 px.
     * This must run after the layout is inflated, because findViewById only searches the inflated
     * children.
     */
    private void initViews() {
        int borderColor = Color.RED;
        float density = getResources().getDisplayMetrics().density;
        int lineStroke = (int) (density * 2);
        CellDrawable.setBorder(borderColor, lineStroke);
        headLayout = findViewById(R.id.fl_head_excel_view_content_layout);
        bodyRecycler = findViewById(R.id.rc_body_excel_view_content_layout);
    }

    private void setTitleView(View view) {
        // Clearing first makes repeated refreshTitle calls replace the header instead of stacking
        // views. The header fills the width and wraps its height.
        headLayout.removeAllViewsInLayout();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headLayout.addView(view, layoutParams);
    }

    public void refreshTitle() {
        if (adapter != null) {
            View view = adapter.createGridView(getContext());
            // A null header view leaves the existing header in place.
            if (view != null) {
                setTitleView(view);
            }
        }
    }

    public void setAdapter(BaseGridAdapter adapter) {
        this.adapter = adapter;

        if (adapter != null) {
            // 显示标题
            refreshTitle();
            adapter.setupRecyclerView(getContext(), bodyRecycler);
        }
    }

    public ExcelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_excel_content_layout, this, true);
        initViews();
    }

    public void setExcelListen(ExcelListener listen) {
        excelListener = listen;
    }

}
