/*
 * Shows a calendar inside the base panel for picking one date or a range, identified to its
 * callback by a code string. Confirm reads the calendar's start and end, and the boolean returned
 * by onConfirmDates decides whether the panel stays open. The clear button either hands an empty
 * result to the callback or only resets the calendar, depending on the type passed in. The next
 * button wraps confirm between onBeforeConfirm and onAfterConfirm; the second runs only when the
 * panel closed.
 */
package app.panel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import app.widget.CalendarUtil;

import com.lorvetec.common.R;
import com.lorvetec.common.view.CalendarList;

import form.model.CalendarDay;

import java.util.Date;

public class DateSelectPanel extends BasePanel {

    private String code;
    private CalendarList calendarList;
    private DateCallback callback;

    public void setCallback(DateCallback callback) {
        this.callback = callback;
    }

    /**
     * The base constructor has already inflated this layout, so findViewById works here. The type
     * is passed to the calendar and also picks the clear behaviour below.
     */
    public DateSelectPanel(Context context, String code, int type, String title) {
        super(context);
        this.code = code;
        setTitleText(title);
        findViewById(R.id.tv_cancel_button_base_panel).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_confirm_button_base_panel).setVisibility(View.VISIBLE);
        setCancelText("关闭");

        calendarList = findViewById(R.id.rv_calendar_list_date_select_panel);
        calendarList.setType(type);

        calendarList.setOnDateSelected(new CalendarList.OnDateSelectedListener() {
            @Override
            public void onDateRangeSelected(Date startDate, Date endDate) {
            }

            @Override
            public void onSingleDateSelected(Date date) {
                CalendarUtil.applyDate(this, date);
            }
        });

        //清除的同时进行“确定”操作
        findViewById(R.id.date_btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With type 0, an onClear result of true stops here. Otherwise an empty range is
                // confirmed, and a false result closes the panel, as in onConfirmClicked. With no
                // callback nothing happens; other types only reset the calendar and keep the panel
                // open.
                if (type == 0){
                    if (callback != null){
                        if(callback.onClear(code,null,null)){
                            return;
                        }
                        if (!callback.onConfirmDates(code, null, null)){
                            dismiss();
                        };
                    }

                }else{
                    calendarList.reset();
                }
            }
        });
    }

    /**
     * With no start date the panel closes without calling the callback. The end may be null when a
     * single date is picked. Returns true only when it dismissed; with no callback it returns
     * false and does nothing.
     */
    @Override
    public boolean onConfirmClicked() {
        if (callback != null) {
            CalendarDay start = calendarList.getStartDate();
            CalendarDay end = calendarList.getEndDate();
            if (start == null) {
                dismiss();
                return true;
            }
            Date startDate = start.getDate();
            Date endDate = (end != null) ? end.getDate() : null;
            if (!callback.onConfirmDates(code, startDate, endDate)) {
                dismiss();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNextClicked() {
        callback.onBeforeConfirm();
        if (onConfirmClicked()) {
            callback.onAfterConfirm();
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.panel_date_select_panel_layout;
    }

    /**
     * Adds 56dp to the clamped base height; for example, 640 + 112 at density 2 gives 752 px.
     */
    @Override
    protected int getPanelHeight(DisplayMetrics metrics) {
        int height = super.getPanelHeight(metrics);
        height += (int)(56.0F * metrics.density);
        return height;
    }

    public void setDateRange(Date startDate, Date endDate) {
        calendarList.setSelectedRange(startDate, endDate);
    }

    /**
     * onNextClicked ignores the result of onAfterConfirm; a true result from onClear means the
     * clear was handled and the panel stays open.
     */
    public interface DateCallback {

        void onBeforeConfirm();

        /**
         * @return true: don't close the panel; false: close the panel.
         */
        boolean onConfirmDates(String itemCode, Date start, Date end);

        boolean onAfterConfirm();

        boolean onClear(String itemCode,Date start, Date end);

    }
}
