/*
 * Shows a fixed-size dropdown list of AreaBean items under an anchor view and reports which item
 * was tapped. The constructor inflates the list layout first in initView, so that initPopWindow
 * can install it as content and attach an AreaAdapter to its RecyclerView. setData later pushes
 * rows into that same adapter. Tapping a row calls the caller's listener and then dismisses the
 * popup, so the listener runs while the window is still showing.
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
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavo.maplibrary.R;
import com.dradavo.maplibrary.adapter.AreaAdapter;
import com.dradavo.maplibrary.bean.AreaBean;
import com.dradavo.maplibrary.interfaces.MzInterfaces;
import com.dradavo.maplibrary.util.BaseUtil;

import java.util.List;

public class AreaPopupWindow extends PopupWindow {
    // 上下文
    protected Context context;
    // 子菜单列表的RecyclerView对象
    protected RecyclerView recyclerView;
    private MapControlView mapControlView;
    // 菜单项的点击监听
    private MzInterfaces.OnAreaItemClickListener mOnClickListener;
    // 适配器
    private AreaAdapter resultAdapter;
    private View mMenuView;

    /**
     * The MapControlView is both the popup's construction context and the owner handed to the
     * adapter; its own Context is kept separately for inflation and size conversion.
     */
    public AreaPopupWindow(MapControlView context,
                           MzInterfaces.OnAreaItemClickListener onClickListener) {
        super(context);
        this.context = context.getContext();
        mapControlView = context;
        mOnClickListener = onClickListener;

        // 初始化原始设置
        initView();
        // 初始化弹出窗口
        initPopWindow();
    }

    private void initPopWindow() {
        setContentView(mMenuView);
        // Width and height are given in dp, 160 by 300, and converted to pixels by
        // BaseUtil.dpToPx.
        setWidth(BaseUtil.dpToPx(context, 160));
        setHeight(BaseUtil.dpToPx(context, 300));
        setFocusable(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A non-null background, even a transparent one, lets setOutsideTouchable dismiss the
        // window on outside taps on older platform versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setTouchable(true);
        setClippingEnabled(false);
        setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false hands every touch on to the popup's normal handling rather than
                // consuming it here.
                return false;
            }
        });

        // 为列表设置适配器
        resultAdapter = new AreaAdapter(mapControlView, (position, item) -> {
            // 运行监听器
            mOnClickListener.onItemClick(position, item);
            // 和关闭（弹出）这个列表
            dismiss();
        });
        // Installs the adapter built above. Its row callback calls mOnClickListener without a null
        // check, so the constructor's listener must not be null.
        setAdapter(resultAdapter);
    }

    @SuppressLint("NewApi")
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the popup window, not a view hierarchy, hosts this
        // layout.
        mMenuView = inflater.inflate(R.layout.popup_window_list_item, null);

        recyclerView = (RecyclerView) mMenuView
                .findViewById(R.id.item_list_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                context);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * 清空列表中的子视图并设置适配器
     */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        // Old child views are removed before the adapter is swapped, so rows from a previous
        // adapter do not linger.
        recyclerView.removeAllViews();
        recyclerView.setAdapter(adapter);
    }

    /** 给列表填充数据 */
    public void setData(List<AreaBean> data) {
        // Replaces the adapter's whole list and redraws every row; nothing is diffed, so each call
        // rebinds the full list.
        if (resultAdapter != null) {
            // 更新适配器状态
            resultAdapter.setList(data);
            // 通知资料改变
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 设置窗口高度
     *
     * @param windowHeight
     */
    public void setWindowHeight(int windowHeight) {
        setHeight(windowHeight);
    }

    /**
     * 设置窗口宽度
     *
     * @param windowWidth
     */
    public void setWindowWidth(int windowWidth) {
        setWidth(windowWidth);
    }

    /**
     * 显示弹窗
     *
     * @param parent
     */
    public void show(View parent) {
        // Drops the popup below parent, shifted 50 pixels to the left of parent's left edge.
        showAsDropDown(parent, -50, 0);
    }

}
