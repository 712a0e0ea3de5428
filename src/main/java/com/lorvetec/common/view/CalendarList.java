/*
 * Shows a scrollable month-by-month calendar in a seven-column grid and lets the user pick one
 * date or a start and end range. buildDates flattens the months into one list of month headers,
 * blank padding cells and day cells. The nested CalendarAdapter renders that list, and the outer
 * view changes it directly through adapter.items. Taps pass from the adapter's click listener into
 * selectDay, which changes each cell's item state, keeps startDate and endDate pointing at cells
 * in that list, reports through OnDateSelectedListener and redraws the whole list. Because the
 * range is found again with indexOf on startDate and endDate, they must stay the same objects held
 * in adapter.items; reset rebuilds the list and clears both together.
 */
package com.lorvetec.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ViewClickHandler;

import com.lorvetec.common.R;

import form.model.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CalendarList extends FrameLayout{
    RecyclerView recyclerView;

    CalendarAdapter adapter;
    /**
     * Set as a side effect of buildDates to the index just after the current month's header, so
     * initView scrolls one item earlier to show that header first.
     */
    private int todayPosition = 0;
    /**
     * Values for setType; selectDay compares only against SELECT_TYPE_DATE, so any other value
     * behaves as range mode.
     */
    public final static int SELECT_TYPE_DATE = 0;
    public final static int SELECT_TYPE_DATE_RANGE = 1;
    /**
     * 日期选择类型，0-单一日期，1-日期范围
     */
    private int selectType = SELECT_TYPE_DATE;
    /**
     * These hold cells of adapter.items by reference; endDate is only set while startDate is set,
     * and reset clears both.
     */
    private CalendarDay startDate;
    private CalendarDay endDate;
    /**
     * May be null; every call site checks it before notifying.
     */
    OnDateSelectedListener dateListener;

    /**
     * Both constructors end in initView, so the grid, its data and the click handling are ready
     * once construction returns.
     */
    public CalendarList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * The range comes from the current clock alone: from the first day of the month twelve months
     * back up to the same day twelve months ahead. That gives 25 month blocks: today's month plus
     * twelve on each side.
     */
    private List<CalendarDay> buildDates(String endDate, String startDate){
        List<CalendarDay> items = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfMonth = new SimpleDateFormat("yyyy-MM");
        try {
            Calendar cal = Calendar.getInstance();
            Date today = new Date();
            cal.setTime(today);
            cal.add(Calendar.MONTH, 12);
            // The upper bound is today plus twelve months; parsing it back with sdf below turns it
            // into that day's local midnight.
            endDate = sdf.format(new Date(cal.getTimeInMillis()));

            Date endDateObj = sdf.parse(endDate);
            Calendar c = Calendar.getInstance();
            // Formatting and then parsing today drops the time of day, so c starts at local
            // midnight before it moves to the 1st and back twelve months.
            c.setTime(sdf.parse(sdf.format(today)));
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, -12);

            Calendar subCal = Calendar.getInstance();
            // These strings drive the today check: month as yyyy-MM and day of month with no
            // leading zero, e.g. "7" and not "07", matching how day cells are labelled.
            String currentMonth = sdfMonth.format(new Date());
            String currentDay = "" + Calendar.getInstance().get(Calendar.DATE);
            long currentDate = System.currentTimeMillis();
            // Each pass emits one month: a full-width header, leading blanks, one cell per day and
            // trailing blanks, so each month's days fill whole rows of seven.
            while(c.getTimeInMillis() <= endDateObj.getTime()) {
                CalendarDay month = new CalendarDay();
                month.setDate(c.getTime());
                month.setMonth(sdfMonth.format(month.getDate()));
                month.setItemType(CalendarDay.item_type_month);
                items.add(month);

                // Going to the 1st of the next month and back one day finds this month's last day
                // for months of 28 to 31 days; subCal then returns to the 1st.
                subCal.setTime(c.getTime());
                subCal.set(Calendar.DATE, 1);
                subCal.add(Calendar.MONTH, 1);
                subCal.add(Calendar.DATE, -1);
                Date lastDayOfMonth = subCal.getTime();
                subCal.set(Calendar.DATE, 1);
                // True for every month up to the current one, so after the loop todayPosition
                // points just past the current month's header.
                if(subCal.getTimeInMillis() < currentDate){
                    todayPosition = items.size();
                }
                while(subCal.getTimeInMillis() <= lastDayOfMonth.getTime()) {
                    // 每月第一天，说明是新的一行，需要在左侧空出一些位置
                    if(subCal.get(Calendar.DAY_OF_MONTH) == 1){
                        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so rows start on
                        // Sunday; a month whose 1st is a Wednesday (4) gets 3 leading blanks.
                        int startIndex = subCal.get(Calendar.DAY_OF_WEEK) - 1;
                        addEmptyCells(items, startIndex, month.getMonth());
                    }
                    CalendarDay item = new CalendarDay();
                    item.setDate(subCal.getTime());

                    String day = "" + subCal.get(Calendar.DATE);
                    String monthItem = month.getMonth();
                    // Both strings must match, so only the current month's cell is marked as
                    // today, not the same day number in other months.
                    if (monthItem.equalsIgnoreCase(currentMonth)) {
                        if (day.equalsIgnoreCase(currentDay)) {
                            item.setToday(true);
                        }
                    }

                    item.setDay(day);
                    item.setMonth(monthItem);
                    items.add(item);

                    if(subCal.getTimeInMillis() == lastDayOfMonth.getTime()){
                        // Trailing blanks complete the last row: a last day on Friday (6) adds 1
                        // blank, and one on Saturday (7) adds none.
                        int endIndex = 7 - subCal.get(Calendar.DAY_OF_WEEK);
                        addEmptyCells(items, endIndex, month.getMonth());
                    }
                    subCal.add(Calendar.DATE, 1);
                }
                // The loop ends once the next month's 1st is past the upper bound.
                c.add(Calendar.MONTH, 1);
            }
        } catch (Exception e){

        }

        return items;
    }

    /**
     * Padding cells carry only the month, with no day text and no date set; the selection code
     * recognises them by an empty day or a null date.
     */
    private void addEmptyCells(List<CalendarDay> dataList, int count, String month){
        for (int i = 0; i < count; i++) {
            CalendarDay emptyItem = new CalendarDay();
            emptyItem.setMonth(month);
            dataList.add(emptyItem);
        }
    }

    private void initView(Context context){
        // The inflated layout must contain the recyclerView id, because findViewById searches the
        // child added here.
        addView(LayoutInflater.from(context).inflate(R.layout.item_calendar, this, false));
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new CalendarAdapter();
        // Seven columns, one per weekday; the lookup gives month headers all seven spans, so each
        // header fills its own row, and it reads adapter.items, so it must stay in step with the
        // list.
        GridLayoutManager manager = new GridLayoutManager(context,7);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(CalendarDay.item_type_month == adapter.items.get(position).getItemType())
                    return 7;
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // Filling the list also sets todayPosition, which the scroll below needs, so this must
        // come first.
        adapter.items.addAll(buildDates("",""));
        // 初始显示到当前日期
        recyclerView.scrollToPosition(todayPosition - 1);

        StickyHeaderDecoration decoration = new StickyHeaderDecoration();
        recyclerView.addItemDecoration(decoration);

        adapter.setOnItemClickListener(new CalendarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on headers and blanks also arrive here; selectDay discards them.
                selectDay(adapter.items.get(position));
            }
        });
    }

    /**
     * Applies one tap according to selectType. Range mode runs a cycle: the first tap sets the
     * start, a later tap sets the end and fills the cells between, and a tap after a complete
     * range starts over from the tapped cell. The method ends by toggling labels and redrawing the
     * list.
     */
    private void selectDay(CalendarDay item){
        if(item.getItemType() == CalendarDay.item_type_month
                || TextUtils.isEmpty(item.getDay())){
            return;
        }
        // 单一日期选择
        if(selectType == SELECT_TYPE_DATE){
            // This must run while startDate and endDate still point at the old cells, because it
            // finds the range with indexOf on them.
            clearRangeHighlight();
            // 设置前一个已选日期为未选择
            if(startDate != null){
                startDate.setItemState(CalendarDay.ITEM_STATE_NORMAL);
            }
            // 设置自己为已选日期
            startDate = item;
            item.setItemState(CalendarDay.ITEM_STATE_BEGIN_DATE);

            if(dateListener != null){
                // Single mode reports through onDateRangeSelected with a null end.
                dateListener.onDateRangeSelected(startDate.getDate(), null);
            }
        }else {
            if(startDate == null){
                startDate = item;
                if(dateListener != null){
                    // In range mode a lone start is reported through onSingleDateSelected.
                    dateListener.onSingleDateSelected(item.getDate());
                }
                item.setItemState(CalendarDay.ITEM_STATE_BEGIN_DATE);
            }else if(endDate == null){
                // Tapping the start cell again is ignored, so it cannot also become the end.
                if(startDate != item){
                    // 点击日期比开始日期小，那么重置开始日期
                    if(item.getDate().getTime() < startDate.getDate().getTime()){
                        // 将就日期去掉高亮
                        startDate.setItemState(CalendarDay.ITEM_STATE_NORMAL);
                        // Tapping an earlier date moves the start instead of making an end.
                        startDate = item;
                        item.setItemState(CalendarDay.ITEM_STATE_BEGIN_DATE);
                    }else {
                        // Any date not earlier closes the range, e.g. start at index 12 and tap
                        // index 20: cells 13 to 19 become selected and 20 becomes the end.
                        endDate = item;
                        item.setItemState(CalendarDay.ITEM_STATE_END_DATE);
                        markRangeCells();

                        if(dateListener != null){
                            dateListener.onDateRangeSelected(startDate.getDate(), endDate.getDate());
                        }
                    }
                }
            }else if(startDate != null && endDate != null){
                // 已有选择的日期范围，则重新选择
                clearRangeHighlight();
                // 还原前面的开始日期
                startDate.setItemState(CalendarDay.ITEM_STATE_NORMAL);

                // 重新选择
                startDate = item;
                item.setItemState(CalendarDay.ITEM_STATE_BEGIN_DATE);

                // 还原前面的结束日期
                endDate.setItemState(CalendarDay.ITEM_STATE_NORMAL);
                // No listener is called when a finished range is replaced by a new start.
                endDate = null;
            }
        }


        // Start and end labels show only once both ends exist; the full redraw picks up every
        // state change made above.
        adapter.setShowLabel(endDate != null);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks only the cells strictly between the two ends and skips cells without day text, so
     * blank padding cells keep their state.
     */
    private void markRangeCells(){
        if(endDate == null || startDate == null){
            return;
        }
        int startIndex = adapter.items.indexOf(startDate) + 1;
        int endIndex = adapter.items.indexOf(endDate);

        for (int i = startIndex; i < endIndex; i++) {
            CalendarDay calendarDay = adapter.items.get(i);
            if (TextUtils.isEmpty(calendarDay.getDay())) {
                continue;
            }
            calendarDay.setItemState(CalendarDay.ITEM_STATE_SELECTED);
        }
    }

    /**
     * Drops the selection by rebuilding every cell, which also recomputes the today flag and
     * todayPosition; the list is not scrolled again.
     */
    public void reset() {
        endDate = null;
        startDate = null;
        adapter.items.clear();
        adapter.items.addAll(buildDates("",""));
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets each cell strictly between the two ends, blanks included, but not the ends
     * themselves, which callers reset. It redraws on its own because it is public.
     */
    public void clearRangeHighlight(){
        if(endDate == null || startDate == null){
            return;
        }
        int startIndex = adapter.items.indexOf(startDate) + 1;
        int endIndex = adapter.items.indexOf(endDate);

        for (int i = startIndex; i < endIndex; i++) {
            adapter.items.get(i).setItemState(CalendarDay.ITEM_STATE_NORMAL);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Counts whole local days since the epoch by adding the default zone's offset at that instant
     * before dividing by a day in milliseconds. E.g. 129,600,000 ms (1.5 days) at offset zero
     * gives floor(1.5) = 1, so all times on one local day compare equal.
     */
    private static long dayNumber(Date date){
        long time = date.getTime();
        return (long) Math.floor((time + TimeZone.getDefault().getOffset(time)) / (24 * 60 * 60 * 1000.0));
    }

    /**
     * 设置需要高亮的日期范围
     */
    public void setSelectedRange(Date sDate, Date eDate){
        if(sDate == null){
            return;
        }

        // 转成精确的天数
        long targetDay = dayNumber(sDate);
        // Walks the list in order. The first dated cell on the start day becomes the begin cell,
        // and each dated cell after it is marked selected until one on the end day becomes the end
        // and turns labels on. Day numbers are compared because cell dates sit at local midnight
        // while the given dates may carry a time.
        boolean markRange = false;
        for (CalendarDay day : adapter.items) {
            if(day.getDate() == null){
                continue;
            }
            long dayValue = dayNumber(day.getDate());
            if(dayValue == targetDay){
                if(markRange){
                    endDate = day;
                    day.setItemState(CalendarDay.ITEM_STATE_END_DATE);
                    adapter.setShowLabel(true);
                    break;
                }else {
                    markRange = true;
                    startDate = day;
                    day.setItemState(CalendarDay.ITEM_STATE_BEGIN_DATE);
                    if(eDate == null){
                        break;
                    }
                    // From here on, targetDay holds the end day.
                    targetDay = dayNumber(eDate);
                    // An end date that is not after the start leaves only the start cell marked.
                    if(targetDay <= dayValue){
                        break;
                    }
                }
            }else if(markRange){
                day.setItemState(CalendarDay.ITEM_STATE_SELECTED);
            }
        }
    }

    /**
     * Returns the cell object itself; it is null when no end is chosen.
     */
    public CalendarDay getEndDate() {
        return endDate;
    }

    public CalendarDay getStartDate() {
        return startDate;
    }

    /**
     * Replaces any earlier listener; null turns notifications off.
     */
    public void setOnDateSelected(OnDateSelectedListener onDateSelected) {
        this.dateListener = onDateSelected;
    }

    /**
     * 设置日期选择类型，0-单一日期，1-日期范围
     */
    public void setType(int selectType) {
        this.selectType = selectType;
    }

    public interface OnDateSelectedListener{
        void onSingleDateSelected(Date date);

        void onDateRangeSelected(Date startDate, Date endDate);
    }

    /**
     * Renders the flat list built by buildDates; the outer view changes item states and calls
     * notifyDataSetChanged itself.
     */
    public static class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * CalendarList fills and changes this list directly, and both getItemViewType and the span
         * lookup read it.
         */
        ArrayList<CalendarDay> items = new ArrayList<>();
        private OnItemClickListener itemClickListener;
        /**
         * When true, begin and end cells show a start or end label under the day.
         */
        private boolean showLabel;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if(viewHolder instanceof MonthViewHolder){
                ((MonthViewHolder) viewHolder).title.setText(items.get(i).getMonth());
            }else {
                DayViewHolder holder = (DayViewHolder) viewHolder;
                holder.dayText.setText(items.get(i).getDay());
                // The label is hidden first because holders are reused; only the branches below
                // that need it show it again.
                holder.checkText.setVisibility(View.GONE);

                CalendarDay calendarDay = items.get(i);
                if(calendarDay.getItemState() == CalendarDay.ITEM_STATE_BEGIN_DATE
                || calendarDay.getItemState() == CalendarDay.ITEM_STATE_END_DATE){
                    holder.itemView.setBackgroundColor(Color.parseColor("#ff6600"));
                    holder.dayText.setTextColor(Color.WHITE);
                    if(showLabel){
                        holder.checkText.setVisibility(View.VISIBLE);
                        if(calendarDay.getItemState() == CalendarDay.ITEM_STATE_END_DATE){
                            holder.checkText.setText("结束");
                        }else {
                            holder.checkText.setText("开始");
                        }
                    }
                }else if(calendarDay.getItemState() == CalendarDay.ITEM_STATE_SELECTED){
                    holder.itemView.setBackgroundColor(Color.parseColor("#ffa500"));
                    holder.dayText.setTextColor(Color.WHITE);
                }else if(calendarDay.isToday()){
                    holder.itemView.setBackgroundColor(Color.WHITE);
                    holder.dayText.setTextColor(Color.parseColor("#ff6600"));
                    holder.checkText.setVisibility(View.VISIBLE);
                    holder.checkText.setTextColor(Color.parseColor("#ff6600"));
                    holder.checkText.setText("今天");
                }else {
                    holder.itemView.setBackgroundColor(Color.WHITE);
                    holder.dayText.setTextColor(Color.BLACK);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The view type is the cell's item type from getItemViewType.
            if(viewType == CalendarDay.item_type_day){
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_day, viewGroup, false);
                DayViewHolder holder = new DayViewHolder(view);
                holder.itemView.setOnClickListener(new ViewClickHandler() {
                    @Override
                    public void onClick_try(View view) {
                        if(itemClickListener != null){
                            // The position is read at tap time, so a reused holder reports the
                            // cell it shows now.
                            itemClickListener.onItemClick(view, holder.getLayoutPosition());
                        }
                    }
                });
                return holder;
            }else if(viewType == CalendarDay.item_type_month){
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_month, viewGroup, false);
                MonthViewHolder holder = new MonthViewHolder(view);
                holder.itemView.setOnClickListener(new ViewClickHandler() {
                    @Override
                    public void onClick_try(View view) {
                        if(itemClickListener != null){
                            itemClickListener.onItemClick(view, holder.getLayoutPosition());
                        }
                    }
                });
                return holder;
            }
            return null;
        }

        public void setOnItemClickListener(OnItemClickListener listener){
            itemClickListener = listener;
        }

        public void setShowLabel(boolean showLabel) {
            this.showLabel = showLabel;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Headers and day cells differ by this type; it picks the holder and, through the span
            // lookup, the width.
            return items.get(position).getItemType();
        }

        public interface OnItemClickListener{
            void onItemClick(View view, int position);
        }

        public class MonthViewHolder extends RecyclerView.ViewHolder{
            public TextView title;
            public MonthViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_month);
            }
        }

        public class DayViewHolder extends RecyclerView.ViewHolder{
            public TextView dayText;
            public TextView checkText;
            public DayViewHolder(View itemView) {
                super(itemView);
                dayText = itemView.findViewById(R.id.tv_day);
                checkText = itemView.findViewById(R.id.tv_check_in_check_out);
            }
        }
    }
}
