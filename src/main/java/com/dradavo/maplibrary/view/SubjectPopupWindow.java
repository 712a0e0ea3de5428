/*
 * Shows a full-width, bottom-anchored panel that lists subject layer groups with their child
 * layers, and dims the activity while the panel is open. The constructor sizes the window from the
 * anchor view and wires the back button. setData then installs a SubjectChildAdapter that reports
 * group taps and child taps through two internal listeners. The group listener forwards the tap
 * and then scrolls an expanded group into view; the child listener clears stale selections and
 * then forwards. The four-argument showAsDropDown and showAtLocation lower the activity window's
 * alpha to 0.8, and dismiss restores it to 1.
 */
package com.dradavo.maplibrary.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavo.maplibrary.R;
import com.dradavo.maplibrary.adapter.SubjectChildAdapter;
import com.dradavo.maplibrary.bean.LayerBean;
import com.dradavo.maplibrary.interfaces.MzInterfaces;
import com.dradavo.maplibrary.util.BaseUtil;
import com.dradavo.maplibrary.util.WindowUtils;
import com.lorvetec.common.view.MzLinearLayoutManager;

import java.util.List;

public class SubjectPopupWindow extends PopupWindow {
    private Context context;
    private View mMenuView;

    private ImageButton backButton;
    private RecyclerView rcvSubject;
    private LinearLayout popupLayout;
    private List<LayerBean> allList;

    private SubjectChildAdapter subjectChildAdapter;
    private MapControlView mapControlView;

    private MzInterfaces.MzListItemOnClickListener mSubjectGroupItemListener;
    private MzInterfaces.MzListItemOnClickListener mSubjectItemListener;

    private View anchorView;


    /**
     * context is the MapControlView's Context and is later cast to Activity, so the map view must
     * live in an Activity. The anchor's top and height are read once, here, to size the window.
     */
    public SubjectPopupWindow(MapControlView mapControlView,
                              MzInterfaces.MzListItemOnClickListener groupItemListener,
                              MzInterfaces.MzListItemOnClickListener itemListener, View anchorView) {
        super(mapControlView);
        this.mapControlView = mapControlView;
        this.context = mapControlView.getContext();
        mSubjectGroupItemListener = groupItemListener;
        mSubjectItemListener = itemListener;
        this.anchorView = anchorView;
        initView();
    }

    /**
     * Collapses the group, then deselects and collapses each non-null child.
     */
    private void clearSelectedStatus(LayerBean parientItem) {
        parientItem.setExpend(false);
        for (int j = 0; j < parientItem.getChildren().size(); j++) {
            LayerBean item = parientItem.getChildren().get(j);
            if (item != null) {
                item.setSelected(false);
                item.setExpend(false);
            }
        }
    }


    private final MzInterfaces.MzListItemOnClickListener subjectGroupListItemListener = new MzInterfaces.MzListItemOnClickListener() {
        @Override
        public void itemClick(int position, LayerBean item) {
            // The caller's group listener runs first, before any scrolling.
            if (mSubjectGroupItemListener != null) {
                mSubjectGroupItemListener.itemClick(position, item);
            }
            // For an expanded group, the scroll is posted to the RecyclerView's queue, so it runs
            // after the current click handling has finished.
            if (item.isExpend()) {
                rcvSubject.post(new Runnable() {
                    @Override
                    public void run() {
                        rcvSubject.scrollToPosition(position);
                    }
                });
            }
        }
    };


