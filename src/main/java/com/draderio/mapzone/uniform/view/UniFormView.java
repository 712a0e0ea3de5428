/*
 * Renders a Sheet as a GridLayout of TextViews: SimpleCell entries become labels and NamedCell
 * entries become single-line inputs placed at their row and column spans. The constructor reads
 * the screen density and registers a pre-draw listener. On the first draw with a measured width,
 * that listener computes a scale from the first level, rebuilds every child from the model's
 * levels, then runs refreshCells to fill the inputs from the model's cached rows and set their
 * state backgrounds. setModel registers the view as the Sheet's listener. Cells passed to
 * onItemSelected or showOptions are queued and applied on the next refreshCells run, which reset
 * triggers and which also rebinds every input. Without a model before that first draw nothing is
 * built unless layoutCells is called later.
 */
package com.draderio.mapzone.uniform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.TextView;

import com.draderio.R;

import app.callback.ViewClickHandler;
import app.cell.editor.CellEditHelper;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import app.db.FieldKind;
import app.grid.Cell;
import app.grid.CellStyle;
import app.grid.ExportMode;
import app.grid.NamedCell;
import app.grid.Sheet;
import app.grid.SimpleCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.plugin.BorderDrawable;
import app.plugin.CellBindListener;
import app.plugin.FormView;
import app.plugin.ResourceUtil;

/**
 * * UI表单展示与交互层，负责所有控件的创建、样式和事件处理
 */
public class UniFormView extends GridLayout implements FormView {

    /**
     * Width captured in layoutCells. The pre-draw listener keeps retrying until it is above zero,
     * and computeScale divides it among the cells.
     */
    private int measuredWidth;
    /**
     * Set by the first pre-draw pass and checked by rebuildIfReady.
     */
    private boolean ready;
    private CellBindListener formViewListener;
    private boolean readOnly;
    private ExportMode uniFormStyle;
    private float density;
    /**
     * Each NamedCell input view made by the last build, in level order. refreshCells rebinds these
     * when its flags are cleared.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private Sheet model;
    /**
     * Holds the layered border backgrounds built in initStateDrawables, keyed by name.
     */
    private Map<String, Drawable> stateDrawables = new HashMap<String, Drawable>();
    /**
     * When false, the next refreshCells rebinds every input's text. reset clears it, and each
     * refreshCells run sets it back to true.
     */
    private boolean cellsBound;
    private boolean stylesApplied;
    private boolean contentFitToView = true;
    /**
     * Pixels per style scale unit. While it is still 1 and fitting is on, computeScale sets it
     * from the measured width.
     */
    private float scale = 1;
    /**
     * Queue filled by addDataCell. refreshCells rebinds each queued cell's value and background,
     * then clears the queue.
     */
    private ArrayList<Cell> dataCells = new ArrayList<Cell>();
    /**
     * refreshCells relabels the SimpleCells here and restyles the NamedCells without rebinding
     * their values, then clears the list.
     */
    private ArrayList<Cell> pendingCells = new ArrayList<Cell>();
    /**
     * Vertical margin in pixels for normal mode. initMetrics replaces it with 3dp.
     */
    private int cellPadding = 3;
    private int cellPaddingExcel = 0;

