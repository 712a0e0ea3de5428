/*
 * Draws a form cell as a titled divider. setCell sizes, titles and colours the title view from the
 * FormCell. The overrides for text, title content, icons, hint, error view, split line and data
 * key do nothing or return empty strings, so shared form code can treat this cell like the others.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lorvetec.common.R;

import app.form3.FormCell;

/**
 * 单元格：标题分割线
 */
public class SplitLineCell extends BaseCellView {

    public SplitLineCell(Context context, int style) {
        super(context, 1, style);
        titleView.setTextColor(Color.BLACK);
    }

    @Override
    public void setCell(FormCell cell) {
        String title = cell.getTitle();
        int height = cell.getHeight();
        // A non-positive height falls back to 8 without a title and 32 with one.
        if (height <= 0) {
            if (TextUtils.isEmpty(title)) {
                height = 8;
            } else {
                height = 32;
            }
        }

        // The height is in dp and is scaled by display density; for example, 32 at density 2.0
        // gives 64 px.
        float p = getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams lp_title = titleView.getLayoutParams();
        lp_title.height = (int) (p * height);
        titleView.setLayoutParams(lp_title);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }

        int bgColor = cell.getBgColor();
        // A colour of 0 counts as unset and is replaced by the form_split_line_color resource.
        if (bgColor != 0) {
            titleView.setBackgroundColor(bgColor);
        } else {
            titleView.setBackgroundColor(getResources().getColor(R.color.form_split_line_color));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_split_line_cell_view_layout;
    }

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public void setText(String value) {
        // 该单元格不需要
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    protected String getShowTitleContent() {
        return "";
    }

    @Override
    public void setTitleIcon(int resId) {
        // 分隔符单元格不用设置
    }

    @Override
    public void setValueIcon(int resId) {
        // 分隔符单元格不用设置
    }

    @Override
    public void setErrorViewVisiblity(int vis) {
        // 分隔符单元格不用设置
    }

    @Override
    public void setHint(String hint) {
        // 分隔符单元格不用设置
    }

    @Override
    public void setSplitLineVisiblity(int visibility) {
        // 分隔符单元格不用设置
    }

    // 分隔符单元格setDataKey不用做任何事情
    @Override
    public void setDataKey(String dataKey) {
    }
}