    private final MzInterfaces.MzListItemOnClickListener subjectItemListener = new MzInterfaces.MzListItemOnClickListener() {
        @Override
        public void itemClick(int position, LayerBean item) {

            // 清空之前选中项的状态
            mapControlView.getDataManager().getCurrentGroupSubject();
            LayerBean lastSub = mapControlView.getDataManager().getLastGroupSubject();

            // Stale selections are cleared only when a previous subject exists and the tapped
            // child's pid differs from that subject's id. In that case every child in every group
            // is deselected, except one whose id equals the tapped child's. A tap inside the
            // previous subject's group leaves selections as they are.
            if (lastSub != null && item.getPid() != lastSub.getId()) {
                // allList is assigned by setData, which also creates the adapter that delivers
                // these taps, so it is set whenever this runs.
                for (LayerBean parientItem : allList) {
                    //清空子项中的点击状态(点击过切换子项时，之前选中的是一个子项，现在选中的是另一个子项，那么原先选中的子项状态需要还原为未选中状态)
                    for (LayerBean child : parientItem.getChildren()) {
                        if (child.getId() == item.getId()) {
                            continue;
                        } else {
                            child.setSelected(false);
                        }
                    }
                }
            }

            // The list is redrawn before the caller's listener runs.
            subjectChildAdapter.notifyDataSetChanged();

            if (mSubjectItemListener != null) {
                mSubjectItemListener.itemClick(position, item);
            }

        }
    };

    @SuppressLint("NewApi")
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mapControlView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the popup window hosts this layout.
        mMenuView = inflater.inflate(R.layout.popup_window_subject, null);
        popupLayout = (LinearLayout) mMenuView.findViewById(R.id.popup_layout);
        backButton = (ImageButton) mMenuView.findViewById(R.id.view_title_back_img);
        rcvSubject = (RecyclerView) mMenuView.findViewById(R.id.rcv_subject);

        setContentView(mMenuView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // Height is the screen height minus the anchor's top and twice the anchor's height. For
        // example, a 1920-pixel screen, a top of 200 and a height of 100 give 1920 - 200 - 200 =
        // 1520.
        int popHeight = BaseUtil.getScreenMetrics((Activity) context).heightPixels - anchorView.getTop() - anchorView.getHeight() - anchorView.getHeight();

        setHeight(popHeight);
        setFocusable(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.style_popup_window_left);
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
        // The back button closes the panel through dismiss, which also restores the window alpha.
        backButton.setOnClickListener(v -> {
            dismiss();
            return;
        });

    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void setBackgroundAlpha(float bgAlpha) {
        // Sets FLAG_DIM_BEHIND on the activity window and writes bgAlpha into its alpha. Any value
        // below 1 makes the whole activity window partly transparent.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        ((Activity) context).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // Alpha is restored to 1 before the window closes.
        setBackgroundAlpha(1f);
        super.dismiss();
    }

    /**
     * 给列表填充数据
     *
     * @param data
     */
    public void setData(List<LayerBean> data) {

        this.allList = data;
        // A new layout manager is installed on each call, while the adapter is created once and
        // reused with each new list.
        MzLinearLayoutManager mzLinearLayoutManager = new MzLinearLayoutManager(context);
        rcvSubject.setLayoutManager(mzLinearLayoutManager);

        if (subjectChildAdapter == null) {
            subjectChildAdapter = new SubjectChildAdapter(mapControlView, subjectGroupListItemListener, subjectItemListener);
        }

        subjectChildAdapter.setList(allList);
        rcvSubject.setAdapter(subjectChildAdapter);
        // Each new data set starts at the top of the list.
        rcvSubject.scrollToPosition(0);

    }


    public void show(View parent) {
        // This goes through the overridden showAsDropDown, so the activity is dimmed.
        showAsDropDown(parent, 0, 0, Gravity.BOTTOM);

        ViewGroup.LayoutParams params = popupLayout.getLayoutParams();
        // -1 equals MATCH_PARENT. The inner layout's height becomes the screen height divided by
        // 2.5, for example 1920 / 2.5 = 768 pixels.
        params.width = -1;
        double height = WindowUtils.getScreenHeight(context);
        // 调整对话框的大小
        params.height = (int) (height / 2.5);
        popupLayout.setLayoutParams(params);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {

        // 设置添加屏幕的背景透明度
        setBackgroundAlpha(0.8f);
        // The activity is dimmed first, then the popup is shown.
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {

        // Here the popup is shown before the activity is dimmed, the reverse order of
        // showAsDropDown.
        super.showAtLocation(parent, gravity, x, y);
        // 设置添加屏幕的背景透明度
        setBackgroundAlpha(0.8f);
    }


}
