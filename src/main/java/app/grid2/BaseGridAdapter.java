/*
 * Drives a RecyclerView grid of cells laid out row by row, where adapter position p maps to row p
 * / columns and column p % columns. Subclasses supply the dimensions, field definitions, cache
 * keys and record creation, and the base looks records up in a key-to-record cache, creating them
 * lazily through createRecord when a cell is counted or saved. A click goes from the position tag
 * set at bind time to onCellClick. There the CellListener may intercept it, then the subclass
 * block check runs, then the selection highlight moves. Finally the stored integer is counted up
 * or down, or a NumberPanel opens and returns its value through inputListener.
 */
package app.grid2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;

import java.util.HashMap;
import java.util.List;

import app.callback.ViewClickHandler;
import excel.CellDrawable;
import cell.CellListener;
import cell.GridLineDecoration;
import bean.AdjunctDataBean;
import app.dictionary2.Dictionary;
import excel.InputField;
import excel.TextStyle;
import app.form3.AdjunctDataSource;
import app.panel.BasePanel;
import app.panel.NumberPanel;
import app.dictionary.DictionaryLookup;
import form.parser.ThemeUtil;

public abstract class BaseGridAdapter extends RecyclerView.Adapter<BaseGridAdapter.CellViewHolder> {
    /**
     * View types returned by getViewType: createViewForType builds a title view for 0, a clickable
     * value view for 1, an EditText for 2 and a non-clickable value view for 3, and hands any
     * other value to createCustomView.
     */
    public static final int CELL_VIEW_TYPE_TITLE = 0;
    public static final int CELL_VIEW_TYPE_VALUE_VIEW = 1;
    public static final int CELL_VIEW_TYPE_EDIT_TEXT = 2;
    public static final int CELL_VIEW_TYPE_VALUE_VIEW_READONLY = 3;

    /**
     * Copies size, colour and gravity from the style. Only a non-zero indent installs a
     * CellDrawable background built from that indent, and onBindViewHolder later reuses and
     * recolours that drawable instead of creating its own.
     */
    public static void applyStyle(TextView textView, TextStyle textStyle) {
        textView.setTextSize(textStyle.getTextSize());
        textView.setTextColor(textStyle.getColor());
        textView.setGravity(textStyle.getGravity());
        if (textStyle.getIndent() != 0) {
            textView.setBackgroundDrawable(new CellDrawable(textStyle.getIndent()));
        }
    }

    /**
     * When true, rows take their fill colour from rowColors in turn; otherwise every cell is
     * white.
     */
    private boolean alternateColors;

    /**
     * Last selected cell view, kept with selectedPosition so a repeated click on the same cell is
     * ignored and the old highlight can be cleared.
     */
    private View selectedView;
    /**
     * 当前选中单元格的位置，未选中时为 -1
     */
    private int selectedPosition;
    /**
     * Fill colours cycled by row index when alternateColors is on.
     */
    private int[] rowColors;

    /**
     * Both use the 48dp cell height computed in the constructor, as separate instances for value
     * cells and edit cells.
     */
    private ViewGroup.LayoutParams cellLayoutParams;
    private ViewGroup.LayoutParams editLayoutParams;
    private Context context;
    private TextStyle titleStyle = TextStyle.DEFAULT_TITLE_STYLE;
    private TextStyle valueStyle = TextStyle.DEFAULT_VALUE_STYLE;
    private TextStyle labelStyle = TextStyle.DEFAULT_LABEL_STYLE;

    /**
     * Set through setDataSource; while it is null, getLookup returns null for every field.
     */
    private DictionaryLookup lookup;
    /**
     * records by cell key
     */
    protected HashMap<String, AdjunctDataSource> cache;

    /**
     * Handed to the grid line decorations; the width is 1dp in pixels, e.g. 2px at density 2.0.
     */
    private int dividerColor;
    private int dividerWidth;
    /**
     * catch & notify listener events
     */
    protected CellListener listener;

