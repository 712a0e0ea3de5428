/*
 * Shows the rows of a RowSet as a table: one non-expanding group per row in a pull-to-refresh
 * expandable list, under a heading row of column titles. On the first pre-draw pass it builds the
 * heading from the columns the data set marks required. It then wires either the footer pager
 * buttons or the pull-to-refresh listener, and installs the adapter. Paging state (currentPage,
 * pageCount, totalCount) is shared by the pager click handler, the pull handler and the page
 * label. Pages are zero-based, and each move re-queries the table named by the first row's table
 * name. setLoadMode, setEditModeOpen and setAddMoreButtonShow are read only while that one-time
 * heading build runs, so they must be called before the first draw.
 */
package com.draderio.mapzone.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.library.PullToRefreshBase;
import com.draderio.library.PullToRefreshExpandableListView;

import app.db.FieldKind;
import app.callback.ViewClickHandler;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.RowSet;
import core.BitUtil;

public class MZListview extends LinearLayout {
    public static final int HEAD_TV_BACKGROUND_ALPHY = 187;
    public static final int HEAD_TV_BACKGROUND_BLUE = 51;
    public static final int HEAD_TV_BACKGROUND_GREEN = 51;
    public static final int HEAD_TV_BACKGROUND_RED = 51;

    /**
     * Wrapper around the ExpandableListView; refreshList reaches the inner list through
     * getRefreshableView.
     */
    private PullToRefreshExpandableListView expandableListView;

    private LinearLayout  headingRow;

    private ListViewListener mzListViewListener;
    private BitUtil pannelListener;

    /**
     * Measured view width, captured on the first pre-draw pass and re-read by
     * getDefaultColumnWidth whenever a width is needed.
     */
    private int cachedWidth = 0;
    private boolean measured = false;

    private int defalutListViewRecord =1;

    /**
     * Number of rows addRecord requests from the RecordSource per click; defaults to one.
     */
    private int addListViewRecord=1;

    /**
     * Zero-based index of the page now shown; page 0 is the first.
     */
    private int currentPage=0;

    /**
     * Rows per queried page; also the divisor in getPageCount.
     */
    private int pageSize=10;

    private Context context;

    /**
     * Count of rows matching queryFilter, refreshed from the table by getTotalCount before each
     * page move.
     */
    public int totalCount=-1;

    /**
     * Zero-based index of the last page, not the number of pages; the label shows it plus one.
     */
    public int pageCount;

    /**
     * Set after the first buildHeading so later pre-draw passes skip rebuilding.
     */
    private boolean headingCreated;

    // 需要查询的表
    private String queryTable;

    // 数据集
    private RowSet dataSet;

    /**
     * Table name taken from the first row of dataSet by initButtons or getNextData; getTotalCount
     * treats it as zero rows while it is still unset.
     */
    public String dataKey="";

    /**
     * Page shows the footer pager; any other mode hides the bottom bar and uses pull-to-refresh
     * instead.
     */
    private LoadMode loadMode = LoadMode.LoadMode_Page;

    private RecordSource recordSource;


    /**
     * When true and the view has a measured width, the shown columns share that width equally.
     */
    private boolean autoFitColumns = true;

    private boolean expandableListViewChildClick = true;

    // 分页按钮
    private Button homePageButton;
    private Button previousPageButton;
    private Button currentTotalPageButton;
    private Button nextPageButton;
    private Button endPageButton;

    // 添加履历按钮
    private Button addRecordButton;

    // 查询过滤条件
    private String queryFilter = "";
    // 编辑状态
    public EditMode editMode =EditMode.EditModeClose;

    public boolean addMoreButtonShow =false;

    private FieldKind actionListener;

    private boolean actionIsOpen;

    public boolean selectItemExist=false;

    private int selectGroupPosition=0;

