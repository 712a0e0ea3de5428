/*
 * Plain text cell with a fixed form id of 1 and its own layout; it hides the value icon and
 * applies a positive cell height in dp to the text field.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.view.View;

import com.lorvetec.common.R;

import app.form3.FormCell;

public class TextCellView2 extends BaseCellView {


    public TextCellView2(Context context, int layoutStyle) {
        super(context, 1, layoutStyle);
        initView();
    }

    @Override
    public void setCell(FormCell cell) {
        super.setCell(cell);
        int height = cell.getHeight();
        // Zero or negative heights leave the layout height unchanged.
        if(height > 0) {
            valueView.getLayoutParams().height = (int) (height * getResources().getDisplayMetrics().density);
        }
    }

    private void initView() {
        valueIconView.setVisibility(View.GONE);
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_edit_cell_view_layout_h_text_view;

    }
}