    /**
     * Shared by all clickable value views. It reads the adapter position that onBindViewHolder
     * stores in the view tag, so the position stays correct after a view is recycled.
     */
    private ViewClickHandler clickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            int position = ((Integer) view.getTag(R.string.tag_excel_item_position)).intValue();
            onCellClick(view, position);
        }
    };

    public BaseGridAdapter(Context context) {
        cache = new HashMap<>();
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        dividerColor = Color.LTGRAY;
        dividerWidth = (int) (1 * metrics.density);

        // 初始化参数
        int cellHeight = (int) (48 * metrics.density);
        // 48dp converted to pixels, e.g. 144px at density 3.0; the width matches whatever span the
        // grid gives the cell.
        cellLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
        editLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);

        // preset values
        alternateColors = false;
        rowColors = new int[]{
                Color.WHITE,
                0xfff8f8f8,
                0xffefefef,
                0xffe8e8e8,
        };
        // -1 means nothing is selected, since no adapter position can match it.
        selectedPosition = -1;
        // inputListener is declared further down but, as a field initializer, it is assigned
        // before this constructor body runs, so it is not null here.
        inputListener.setContext(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * @return the number of rows [必须实现]
     */
    public abstract int getRowCount();

    /**
     * @return the number of item in each row  [必须实现]
     */
    public abstract int getColumnCount();

    @Override
    public int getItemCount() {
        // One adapter item per cell, e.g. 5 rows of 4 columns give 20 items.
        return getRowCount() * getColumnCount();
    }

    /**
     * View type for a cell, either one of the CELL_VIEW_TYPE constants or a custom value.
     */
    public abstract int getViewType(int row, int column);

    /**
     * @param position begin with 0
     * @return (row, col)
     */
    public Point positionToCell(int position) {
        // Point.x holds the row and Point.y the column, and the column count must be above zero.
        // Example: with 4 columns, position 9 gives row 2, column 1.
        int columns = getColumnCount();
        int row = position / columns;
        int col = position % columns;
        return new Point(row, col);
    }

    private int alternateColor(int row) {
        // Cycles through the four colours, so row 5 takes rowColors[1].
        return rowColors[row % rowColors.length];
    }

    private int spanFor(int type) {
        // Maps input type 2 to number type 2 and every other input type to 3 for the number panel.
        if (type == 2) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * @param context context of grid view
     * @return 网格视图
     */
    public abstract View createGridView(Context context);

    /**
     * 获取单元格对应的字段定义
     * @param row row index start from 0
     * @param col column index start from 0
     * @return field definition of the cell
     */
    protected abstract InputField getColumnDef(int row, int col);

    /**
     * 根据行列查找记录
     *
     * @param row  行序号
     * @param col  列序号
     * @param load 当不存在时是否要加载
     * @return 记录
     */
    public AdjunctDataSource getRecord(int row, int col, boolean load) {
        // A record is cached only once it is created here or loaded through buildCache. With load
        // false, a missing record stays missing and null is returned.
        String key = makeKey(row, col);
        AdjunctDataSource ret = cache.get(key);
        // createRecord may return null, e.g. when no listener is set. A null result is not cached,
        // so the next call with load true tries again.
        if (ret == null && load) {
            ret = createRecord(row, col);
            if (ret != null) {
                cache.put(key, ret);
            }
        }
        return ret;
    }

    /**
     * 获取单元格类型
     *
     * @return cell type, -1 if the cell is not clickable
     */
    protected abstract int getCellType(int row, int col);

    protected Dictionary getLookup(InputField inputField) {
        // Only dictionary fields resolve, and only after a lookup is set; the field's param is the
        // entry key passed to findEntry.
        if (inputField.isDictionary()) {
            if (lookup != null) {
                String url = inputField.getParam();
                return lookup.findEntry(url, "");
            }
        }
        return null;
    }

    /**
     * @param row  row
     * @param col  column
     * @return 记录的缓存键
     */
    protected abstract String makeKey(int row, int col);

    /**
     * 构建记录的字段键，实现和{@link #makeKey(int, int)}的功能一致, 但区别是此方法从记录中构建字段键
     * @param record db record
     * @return key
     */
    protected abstract String keyOf(AdjunctDataSource record);

    /**
     * create a new record and fill in field values
     * @param row row number, start from 0
     * @param col column number, start from 0
     * @return 新建的记录
     */
    protected abstract AdjunctDataSource createRecord(int row, int col);

    public int getDividerColor() {
        return dividerColor;
    }

    public int getDividerWidth() {
        return dividerWidth;
    }

    public void setupRecyclerView(Context context, RecyclerView recyclerView) {
        // A grid needs at least one column; with none, the view is left without a layout manager
        // or adapter.
        if (getColumnCount() <= 0) {
            return;
        }
        // The span count equals the column count and every cell spans one, so each adapter row
        // fills one grid row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, getColumnCount());
        recyclerView.setLayoutManager(gridLayoutManager);

        // Drops the decoration at index 0 before adding a new one, so calling this again does not
        // stack grid lines.
        if (recyclerView.getItemDecorationCount() > 0) {
            RecyclerView.ItemDecoration itemDecoration = recyclerView.getItemDecorationAt(0);
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
        }
        // Receives the item and column counts as they are at this call.
        RecyclerView.ItemDecoration decoration = new GridLineDecoration(getItemCount(), getColumnCount(),
                getDividerColor(), getDividerWidth());
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(this);
    }

    public String getCellText(int row, int col) {
        // Reads without loading, so displaying a cell never creates a record, and a missing record
        // shows as empty text.
        AdjunctDataBean record = getRecord(row, col, false);
        if (record == null) {
            return "";
        }
        InputField inputField = getColumnDef(row, col);
        // The cell value lives in the record under the data key of the cell's field definition.
        return record.getValue(inputField.getDataKey());
    }

    /**
     * 显示内容， 可用于自定义特殊显示
     *
     * @param row row
     * @param col column
     * @return 单元格文本内容
     */
    public String getDisplayText(int row, int col) {
        // Override point for display formatting; saving and counting still work on the raw stored
        // text.
        return getCellText(row, col);
    }

    /**
     * bind text value into cell view
     *
     * @param view   cell view
     * @param row    row index
     * @param col    col index
     */
    public void bindCellText(View view, int row, int col) {
        int type = getViewType(row, col);
        // Types below 10 are bound as TextViews, which covers the four built-in types; views of
        // type 10 and above are left for subclasses to fill.
        if (type < 10) {
            ((TextView) view).setText(getDisplayText(row, col));
        }
    }

    /**
     * 判断是否要阻止点击操作，比如需要按序执行操作
     *
     * @param view cell view
     * @param row  row index
     * @param col  column index
     * @return boolean to block default handler for click action
     */
    public boolean shouldBlockClick(View view, int row, int col) {
        return false;
    }

    /**
     * called when cell is click
     *
     * @param view     cell view
     * @param position position in view list
     */
    public void onCellClick(View view, int position) {
        // Click order: the CellListener may consume the click, then non-clickable cells (type -1)
        // stop, then the subclass block check runs, and only after that do the selection and the
        // value change.
        Point point = positionToCell(position);
        int row = point.x;
        int col = point.y;
        int type = getCellType(row, col);
        if (listener != null) {
            if (listener.onCellClick(view, row, col, type)) {
                return;
            }
        }
        if (type == -1) {
            return;
        }
        // should block some cells' click event
        if (shouldBlockClick(view, row, col)) {
            return;
        }
        // Selection moves before the value changes, so inputListener can refresh selectedView once
        // the panel saves.
        selectCell(view, type, position);

        // 0: count up, 1: count down, 2/3: open the number input panel
        int value;
        String text;
        switch (type) {
            case 0: {
                // Reads through loadCellText, which creates the record when it is missing. An
                // empty or missing value counts as 0, so the first click on a new cell stores 1.
                value = increment(parseIntSafe(loadCellText(row, col)));
                text = Integer.toString(value);
                saveCellValue(row, col, text);
                ((TextView) view).setText(text);
                break;
            }
            case 1: {
                value = decrementClamped(parseIntSafe(loadCellText(row, col)));
                // A result of 0 is stored as empty text, e.g. 1 becomes "" and an empty cell stays
                // empty.
                text = value <= 0 ? "" : Integer.toString(value);
                saveCellValue(row, col, text);
                ((TextView) view).setText(text);
                break;
            }
            case 2:
            case 3: {
                InputField inputField = getColumnDef(row, col);
                // Starts the panel from getCellText, which does not create a record; the record is
                // created only when the panel saves through saveCellValue.
                showInputPanel(view.getContext(), position, inputField, getCellText(row, col));
                break;
            }
        }
    }

    /**
     * Clicking the cell that is already selected changes nothing. Otherwise the old highlight is
     * cleared and the new view's CellDrawable is marked selected.
     */
    private void selectCell(View view, int type, int position) {
        // 控制选择状态
        if (selectedView != null) {
            if (selectedView == view && selectedPosition == position) {
                return;
            }
            // When the clicked cell's type is 0 or 1, the old background is unselected at once.
            // For other types the old position is rebound instead, and because selectedPosition
            // already points to the new cell by then, the rebind draws it unselected.
            if (type == CELL_VIEW_TYPE_TITLE || type == CELL_VIEW_TYPE_VALUE_VIEW) {
                Drawable background = selectedView.getBackground();
                if (background instanceof CellDrawable) {
                    ((CellDrawable) background).setSelected(false);
                    background.invalidateSelf();
                }
            } else {
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = -1;
            selectedView = null;
        }
        selectedPosition = position;
        selectedView = view;
        // 选中单元格
        Drawable background = view.getBackground();
        // Views without a CellDrawable background keep their look; only the tracking fields
        // change.
        if (background instanceof CellDrawable) {
            ((CellDrawable) background).setSelected(true);
            background.invalidateSelf();
        }
    }

    /**
     * Empty or unparsable text counts as 0, e.g. "abc" gives 0 and "7" gives 7. Parse failures are
     * printed, not thrown.
     */
    private int parseIntSafe(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Unlike getCellText, this loads and creates the record if needed, and it bypasses any
     * subclass override of getCellText.
     */
    private String loadCellText(int row, int col) {
        AdjunctDataBean info = getRecord(row, col, true);
        if (info == null) {
            return "";
        }
        InputField inputField = getColumnDef(row, col);
        return info.getValue(inputField.getDataKey());
    }

    /**
     * Creates the record if it is missing. When createRecord returns null or the cell has no field
     * definition, the value is dropped without an error.
     */
    public void saveCellValue(int row, int col, String text) {
        AdjunctDataBean info = getRecord(row, col, true);
        InputField field = getColumnDef(row, col);
        if (info != null && field != null) {
            info.setValue(field.getDataKey(), text);
        }
    }

    private void showInputPanel(Context context, int position, InputField inputField, String text) {
        // The panel starts from the current text as parsed by ThemeUtil, is titled by the field,
        // and is limited by the field's decimal digits.
        NumberPanel numberPanel = new NumberPanel(context, inputField.getTitle(),
                ThemeUtil.parseValue(text), null);
        numberPanel.setIntegerRule(inputField.getDecimalDigits());
        // The cell position is carried as a decimal string; inputListener.saveInput parses its
        // handleId back into a position with Integer.parseInt.
        numberPanel.setSubtitle(Integer.toString(position));
        numberPanel.setNumberType(spanFor(inputField.getInputType()));
        numberPanel.setHandler(inputListener);
        numberPanel.show();
    }

    @Override
    public void onBindViewHolder(CellViewHolder holder, int position) {
        View view = holder.itemView;
        Point point = positionToCell(position);
        int row = point.x;
        int col = point.y;
        // Text is bound first, then the background and selection state, and the position tag last.
        bindCellText(view, row, col);
        // bind selected and color
        int color;
        if (alternateColors) {
            color = alternateColor(row);
        } else {
            color = Color.WHITE;
        }
        Drawable background = view.getBackground();
        // A fresh cell gets a new CellDrawable. A recycled one keeps its drawable and only has its
        // selection and fill reset, while any other background type is left untouched.
        if (background == null) {
            CellDrawable drawable = new CellDrawable(color);
            drawable.setSelected(position == selectedPosition);
            view.setBackgroundDrawable(drawable);
        } else if (background instanceof CellDrawable) {
            CellDrawable drawable = (CellDrawable) background;
            drawable.setSelected(position == selectedPosition);
            drawable.setFillColor(color);
        }
        // Must be set on every bind because a recycled view moves between positions; clickListener
        // reads this tag.
        view.setTag(R.string.tag_excel_item_position, position);
    }

    @Override
    public int getItemViewType(int position) {
        Point point = positionToCell(position);
        // Lets RecyclerView keep a separate view pool for each getViewType value.
        return getViewType(point.x, point.y);
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createViewForType(context, parent, viewType);
        return new CellViewHolder(view);
    }

    public View createViewForType(Context context, ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case CELL_VIEW_TYPE_TITLE: {
                view = createTitleView(context);
                break;
            }
            case CELL_VIEW_TYPE_VALUE_VIEW: {
                view = createValueView(context);
                // Only this type gets the shared click handler; title, edit and read-only cells do
                // not reach onCellClick.
                view.setOnClickListener(getClickListener());
                break;
            }
            case CELL_VIEW_TYPE_EDIT_TEXT: {
                view = createEditText(context);
                break;
            }
            case CELL_VIEW_TYPE_VALUE_VIEW_READONLY: {
                view = createValueView(context);
                // default is clickable
                view.setClickable(false);
                break;
            }
            default: {
                // Any other type goes to createCustomView, which returns null unless a subclass
                // overrides it for that type.
                view = createCustomView(context, parent, viewType);
            }
        }
        return view;
    }

    /**
     * 构建自定义视图
     * @param context context of app
     * @param parent parent of view
     * @param viewType type of view
     * @return view or {@code null}
     */
    public View createCustomView(Context context, ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Seeds the cache from loaded records. Keys come from keyOf and are stored lower-cased, a
     * later record with the same key replaces an earlier one, and a null list does nothing.
     */
    public void buildCache(List<AdjunctDataSource> records) {
        if (records != null) {
            for (AdjunctDataSource row : records) {
                String key = keyOf(row);
                cache.put(key.toLowerCase(), row);
            }
        }
    }

    public void setDataSource(DictionaryLookup lookup) {
        this.lookup = lookup;
    }

    public void setCellListener(CellListener listener) {
        this.listener = listener;
    }

    public void setAlternateColors(boolean alternateColors) {
        this.alternateColors = alternateColors;
    }

    /**
     * 增
     * @param value value to add
     * @return new value
     */
    public int increment(int value) {
        // Overridable step for count-up cells.
        return value + 1;
    }

    /**
     * 减
     * @param value value to decrement
     * @return new value
     */
    public int decrementClamped(int value) {
        // Never goes below 0: 3 gives 2, and 0 stays 0.
        int val = value - 1;
        return val < 0 ? 0 : val;
    }

    public TextView createTitleView(Context context) {
        TextView textView = new TextView(context, null, 0);
        textView.setLayoutParams(cellLayoutParams);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        applyStyle(textView, titleStyle);
        return textView;
    }

    public TextView createEditText(Context context) {
        EditText editText = new EditText(context, null, 0);
        // Built without a click listener, so taps go to the EditText itself rather than
        // onCellClick.
        editText.clearFocus();
        editText.setSingleLine(true);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setLayoutParams(editLayoutParams);
        applyStyle(editText, valueStyle);
        return editText;
    }

    public TextView createValueView(Context context) {
        TextView textView = new TextView(context, null, 0);
        textView.setLayoutParams(cellLayoutParams);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        applyStyle(textView, valueStyle);
        return textView;
    }

    /**
     * Plain holder; StringListAdapter reuses it for its header cells.
     */
    public static class CellViewHolder extends RecyclerView.ViewHolder {

        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the number panel's result. saveInput writes it to the cell whose position is the
     * handle id and then refreshes the display.
     */
    private BasePanel.PanelTask inputListener = new BasePanel.PanelTask(null) {
        @Override
        public boolean checkInput(String handleId, String value) {
            return false;
        }

        @Override
        public boolean saveInput(String handleId, String value) {
            // Throws NumberFormatException when handleId is not a decimal position.
            int position = Integer.parseInt(handleId);
            Point point = positionToCell(position);
            saveCellValue(point.x, point.y, value);

            // refresh view
            if (selectedView != null && selectedView instanceof TextView) {
                ((TextView) selectedView).setText(getDisplayText(point.x, point.y));
            } else {
                // With no selected text view, the item is rebound instead, which reads the new
                // value through bindCellText.
                notifyItemChanged(position);
            }
            return false;
        }

        @Override
        public boolean isReady() {
            return false;
        }
    };

    /**
     * @return 单元格点击事件监听
     */
    public ViewClickHandler getClickListener() {
        // Subclasses that build their own clickable views can attach this handler; it needs the
        // position tag set by onBindViewHolder.
        return clickListener;
    }
}