    public UniFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs first so the pre-draw listener exists before anything can be drawn.
        initMetrics(context);
        setUniFormStyle(ExportMode.Normal);
        initStateDrawables();
    }

    // 回填值
    private void refreshCells() {
        // Queued cells are applied first: a label gets its base name back, and an input is rebound
        // before its background is chosen, because the background check for required cells reads
        // the text just set.
        for (int i = 0; i < dataCells.size(); i++) {
            View v = dataCells.get(i).view;
            if (v != null) {
                if (dataCells.get(i) instanceof SimpleCell) {
                    bindLabel(v);
                } else if (dataCells.get(i) instanceof NamedCell) {
                    bindInput(v);
                    applyCellBackground(v);
                }
            }
        }
        dataCells.clear();
        // Pending inputs only get their background refreshed, so their shown text keeps whatever
        // was last bound.
        for (int i = 0; i < pendingCells.size(); i++) {
            View v = pendingCells.get(i).view;
            if (v != null) {
                if (pendingCells.get(i) instanceof SimpleCell) {
                    bindLabel(v);
                } else if (pendingCells.get(i) instanceof NamedCell) {
                    applyCellBackground(v);
                }
            }
        }
        pendingCells.clear();
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            // This full pass runs only after construction or reset. Binding comes before styling
            // for the same reason as above: an empty required field must already show its text for
            // the background check.
            if (!cellsBound) {
                bindInput(v);
            }
            if (!stylesApplied) {
                applyCellBackground(v);
            }

        }
        // From now on, calls without a reset touch only the queued cells.
        cellsBound = true;
        stylesApplied = true;

    }


    // 回填标签文本
    private void bindLabel(View view) {
        SimpleCell cell = (SimpleCell) view.getTag();
        ((TextView) view).setText(cell.getBaseName());
    }


    // 回填输入控件文本
    private void bindInput(View view) {
        // The tag is the cell that createInputView stored on the view.
        NamedCell cell = (NamedCell) view.getTag();
        String groupName = cell.getGroup();
        // Takes the row at the cell's index from the group's cached rows, so that list must have
        // at least index plus one entries. The section names the column inside the row.
        DataRow row = model.getCache().getValues(groupName).get(cell.getIndex());
        TextView textView = (TextView) view;
        String text = row.getString(cell.getSection());
        String displayText = row.getDisplayValue(cell.getSection());

        // When no table exists for the group, the raw string is shown as it is.
        FeatureLayer fl = DatabaseManager.getInstance().getTable(groupName);
        if (fl != null) {
            FieldDefinition fd = fl.findField(cell.getSection());

            if (fd != null) {
                // 默认值
                if (displayText.isEmpty() && fd.readOnly) {
                    text = fd.unit;
                    row.setValue(cell.getSection(), fd.unit);
                    displayText = row.getDisplayValue(cell.getSection());
                    row.saveField(cell.getSection());
                }
                // 必填显示
                if (displayText.isEmpty() && fd.required) {
                    text = fd.describe();
                    row.setValue(cell.getSection(), text);
                    displayText = row.getDisplayValue(cell.getSection());
                    row.saveField(cell.getSection());
                }
                // Dictionary fields show only the display text for tree categories or a ready
                // model; otherwise they show code and label, for example "01" and "Forest" become
                // "01-Forest", and the code alone when both match. All other cases, including an
                // empty raw value, show trimDecimal of the display text.
                if (fd.hasDictionary() && !text.isEmpty()) {
                    if (fd.fieldType == FieldKind.FIELD_TYPE_TREE_CATEGORY || model.isReady()) {
                        text = displayText;
                    } else if (!text.equals(displayText)) {
                        text = text + "-" + displayText;
                    }
                } else {
                    text = fd.trimDecimal(displayText);
                }
            }
            if (fd != null && (fd.fieldType == FieldKind.FIELD_TYPE_GPSX || fd.fieldType == FieldKind.FIELD_TYPE_GPSY || fd.fieldType == FieldKind.FIELD_TYPE_GPSZ)) {
                text.isEmpty();
            }

        }
        textView.setText(text);
    }


    // 显示必填提示
    private void showRequiredHint(NamedCell cell, final TextView view, boolean required) {
        // The label is assumed to be the cell one position to the left in the same level list.
        // When that position does not exist, nothing changes.
        ArrayList<ArrayList<Cell>> levels = model.getLevels();
        if (cell.column - 1 < 0 || cell.column - 1 >= levels.get(cell.row).size())
            return;
        Cell labelCell = levels.get(cell.row).get(cell.column - 1);
        if (labelCell instanceof SimpleCell) {
            final TextView view1 = (TextView) labelCell.view;
            if (required) {
                // The label gets a red asterisk in front of its name, and the input gets a
                // required-entry hint.
                view1.setText(Html.fromHtml("<html><body><font color=\"#FF0000\">*</body><html>" + labelCell.getBaseName()));
                view.setHint("必须填写");
            } else {
                view1.setText(labelCell.getBaseName());
                view.setHint("");
            }
        }
    }


    // 创建视图
    private View createInputView(Cell cell) {
        // 创建输入控件
        TextView inputView = new TextView(getContext());
        // A starting background for the export mode. applyStateBackground later replaces it with a
        // state selector.
        if (getUniFormStyle() == ExportMode.Excel) {
            inputView.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "uni_cell_normal_excel"));
        } else {
            inputView.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "uni_cell_normal"));
        }
        inputView.setSingleLine();
        inputView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams inputViewParam = new LayoutParams();
        // The cell starts at its column and row and spans width columns and height rows, filling
        // the spanned area.
        inputViewParam.columnSpec = spec(cell.column, cell.width, GridLayout.FILL);
        inputViewParam.rowSpec = spec(cell.row, cell.height, GridLayout.FILL);
        if (getUniFormStyle() == ExportMode.Excel) {
            inputViewParam.setMargins(0, cellPaddingExcel, 0, cellPaddingExcel);
        } else {
            inputViewParam.setMargins(0, cellPadding, 0, cellPadding);
        }
        applyInputPadding(inputView, cell);
        // The tag links the view back to its cell so bindInput and applyCellBackground can find
        // it.
        inputView.setTag(cell);
        addView(inputView, inputViewParam);
        // The listener's value at build time is passed along, so setFormViewListener must be
        // called before the first draw for input clicks to reach it.
        CellEditHelper.handleCellClick(inputView, formViewListener);
        return inputView;
    }


    private View createLabelView(Cell cell) {
        final SimpleCell labelCell = (SimpleCell) cell;
        // 创建标签控件
        final TextView labelView = new TextView(getContext());
        labelView.setText(labelCell.getBaseName());
        labelView.setSingleLine();
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams labelViewParam = new LayoutParams();
        labelViewParam.columnSpec = spec(labelCell.column, labelCell.width, GridLayout.FILL);
        labelViewParam.rowSpec = spec(labelCell.row, labelCell.height, GridLayout.FILL);
        // A label as wide as the level count spans a whole row as a section heading. It gets label
        // styling and no margins, while other labels use the input styling with margins.
        if (labelCell.width == model.getLevelCount()) {
            // 本标签为对其他字段的分类
            applyLabelStyle(labelView, cell);
        } else {
            if (getUniFormStyle() == ExportMode.Excel) {
                labelViewParam.setMargins(0, cellPaddingExcel, 0, cellPaddingExcel);
            } else {
                labelViewParam.setMargins(0, cellPadding, 0, cellPadding);
            }
            applyInputStyle(labelView, cell);
        }
        addView(labelView, labelViewParam);
        // The listener field is read when the click happens, so a listener set after the build
        // still receives label clicks.
        labelView.setOnClickListener(new ViewClickHandler() {
            @Override
            public void onClick_try(View v) throws Exception {
                if (formViewListener != null) {
                    formViewListener.onBind(labelCell, labelView);
                }
            }
        });
        return labelView;
    }


    // 添加单元格
    private void addCell(Cell cell) {
        // The two checks are independent. Only inputs go into views, so refreshCells' full pass
        // never touches labels.
        if (cell instanceof SimpleCell) {
            View v = createLabelView(cell);
            cell.view = v;
            if (formViewListener != null)
                formViewListener.onItemView(cell, v);
        }
        if (cell instanceof NamedCell) {
            View v = createInputView(cell);
            cell.view = v;
            views.add(v);
        }
    }


    /**
     * Width is maxScale × scale − 2 pixels; for example maxScale 120 and scale 0.9 give 108 − 2 =
     * 106. Horizontal padding becomes 4dp on both sides, and vertical padding is kept.
     */
    @SuppressLint("NewApi")
    private void applyLabelStyle(TextView labelView, Cell cell) {
        CellStyle style = cell.style;
        TextPaint tp = labelView.getPaint();
        tp.setFakeBoldText(style.isBold());
        labelView.setGravity(style.getGravity());
        labelView.setTextSize(style.getTextSize());
        labelView.setTextColor(style.getTextColor());
        labelView.setWidth((int) (cell.style.getMaxScale() * scale) - 2);

        int v = labelView.getPaddingTop();
        int v1 = labelView.getPaddingBottom();
        labelView.setPadding((int) (4 * density), v, (int) (4 * density), v1);
    }


    //方法:应用输入框样式
    @SuppressLint("NewApi")
    private void applyInputStyle(TextView inputView, Cell cell) {
        // A ready model enlarges the text by 1.2 and sets the height to nine tenths of the
        // width-based size; for example maxScale 100 and scale 1 give (98 × 9 / 10) = 88 pixels.
        // This is the model's readiness, not the view's ready flag.
        CellStyle style = cell.style;
        TextPaint tp = inputView.getPaint();
        tp.setFakeBoldText(style.isBold());
        inputView.setGravity(style.getGravity());
        inputView.setTextSize(style.getTextSize());
        inputView.setTextColor(style.getTextColor());

        inputView.setWidth((int) (cell.style.getMaxScale() * scale) - 2);


        if (model.isReady()) {
            inputView.setTextSize(style.getTextSize() * 1.2f);
            inputView.setHeight((int) ((cell.style.getMaxScale() * scale - 2) * 9 / 10));
        }
        int left = inputView.getPaddingLeft();
        int right = inputView.getPaddingRight();

        int top = inputView.getPaddingTop();
        int bottom = inputView.getPaddingBottom();
        // 左对齐
        if (style.getGravity() == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
            // Gravity must equal LEFT|CENTER_VERTICAL exactly. Only the aligned side gets 4 raw
            // pixels, and any other gravity keeps its padding.
            inputView.setPadding(4, top, right, bottom);
        }

        // 右对齐
        if (style.getGravity() == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
            inputView.setPadding(left, top, 4, bottom);
        }

    }

    /**
     * * 应用单元格背景和提示状态：根据字段或状态应用不同背景及提示文字
     */
    //方法:应用单元格背景
    private void applyCellBackground(View v) {
        // Works only on input views, since the tag must be a NamedCell.
        NamedCell cell = (NamedCell) v.getTag();
        applyStateBackground(cell);
    }


    // 应用状态背景
    private void applyStateBackground(Cell cell) {
        // Precedence: an error state wins, then required states Y/YC, then N/NC/R/RC/A/AC, then
        // calculated cells, then normal. Excel mode uses the _excel variants of the same
        // drawables, and the hint on the neighbouring label is updated before anything else.
        NamedCell namedCell = (NamedCell) cell;
        final TextView v = (TextView) namedCell.view;
        if (getUniFormStyle() == ExportMode.Excel) {
            showRequiredHint(namedCell, v, namedCell.ynState == Cell.YNState.CellYNStateY || namedCell.ynState == Cell.YNState.CellYNStateYC);

            if (namedCell.errorState == Cell.ErrorState.CellErrorY)
                v.setBackgroundResource(R.drawable.uni_cell_error_selector_excel);


                // 根据可用性设置背景
            else if (namedCell.ynState == Cell.YNState.CellYNStateY ||

                    namedCell.ynState == Cell.YNState.CellYNStateYC) {

                // A required cell shows the error selector while its text is empty and the normal
                // selector once it has text.
                v.setBackgroundResource(v.getText() == null

                        || v.getText().toString().isEmpty() ? R.drawable.uni_cell_error_selector_excel

                        : R.drawable.uni_cell_normal_selector_excel);
            } else if (namedCell.ynState == Cell.YNState.CellYNStateN
                    || namedCell.ynState == Cell.YNState.CellYNStateA
                    || namedCell.ynState == Cell.YNState.CellYNStateAC
                    || namedCell.ynState == Cell.YNState.CellYNStateR
                    || namedCell.ynState == Cell.YNState.CellYNStateNC
                    || namedCell.ynState == Cell.YNState.CellYNStateRC
            ) {
                if ((namedCell.ynState == Cell.YNState.CellYNStateN
                        || namedCell.ynState == Cell.YNState.CellYNStateNC)) {
                    v.setBackgroundResource(R.drawable.uni_cell_not_input_excel);
                    // N and NC clear both the model value and the shown text. R and RC only mark
                    // the cell as not for input and keep its value, while A and AC look normal.
                    model.setValue(namedCell, "");
                    v.setText("");
                } else if (namedCell.ynState == Cell.YNState.CellYNStateR
                        || namedCell.ynState == Cell.YNState.CellYNStateRC) {
                    v.setBackgroundResource(R.drawable.uni_cell_not_input_excel);
                } else {
                    v.setBackgroundResource(R.drawable.uni_cell_normal_selector_excel);
                }
            } else if (namedCell.calcState == Cell.CalcState.CellCalcY) {
                v.setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector_excel);
            } else {
                v.setBackgroundResource(R.drawable.uni_cell_normal_selector_excel);
            }
        } else {
            // Same decision chain as the Excel branch, using the non-Excel drawables.
            showRequiredHint(namedCell, v, namedCell.ynState == Cell.YNState.CellYNStateY || namedCell.ynState == Cell.YNState.CellYNStateYC);
            if (namedCell.errorState == Cell.ErrorState.CellErrorY)
                v.setBackgroundResource(R.drawable.uni_cell_error_selector);


                // 根据可用性设置背景
            else if (namedCell.ynState == Cell.YNState.CellYNStateY ||

                    namedCell.ynState == Cell.YNState.CellYNStateYC) {

                v.setBackgroundResource(v.getText() == null

                        || v.getText().toString().isEmpty() ? R.drawable.uni_cell_error_selector

                        : R.drawable.uni_cell_normal_selector);
            } else if (namedCell.ynState == Cell.YNState.CellYNStateN
                    || namedCell.ynState == Cell.YNState.CellYNStateA
                    || namedCell.ynState == Cell.YNState.CellYNStateAC
                    || namedCell.ynState == Cell.YNState.CellYNStateR
                    || namedCell.ynState == Cell.YNState.CellYNStateNC
                    || namedCell.ynState == Cell.YNState.CellYNStateRC
            ) {
                if ((namedCell.ynState == Cell.YNState.CellYNStateN
                        || namedCell.ynState == Cell.YNState.CellYNStateNC)) {
                    v.setBackgroundResource(R.drawable.uni_cell_not_input);
                    model.setValue(namedCell, "");
                    v.setText("");
                } else if (namedCell.ynState == Cell.YNState.CellYNStateR
                        || namedCell.ynState == Cell.YNState.CellYNStateRC) {
                    v.setBackgroundResource(R.drawable.uni_cell_not_input);
                } else {
                    v.setBackgroundResource(R.drawable.uni_cell_normal_selector);
                }
            } else if (namedCell.calcState == Cell.CalcState.CellCalcY) {
                v.setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
            } else {
                v.setBackgroundResource(R.drawable.uni_cell_normal_selector);
            }
        }


    }


    /**
     * Applies the same text styling and ready-model sizing as applyInputStyle, but adds 6dp
     * horizontal padding on both sides. Vertical padding grows by 3 pixels for left-aligned
     * inputs, by 5 for any gravity other than left or right, and stays the same for right-aligned
     * inputs.
     */
    @SuppressLint("NewApi")
    private void applyInputPadding(TextView inputView, Cell cell) {
        CellStyle style = cell.style;
        TextPaint tp = inputView.getPaint();
        tp.setFakeBoldText(style.isBold());
        inputView.setGravity(style.getGravity());
        inputView.setTextSize(style.getTextSize());
        inputView.setTextColor(style.getTextColor());

        inputView.setWidth((int) (cell.style.getMaxScale() * scale) - 2);


        if (model.isReady()) {
            inputView.setTextSize(style.getTextSize() * 1.2f);
            inputView.setHeight((int) ((cell.style.getMaxScale() * scale - 2) * 9 / 10));
        }


        int v = inputView.getPaddingTop();
        int v1 = inputView.getPaddingBottom();
        int pad = (int) (6 * density);
        // 左对齐
        if (style.getGravity() == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
            inputView.setPadding(pad, v + 3, pad, v1 + 3);
        } else if (style.getGravity() == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
            // 右对齐
            inputView.setPadding(pad, v, pad, v1);
        } else {
            inputView.setPadding(pad, v + 5, pad, v1 + 5);

        }
    }


    private void computeScale() {
        // Runs only once in practice, because after the first run scale is no longer 1. With
        // fitting turned off, scale stays 1.
        if (!contentFitToView || scale != 1)
            return;
        ArrayList<Cell> rowCells = model.getLevels().get(0);
        float totalScale = 0;
        for (int i = 0; i < rowCells.size(); i++) {
            Cell cell = rowCells.get(i);
            totalScale += rowCells.get(i).style.getMaxScale();
        }
        // The measured width is shared in proportion to the first level's maxScale values; for
        // example a width of 1080 over 200 + 400 + 300 = 900 gives a scale of 1.2.
        scale = (measuredWidth / totalScale);
    }


    /**
     * * 移除所有单元格：清空控件列表并移除全部子视图，准备重新填充
     */
    // 移除所有控件
    private void removeAllCells() {
        // Children are removed from the last index down, so each index stays valid while removing.
        views.clear();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            removeViewAt(i);
        }
    }


    // 创建单元格背景
    private Drawable createCellBackground(int h, int w, int strokeColor, int fillColor, int strokeWidth) {
        // Two BorderDrawables share one RectShape. Layer 0 is filled and layer 1 is stroked, and
        // since LayerDrawable draws index 0 first, the border is drawn over the fill.
        Drawable[] backGround = new Drawable[2];
        RectShape rs = new RectShape();
        backGround[1] = new BorderDrawable(rs, strokeWidth);
        Rect bounds = ((BorderDrawable) backGround[1]).getBounds();
        ((BorderDrawable) backGround[1]).setBounds(bounds);
        ((BorderDrawable) backGround[1]).setStyleAndColor(Paint.Style.STROKE, strokeColor);
        backGround[0] = new BorderDrawable(rs, strokeWidth);
        ((BorderDrawable) backGround[0]).setBounds(bounds);
        Drawable df = new LayerDrawable(
                backGround);
        ((BorderDrawable) backGround[0]).setStyleAndColor(Paint.Style.FILL, fillColor);
        return df;
    }


    // 初始化状态背景
    private void initStateDrawables() {
        // Must-input uses a red border on white, and must-not-input uses gray on light gray, each
        // with stroke width 1.
        Drawable mustInput = createCellBackground(500, 500, android.graphics.Color.RED, android.graphics.Color.WHITE, 1);
        Drawable mustNotInput = createCellBackground(500, 500, android.graphics.Color.GRAY, android.graphics.Color.LTGRAY, 1);
        stateDrawables.put("MustInput", mustInput);
        stateDrawables.put("MustNotInput", mustNotInput);
    }


    /**
     * * 构建单元格视图：根据模型层级创建标签与输入控件并添加到布局
     */