    /**
     * Shared by the four pager buttons. It refreshes the counts, moves currentPage according to
     * the button id, re-queries that page of rows, then updates the label and the list.
     */
    public ViewClickHandler clickListener =new ViewClickHandler(){
        @Override
        public void onClick_try(View v) throws Exception {

            FeatureLayer table = DatabaseManager.getInstance().getTable(dataKey);
            totalCount=getTotalCount();
            pageCount=getPageCount();

            // Example with 25 matching rows and pageSize 10: pageCount is 2, so home loads page 0
            // and end loads page 2, while next on page 2 and previous on page 0 stay where they
            // are.
            if(v.getId()==R.id.listview_home_page_button){
                currentPage=0;
                dataSet=table.queryPage(queryTable, queryFilter, pageSize, currentPage);
            }
            if(v.getId()==R.id.listview_previous_page_button){
                currentPage=getPrePage();
                dataSet=table.queryPage(queryTable, queryFilter, pageSize, currentPage);
            }
            if(v.getId()==R.id.listview_next_page_button){
                currentPage=getNextPage();
                dataSet=table.queryPage(queryTable, queryFilter, pageSize, currentPage);
            }
            if(v.getId()==R.id.listview_end_page_button){
                // End jumps to pageCount, which is the last zero-based page index.
                currentPage=getPageCount();
                dataSet=table.queryPage(queryTable, queryFilter, pageSize, currentPage);
            }
            updatePageText(currentPage);
            refreshList();
        }
    };

