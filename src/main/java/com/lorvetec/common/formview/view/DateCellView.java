/*
 * Form cell for a date or date range: values arrive as strings in the save format, are parsed into
 * start and end dates, and are shown joined with "~" in the display format. Tapping the content
 * opens a DateSelectPanel seeded with the current dates. Confirming stores the new dates, redraws
 * the text and reports the start under the panel's name and the end under the cell's second data
 * key. setCell replaces both formats with those the cell defines, so values set after it use the
 * cell's patterns.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.lorvetec.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.callback.ViewClickHandler;
import app.form3.FormCell;
import app.panel.DateSelectPanel;

/**
 * <pre>
 *     desc   : 时间选择表格
 * </pre>
 */
public class DateCellView extends BaseCellView {

    /**
     * Pattern for stored values when the cell defines no save format.
     */
    public static final String DEFAULT_SAVE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private SimpleDateFormat displayFormat;
    private SimpleDateFormat saveFormat;

    private int dateType = 8;

    private Date startDate, endDate;

    /**
     * Last strings passed to setValueStrings; refreshText empties startText when there is no start
     * date.
     */
    private String startText, endText;

    public DateCellView(Context context, int style, int layoutId) {
        super(context, style, layoutId);
        initViews();
    }

    /**
     * The content view opens the picker on tap; START ellipsis keeps the end of a long range
     * visible.
     */
    private void initViews() {
        setValueIcon(R.drawable.ic_calendar_blue);

        View dateLayout = findViewById(R.id.ll_content_cell_view_layout);
        dateLayout.setOnClickListener(clickHandler);
        valueView.setEllipsize(TextUtils.TruncateAt.START);

        // Fallback formats, used until setCell replaces them.
        displayFormat = new SimpleDateFormat("yyyy年M月d日");
        saveFormat = new SimpleDateFormat(DEFAULT_SAVE_DATE_FORMAT);
    }

    /**
     * A start and an end give "start~end", and a start alone gives just its text. Without a start
     * date the text is cleared, even if an end date is set.
     */
    private void refreshText() {
        if (startDate != null) {
            String result = displayFormat.format(startDate);
            if (endDate != null) {
                result += "~" + displayFormat.format(endDate);
            }
            setText(result);
        } else {
            startText = "";
            if (!TextUtils.isEmpty("")) {
                setText(startText);
            } else {
                setText("");
            }
        }
    }

