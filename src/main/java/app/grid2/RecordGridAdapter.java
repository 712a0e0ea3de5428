/*
 * Lays out repeated child records for a list of parent keys: each key owns a block of adjacent
 * columns, one per child field, and each row is one child record's index under that key. Column
 * col belongs to key keys.get(col / columnCount), where columnCount is the child field count, and
 * its record is cached under key-row. The counters map is shared by keyOf, createRecord and
 * shouldBlockClick. It holds a per-key row index that lets clicks reach at most one row past it,
 * so records are filled in order. createGridView builds the matching header, with key labels
 * spanning their blocks above the child field titles.
 */
package app.grid2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;
import excel.InputField;
import excel.SgdcConfig;
import app.form3.AdjunctDataSource;

public class RecordGridAdapter extends BaseGridAdapter {
    /**
     * list of key of parent record
     */
    private final List<String> keys;
    private final int rowCount;
    /**
     * Child fields per key. The grid's own column count is cells.size(), e.g. 2 keys with 3 child
     * fields give 6 grid columns.
     */
    private final int columnCount;
    private final InputField keyDef;
    private SgdcConfig recordSet;
    private List<InputField> cells;
    /**
     * Per-key row index used to enforce filling order; see shouldBlockClick.
     */
    private HashMap<String, Integer> counters;

    public RecordGridAdapter(Context context, SgdcConfig recordSet, int rowNumber, List<String> keys) {
        super(context);
        this.rowCount = rowNumber;
        this.recordSet = recordSet;
        this.keyDef = recordSet.getParentField();
        // A null key list becomes empty, which gives zero columns, so setupRecyclerView returns
        // early and createGridView returns null.
        if (keys == null) {
            keys = new ArrayList<>();
        }
        this.keys = keys;

        columnCount = recordSet.getChildFields().size();
        cells = buildCells(recordSet, keys);
        counters = new HashMap<>();
    }

    /**
     * @param record {@link SgdcConfig}
     * @return 单元格字段列表
     */
    private List<InputField> buildCells(SgdcConfig record, List<String> keys) {
        List<InputField> ret = new ArrayList<>();
        List<InputField> fields = record.getChildFields();
        // The key itself is not read. Each key appends all child fields again, so the same
        // InputField objects repeat once per block.
        for (String key : keys) {
            for (InputField one : fields) {
                ret.add(one);
            }
        }
        return ret;
    }

    @Override
    public boolean shouldBlockClick(View view, int row, int col) {
        // col / columnCount picks the key's block, e.g. column 4 with 3 child fields is key index
        // 1.
        String key = keys.get(col / columnCount);
        Integer num = counters.get(key);
        // Allows rows up to one past the counter, or only row 0 for a key with no counter.
        // Example: counter 1 allows rows 0 to 2 and blocks row 3.
        int count = num != null ? num + 1 : 0;
        if (row > count) {
            // Shows a short toast and blocks the click.
            showToast("\u8bf7\u6309\u987a\u5e8f\u586b\u5199\u8c03\u67e5\u8bb0\u5f55\u3002");
            return true;
        }
        return false;
    }

    public List<String> buildLabels() {
        List<String> ret = new ArrayList<>();
        // Header labels come first, one per key, translated through the parent field's dictionary
        // when one exists. One title per grid column follows, so 2 keys and 6 columns give 8
        // labels.
        Dictionary dict = getLookup(recordSet.getParentField());
        if (dict != null) {
            for (String label : keys) {
                DictionaryItem record = dict.getItemByKey(label);
                ret.add(record != null ? record.toString() : label);
            }
        } else {
            ret.addAll(keys);
        }

        for (InputField field : cells) {
            ret.add(field.getTitle());
        }
        return ret;
    }

    @Override
    protected AdjunctDataSource createRecord(int row, int col) {
        String key = keys.get(col / columnCount);
        // Sets the key's counter to the row just created, which is how a newly filled row unlocks
        // the next one in shouldBlockClick.
        counters.put(key, row);

        HashMap<String, String> defaults = new HashMap<>();
        // Only the parent key is preset; the row index is not stored in the record.
        defaults.put(keyDef.getDataKey(), key);

        if (listener != null) {
            return listener.createRecord(recordSet, defaults);
        } else {
            return null;
        }
    }

