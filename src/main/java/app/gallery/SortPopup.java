/*
 * Shows a centred popup with four sort rows and two grouping rows, which together act as one
 * single-choice group. A tap on a row clears all six checkboxes and checks the one for that row.
 * It then passes the row's view id to the listener. The layout is inflated again on each showPopup
 * call, so the checkbox fields point at the newest popup, and that popup starts from its layout's
 * default check state.
 */
package app.gallery;

import app.callback.ViewClickHandler;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorvetec_utils_camera.R;

/**
 * 排序Popup，分组方式选择
 */
public class SortPopup {

    // 点击监听事件
    private OnSortSelectedListener listener;
    /**
     * v is the tapped row layout, not its checkbox, so ids such as R.id.above_for_time or
     * R.id.ll_show_photo_group reach both updateChecks and the listener.
     */
    private View.OnClickListener itemClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) {
            int id = v.getId();
            updateChecks(id);
            if (listener != null) {
                listener.onSortSelected(id);
            }
        }
    };

    // popup内的CheckBox
    private CheckBox aboveForTime, behindForTime, aboveForName, behindForName,
            showPhotoGroup, showPhotoGroupCustom;

    /**
     * Read only in createContentView, so a change takes effect at the next showPopup.
     */
    private boolean hideCustomGroup = false; // 控制popup布局中自定义分组的显示与隐藏


    /*** Constructor ***/
    public SortPopup(OnSortSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Assigns all six checkbox fields that updateChecks relies on. Clicks come only from rows in
     * this view, so they are set before any click arrives.
     */
    private View createContentView(Activity activity) {
        View view = View.inflate(activity, R.layout.popup_layout_camera_sort, null);

        // 初始化并绑定点击事件
        view.findViewById(R.id.ll_show_photo_group).setOnClickListener(itemClickListener);
        showPhotoGroup = (CheckBox)view.findViewById(R.id.cb_show_photo_group);

        LinearLayout llShowPhotoGroupCustom = (LinearLayout) view.findViewById(R.id.ll_show_photo_group_custom);
        showPhotoGroupCustom = (CheckBox)view.findViewById(R.id.cb_show_photo_group_custom);
        llShowPhotoGroupCustom.setOnClickListener(itemClickListener);

        // 如果不显示自定义分组
        if (hideCustomGroup) {
            // GONE also frees the row's space in the layout.
            llShowPhotoGroupCustom.setVisibility(View.GONE);
        }

        LinearLayout aboveForTimeLayout = (LinearLayout) view.findViewById(R.id.above_for_time);
        aboveForTime = (CheckBox)view.findViewById(R.id.above_for_time_cb);
        aboveForTimeLayout.setOnClickListener(itemClickListener);

        LinearLayout behindForTimeLayout = (LinearLayout) view.findViewById(R.id.behind_for_time);
        behindForTime = (CheckBox)view.findViewById(R.id.behind_for_time_cb);
        behindForTimeLayout.setOnClickListener(itemClickListener);

        LinearLayout aboveForNameLayout = (LinearLayout) view.findViewById(R.id.above_for_name);
        aboveForName = (CheckBox)view.findViewById(R.id.above_for_name_cb);
        aboveForNameLayout.setOnClickListener(itemClickListener);

        LinearLayout behindForNameLayout = (LinearLayout) view.findViewById(R.id.behind_for_name);
        behindForName = (CheckBox)view.findViewById(R.id.behind_for_name_cb);
        behindForNameLayout.setOnClickListener(itemClickListener);

        return view;
    }

    // 更新popup内CheckBox状态
    private void updateChecks(int id) {
        // Clearing every box first leaves at most one checked. An id that matches no branch leaves
        // all six cleared.
        aboveForTime.setChecked(false);
        behindForTime.setChecked(false);
        aboveForName.setChecked(false);
        behindForName.setChecked(false);
        showPhotoGroup.setChecked(false);
        showPhotoGroupCustom.setChecked(false);

        if (id == R.id.above_for_time) {
            aboveForTime.setChecked(true);
        } else if (id == R.id.behind_for_time) {
            behindForTime.setChecked(true);
        } else if (id == R.id.above_for_name) {
            aboveForName.setChecked(true);
        } else if (id == R.id.behind_for_name) {
            behindForName.setChecked(true);
        } else if (id == R.id.ll_show_photo_group) {
            showPhotoGroup.setChecked(true);
        } else if (id == R.id.ll_show_photo_group_custom) {
            showPhotoGroupCustom.setChecked(true);
        }
    }

    /*** 通过传入Activity显示该popup ***/
    public void showPopup(Activity activity) {
        View contentView = createContentView(activity);
        // Converts 260 by 300 dp to pixels, for example 520 by 600 at density 2.0.
        int dw = Math.round(260 * activity.getResources().getDisplayMetrics().density);
        int dh = Math.round(300 * activity.getResources().getDisplayMetrics().density);
        PopupWindow popup = new PopupWindow(contentView, dw, dh);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setFocusable(true);
        // Together with focusable and outside-touchable, a non-null background lets a touch
        // outside the popup dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        // Centred on the activity's decor view with no offset.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /*** getter/setter ***/
    public void setHideCustomGroup(boolean hideCustomGroup) {
        this.hideCustomGroup = hideCustomGroup;
    }

    /*** Listeners ***/
    public interface OnSortSelectedListener {
        /**
         * sortId is the view id of the tapped row.
         */
        void onSortSelected(int sortId);
    }
}