    /**
     * A string that does not match the save format throws ParseException, which is printed. Since
     * start is parsed first, a bad start also leaves end unparsed and both null. Example: under
     * the default pattern a text with only the date part fails, and the cell shows empty.
     */
    public void setValueStrings(String startText, String endText) {
        this.startText = startText;
        this.endText = endText;

        Date start = null, end = null;
        try {
            if (!TextUtils.isEmpty(startText)) {
                start = saveFormat.parse(startText);
            }
            if (!TextUtils.isEmpty(endText)) {
                end = saveFormat.parse(endText);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        setDates(start, end);
    }

    // 这里是直接改变对象的值
    public void setDates(Date start, Date end) {
        startDate = start;
        endDate = end;
        refreshText();
    }

    /**
     * super runs first so state and config apply before the formats change; text already shown is
     * not redrawn with the new display format.
     */
    @Override
    public void setCell(FormCell cell) {
        super.setCell(cell);
        String showFormat = cell.getShowFormat();
        if (!TextUtils.isEmpty(showFormat)) {
            displayFormat = new SimpleDateFormat(showFormat);
        } else {
            displayFormat = new SimpleDateFormat("yyyy年M月d日");
        }

        String saveFormat2 = cell.getSaveFormat();
        if (!TextUtils.isEmpty(saveFormat2)) {
            saveFormat = new SimpleDateFormat(saveFormat2);
        } else {
            saveFormat = new SimpleDateFormat(DEFAULT_SAVE_DATE_FORMAT);
        }
    }

    /**
     * Unlike setCell, redraws at once with the new pattern.
     */
    public void setDateFormat(String format) {
        this.displayFormat = new SimpleDateFormat(format);
        refreshText();
    }

    /**
     * Takes only a start string, so any end date is cleared.
     */
    @Override
    public void setValue(String valueStr) {
        setValueStrings(valueStr, null);
    }

    @Override
    protected int getHintResId(FormCell cell) {
        return R.string.cell_hint_date;
    }

    /**
     * Callback for the picker panel; the panel's name argument is used as the key for the start
     * and getDataKey2 as the key for the end.
     */
    private DateSelectPanel.DateCallback pickerListener = new DateSelectPanel.DateCallback() {
        @Override
        public boolean onClear(String name, Date start, Date end) {
            // Null dates become empty strings. Returns true as soon as the listener's isFieldValid
            // accepts the start, or the end when one is given; without a listener it returns
            // false.
            if (cellViewListener != null) {
                String startText = (start != null ? saveFormat.format(start) : "");
                String endText = (end != null ? saveFormat.format(end) : "");
                boolean vFlag = cellViewListener.isFieldValid(name, startText);
                if (vFlag) {
                    return true;
                }
                if (end != null) {
                    vFlag = cellViewListener.isFieldValid(cell
                            .getDataKey2(), endText);
                    if (vFlag) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onConfirmDates(String name, Date start, Date end) {
            // 这里是直接改变对象的值
            DateCellView.this.startDate = start;
            DateCellView.this.endDate = end;

            refreshText();

            // Reports the start under name and, only when an end exists, the end under the second
            // data key; null dates are sent as empty strings.
            if (cellViewListener != null) {
                String startText = (start != null ? saveFormat.format(start) : "");
                String endText = (end != null ? saveFormat.format(end) : "");
                cellViewListener.isFieldRequired(name, startText);

                if (end != null) {
                    cellViewListener.isFieldRequired(cell
                            .getDataKey2(), endText);
                }
            }

            return false;
        }

        @Override
        public boolean onAfterConfirm() {
            // Both confirm hooks need a presenter set through setPresenter; onBeforeConfirm
            // switches it on and onAfterConfirm returns its state.
            return presenter.isOn();
        }

        @Override
        public void onBeforeConfirm() {
            presenter.setOn(true);
        }
    };

    @Override
    public boolean onEditRequest() {
        // When the listener's canEdit returns true the panel is not opened and the request reports
        // false.
        if (cellViewListener != null && cellViewListener.canEdit(this)) {
            return false;
        }

        // Type 11 opens the panel in mode 1, and every other type in mode 0.
        int mode = 0;
        if (getType() == 11) {
            mode = 1;
        }
        DateSelectPanel panel = new DateSelectPanel(getContext(), getDataKey(), mode, getTitle());

        // For type 8 with no start, the start becomes today at midnight (hour, minute and second
        // zeroed) and is stored in startDate before the panel opens, without redrawing the text.
        if (getType() == 8 && startDate == null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(System.currentTimeMillis()));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            startDate = cal.getTime();
            panel.setDateRange(startDate, null);
        } else {
            panel.setDateRange(startDate, endDate);
        }
        panel.setCallback(pickerListener);
        panel.show();
        // When the panel closes, the listener's isReadOnly is called.
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cellViewListener != null) {
                    cellViewListener.isReadOnly();
                }
            }
        });
        return true;
    }

    public void setValue(Date date) {
        setDates(date, null);
    }

    /**
     * Opens the picker directly, skipping the hidden-cell check that a tap applies.
     */
    @Override
    protected void onForceEdit() {
        onEditRequest();
    }

    private ViewClickHandler clickHandler = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            // Hidden cells ask for a forced edit first, as a long press does in the base class.
            if (cell.isHidden()) {
                showForceEditWarning(getContext());
            } else {
                onEditRequest();
            }
        }
    };

    /**
     * Clears through the confirm path, so the text empties and the listener receives an empty
     * start string, instead of the base clearValue's setText and onValueCleared.
     */
    @Override
    public void clearValue() {
        pickerListener.onConfirmDates(getDataKey(), null, null);
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }
}