    @Override
    public View createGridView(Context context) {
        if (keys == null || keys.isEmpty()) {
            return null;
        }

        RecyclerView recyclerView = new RecyclerView(context);

        List<String> labels = buildLabels();
        if (labels == null || labels.isEmpty()) {
            return null;
        }

        // 设置layout manager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, getColumnCount(), RecyclerView.VERTICAL,
                false);
        // Header items span one key's block and title items one column each; e.g. with 6 columns
        // and 3 child fields, the two headers fill the first row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 头部跨列显示主字段
                if (position < keys.size()) {
                    return columnCount;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        // 设置边框线
        if (recyclerView.getItemDecorationCount() > 0) {
            RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(0);
            if (decoration != null) {
                recyclerView.removeItemDecoration(decoration);
            }
        }
        // The total grid column count is passed as the decoration's columnCount, so inside the
        // decoration it means all columns, not child fields per key.
        RecyclerView.ItemDecoration decoration = new TableBorderDecoration(labels.size(), keys.size(),
                getColumnCount(), getDividerColor(),
                getDividerWidth());
        recyclerView.addItemDecoration(decoration);

        StringListAdapter adapter = new StringListAdapter(context, labels);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    protected String makeKey(int row, int col) {
        String keyRoot = keys.get(col / columnCount);

        // Example: keys [K1, K2], 3 child fields, row 2 and column 4 give K2-2.
        return keyRoot + "-" + row;
    }

    @Override
    protected String keyOf(AdjunctDataSource record) {
        String key = record.getValue(keyDef.getDataKey());
        // Each call advances the key's counter, so records passed in order get indexes 0, 1, 2 and
        // the counter ends at the last index. Calling buildCache again with the same records keeps
        // counting from there.
        Integer count = counters.get(key);
        count = count != null ? (count + 1) : 0;
        counters.put(key, count);

        return key + "-" + count;
    }

    private void showToast(String content) {
        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getColumnCount() {
        return cells.size();
    }

    @Override
    protected InputField getColumnDef(int row, int col) {
        // The row is ignored; every row of a column shares the same child field.
        return cells.get(col);
    }

    @Override
    protected int getCellType(int row, int col) {
        // The child field's input type drives onCellClick: -1 is not clickable, 0 and 1 count, and
        // 2 and 3 open the number panel.
        return cells.get(col).getInputType();
    }

    @Override
    public int getViewType(int row, int col) {
        return CELL_VIEW_TYPE_VALUE_VIEW;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    /**
     * 表格线装饰
     */
    private class TableBorderDecoration extends RecyclerView.ItemDecoration {
        /**
         * total count of items
         */
        private final int itemCount;
        /**
         * count of header cells, one per parent record key
         */
        private final int headerCount;
        /**
         * column count of table
         */
        private final int columnCount;
        /**
         * line width
         */
        private final int lineWidth;
        /**
         * line paint
         */
        private Paint linePaint;

        public TableBorderDecoration(int itemCount, int headerCount, int columnCount, int lineColor, int lineWidth) {
            super();
            this.itemCount = itemCount;
            this.headerCount = headerCount;
            this.columnCount = columnCount;
            this.lineWidth = lineWidth;

            linePaint = new Paint();
            linePaint.setColor(lineColor);
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.FILL);
            // The stroke is twice lineWidth.
            linePaint.setStrokeWidth(lineWidth * 2);
        }

        /**
         * True for the last columnCount items, which form the final row of title cells.
         */
        private boolean isLastColumn(int pos) {
            return pos >= itemCount - columnCount;
        }

        /**
         * True for the last header and the last item, which are the right-hand ends of the two
         * rows.
         */
        private boolean isRowEdge(int pos) {
            return pos == headerCount - 1 || pos == itemCount - 1;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            int top, bottom, left, right;

            // Every item gets top and left insets; only row ends add a right inset, and only the
            // last row adds a bottom inset.
            top = left = lineWidth;
            right = isRowEdge(pos) ? lineWidth : 0;
            bottom = isLastColumn(pos) ? lineWidth : 0;
            outRect.set(left, top, right, bottom);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent,
                                      RecyclerView.State state) {
            // Reads children by adapter position, which requires every item to be attached as a
            // child in adapter order.
            View firstView = parent.getChildAt(0);

            // With 8 items and 6 columns this is child 1, the last header, whose right edge bounds
            // the horizontal lines.
            View rightView = parent.getChildAt(itemCount - columnCount - 1);
            View bottomView = parent.getChildAt(itemCount - 1);
            int top = firstView.getTop();
            int bottom = bottomView.getBottom();
            int left = firstView.getLeft();
            int right = rightView.getRight();

            // Three horizontal lines: at the top, under the header row, and under the last row.
            c.drawLine(left, top, right, top, linePaint);
            float yDown = parent.getChildAt(headerCount - 1).getBottom();
            c.drawLine(left, yDown, right, yDown, linePaint);
            yDown = parent.getChildAt(itemCount - 1).getBottom();
            c.drawLine(left, yDown, right, yDown, linePaint);

            // Draws the left border, then a vertical line at the right edge of every title cell.
            c.drawLine(left, top, left, bottom, linePaint);
            for (int i = headerCount; i < itemCount; i++) {
                View childView = parent.getChildAt(i);
                float xDown = childView.getRight();
                c.drawLine(xDown, top, xDown, bottom, linePaint);
            }
        }
    }
}
