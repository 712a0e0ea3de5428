/*
 * Shows a Sheet as a grid of label and value text views, fills each value from the sheet's row
 * cache (translating dictionary codes), and colours each value view by its cell's state. setForm
 * registers this view as the sheet's listener and waits for a measured width. reloadAll then
 * clears the grid, works out pixels per width unit, builds one FormRow per run of cells in each
 * level, reapplies highlights, and refreshes every value view through reloadForm. Sheet callbacks
 * queue cells in newCells, and flushPendingCells redraws their text, backgrounds and required
 * marks. The focused value view is held in focusedView and painted after the highlights.
 */
package app.celledit2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callback.ViewClickHandler;
import app.cell.editor.BasePanel;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import app.db.FieldKind;
import app.db.RowSet;
import app.grid.Cell;
import app.grid.CellStyle;
import app.grid.ExportMode;
import app.grid.NamedCell;
import app.grid.Sheet;
import app.grid.SimpleCell;
import app.grid.ValueFormat;
import app.panel2.BasePanelFragment;
import app.panel2.EditManager;
import app.panel2.EditSession;
import app.settings.AppSettings;
import app.ui.text.FocusChangeListener;
import app.util.AppConfig;
import app.util.AsyncLog;

import checkrule.CheckRule;

import com.draderio.R;

import data.dict.NodeTree;
import data.dict.TreeNode;

import app.panel3.CheckRuleResult;

import app.plugin.CellBindListener;
import app.plugin.FormView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Views and cells point at each other: each view's tag is its Cell and cell.view is its view, and
 * many casts below rely on this.
 */
public class FormLayout extends GridLayout implements FormView, CellListener {

	/**
	 * Result code for success, paired with RESULT_CODE_MUST_FILL_ISEMPTY.
	 */
	public static final int RESULT_CODE_SUCCESS = 0;
	/** 返回结果代码:存在<必填>字段未填写 */
	public static final int RESULT_CODE_MUST_FILL_ISEMPTY = -1;
	public static final int DEFAULT_CELL_HEIGHT = 38;
	/**
	 * Shared by all instances and created lazily by the static setters; applyTextStyle uses these
	 * defaults only when both are non-null.
	 */
	private static CellStyle defaultValueFormat;
	private static CellStyle defaultLabelFormat;

	static{
		// -1 means no size is configured, and then both shared formats stay null unless a setter
		// is called.
		int textSize = AppConfig.getInstance().getIntValue(AppSettings.FORM_TEXT_SIZE, -1);
		if (textSize != -1) {
			setDefaultValueFormatSize(textSize);
			setDefaultLabekFormatSize(textSize);
		}
	}
	
	/** 局部易变量:  屏幕像素密度 */
	private float density;
	/** 首次onPreDraw后变为true */
	private boolean initialized;
	/** 保存值单元格创建的view列表, 用于在高亮显示或后期变更显示状态时快速遍历 */
	private ArrayList<View> cellViews = new ArrayList<View>();
	/** 值单元格默认高度 */
	private int cellHeight;
	/** 需要高亮的字段名列表 */
	private String[] fieldNames;
	/** 高亮字段所在数据表名称 */
	private String tableName;
	/** 内容是否按视图宽度缩放 */
	private boolean fitToView = true;
	/** 当前面板内容缩放比例 */
	private double scaleFactor = 1;
	/**
	 * Click handler for value cells, built in initViews around inputController; its clickListener
	 * is passed to the cell factory.
	 */
	private CellEditController valueCellClickListener;
	/** 待刷新文字与背景的新增cell */
	private ArrayList<Cell> newCells = new ArrayList<Cell>();
	/** 待刷新背景的cell */
	private ArrayList<Cell> deferredCells =  new ArrayList<Cell>();
	/** 单元格之间纵向留空 */
	private int verticalMargin = 0;
	/** 引用实体的Sheet */
	private Sheet form;
	/**
	 * Null until setFormViewListener is called; createCellView and valueClickHandler skip
	 * notification while it is null.
	 */
	private CellBindListener formViewListener;
	/**
	 * While null, scrollIntoViewIfHidden does nothing.
	 */
	private ViewGroup scrollContainer;
	/**
	 * Shared by valueCellClickListener and keyboardPanel; reset by clearFocusIfNeeded when no edit
	 * session is open.
	 */
	private CoordinateCellEditor inputController;
	/**
	 * Last value view placed, in layout order; each new value view is linked from it through the
	 * tag_next_edit_cell tag.
	 */
	private TextView lastTextView;
	/**
	 * Value view that has focus now; its tag is its NamedCell.
	 */
	private TextView focusedView;
	private CellViewFactory cellFactory;
	/**
	 * Read in relayoutWhenMeasured; while it is zero, every pre-draw calls relayoutWhenMeasured
	 * again.
	 */
	private int measuredWidth;
	public int gridSpacing = 0;
	private ExportMode uniFormStyle;
	/**
	 * About 0.3 dp in pixels; used for row borders and rounded down to at least 1 px for padding
	 * and label margins.
	 */
	public float  borderWidth;
	/**
	 * 4 dp gap kept between the focused view and the keyboard.
	 */
	private int bottomMargin;
	private int screenHeight;
	/**
	 * Its cellClickListener is passed to value cells as their second click handler.
	 */
	private CellClickHandler keyboardPanel;
	private int horizontalMargin= 0;
	private int rowSpacing = 0;
	private int columnSpacing = 0;
	private FocusChangeListener focusChangeListener;
	/**
	 * When true, onInterceptTouchEvent takes every touch before the cells see it.
	 */
	private boolean readOnly;
	/**
	 * Filled by loadFields or loadFieldsFromConfig only while empty, and painted translucent red
	 * by applyHighlights.
	 */
	private ArrayList<View> highlightedViews = new ArrayList<View>();
	private HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();
	/**
	 * When set, reloadAll highlights by primary-key rows instead of by row 0.
	 */
	private CheckRule formConfig;
	/**
	 * While false, the next flushPendingCells rewrites the text of every value view; reloadForm
	 * clears it.
	 */
	private boolean layoutDone;
	/**
	 * While false, the next flushPendingCells repaints every value background and required mark;
	 * reloadForm clears it.
	 */
	private boolean viewsBuilt;
	private Context appContext;
	
