/*
 * Click listener that forwards a click to onSingleClick only when at least 500 ms have passed
 * since the last forwarded click.
 */
package com.dradavo.maplibrary.util;

import android.view.View;

/**
 * @ClassName: OnSingleClickListener
 * @Description: 禁止快速重复点击
 */

public abstract class OnSingleClickListener implements View.OnClickListener {
    //两次点击按钮之间的点击间隔不能少于500毫秒
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts at 0, so the first click always passes; rejected clicks leave it unchanged, so the
     * gap is measured from the last accepted click.
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            // 超过点击间隔后再将lastClickTime重置为当前点击时间
            lastClickTime = curClickTime;
            onSingleClick(v);

        }
    }

    public abstract void onSingleClick(View v);

}