// 按模型构建控件
    private void buildCells(){
        // Cells are created level by level, left to right, each through addCell. With no model, no
        // children are created.
        if (model != null) {
            ArrayList<ArrayList<Cell>> levels = model.getLevels();
            for (int i = 0; i < levels.size(); i++) {
                ArrayList<Cell> rowCells = levels.get(i);
                for (int j = 0; j < rowCells.size(); j++) {
                    Cell cell = rowCells.get(j);
                    addCell(cell);
                }
            }
        }

        Context c = getContext();
    }


    // 初始化度量
    private void initMetrics(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        // Margins become 3dp in pixels; for example a density of 2.0 gives 6.
        cellPadding = (int) (3 * density);
        cellPaddingExcel = (int) (3 * density);
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Every pre-draw retries layoutCells while the width is still zero. The first pass
                // also flips ready, which lets rebuildIfReady run inside layoutCells.
                if (!ready || measuredWidth == 0) {
                    ready = true;
                    layoutCells();
                }
                // 控件有宽度后回填数据并移除监听
                if (measuredWidth > 0) {
                    // Values are filled in only once the children exist at a real width. The
                    // listener then unregisters, so later queued cells wait for reset.
                    refreshCells();
                    // 视图挂上窗口后，构造时取得的观察者已并入窗口的观察者，须重新取得
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }


    /**
     * * 重新加载数据：为单元格重新绑定值并触发刷新
     */
// 重载数据
    @Override
    public void reset() {
        // Clearing both flags makes refreshCells rebind and restyle every input, plus anything in
        // the queues.
        cellsBound = false;
        stylesApplied = false;
        refreshCells();
    }

    @Override
    public void showOptions(ArrayList<String> indexs, int groupId) {

        // Each index is looked up in the given group. Indexes with no match are skipped, and the
        // ones found are queued, not shown at once.
        if (indexs == null) return;
        for (int i = 0; i < indexs.size(); i++) {
            String index = indexs.get(i);
            NamedCell nameCell = model.findCell(index, groupId);
            if (nameCell != null) {
                addDataCell(nameCell);
            }
        }

        invalidate();


    }


    // 如果就绪则重建
    public void rebuildIfReady() {
        // Discards every child and builds fresh views, replacing each cell's view field.
        if (isReady()) {
            removeAllCells();
            buildCells();
        }
    }


    //方法:布局单元格
    public void layoutCells() {
        // Does nothing until measured, and also when no model is set.
        measuredWidth = getMeasuredWidth();
        if (measuredWidth > 0) {
            if (model != null) {
                computeScale();
                rebuildIfReady();
            }
        }
    }

    //方法:添加数据单元格
    public void addDataCell(Cell cell) {
        // Nothing removes duplicates, so a cell added twice is rebound twice on the next
        // refreshCells.
        dataCells.add(cell);
        invalidate();
    }


    //方法:是否就绪
    private boolean isReady() {
        if (ready)
            return true;
        return false;
    }

    //方法:追加单元格
    @Override
    public void onItemSelected(Cell cell) {
        addDataCell(cell);
    }

    //方法:获取统一表单样式
    public ExportMode getUniFormStyle() {
        return uniFormStyle;
    }


    //方法:拦截触摸事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While read-only, every touch is intercepted, so neither labels nor inputs get clicks.
        return readOnly;
    }

    //方法:内容是否自适应视图
    public void setContentFitToView(boolean fitToView) {
        contentFitToView = fitToView;
    }


    //方法:设置表单视图监听器
    public void setFormViewListener(CellBindListener formViewListener) {
        this.formViewListener = formViewListener;
    }


    //方法:设置表单模型，本视图随其单元格的值刷新
    public void setModel(Sheet model) {
        // Registers this view with the model so the model can call onItemSelected and showOptions;
        // the model must not be null.
        this.model = model;
        model.setListener(this);
    }

    //方法:设置只读
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    //方法:设置统一表单样式
    public void setUniFormStyle(ExportMode uniFormStyle) {
        this.uniFormStyle = uniFormStyle;
    }


}
