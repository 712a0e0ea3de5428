/*
 * Lets the user pick a time, a date or both, and keeps the chosen moment in one Calendar that both
 * pickers write into. Each picker change updates the Calendar, formats it through the shared
 * static TimeParser according to panelType, and publishes the text as both the value and the
 * display text. Text passed to setContent is parsed back into the Calendar. onBuildContent
 * inflates the layout, shows the pickers the type needs and seeds them from the Calendar. The
 * parser is static, so setConfig on any panel changes the formats that every panel uses.
 */
package app.panel2;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import app.callback.ViewClickHandler;
import app.config.ChildConfig;
import app.db.DatabaseManager;
import app.db.FieldDefinition;

import com.draderio.R;
import com.calvira.dradavo.error.AutoRunSafeTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间选择面板.
 */
public class DateTimePanel extends BasePanelFragment {

    /**
     * These type codes are the same values passed as the TimeParser type argument. Any other value
     * makes DefaultTimeParser fall back to the date-time pattern, and initViews then leaves both
     * picker layouts as they were inflated.
     */
    public static final int TYPE_TIME = 1;
    public static final int TYPE_DATE = 2;
    public static final int TYPE_DATETIME = 3;

    /**
     * Static and shared by every panel instance, so replacing it or calling setConfig changes
     * parsing and formatting for all panels at once.
     */
    public static TimeParser timeParse = new DefaultTimeParser();

    private int panelType; //面板类型
    private Calendar calendar; //日历

    private TimePicker timePicker; //时间选择器
    private DatePicker datePicker; //日期选择器

    private View timeLayout; //时间选择面板的父布局
    private View dateLayout; //日期选择面板的父布局

    private float screenDensity; //屏幕密度

    public DateTimePanel() {
        super();
        // Starts as a date-only panel set to the moment of construction, until setType or
        // setContent change that.
        panelType = TYPE_DATE;
        calendar = Calendar.getInstance();
    }

    /**
     * 日历时间修改监听
     */
    private DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {

        @Override
        public void onDateChanged(DatePicker datePicker, final int year, final int monthOfYear, final int dayOfMon) {
            new AutoRunSafeTask(getContext()) {
                @Override
                public void run_try(Context context) throws Exception {
                    // Copies only the year, month and day into the Calendar and leaves hour and
                    // minute as they were, so in date-time mode the two pickers combine into one
                    // value.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMon);
                    refreshTime();
                }
            };
        }
    };

    /**
     * 时间修改监听
     */
    private TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {

        @Override
        public void onTimeChanged(TimePicker timePicker, final int hourOfDay, final int minute) {
            new AutoRunSafeTask(getContext()) {
                @Override
                public void run_try(Context context) throws Exception {
                    // Sets only hour and minute; seconds and the date keep their current values,
                    // and the default patterns do not print seconds.
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    refreshTime();
                }
            };
        }
    };

    /**
     * 根据设置的类型，获取时间或日期
     */
    private void refreshTime() {
        // With the default parser, a date panel yields text in yyyy-MM-dd form, a time panel
        // HH:mm, and a date-time panel yyyy-MM-dd HH:mm.
        Date date = calendar.getTime();
        String time = timeParse.formatTime(date, panelType);
        showTime(time);
    }

    /**
     * Walks the view tree depth-first and collects every NumberPicker in child order, so the
     * spinner columns inside a DatePicker or TimePicker can be resized. A null root gives an empty
     * list.
     */
    private List<NumberPicker> findNumberPickers(ViewGroup pickerRoot) {
        List<NumberPicker> list = new ArrayList<>();
        if (pickerRoot == null) {
            return list;
        }
        for (int i = 0; i < pickerRoot.getChildCount(); i++) {
            View view = pickerRoot.getChildAt(i);
            if (view instanceof NumberPicker) {
                list.add((NumberPicker) view);
            } else if (view instanceof ViewGroup) {
                List<NumberPicker> childList = findNumberPickers((ViewGroup) view);
                if (childList.size() > 0) {
                    list.addAll(childList);
                }
            }
        }
        return list;
    }