	/**
	 * The context must be an Activity, because initMetrics and setPaddingBottom cast it.
	 */
	public FormLayout(Context context) {
		this(context, null, 0);
	}
	 public FormLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		appContext = context;
		// Runs before any form is set, so the metrics, listeners and controllers exist before
		// setForm.
		this.initViews(context);
	}

	/**
	 * 为新增的level追加单元格视图
	 */
	private void populateRows() {
		// GridLayout's row count is taken as the number of levels already shown, so only later
		// levels are built. Example: 3 rows shown and 5 levels give views for levels 3 and 4.
		// These cells go straight into the grid, not into a FormRow, so they get no label.
		int curCount = getRowCount();
		int rowCount = form.getLevels().size();
		ArrayList<Cell> rowCells;
		while (curCount < rowCount) {
			rowCells = this.form.getLevels().get(curCount);
			int size = rowCells.size();
			for (int i = 0; i < size; i++) {
				createCellView(rowCells.get(i), getContext());
				addCellToGrid(rowCells.get(i));
			}
			curCount++;
		}
		// addViewInLayout does not request a layout itself, so one is requested here after all
		// cells are added.
		requestLayout();
		invalidate();
	}

	/**
	 * A value cell whose name splits on "-" into at least three parts has its field in the second
	 * part. Fields MZAREA and MZLENGTH are set to state R, which applyCellBackground paints grey.
	 * Example: "#T-MZAREA-0" gives "MZAREA", which is marked R.
	 */
	private void markRestrictedCells(Sheet formSheet){
		ArrayList<ArrayList<Cell>> levels = formSheet.getLevels();
		for(ArrayList<Cell> level : levels){
			for(Cell cell : level){
				if (!(cell instanceof NamedCell)) continue;
				NamedCell namedCell = (NamedCell) cell;
				String[] split = namedCell.getName().split("-");
				if (split.length <3) continue;
				String fieldName = split[1];
				// The commas on both sides make the lookup match whole field names only, so "AREA"
				// does not match "MZAREA".
				String restrictedFields = ",MZAREA,MZLENGTH,".toUpperCase();
				if (restrictedFields.contains("," +fieldName.toUpperCase() + ",")) {
					namedCell.ynState = Cell.YNState.CellYNStateR;
				}
			}
		}
	}
	
	/**
	 * The cell's group is used as the table name and its section as the field name; the result is
	 * null if the table is not known.
	 */
	private FieldDefinition findFieldInfo(NamedCell namedCell){
		FeatureLayer fLayer = DatabaseManager.getInstance().getTable(namedCell.getGroup());
		if (fLayer == null) return null;
		return fLayer.findField(namedCell.getSection());
	}
	
	private String formatCellValue(NamedCell namedCell, FieldDefinition fieldDef){
		// Reads the row at the cell's index from the cached rows of its table; the index must be
		// inside that list.
		ArrayList<DataRow> rows = form.getCache().getValues(namedCell.getGroup());
		DataRow row = rows.get(namedCell.getIndex());
		String result, fieldValue = row.getString(namedCell.getSection());
		if (TextUtils.isEmpty(fieldValue) || fieldDef == null) {
			return "";
		}
		if (!fieldDef.hasDictionary()) {
			return fieldValue;
		}
		// Dictionary nodes used to turn stored codes into display names.
		NodeTree nodeTree = row.getRelatedRows(fieldDef);
		
		//如果字典为空,不进行值转换,直接显示编码
		if (nodeTree == null) {
			return fieldValue;
		}
		
		// 若是树形分类字段, 执行分类转换
		if (fieldDef.getUniFormat() == ValueFormat.UniValueFormatTreeCategorg) {
			return TextUtils.isEmpty(fieldValue) ? "" : formatCategoryValue(fieldDef, fieldValue, nodeTree);
		}
		
		result = fieldValue;
		
		//不是多值类型,即不是以"," 分隔多值类型
		if (fieldValue.indexOf(",") < 0) {
			TreeNode node = nodeTree.getNode(fieldValue);
			if (node != null) {
				result = node.name;
				
				if (fieldDef.fieldType == FieldKind.FIELD_TYPE_TREE_CATEGORY || form.isUniformLevel()) {
					result = node.name;
				} else {
					result = fieldValue.equals(result) ? fieldValue : fieldDef.joinFieldText(node);
				}
			}
		} else { //以"," 分隔的多值类型
			// Several codes: each code found in the dictionary adds joinFieldText(node); codes
			// with no node add nothing.
			StringBuffer sb = new StringBuffer();
			String[] values = fieldValue.split(",");
			int len = values.length;
			for (int i = 0; i < len; i++ ) {
				TreeNode node = nodeTree.getNode(values[i]);
				if (node != null) {
					sb.append(fieldDef.joinFieldText(node));
					if (i != len -1) {
						sb.append(",");
					}
				}
			}
			
			result = sb.toString();
		}
		
		return result;
	}
	
	/** 将 code_xxx,code_xxx 键值对的值串格式化为 前缀+节点名称 的拼接串 */
	public static String formatCategoryValue(FieldDefinition fieldField, String fieldValue, NodeTree nodeTree) {
		// Example: "A_01,B_02" gives "A" plus the name of node 01, then "B" plus the name of node
		// 02, with no separator. Items without "_" or with unknown codes are dropped, and only the
		// part after the first "_" is looked up.
		String[] pair = fieldValue.split(",");
		StringBuilder formated = new StringBuilder();
		for (String item : pair) {
			String[] keyval = item.split("_");
			if (keyval != null && keyval.length > 1) {
				TreeNode node = nodeTree.findNode(keyval[1]);
				if (node != null) {
					formated.append(keyval[0]).append(node.name);
				}
			}
		}
		return formated.toString();
	}
	
	/**
	 * 判断当前cell的类型
	 * @param cell
	 * @return    简单单元:   1   单元格: 2   其他: 0
	 */
	private int cellKind(Cell cell){
		// createCellView uses these codes to pick a factory method.
		if (cell instanceof SimpleCell) {
			return 1;//简单单元
		} 
		if (cell instanceof NamedCell) {//单元格
			return 2;
		}
		return 0;
	}
	
	private void initViews(Context context){
		// Orientation is set because GridLayout's orientation decides how children are placed
		// automatically; the children added here carry explicit row and column specs.
		setOrientation(LinearLayout.HORIZONTAL);
		initMetrics(context);
		this.setUniFormStyle(ExportMode.Normal);
		// Focus is needed so that the key listener below gets the back key.
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// 返回键抬起时关闭当前编辑面板
		this.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Acts on key-up only, so the down event is passed on. The key is consumed only
				// when an edit session is open.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& event.getKeyCode()==KeyEvent.KEYCODE_BACK
						) {
					
					EditSession panel = EditManager.getCurrent();
					if (panel != null) {
						panel.close();
						return true;
					}
					
				}
				return false;
			}
		});
		// 4 dp in pixels.
		bottomMargin = (int) (4 * context.getResources().getDisplayMetrics().density);
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		cellFactory = new CellViewFactory();
		inputController = new CoordinateCellEditor(context,  this);
		valueCellClickListener = new CellEditController(inputController, this, context);
		
		// Each new FormLayout sets the shared label line count back to 1, replacing an earlier
		// setDefaultLabelFormatLineCount for labels.
		if (defaultLabelFormat != null) {
			defaultLabelFormat.setLineCount(1);
		}
		// Built last because it needs the inputController created above.
		keyboardPanel = new CellClickHandler(this, inputController);
	}

	/**
	 * One label and the value cells that follow it in a level, laid out side by side. addCellToRow
	 * adds to its spans and size, and addRowToGrid turns them into the row's grid position.
	 */
	public class FormRow extends LinearLayout {
	
		/**
		 * -1 means not yet set; setRow and setColumn only write while the value is still -1.
		 */
		private int rowIndex = -1;
		private int columnIndex = -1;
		private int rowSpan = 0;
		private int columnSpan = 0;
		private int cellCount;
		private List<Cell> cells;
		private SimpleCell labelCell;
		private int width;
		private int height;
		
		public FormRow(Context context) {
			super(context);
			setBackgroundDrawable(new RoundRectDrawable(Color.LTGRAY, Color.WHITE, borderWidth, 0));
			setOrientation(LinearLayout.HORIZONTAL);
			cells = new ArrayList<Cell>();
		}
		
		public void setColumn(int col){
			if (this.columnIndex == -1) {
				this.columnIndex = col;
			}
		}
		
		public void setRow(int row){
			if (this.rowIndex == -1) {
				this.rowIndex = row;
			}
		}
		
		/**
		 * Made public so FormLayout can call it on a row; the protected ViewGroup method cannot be
		 * reached through a FormRow reference.
		 */
		@Override
		public boolean addViewInLayout(View child, int index,
				ViewGroup.LayoutParams params, boolean preventRequestLayout) {
			return super.addViewInLayout(child, index, params, preventRequestLayout);
		}

		public int getChildUniCellSize() {
			return cells.size();
		}
		
		public SimpleCell getLabelCell() {
			return labelCell;
		}
		public void setLabelCell(SimpleCell labelSimpleCell) {
			this.labelCell = labelSimpleCell;
		}
		@Override
		public String toString() {
			return "row>>" + rowIndex + " rowSpan>>" + rowSpan + " col>>" + columnIndex + " colSpan>>" + columnSpan
					+ " width>>" + width + " height>>" + height;
		}
	}
	/**
	 * 根据表单中的level重新生成表格视图
	 */
	private void layoutRows() {
		// Each level is split into FormRows by shouldStartNewRow; each finished row goes into the
		// grid at the row of the level's first cell.
		if (null == this.form) return;
		ArrayList<ArrayList<Cell>> levels = this.form.getLevels();
		int levelCount = levels.size();
		FormRow rowLayout = new FormRow(getContext());
		ArrayList<Cell> rowCells;
		Cell cell;
		for (int i = 0; i < levelCount; i++) {
			rowCells = levels.get(i);
			// Counts the cells in rows of this level that were already added to the grid.
			int rowSpanA = 0;
			int size = rowCells.size();
			// 本行首个单元格的行号
			int rowSpanB = -1;
			for (int j = 0; j < size; j++) {
				cell = rowCells.get(j);
				
				if (rowSpanB == -1) {
					rowSpanB = cell.row;
				}
				
				if (shouldStartNewRow(rowLayout, cell)) {
					//添加上一列
					this.addRowToGrid(rowLayout, rowSpanB);
					rowSpanA += rowLayout.cellCount;
					rowLayout = new FormRow(getContext());
				}
				
				createCellView(cell, getContext());
				this.addCellToRow(rowLayout, rowCells.get(j));
				
			}
			// A level that holds only a single label becomes a full-width section header with
			// green text. Example: a level with one label and no values gives rowSpanA 0 and
			// cellCount 1, so it is stretched.
			if (rowSpanA == 0 && rowLayout.cellCount == 1 && rowLayout.getLabelCell() != null) {
				Cell singleLabelCell = rowLayout.getLabelCell();
				//should stretch the width to fill the whole line
				TextView view = (TextView) singleLabelCell.view;
				view.setTextColor(0xff3c763d);
				ViewGroup.LayoutParams layoutParams = singleLabelCell.view.getLayoutParams();
				LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
				linearLayoutParams.width = LayoutParams.MATCH_PARENT;
				linearLayoutParams.setMargins(horizontalMargin,verticalMargin,horizontalMargin,verticalMargin);
				singleLabelCell.view.setBackgroundResource(R.drawable.uni_cell_single_label);
			}
			//最后一列加到表格
			this.addRowToGrid(rowLayout, rowSpanB);
			// A fresh row is started so the next level never joins this level's last row.
			rowLayout = new FormRow(getContext());
		}
		// Bottom padding depends on the number of levels, so it is set after all levels are built.
		setPaddingBottom(levels);
	}
	/**
	 * An empty row never splits. Each label starts a new row, so a row holds at most one label. A
	 * value cell starts a new row when the row has no label, the label's name is empty, or the
	 * label's height differs. Cells of other kinds join the current row. Example: label height 1,
	 * value height 1, value height 2: the third cell starts a new row.
	 */
	private boolean shouldStartNewRow(FormRow row, Cell cell){
		if (0 == row.width){
			return false;
		}
		
		if(cell instanceof SimpleCell){
			return true;
		}
		
		if ((cell instanceof NamedCell) == false) {
			return false;
		}
		
		Cell labelCell = row.getLabelCell();
		if (labelCell == null || TextUtils.isEmpty(labelCell.getBaseName()) || labelCell.height != cell.height) {
			return true;
		}
		return false;
	}
	private void scrollIntoViewIfHidden(TextView view, int keyboardHeight) {
		if (null == this.scrollContainer) return;
		
		// Example: screen 1920, keyboard 800 and margin 8 give 1112; a view bottom at 1200 scrolls
		// the container by 88.
		int visibleHeight = screenHeight - keyboardHeight - bottomMargin;
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int height = view.getBottom() - view.getTop();
		int bottom = location[1] + height;
		if (bottom > visibleHeight) {
			int scrollY = bottom - visibleHeight;
			this.scrollContainer.scrollBy(0, scrollY);
		}
	}
	private void initMetrics(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The minimum touch size becomes the base cell height; verticalMargin is a twelfth of it,
		// so 96 px gives 8 px.
		this.cellHeight = AppSettings.getMinTouchSize((Activity)context);
		
		this.density = metrics.density;
		borderWidth = density * 0.3f;
		this.verticalMargin = cellHeight/12;
		this.horizontalMargin = (int) (density * 6);
		ViewTreeObserver observer = this.getViewTreeObserver();
		// Returning true lets each frame draw. The check repeats relayoutWhenMeasured on every
		// frame until a width has been captured.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// 首次绘制或尚未取得测量宽度时, 进入 relayoutWhenMeasured()方法
				if (initialized == false || measuredWidth ==0) {
					initialized = true;
					relayoutWhenMeasured();
				}
				return true;
			}
		});
	}
	
	/**
	 * 刷新新增与待定单元格的值和背景, 首次时刷新全部值单元格
	 */
	private void flushPendingCells() {
		//第一遍遍历时只更新新加cell的文字和背景
		for (int i = 0; i < this.newCells.size(); i++) {
			
			// Queued new cells get label text or value text plus background.
			View view = this.newCells.get(i).view;
			if(view != null){
				
				if (this.newCells.get(i) instanceof SimpleCell) {
					updateLabelText(view);
				} else if (this.newCells.get(i) instanceof NamedCell) {
					updateValueText(view);
					this.refreshCellBackground(view); 
				}
				
			}
		}
		//更新标签缺省提示状态
		updateRequiredHints(newCells);
		this.newCells.clear();
		
		for (int i = 0; i < this.deferredCells.size(); i++) {	
			// Deferred cells get label text or background only; their value text is not redrawn
			// here.
			View view = this.deferredCells.get(i).view;
			if(view != null){
				
				if (this.deferredCells.get(i) instanceof SimpleCell) {
					updateLabelText(view);
				} else if (this.deferredCells.get(i) instanceof NamedCell) {
					this.refreshCellBackground(view);
				}
				
			}
		}
		//更新标签缺省提示状态
		updateRequiredHints(deferredCells);
		this.deferredCells.clear();

		
		// After reloadForm both flags are false, so every value view is redrawn once. Cells
		// handled above are then drawn a second time.
		if (viewsBuilt == false || layoutDone == false) {
			for (int i = 0; i < cellViews.size(); i++) {
				View view = cellViews.get(i);
				if (layoutDone == false)
					this.updateValueText(view);
				if (viewsBuilt == false) 
					this.refreshCellBackground(view);
			}
			
			if (viewsBuilt == false) 
				this.updateRequiredHintsForViews(cellViews);	
			
			layoutDone = true;
			viewsBuilt = true;
		}
		// Highlights are painted over the state backgrounds, then the focus border over both, so
		// focus always wins.
		applyHighlights();
		refreshFocusHighlight();
	}
	
	private void applyHighlights(){
		if (!this.highlightedViews.isEmpty() || this.highlightedViews.size() > 0) {
			// A plain colour replaces the rounded-border drawable for every highlighted view.
			for (View view : this.highlightedViews) {
				((TextView)view).setBackgroundColor(0x66ff0000);
			}
		}
	}
	
	private void refreshFocusHighlight(){
		if (null != focusedView) {
			// The focused view must be a value view, because its tag is cast to NamedCell.
			NamedCell focusedCell = (NamedCell) focusedView.getTag();

			applyCellBackground(focusedView, focusedCell, R.drawable.shape_form_cell_highlight);
		}
	}
	
	/**
	 * A positive id only picks one of three fixed colour schemes; no resource is loaded. An id
	 * matching none keeps the drawable from the no-argument constructor. A value of 0 or less
	 * picks colours from the cell's state.
	 */
	private void applyCellBackground(TextView cellTextView, NamedCell cell, int backgroundDrawableRes){
		RoundRectDrawable drawable = new RoundRectDrawable();
		float density = getResources().getDisplayMetrics().density;
		float deltaHalf = 0.5f;
		float strokeWidth = density * deltaHalf + deltaHalf;
		float cornerRadius = density * 4;
		if (0 < backgroundDrawableRes) {
			if (R.drawable.shape_form_cell_highlight == backgroundDrawableRes) {
				drawable.init(0xff6dbbff, Color.TRANSPARENT, strokeWidth, cornerRadius);
			}else if(R.drawable.shape_check_rule_error_state == backgroundDrawableRes){
				
				drawable.init(Color.TRANSPARENT, 0x66ff0000, strokeWidth, cornerRadius);
			}else if (R.drawable.uni_cell_container_excel == backgroundDrawableRes) {
				drawable.init(0xffadadad, Color.WHITE, (int) strokeWidth - 1, 0);
			} 
		}else{
			// An error state always gives a red border, before any yes/no state is checked.
			if (Cell.ErrorState.CellErrorY == cell.errorState) {	
				drawable.init(0xffdc0000, Color.WHITE, strokeWidth, cornerRadius);
			} else {
				if (Cell.YNState.CellYNStateY == cell.ynState || Cell.YNState.CellYNStateYC == cell.ynState) {
					// Required cells (Y or YC) show a red border while the view is empty and a
					// grey one once it has text.
					if (TextUtils.isEmpty(cellTextView.getText().toString())) {
						drawable.init(0xffdc0000, Color.WHITE, strokeWidth, cornerRadius);
					} else {
						drawable.init(0xffcccccc, Color.WHITE, strokeWidth, cornerRadius);
					}
				} else if (Cell.YNState.CellYNStateA == cell.ynState || Cell.YNState.CellYNStateAC == cell.ynState) {
					drawable.init(0xffcccccc, Color.WHITE, strokeWidth, cornerRadius);
				} else if (Cell.YNState.CellYNStateN == cell.ynState || Cell.YNState.CellYNStateR == cell.ynState 
						|| Cell.YNState.CellYNStateNC == cell.ynState || Cell.YNState.CellYNStateRC == cell.ynState) {
					// States N, R, NC and RC share the grey fill used for read-only cells.
					drawable.init(0xffd9d9d9, 0xfff4f5f9, strokeWidth, cornerRadius);
				} else {
					// Cells in no listed state get a blue border on a transparent fill when
					// calculated, and the plain grey style otherwise.
					if (Cell.CalcState.CellCalcY == cell.calcState) {
						drawable.init(0xff64a7f6, Color.TRANSPARENT, strokeWidth, cornerRadius);
					} else {
						drawable.init(0xffcccccc, Color.WHITE, strokeWidth, cornerRadius);
					}
				}
			}
			
		}
		
		cellTextView.setBackgroundDrawable(drawable);
		
	}
	
	/**
	 * 更新cell中文字显示 
	 * 
	 * @param view
	 */
	private void updateLabelText(View view){
		// The tag must be a SimpleCell.
		SimpleCell uniSimpleCell = (SimpleCell) view.getTag();
		((TextView)view).setText(uniSimpleCell.getBaseName());
	}
	
	/**
	 * Text is set only when the formatted value differs from what is shown, so equal text is left
	 * alone.
	 */
	private void updateValueText(View view){
		TextView textView = (TextView) view;
		NamedCell namedCell = (NamedCell) view.getTag();
		FieldDefinition fieldInfo = this.findFieldInfo(namedCell);
		// If the field cannot be found, the view keeps its current text.
		if (fieldInfo == null) {
			return;
		}
		
		String checkValue = formatCellValue(namedCell, fieldInfo);
		String cacheValue = textView.getText().toString();
		
		// 双精度值以"."结尾时, 忽略末尾的小数点再比较
		if (fieldInfo.getUniFormat() == ValueFormat.UniValueFormatDouble && cacheValue.endsWith(".")) {
			// Example: shown text "3." becomes "3", so a stored "3" counts as equal and "3." is
			// kept.
			cacheValue = cacheValue.substring(0, cacheValue.length() - 1);
		}
		
		if (!checkValue.equals(cacheValue)) {
			textView.setText(checkValue);
		}		
		
	}

	/**
	 * The first cell of the last level names the detail table. If a query result for that table
	 * has more rows than the cache, the difference is added as new levels. Example: cache 2 and
	 * query 5 give addRowsAndRefresh(3). The first such result ends the loop. The last level must
	 * be non-empty and begin with a NamedCell.
	 */
	@Deprecated
	private boolean ensureRowsLoaded(ArrayList<RowSet> rowsList) {
		if (!form.isReady()) {
			return false;
		}
		ArrayList<ArrayList<Cell>> levels = form.getLevels();
		ArrayList<Cell> cells = levels.get(levels.size() - 1);
		NamedCell namedCell = (NamedCell) cells.get(0);
		String group = namedCell.getGroup();
		if (rowsList == null) return false;
		//若读取的记录数大于缓存的记录数, 则按差值追加层级
		int cacheCount = form.getCache().countValues(group);
		for(int i = 0; i < rowsList.size(); i++){
			if (rowsList.get(i).getRowCount() != 0 && rowsList.get(i).getRow(0).getTableName().equals(group)) {
				int queryCount = rowsList.get(i).getRowCount();
				if (cacheCount < queryCount) {
					addRowsAndRefresh(queryCount-cacheCount);
					return true;
				}
			}
		}
		return false;
	}
	public static void setDefaultLabekFormatSize(int size) {
		if (defaultLabelFormat == null) {
			// Labels are created right-aligned; the value style is created single-line.
			defaultLabelFormat = CellStyle.createRightAligned();
		}
		
		defaultLabelFormat.setTextSize(size);
	}
	public static void setDefaultLabelFormatLineCount(int lineCount) {
		if (FormLayout.defaultLabelFormat == null) {
			defaultLabelFormat = CellStyle.createRightAligned();
		}
		if (FormLayout.defaultValueFormat == null) {
			defaultValueFormat = CellStyle.createSingleLine();
		}
		
		// Sets the line count for both labels and values, creating either style if it is missing.
		FormLayout.defaultValueFormat.setLineCount(lineCount);
		defaultLabelFormat.setLineCount(lineCount);
	}
	
	public static void setDefaultValueFormatSize(int size) {
		if (defaultValueFormat == null) {
			defaultValueFormat = CellStyle.createSingleLine();
		}
		
		defaultValueFormat.setTextSize(size);
	}

	@SuppressLint("NewApi")
	private void applyTextStyle(TextView view, Cell cell) {
		// Edits a copy taken from the cell's style, so the changes below go only to this view.
		CellStyle cellStyle = cell.style.copy();
		if (defaultValueFormat != null && defaultLabelFormat != null) {
			if (cell instanceof NamedCell) {
				float textSize = defaultValueFormat.getTextSize();
				if (textSize != -1) {
					cellStyle.setTextSize(textSize);
				}
				int maxLines = 0;
				// For value cells the style's margin is used as a line setting: -1 means as many
				// lines as cell.height, 0 means one line. Example: margin -1 and height 3 give
				// three wrapping lines; margin 0 gives one line ending in an ellipsis.
				if ((maxLines = cellStyle.getMargin()) == -1) {
					maxLines = cell.height;
				} else if (maxLines == 0) {
					maxLines = 1;
				}						
				
				view.setMaxLines(maxLines);
				if (maxLines > 1) {
					view.setSingleLine(false);
				} else {
					view.setSingleLine(true);
					view.setEllipsize(TextUtils.TruncateAt.END);
				}
			} else {
				float textSize = defaultLabelFormat.getTextSize();
				// For labels, -1 from the shared style means the cell's own line count is used.
				int lineCount = defaultLabelFormat.getLineCount();
				if (textSize != -1) {
					cellStyle.setTextSize(textSize);
				}
				
				if (lineCount == -1) {
					lineCount = cellStyle.getLineCount();
				}
				view.setLines(lineCount);
				if (lineCount > 1) {
					view.setSingleLine(false);
				}
			}
		}
		
		cellStyle.setTextSize(cellStyle.getTextSize());
		
		view.getPaint().setFakeBoldText(cellStyle.isBold());	
		
		view.setGravity(cellStyle.getGravity());
		view.setTextSize(cellStyle.getTextSize());
		view.setTextColor(cellStyle.getTextColor());
		// Text on uniform levels is drawn 1.2 times larger.
		if (form.isUniformLevel()) {
			view.setTextSize(cellStyle.getTextSize() * 1.2f);
		}
	}

	private void setRequiredMark(Cell labelCell, boolean required) {
		if (labelCell == null) {
			return;
		}
		TextView view = (TextView) labelCell.view;
		if (view == null) {
			return;
		}
		if (required) {
			// Adds a red asterisk before the label name; a null label or a label with no view is
			// left as it is.
			view.setText(Html.fromHtml("<html><body><font color=\"#FF0000\">*</body><html>" + labelCell.getBaseName()));
		} else {
			view.setText(labelCell.getBaseName());
		}
	}

	private void refreshCellBackground(View view) {
		TextView textView = (TextView) view;
		// Passing -1 picks the state-based colours in applyCellBackground.
		applyCellBackground(textView, (NamedCell) textView.getTag(), -1);
	}

	public int[] getColumnWidths(int level) {
		if (null == form) return null;
		ArrayList<ArrayList<Cell>> levels = form.getLevels();
		if (levels == null || levels.isEmpty()) return null; 
		// Widths are the style's max scale per cell, with negatives set to 0. The result is null
		// with no form or no levels, and level must be a valid index.
		ArrayList<Cell> units = form.getLevels().get(level);
		int[] columnWidths = new int[units.size()];
		int j = 0;
		for (Cell item : units) {
			int width = item.style.getMaxScale();
			if (width < 0) width = 0;
			columnWidths[j] = width;
			j++;
		}

		return columnWidths;
	}

	public int[] getColumnWidthsInWeight() {
		return getColumnWidths(0);
	}

	
	/**
	 * 将cell加入刷新队列并立即刷新
	 * @param cell    Cell对象
	 */
	public void addCell(Cell cell) {
		// Flushes at once, so each call does a full flushPendingCells pass, and a pass over every
		// value view if a reload is pending.
		this.newCells.add(cell);
		this.flushPendingCells();
	}

	public void loadData(String tableName, String dataCondition) {
		ArrayList<RowSet> rowsList = new ArrayList<RowSet>();
		// The table must exist; its read-only flag decides whether touches reach the cells.
		FeatureLayer levelDef = DatabaseManager.getInstance().getTable(tableName);

		// 根据该表是否可编辑设置只读
		this.setReadOnly(// 0 表示可编辑 1表示不可编辑
				levelDef.getTable().isReadOnly());
		
		RowSet item;
		//获取当前查询行数据
		ArrayList<FeatureLayer> levels = DatabaseManager.getInstance().getTablesOf(tableName);
		AsyncLog.logDebug("表单loadData中,准备查询记录：表名["+ tableName + "] ,查询条件[ "+ dataCondition + " ]");
		item = levelDef.query(dataCondition, null);
		AsyncLog.logDebug("表单loadData中,查询结果记录数count = "+ item.getRowCount());
		rowsList.add(item);
		//如果查询结果只有一条, 就联动读取关联表
		if (item.getRowCount() == 1 && levels != null) {
			for (int i = 0; i < levels.size(); i++) {
				String condition = DatabaseManager.getInstance().readValue(levelDef
						.getLayerName(), levels.get(i).getLayerName(), item.getRow(0));
				RowSet linkedRows = levels.get(i).query(condition, null);
				if (linkedRows.getRowCount() > 0)
					rowsList.add(linkedRows);
			}
		}
		
		this.applyQueryResults(rowsList);
		
	}

	public void applyQueryResults(ArrayList<RowSet> recodes) {
		// New levels are added before loading, so the extra rows have levels and views to fill.
		ensureRowsLoaded(recodes);
		form.load(recodes);
		// Restricted marks are applied after the sheet has loaded the rows.
		markRestrictedCells(form);
		clearFocusIfNeeded();
	}
	
	public Sheet getForm() {
		return form;
	}

	public void setForm(Sheet form) {
		this.form = form;
		// A null form leaves the view as it is.
		if (null == form) return;
		form.setListener(this);
		// The grid is built now only if a width is already measured; otherwise the pre-draw
		// listener builds it later.
		relayoutWhenMeasured();
	}
	
	public void reloadForm(){
		// Clearing both flags makes the flush below redraw text, backgrounds and required marks
		// for every value view.
		layoutDone = false;
		viewsBuilt = false;
		flushPendingCells();
		clearFocusIfNeeded();
	}

	public void clearFocusIfNeeded() {
		EditSession panel = EditManager.getCurrent();
		// Focus is dropped and input reset only while no edit session is open, so an open panel
		// keeps its target cell.
		if (panel == null) {
			dropFocusedCell();
			inputController.reset();
		}
	}
	
	public void loadFieldsFromConfig(String tableNames, CheckRule formConfig) {
		tableName = tableNames;
		fieldNames = formConfig.getFieldNames().split(",");
		this.formConfig = formConfig;
		if (null == form) return;
		// Highlights are set once, after views exist and while none are highlighted yet.
		if (!cellViews.isEmpty() && cellViews.size() > 0 && highlightedViews.size() <= 0) {
			
			List<String> keys = formConfig.getPkNames();
			
			int keySize = keys.size(),
				fieldSize = fieldNames.length;
			int[] rowIndexs = new int[keySize];
			int keyIndex = 0;
			ArrayList<DataRow> rowsOfTable = form.getCache().getValues(tableName);
			
			// Each primary key is mapped to the index of the cached row holding it. A later
			// matching row replaces an earlier one, and a key with no match keeps index 0.
			for (String key : keys) {
				int rowIndex = 0;
				for (DataRow dataRow : rowsOfTable) {
					if(key.equals(dataRow.getPkValue())){
						rowIndexs[keyIndex] = rowIndex;
					}
					rowIndex++;
				}
				keyIndex++;
			}
			String[] absoluteNameA = new String[fieldSize * keySize];
			int fieldIndex = 0;
			for (String fieldName : fieldNames) {
				int nameIndex = fieldIndex * keySize;
				for (int i = 0; i < keySize; i++) {
					// Names go field by field, then by key. Example: fields A,B and keys at rows
					// 3,5 give #T-A-3, #T-A-5, #T-B-3, #T-B-5.
					absoluteNameA[i + nameIndex] = "#" + tableName + "-" + fieldName + "-" + rowIndexs[i];
				}
				fieldIndex++;
			}
			
			ArrayList<NamedCell> cells = this.form.findCellsNamed(absoluteNameA);
			if (cells == null || cells.isEmpty()) {
				return;
			}
			for (NamedCell cell : cells) {
				View view = cell.view;
				if (null != view) {
					highlightedViews.add(view);
				}
			}

			applyHighlights();
		}
		
	}
	
	
	public void loadFields(String tableName, String[] fieldNames) {
		this.tableName = tableName;
		this.fieldNames = fieldNames;
		if (null == this.form) return;
		if (!cellViews.isEmpty() && cellViews.size() > 0 && highlightedViews.size() <= 0) {
			String absoluteName;
			for (String fieldName : fieldNames) {
				// Each field is looked up by name at row 0 only; names with no cell are skipped.
				absoluteName = "#" + tableName + "-" + fieldName;
				Cell cell = this.form.findCell(absoluteName, 0);
				if (cell == null) {
					continue;
				}
				
				View view = cell.view;
				if (null != view) {
					highlightedViews.add(view);
				}
			}

			applyHighlights();
		}
		
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Taking the touch in read-only mode keeps it from the cells, so no edit panel opens.
		return readOnly;
	}
	
	public int getCellHeightInPx(){
		return cellHeight;
	}
	
	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}

	/**
	 * 显示输入法面板时, 将当前输入框滚动到可视区域
	 */
	@Override
	public void onCellResize(int relayoutCount, int keyboardHeight) {
		// Only the focused value view is scrolled above the keyboard; relayoutCount is not used.
		TextView lastTextView = this.focusedView;
		if (null != lastTextView) {
			//将焦点框滚动到可视区域
			this.scrollIntoViewIfHidden(lastTextView, keyboardHeight);
		}
	}
	
	public CellBindListener getFormViewListener() {
		return formViewListener;
	}
	
	public ExportMode getUniFormStyle() {
		return uniFormStyle;
	}
	
	public CellEditController getValueCellClickListen() {
		return valueCellClickListener;
	}
	
	public void setContentFitToView(boolean fitToView) {
		this.fitToView = fitToView;
	}
	
	public void setFocusChangeListener(FocusChangeListener listener) {
		this.focusChangeListener = listener;
	}
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public void reset() {
		// Same as reloadForm: a full redraw of all value views.
		reloadForm();
	}

	private void updateRequiredHints(List<Cell> cells){
		// A label counts as required if any of its value cells is required; once true, it stays
		// true. Example: values in states N and Y under one label give an asterisk. Cells with no
		// FormRow tag map to a null key, which setRequiredMark ignores.
		Map<Cell,Boolean> labels = new HashMap<Cell,Boolean>();
		boolean isMustFill;
		for(Cell cell : cells){
			if (cell instanceof NamedCell == false) continue;
			SimpleCell labelCell;
			isMustFill = (cell.ynState == Cell.YNState.CellYNStateY || cell.ynState == Cell.YNState.CellYNStateYC);
			// The cell tag is the FormRow set in addCellToRow. Cells added straight to the grid
			// carry no such tag and so have no label.
			labelCell = cell.getTag() instanceof FormRow ? ((FormRow)cell.getTag()).getLabelCell() : null;
			Boolean isLabelRequiredRecorded = labels.get(labelCell);
			if (isLabelRequiredRecorded==null || !isLabelRequiredRecorded) {
				labels.put(labelCell, isMustFill);
			}
			
			// Required value cells show the hint "必须填写" while empty; other cells have the hint
			// cleared.
			if (isMustFill) {
				((TextView)(cell.view)).setHint("必须填写");
			}else{
				((TextView)(cell.view)).setHint("");
			}
		}
		
		Set<Cell> keys = labels.keySet();
		for(Cell labelCell : keys){
			setRequiredMark(labelCell, labels.get(labelCell));
		}
	}
	
	private void updateRequiredHintsForViews(List<View> cellViews){
		Map<Cell,Boolean> labels = new HashMap<Cell,Boolean>();
		boolean isMustFill;
		for(View cellView : cellViews){
			// The same logic as updateRequiredHints, for views whose tags are all NamedCells.
			NamedCell cell = (NamedCell) cellView.getTag();
			SimpleCell labelCell;
			isMustFill = (cell.ynState == Cell.YNState.CellYNStateY || cell.ynState == Cell.YNState.CellYNStateYC);
			labelCell = cell.getTag() instanceof FormRow ? ((FormRow)cell.getTag()).getLabelCell() : null;
			Boolean isLabelRequiredRecorded = labels.get(labelCell);
			if (isLabelRequiredRecorded==null || !isLabelRequiredRecorded) {
				labels.put(labelCell, isMustFill);
			}
			
			if (isMustFill) {
				((TextView)(cellView)).setHint("必须填写");
			}else{
				((TextView)(cellView)).setHint("");
			}
		}
		
		Set<Cell> keys = labels.keySet();
		for(Cell labelCell : keys){
			setRequiredMark(labelCell, labels.get(labelCell));
		}
	}
	
	private void setPaddingBottom(ArrayList<ArrayList<Cell>> levels){
		Activity baseActivity = (Activity) this.getContext();
		int height = BasePanelFragment.getPanelHeight(baseActivity);
		
		int[] location=new int[2];
		getLocationOnScreen(location);
		// Rows are estimated as levels times cellHeight, and y is the screen space below this
		// view's top.
		int rowsHeight = levels.size() * cellHeight ;
		 
		Point outSize = new Point();
		baseActivity.getWindowManager().getDefaultDisplay().getSize(outSize);
		
		int y = outSize.y - location[1];
		int width = 1;
		if (borderWidth >= 1) {
			width = (int)borderWidth;
		}
		// Padding is set only when the panel would not fit below the rows; it is then panel height
		// plus border plus half a cell, so the last row can scroll clear of the panel. Example:
		// panel 600, y 1500 and rows 1000 give offset 100. Otherwise the old padding stays.
		int offset = height - (y - rowsHeight);
		if (offset > 0) {
			//加上面板高度与半行高
			setPadding(width, width, width, (int)(height + borderWidth + (  cellHeight / 2)));
		}
	}
	
	public void relayoutWhenMeasured() {
		measuredWidth =  this.getMeasuredWidth();
		
		// Builds only when the grid is empty, a width is known and a form is set. The build is
		// posted rather than run inside the pre-draw callback.
		if(getChildCount() < 1 && measuredWidth > 0 && this.form != null){
			this.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					updateScaleFactor();
					reloadAll();
				}
			}, 18);
		}
	    
	}
	 /**
	  * Works out pixels per width unit. It runs only in fit-to-view mode and while the factor is
	  * still 1.0, which resetForm restores.
	  */
	 private void updateScaleFactor(){
		if (!fitToView) return;
		
		if (scaleFactor != 1.0) return;
		
		// The total width comes from the sheet, or else from the summed max scales of the first
		// level.
		double totalWeight = form.getLastLevel();
		if (totalWeight <= 0.0) {
			ArrayList<ArrayList<Cell>> levels = this.form.getLevels();
			if (null == levels || levels.isEmpty()) return;
			ArrayList<Cell> firstLevel = levels.get(0);
			for (int i = 0; i < firstLevel.size(); i++) {
				int cellWeight = firstLevel.get(i).style.getMaxScale();
				if (cellWeight < 0) cellWeight = 0;
				totalWeight += cellWeight;
			}
		}
		
		double units = totalWeight;
		// Example: width 1080 and margin 18 over 100 units give 10.44 px per unit.
		scaleFactor  = (measuredWidth - horizontalMargin * 2) / units;
	 }
	 
	 private void resetForm() {
		fitToView = true;
		scaleFactor = 1.0;
		cellViews.clear();
		highlightedViews.clear();
		// The open edit session is closed before its cell views are removed.
		EditManager.closeCurrent();
		removeAllViews();
	}
	 
	 public void reloadAll(){
		resetForm();
		
		updateScaleFactor();
		
		// Order matters: the scale must exist before layoutRows sizes cells, and highlights need
		// the views it creates.
		layoutRows();
		
		if(tableName!=null && fieldNames!=null ){
			if (formConfig != null) {
				
				loadFieldsFromConfig(tableName, formConfig);
			}else{
				
				loadFields(tableName, fieldNames);
			}
		}
		
		reloadForm();
	}
	
	private void createCellView(Cell cell, Context context){
		TextView view = null;
		// Labels get valueClickHandler; value cells get both click handlers and are recorded in
		// cellViews; other cells get a plain view.
		if (cellKind(cell) == 1) {
			SimpleCell simpleCell = (SimpleCell) cell;
			view = cellFactory.createCellView(context, simpleCell, valueClickHandler);
			if(this.formViewListener != null){
				formViewListener.onItemView(cell, view);
			}
			
		}else if (cellKind(cell) == 2) {
			NamedCell namedCell = (NamedCell) cell;
			ViewClickHandler clickListener =  valueCellClickListener != null ? valueCellClickListener.clickListener : null;
			ViewClickHandler showCalcFieldCellClickLnr =  keyboardPanel != null ? keyboardPanel.cellClickListener : null;
			view = cellFactory.createEditCell(context, namedCell, clickListener, showCalcFieldCellClickLnr);
			cellViews.add(view);
		
		} else {
			view = cellFactory.createPlainCell(context);
		}
		// These two links connect view and cell in both directions.
		view.setTag(cell);
		cell.view = view;
		applyTextStyle(view, cell);
	}
	
	/**
	 * 将行布局添加到表格
	 * @param row
	 * @param rowIndex
	 */
	private void addRowToGrid(FormRow row, int rowIndex) {
		// Rows with no label and no cells are not added.
		if (row.getLabelCell() == null && row.cells.isEmpty()) {
			return;
		}
		// Uses the row of the level's first cell, replacing any row set earlier.
		row.rowIndex = rowIndex;
		GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(row.rowIndex, row.rowSpan, GridLayout.FILL),
				GridLayout.spec(row.columnIndex, row.columnSpan, GridLayout.FILL));
		params.width = row.width;
		params.height = row.height;
		this.addViewInLayout(row, -1, params, false);
	}
	
	/**
	 * 将cell添加到行表
	 * @param cell
	 */
	private void addCellToRow(FormRow row, Cell cell){
		
		View view = cell.view;
		// Column span adds up cell widths; row span keeps the tallest cell.
		row.columnSpan += cell.width;
		row.rowSpan = row.rowSpan > cell.height ? row.rowSpan : cell.height;
		int width = (int) (cell.style.getMaxScale() * scaleFactor); 
		int height;
		if (form.isUniformLevel()) {
			// Uniform levels use a height of 0.9 times the width instead of cellHeight times the
			// cell's height.
			height = (int) (width* 9 / 10.0);
		} else {
			height = this.cellHeight * cell.height;
		}
		// Cells of any other kind keep zero height and are not added to the row's cells.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 0);
		params.gravity = Gravity.CENTER_VERTICAL;
		row.width += width;
		row.height = row.height > height ? row.height : height;
		if(cell instanceof SimpleCell){
			params.height = LayoutParams.MATCH_PARENT;
			row.setLabelCell((SimpleCell) cell);
			// Label margin is (int)density + 1 on each side. Example: density 2 gives 3 px, so a
			// 200 px label becomes 194 px.
			int w = (int) (density * 1);
			int h = 1;
			w++;
			if (borderWidth >= 1) {
				h = (int)borderWidth; 
			}
			
			params.width  = params.width < w ? 0 : params.width - w * 2;
			
			params.setMargins(w , h,w , h);
			view.setPadding(horizontalMargin, 0, horizontalMargin, 0);
			// A label as wide as the level count gets a light green background.
			if (cell.width == form.getLevelCount()) {
				view.setBackgroundColor(0xffdff0d8);
			}
			row.cellCount += 1;
			row.columnIndex = row.columnIndex == -1 ? cell.column : row.columnIndex;
			row.cells.add(cell);
		}else if(cell instanceof NamedCell){
			// Tagging the cell with its row lets the required-mark code find the label for this
			// value.
			cell.setTag(row);
			int cellMargins = cell.style.getMargin();
			// Margin -1 fills the row. 0 gives one cell height, and n gives n cell heights, both
			// minus the vertical margins. Example: cellHeight 96 and margin 8 give 80 for 0 and
			// 176 for 2.
			params.height = cellMargins == -1 ? LayoutParams.MATCH_PARENT : cellMargins == 0 ?  cellHeight - verticalMargin * 2 : (cellHeight * cellMargins) - (verticalMargin * 2);
			
			params.width = params.width - horizontalMargin * 2;
			params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);	
			if(lastTextView != null){
				//给上一个cell建立指向下一个编辑单元格的TAG
				lastTextView.setTag(R.string.tag_next_edit_cell, (TextView)view);
			}
			lastTextView = (TextView) view;

			row.cellCount += 1;
			row.columnIndex = row.columnIndex == -1 ? cell.column : row.columnIndex;
			row.cells.add(cell);
		}
		
		row.addViewInLayout(view, row.getChildCount(), params, false);
	}

	/**
	 * 将cell直接添加到表格
	 * @param cell
	 */
	private void addCellToGrid(Cell cell) {
		
		View view = cell.view;
		// The cell's own row and column give its grid position, so no FormRow or label tag is
		// involved.
		GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(cell.row, cell.height, GridLayout.FILL), GridLayout.spec(cell.column, cell.width, GridLayout.FILL));
		int defaultWidth = (int) (cell.style.getMaxScale() * scaleFactor);
		params.width = defaultWidth;
		// Negative widths are set to 0 before use.
		if (defaultWidth < 0) defaultWidth = 0;
		params.width = defaultWidth;
		if (form.isUniformLevel()) {
			params.height = (int) (defaultWidth * 9 / 10.0);
		} else {
			params.height = this.cellHeight;
		}
		if(cell instanceof SimpleCell){
			view.setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
			if (cell.width == form.getLevelCount()) {
				view.setBackgroundColor(0xffdff0d8);
			}
		}else if(cell instanceof NamedCell){
			params.width = params.width - horizontalMargin * 2;
			params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);	
			if(lastTextView != null){
				//给上一个cell建立指向下一个编辑单元格的TAG
				lastTextView.setTag(R.string.tag_next_edit_cell, (TextView)view);
			}
			lastTextView = (TextView) view;
			
		}
		this.addViewInLayout(view, -1, params, false);
	}
	@Override
	public void showOptions(ArrayList<String> keys, int selectedRow) {
		if (null == keys) return;
		NamedCell cell;
		String key;
		// Each key is looked up at selectedRow; keys with no cell are skipped, and the rest are
		// redrawn in one flush.
		for (int i = 0; i < keys.size(); i++) {
			key = keys.get(i);
			cell = this.form.findCell(key, selectedRow);
			if (null != cell) {
				newCells.add(cell);
			}
		}
		flushPendingCells();
	}
	
	
	@Override
	public void onCellSelected(TextView cellTextView) {
		// The previous focus is cleared first so its normal background comes back.
		if(focusedView != null){
			unfocusView(focusedView);
		}
		setFocusView(cellTextView);
	}
	
	public void setFocusView(TextView cellTextView) {
		
		
		focusedView = cellTextView;
		if(focusChangeListener != null){
			focusChangeListener.onFocusChange(cellTextView, true);
		}
		
		refreshFocusHighlight();
	}

	public void setFormViewListener(CellBindListener formViewListener) {
		this.formViewListener = formViewListener;
		// The same listener is passed to both click handlers; they must already exist, which
		// initViews ensures.
		valueCellClickListener.setListener(formViewListener);
		keyboardPanel.setInterceptor(formViewListener);
	}	

	public void setKeyboardShowLayoutId(int layoutId) {
		// Both handlers get the same container id for the panels they show.
		valueCellClickListener.setDisplayLevel(layoutId);
		keyboardPanel.setContainerId(layoutId);
	}
	
	
	
	public void setPanelParentView(FrameLayout display) {
		valueCellClickListener.setContainer(display);
		keyboardPanel.setContainer(display);
	}

	public void setScrollFormView(ScrollView scrollView) {
		this.scrollContainer = scrollView;

	}

	public void setUniFormStyle(ExportMode uniFormStyle) {
		this.uniFormStyle = uniFormStyle;
	}
	
	public void dropFocusedCell(){
		if (focusedView != null) {
			unfocusView(focusedView);
			focusedView = null;
		}
	}
	
	
	public void unfocusView(View textView) {
		if (null == textView) return;
		if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(textView, false);
		}
		// A highlighted view goes back to red (all highlights are repainted); any other view goes
		// back to its state background.
		if (highlightedViews.contains(textView)) {
			applyHighlights();
		} else {
			NamedCell focusedCell = (NamedCell) ((TextView) textView).getTag();
			//回复成原状
			applyCellBackground((TextView)textView, focusedCell, -1);
		}
	}
	
	/**
	 * Label clicks are passed to the bind listener with the label's SimpleCell; nothing happens
	 * while no listener is set.
	 */
	ViewClickHandler valueClickHandler = new ViewClickHandler(){

		@Override
		public void onClick_try(View view) {
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				SimpleCell cell = (SimpleCell) textView.getTag();
				if(formViewListener != null){
					formViewListener. onBind(cell, textView);
				}

			}
		}
	};

	/**
	 * Does nothing on each callback and returns false from both queries.
	 */
	private CellBindListener defaultFormListener = new CellBindListener() {
		
		@Override
		public void onBind(SimpleCell tagCell, View clickableCell) {
		}
		
		@Override
		public void onFilter(BasePanel uniCloseablePanel) {
			
		}
		
		@Override
		public boolean isNamed(NamedCell cellData, String newValue) {
			return false;
		}
		
		@Override
		public boolean isReady(NamedCell tagCell) {
			return false;
		}
		
		@Override
		public void onNameChanged(Cell cell, String newValue) {
		}

		@Override
		public void onItemView(Cell cell, View view) {
			
		}

		@Override
		public void onAttribute(CheckRuleResult checkResult) {
			
		}

		@Override
		public void onOpen(NamedCell cell) {
			
		}
	};

	public void addRowsAndRefresh(int rowCount) {
		// Levels are added and counts rebuilt in the sheet first, so populateRows can find the new
		// levels.
		form.addLevels(rowCount);
		form.rebuildCounts();
		populateRows();
	}
	@Override
	public void onItemSelected(Cell cell) {
		// A selected cell is redrawn at once through addCell.
		addCell(cell);
	}
}