    /**
     * The pre-draw hook is registered here because the heading needs the laid-out view; the data
     * set must be supplied before the first draw.
     */
    public MZListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        addPreDrawListener();
    }

    /**
     * Runs once from buildHeading, in page mode only. A data set with no first row leaves both the
     * footer and the add button hidden. In closed edit mode it shows either the add button or the
     * pager, never both. In open mode it shows only the add button, and only when that is enabled.
     */
    private void initButtons() {
        if(dataSet.getRow(0) == null)
            return;
        // 获取数据源
        dataKey=dataSet.getRow(0).getTableName();
        if(editMode==EditMode.EditModeClose){
            if(isAddMoreButtonShow()){
                findViewById(R.id.add_record_btn).setVisibility(View.VISIBLE);
                addRecordButton=(Button)findViewById(R.id.add_record_btn);
                addRecordButton.setOnClickListener(new ViewClickHandler() {

                    @Override
                    public void onClick_try(View v) throws Exception {
                        addRecord();
                    }
                });
            }else{
                // The label button gets no listener; only home, previous, next and end move pages.
                findViewById(R.id.footer_row).setVisibility(View.VISIBLE);

                homePageButton=(Button)findViewById(R.id.listview_home_page_button);
                previousPageButton=(Button)findViewById(R.id.listview_previous_page_button);
                currentTotalPageButton=(Button)findViewById(R.id.listview_current_total_page);
                nextPageButton=(Button)findViewById(R.id.listview_next_page_button);
                endPageButton=(Button)findViewById(R.id.listview_end_page_button);

                updatePageText(currentPage);

                homePageButton.setOnClickListener(clickListener);
                previousPageButton.setOnClickListener(clickListener);
                nextPageButton.setOnClickListener(clickListener);
                endPageButton.setOnClickListener(clickListener);

            }
        }
        if(editMode==EditMode.EditModeOpen){
            if(isAddMoreButtonShow()){
                findViewById(R.id.add_record_btn).setVisibility(View.VISIBLE);
                addRecordButton=(Button)findViewById(R.id.add_record_btn);
                addRecordButton.setOnClickListener(new ViewClickHandler() {

                    @Override
                    public void onClick_try(View v) throws Exception {
                        addRecord();
                    }
                });
            }
        }

    }

    /**
     * 设置下拉刷新的监听器
     */
    private void initRefresh() {

        // Each pull loads the next page and replaces the shown rows with it. On the last page
        // getNextPage keeps the same index, so that page is simply re-queried.
        expandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

                getNextData();
                refreshList();
            }

        });
    }

    /**
     * 创建表格头
     */
    private void buildHeading() {
        // These lookups run on every pre-draw pass, before the guard below.
        headingRow = (LinearLayout) findViewById(R.id.heading_row);
        expandableListView = (PullToRefreshExpandableListView) findViewById(R.id.expandable_list_view);
        if (this.headingCreated) {
            return;
        }

        // Clears whatever the layout placed in the heading row, then adds one title cell per
        // required column.
        headingRow.removeAllViews();

        TileTextView column;
        for (int columnIndex = 0; columnIndex < this.getColumnCount(); ++columnIndex) {
            if (dataSet.isColumnRequired(columnIndex)) {
                column = new TileTextView(context);
                column.setTileSize(TileTextView.TileSize.TileSizeH1);// 设置大小
                column.setText(getColumnTitle(columnIndex));
                // Uses the same width rule as the data cells in getGroupView, so each title lines
                // up with its values.
                column.setWidth(getDefaultColumnWidth());
                column.setTextAlign(Gravity.CENTER); //设置居中
                headingRow.addView(column);
            }
        }

        // Any mode other than Page, including LoadMode_None, hides the bottom bar and installs the
        // pull handler.
        if(loadMode==LoadMode.LoadMode_Page){
            initButtons();
        }else{
            findViewById(R.id.bottom_ll).setVisibility(View.GONE);
            initRefresh();
        }
        refreshList();
        this.headingCreated = true;
    }

    /**
     * 更新总页数
     * @param current
     */
    private void updatePageText(int current) {
        // Recomputes the counts first so the label follows the current filter. Example: current 0
        // with 25 rows and pageSize 10 shows 1/3. The label button is looked up only in the pager
        // branch of initButtons.
        totalCount=getTotalCount();
        pageCount=getPageCount();

        currentTotalPageButton.setText((current+1)+"/"+(pageCount+1));
    }

    /**
     * Used by pull mode. Does nothing when the data set has no first row, since the table name
     * comes from that row.
     */
    private void getNextData() {

        if(dataSet.getRow(0)!= null){
            dataKey=dataSet.getRow(0).getTableName();
            FeatureLayer table = DatabaseManager.getInstance().getTable(dataKey);
            totalCount=getTotalCount();
            pageCount=getPageCount();
            currentPage=getNextPage();
            dataSet=table.queryPage(queryTable, queryFilter, pageSize, currentPage);
        }
    }

    /**
     * 获取下一页
     * @return
     */
    private int getNextPage() {
        // Advances currentPage in place as well as returning it.
        if(hasNextPage()){
            currentPage++;
            return currentPage;
        }else{ //已经是最后一页了
            return currentPage;
        }
    }

    /**
     * 获取总页数
     * @return
     */
    private int getPageCount() {
        // Computes the zero-based last page index and also stores it in pageCount. Example: 25
        // rows with size 10 gives 25/10 = 2, so pages 0 to 2; 20 rows gives 20/10-1 = 1, so pages
        // 0 to 1. Zero rows returns 0 without touching pageCount.
        if((pageCount>=0)&&(totalCount!=0)){
            if(totalCount%pageSize==0){
                pageCount=totalCount/pageSize-1;
            }else{
                pageCount=totalCount/pageSize;
            }
            return pageCount;
        }else{
            return 0;
        }
    }

    /**
     * 获取上一页
     * @return
     */
    private int getPrePage() {
        // Decrements currentPage in place; at page 0 it stays 0.
        if(hasPrePage()){
            currentPage--;
            return currentPage;
        }else{ //已经是第一页了
            return currentPage;
        }
    }

    /**
     * 获取总数
     * @return
     */
    private int getTotalCount() {

        FeatureLayer table;
        // With no table name yet there is nothing to count, so the total is zero.
        if(dataKey.equals("")){
            totalCount= 0;
            return 0;
        }else{
            table = DatabaseManager.getInstance().getTable(dataKey);
            // Counts only rows matching queryFilter, the same filter that queryPage uses.
            totalCount=table.countByFilter(queryFilter);
            return totalCount;
        }
    }

    /**
     * 功能：点击添加履历，刷新ListView
     */
    private void addRecord(){
        // With no RecordSource set, the click is ignored.
        if(recordSource!=null){
            dataSet=addRecords(dataSet, recordSource, getAddListViewRecord());
            dataSet.refresh();
            refreshList();
        }
    }

    /**
     * 以当前数据集刷新列表
     */
    private void refreshList() {
        // The adapter reads the dataSet field on every call, so after a page query replaces that
        // field a notify is enough to show the new rows.
        ExpandableListView list = expandableListView.getRefreshableView();
        // The first call installs the adapter and removes the group arrows, since groups never
        // have children.
        if (list.getExpandableListAdapter() == null) {
            list.setGroupIndicator(null);
            list.setAdapter(new RowAdapter());
        } else {
            ((RowAdapter) list.getExpandableListAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * 表格的行：数据集的每行一组，按表头的列以 TileTextView 显示字段值
     */
    private class RowAdapter extends ListViewListener.ExpandableAdapter {

        @Override
        public int getGroupCount() {
            // Each data set row is one group; with no data set the list is empty.
            return dataSet == null ? 0 : dataSet.getRowCount();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Rows never expand, so there are no child views.
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return dataSet.getRow(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A fresh row is built on each call; convertView is not reused.
            LinearLayout row = new LinearLayout(context);
            DataRow record = dataSet.getRow(groupPosition);
            // Uses the same required-column filter as the heading, so the cells match the titles
            // one to one.
            for (int columnIndex = 0; columnIndex < getColumnCount(); ++columnIndex) {
                if (dataSet.isColumnRequired(columnIndex)) {
                    TileTextView cell = new TileTextView(context);
                    cell.setTileSize(TileTextView.TileSize.TileSizeH3);
                    cell.setText(record.getDisplayValue(dataSet.getColumnName(columnIndex)));
                    cell.setWidth(getDefaultColumnWidth());
                    cell.setTextAlign(Gravity.CENTER);
                    row.addView(cell);
                }
            }
            return row;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return false;
        }
    }

    /**
     * Returns null while no data set is set; otherwise returns the column's display name, used as
     * the heading text.
     */
    private String getColumnTitle(int columnIndex) {
        if (this.dataSet == null) {
            return null;
        }
        return dataSet.getDisplayName(columnIndex);
    }

    private void addPreDrawListener() {
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Captures the width on the first pass, or again while it is still zero.
                if (!measured || cachedWidth == 0) {
                    cachedWidth = getMeasuredWidth();
                    measured = true;
                }
                // Called on every pass; buildHeading returns early once the heading exists.
                buildHeading();
                // Returning true lets the frame go on to draw.
                return true;
            }
        });
    }
    /**
     * 添加履历事件
     * @param source
     */
    public RowSet addRecords(RowSet dataSet,RecordSource source, int addRecordsCount) {

        // Repeats addRecordsCount times. Each time it asks the source for an index based on the
        // set's current contents and passes the record at that index to addRow. A count of zero or
        // less adds nothing, and the same RowSet object is returned.
        for(int i=0;i<addRecordsCount;i++)
        {
            int insertIndex = source.getInsertIndex(dataSet);
            DataRow record = source.getRecord(insertIndex);
            dataSet.addRow(record);
        }
        return dataSet;
    }

    /**
     * Counts all columns, required or not; zero without a data set.
     */
    public int getColumnCount() {
        if (this.dataSet == null) {
            return 0;
        }
        return dataSet.getColumnCount();
    }

    /**
     * 当autoFitTableColumns为true时，设置表的列宽自适应；当为false时，设置默认的表的列宽
     * @return
     */
    protected int getDefaultColumnWidth() {
        int ret;
        // Re-reads the measured width on each call, overwriting the value cached at pre-draw.
        // Example: 600 px with 4 required columns gives 150 each. With autofit off, or a width of
        // 0, every column uses the configured 160.
        cachedWidth = getMeasuredWidth();
        if (this.autoFitColumns && cachedWidth != 0) {
            int showFieldCounts = getShowFieldColumnCount();
            ret =cachedWidth/showFieldCounts;
        } else {
            ret = (int) ListViewConfig.columnWidth;
        }
        return ret;
    }

    public int getShowFieldColumnCount() {
        if (this.dataSet == null) {
            return 0;
        }
        // Counts only the columns the data set marks required, which are the ones drawn in the
        // heading and the rows.
        int showFieldCounts=0;
        int columnCount = getColumnCount();
        for (int columnIndex=0; columnIndex < columnCount; ++columnIndex) {
            if(this.dataSet.isColumnRequired(columnIndex))
            {
                showFieldCounts++;
            }

        }
        return showFieldCounts;
    }
    private boolean hasPrePage() {
        // True from page 1 upward.
        return currentPage-1>=0?true:false;
    }

    private boolean hasNextPage() {
        // Recomputes the last page index on each call, so a changed total is seen; true while a
        // later page exists.
        return currentPage+1<=getPageCount()?true:false;
    }

    public FieldKind getActionListener() {
        return actionListener;
    }

    public int getAddListViewRecord() {
        return addListViewRecord;
    }

    public int getDefalutListViewRecord() {
        return defalutListViewRecord;
    }

    public EditMode getEditMode() {
        return editMode;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * @return the pannelListener
     */
    public BitUtil getPannelListener() {
        return pannelListener;
    }

    public int getSelectGroupPosition() {
        return selectGroupPosition;
    }

    public boolean isAddMoreButtonShow() {
        return addMoreButtonShow;
    }

    /**
     * 设置actionIsOpen
     * @param actionIsOpen
     */
    public void setActionIsOpen(boolean actionIsOpen) {
        this.actionIsOpen = actionIsOpen;
    }

    public void setAddListViewRecord(int addListViewRecord) {
        this.addListViewRecord = addListViewRecord;
    }

    public void setAddMoreButtonShow(boolean addMoreButtonShow) {
        this.addMoreButtonShow = addMoreButtonShow;
    }

    public void setAutoFitColumns(boolean autoFitColumns) {
        this.autoFitColumns = autoFitColumns;
    }

    public void setDefalutListViewRecord(int defalutListViewRecord) {
        this.defalutListViewRecord = defalutListViewRecord;
    }

    /**
     * 表格显示的数据集（首页的行）；其首行的表为翻页与计数所查的表
     */
    public void setDataSet(RowSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setRecordSource(RecordSource recordSource) {
        this.recordSource = recordSource;
    }

    /**
     * Only switches to open; passing false leaves the current mode unchanged.
     */
    public void setEditModeOpen(boolean editMode) {
        if(editMode){
            this.editMode = EditMode.EditModeOpen;
        }
    }

    public void setExpandableListViewChildClick(boolean expandableListViewChildClick) {
        this.expandableListViewChildClick = expandableListViewChildClick;
    }

    public void setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
    }

    public void setMZListViewListener(ListViewListener mzListViewListener) {
        this.mzListViewListener = mzListViewListener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * @param pannelListener the pannelListener to set
     */
    public void setPannelListener(BitUtil pannelListener) {
        this.pannelListener = pannelListener;
    }

    public void setSelectGroupPosition(int selectGroupPosition) {
        this.selectGroupPosition = selectGroupPosition;
    }

    public void setSelectItemExist(boolean selectItemExist) {
        this.selectItemExist = selectItemExist;
    }

    /**
     * Supplies rows for the add button: addRecords calls getInsertIndex with the current set, then
     * getRecord with that index.
     */
    public interface RecordSource {
        int getInsertIndex(RowSet dataSet);
        DataRow getRecord(int position);
    }

    /**
     * Only Page is checked by name, so Pull and None both lead to pull-to-refresh.
     */
    public enum LoadMode {
        LoadMode_Page,/*点击方式获取*/
        LoadMode_Pull,/*下拉方式获取*/
        LoadMode_None/*无操作*/
    }

    public enum  EditMode {
        EditModeOpen,
        EditModeClose
    }
}