    private void adjustForScreen() {
        // Called only for date-time panels, where both pickers are shown; it also seeds the time
        // picker from the Calendar.
        setupTimePicker();

        // Compares the screen width in pixels with 420 dp converted by density. For example, at
        // density 2.0 a screen 800 px wide is under 840 and counts as narrow, so date columns
        // shrink to 54 dp and time columns to 48 dp, each with 3 dp side margins.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        if (size.x <= 420 * screenDensity) { //屏幕很窄
            applyPickerLayout(datePicker, 54, 3);
            applyPickerLayout(timePicker, 48, 3);
        }
    }

    /**
     * 设置右上角按钮
     */
    private void setupButtons() {
        //‘下一步’按钮
        TextView btnNext = (TextView) findPanelView(R.id.btn_next_time_panel);
        // In complete mode the button closes the panel; otherwise it moves on through goNext.
        if (mode == MODE_COMPLETE) {
            btnNext.setText("完成");
            btnNext.setOnClickListener(new ViewClickHandler() {
                @Override
                public void onClick_try(View view) {
                    vibrate();
                    dismiss();
                }
            });
        } else {
            btnNext.setOnClickListener(new ViewClickHandler() {
                @Override
                public void onClick_try(View view) {
                    vibrate();
                    goNext();
                }
            });
        }
    }

    /**
     * 设置时间控件
     */
    private void setupTimePicker() {
        // With the default parser this is always true, so the picker runs in 24-hour view and
        // receives HOUR_OF_DAY. A parser returning false makes it receive the 12-hour HOUR value,
        // from 0 to 11.
        boolean isTimeEnabled = timeParse.isTimeEnabled();
        timePicker.setIs24HourView(isTimeEnabled);
        int hour = calendar.get(isTimeEnabled ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    private void initViews() {
        Context context = getContext();
        // Density is read first because adjustForScreen and setPickerLayout use it to convert dp
        // to pixels.
        screenDensity = context.getResources().getDisplayMetrics().density;

        setupButtons();
        setClearVisibility(View.VISIBLE);

        datePicker = (DatePicker) findPanelView(R.id.date_Picker_time_panel);
        timePicker = (TimePicker) findPanelView(R.id.time_Picker_time_panel);
        dateLayout = findPanelView(R.id.fl_date_Picker_time_panel);
        timeLayout = findPanelView(R.id.fl_time_Picker_time_panel);

        // Blocking descendant focus keeps the pickers' inner fields from taking focus.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        //根据面板类型，显式对应的时间选择面板
        switch (panelType) {
            case TYPE_DATE:
                dateLayout.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                break;
            // A time-only panel seeds the time picker here; a date-time panel does the same inside
            // adjustForScreen.
            case TYPE_TIME:
                dateLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                setupTimePicker();
                break;
            case TYPE_DATETIME:
                dateLayout.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                adjustForScreen();
                break;
        }
        //设置时间选择监听
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), dateChangedListener);
        // The time listener is attached only after setupTimePicker has set the hour and minute, so
        // that seeding does not call refreshTime.
        timePicker.setOnTimeChangedListener(timeChangedListener);

        // When no text is set yet, the Calendar's moment (by default the time of construction) is
        // formatted and published at once, so an empty field gets a starting value.
        if (TextUtils.isEmpty(getCurrentText()))
            refreshTime();
    }

    /**
     * 设置单个数值选择器的布局属性
     *
     * @param picker  数值选择器
     * @param width   宽度（dp）
     * @param padding 左右外边距（dp）
     */
    private void setPickerLayout(NumberPicker picker, int width, int padding) {
        // For example, width 54 at density 2.0 gives 108 px, and padding 3 gives margins of 6 px
        // on each side.
        int w = (int) (width * screenDensity);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                w, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) params).setMargins((int) (padding * screenDensity), 0,
                (int) (padding * screenDensity), 0);
        // Internal padding is cleared so the whole narrowed width is left for the column.
        picker.setPadding(0, 0, 0, 0);
        picker.setLayoutParams(params);
    }

    private void applyPickerLayout(FrameLayout layout, int width, int padding) {
        List<NumberPicker> list = findNumberPickers(layout);
        for (int i = 0; i < list.size(); i++) {
            setPickerLayout(list.get(i), width, padding);
        }
    }

    private void showTime(String time) {
        // The same string is sent as the stored value and as the display text; onClear sends an
        // empty string here to wipe the field.
        setCurrentText(time);
        notifyValueChanged(time, time);
    }

    //构造时
    @Override
    void onBuildContent(ViewGroup contentRoot) {
        // The layout must be inflated before initViews looks up its views.
        inflateContent(R.layout.panel_layout_time_fragment_layout);
        initViews();
    }

    //可以用户写入值进来
    @Override
    public void setContent(String value) {
        super.setContent(value);
        // Empty text leaves the Calendar unchanged. The default parser returns the current time,
        // not null, when text does not match its pattern, so unmatched text sets the Calendar to
        // now. If this runs before the content is built, the parsed moment seeds the pickers.
        if (!TextUtils.isEmpty(value)) {
            Date date = timeParse.parseTime(value, panelType);
            if (date != null)
                calendar.setTime(date);
        }
    }

    /**
     * 设置时间格式配置
     *
     * @param field 字段定义
     */
    public void setConfig(FieldDefinition field) {
        // Acts on the static parser, so it affects every panel, not only this one.
        timeParse.reload(field);
    }

    public void setType(int type) {
        this.panelType = type;
    }

    @Override
    protected void onClear() {
        // Publishes an empty value but leaves the Calendar and the pickers at their last position.
        showTime("");
    }

    public interface TimeParser {

        /**
         * 根据时间类型，解析时间
         *
         * @param time 时间
         * @param type 类型 1时间 2日期 3日期时间
         * @return 解析得到的时间
         */
        Date parseTime(String time, int type);

        /**
         * 根据时间类型，格式化时间
         *
         * @param date 时间
         * @param type 类型 1时间 2日期 3日期时间
         * @return 格式化后的文本
         */
        String formatTime(Date date, int type);

        /**
         * 根据字段设置时间格式
         *
         * @param field 字段定义
         */
        void reload(FieldDefinition field);

        /**
         * 是否使用24小时制
         */
        boolean isTimeEnabled();
    }

    /**
     * 默认时间格式处理器，如无自定义处理器，则使用此处理器
     */
    public static class DefaultTimeParser implements TimeParser {

        /**
         * Each pattern has a matching SimpleDateFormat built from it; reload rebuilds each pair
         * together.
         */
        private String dateTimePattern = "yyyy-MM-dd HH:mm";
        private String datePattern = "yyyy-MM-dd";
        private String timePattern = "HH:mm";
        private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern);
        private SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
        private SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);

        /**
         * Unknown type codes fall back to the date-time format.
         */
        private SimpleDateFormat getFormat(int type) {
            switch (type) {
                case TYPE_TIME:
                    return timeFormat;
                case TYPE_DATE:
                    return dateFormat;
                case TYPE_DATETIME:
                    return dateTimeFormat;
                default:
                    return dateTimeFormat;
            }
        }

        @Override
        public Date parseTime(String time, int type) {
            // Starts from the current time, so a ParseException yields now instead of null; the
            // exception is only printed.
            Date date = new Date();
            try {
                date = getFormat(type).parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return date;
        }

        @Override
        public String formatTime(Date date, int type) {
            return getFormat(type).format(date);
        }

        @Override
        public void reload(FieldDefinition field) {
            // Defaults are restored first so formats from an earlier field do not carry over; a
            // null field keeps only the defaults.
            dateTimePattern = "yyyy-MM-dd HH:mm";
            datePattern = "yyyy-MM-dd";
            timePattern = "HH:mm";
            dateTimeFormat = new SimpleDateFormat(dateTimePattern);
            dateFormat = new SimpleDateFormat(datePattern);
            timeFormat = new SimpleDateFormat(timePattern);
            if (field != null) {
                String tableName = field.shortName;
                // Looks up the table named by the field's shortName and scans its relations for
                // entries whose field name equals field.name, ignoring case. The entry's type
                // decides which single pattern it replaces; for example, type DATE with format
                // dd/MM/yyyy replaces only the date format. Other types are ignored, and if
                // several entries match, the last one wins for each type.
                for (ChildConfig item : DatabaseManager.getInstance().getTable(tableName).getTable().getRelations()) {
                    if (field.name.toLowerCase().equals(item.getFieldName().toLowerCase())) {
                        switch (item.getType().toLowerCase()) {
                            case "datetime":
                                dateTimePattern = item.getFormat();
                                dateTimeFormat = new SimpleDateFormat(dateTimePattern);
                                break;
                            case "date":
                                datePattern = item.getFormat();
                                dateFormat = new SimpleDateFormat(datePattern);
                                break;
                            case "time":
                                timePattern = item.getFormat();
                                timeFormat = new SimpleDateFormat(timePattern);
                                break;
                        }
                    }
                }
            }
        }

        @Override
        public boolean isTimeEnabled() {
            // Always true here, so the time picker runs in 24-hour view.
            return true;
        }
    }
}
