package form.model;

import java.util.Date;

/**
 * One cell of the calendar list: a month header, a day of a month, or a blank cell (no day text)
 * that pads a month's first and last row.
 */
public class CalendarDay {
    /** A day cell or a blank cell. */
    public static final int item_type_day = 1;
    /** A month header spanning the whole row. */
    public static final int item_type_month = 2;

    public static final int ITEM_STATE_NORMAL = 0;
    public static final int ITEM_STATE_BEGIN_DATE = 1;
    public static final int ITEM_STATE_END_DATE = 2;
    public static final int ITEM_STATE_SELECTED = 3;

    private Date date;
    private String month;
    private String day;
    private int itemType = item_type_day;
    private int itemState = ITEM_STATE_NORMAL;
    private boolean today;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** The month as "yyyy-MM". */
    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /** The day of the month as text; empty for blank cells and headers. */
    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemState() {
        return itemState;
    }

    public void setItemState(int itemState) {
        this.itemState = itemState;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    /** The sticky-header text of the cell: its month. */
    public String getLabel() {
        return month;
    }
}
