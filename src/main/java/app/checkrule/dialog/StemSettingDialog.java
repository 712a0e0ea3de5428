/*
 * Shows a full-screen dialog for editing a ValueRange: three integer inputs for min, max and step,
 * a grid of the items already chosen and a grid of every dictionary item that can be picked.
 * showDialog builds the view through createView, which fills the inputs from the rule passed in
 * and maps the rule's stored names back to dictionary items. Tapping a dictionary item copies it
 * into the chosen grid, and a chosen item's delete icon removes it; the empty hint is hidden or
 * shown as that grid fills or empties. The confirm button checks the inputs, builds a new
 * ValueRange from them and the chosen labels, and hands it to the SettingCallback before closing.
 */
package app.checkrule.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.callback.ViewClickHandler;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;
import excel.ValueRange;
import form.parser.CommonUtils;

/**
 * 梯阶层级值范围信息设置界面
 */
public class StemSettingDialog
{

	private Context context;

	/**
	 * Source of both the pickable items (collectItems) and the lookup from a stored name back to
	 * an item (getItemByKey).
	 */
	private Dictionary ruleRepository;

	private EditText	minInput;
	private EditText	maxInput;
	private EditText	stepInput;

	/**
	 * Rule whose values prefill the dialog; it is only read, and saving builds a new ValueRange
	 * instead of changing it.
	 */
	private ValueRange	currentRule;

	/**
	 * Set by showDialog; until then dismissDialog does nothing.
	 */
	private AlertDialog	dialog;

	private SelectedRulesAdapter selectedAdapter;
	private DictionaryAdapter dictionaryAdapter;

	/**
	 * Attached to every cell of the dictionary grid; the view's tag holds the adapter position
	 * written in DictionaryAdapter.onBindViewHolder. SelectedRulesAdapter.addItem skips a label
	 * that is already chosen, so tapping the same item twice leaves one copy.
	 */
	protected ViewClickHandler itemClickListener = new ViewClickHandler() {

		@Override
		public void onClick_try(View v) {
			int position = (Integer)v.getTag();
			DictionaryItem item = dictionaryAdapter.getItem(position);
			// 修改空View的可见性
			setEmptyVisibility(View.GONE);
			// 在selectedAdapter中添加对应的item，并重新加载
			selectedAdapter.addItem(item);
			selectedAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Optional; when it is null, confirming only checks the inputs and closes the dialog.
	 */
	private SettingCallback callback;

	/**
	 * Found in createView, so setEmptyVisibility must not run before that.
	 */
	private View	emptyView;

	public StemSettingDialog(Context context, Dictionary ruleRepository, ValueRange rule)
	{
		this.context = context;
		this.ruleRepository = ruleRepository;
		this.currentRule = rule;
	}

	// 创建对话框的界面
	private View createView(Context context)
	{
		// Runs again on each showDialog, so every showing rebuilds the inputs, adapters and
		// selection from currentRule and drops edits that were not saved.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_jianchi_setting_layout, null);

		minInput = (EditText)view.findViewById(R.id.et_value_min_jj_js_setting);
		maxInput = (EditText)view.findViewById(R.id.et_value_max_jj_js_setting);
		stepInput = (EditText)view.findViewById(R.id.et_value_step_width_js_setting);
		emptyView  = view.findViewById(R.id.tv_empty_aleart_message);
		

		// Must follow the findViewById calls above, because fillInputs writes into those EditText
		// fields.
		fillInputs(currentRule);

		RecyclerView selectedRcView = (RecyclerView)view.findViewById(R.id.rv_show_select_tree_code_jcsettin_dialog_layout);
		RecyclerView dictionaryRcView = (RecyclerView)view.findViewById(R.id.rv_show_dictionary_jcsettin_dialog_layout);
		
		// 设置对应的列数，并初始化对应的adapter
		int columnCount = getColumnCount();
		// 已经选择的内容
		selectedRcView.setLayoutManager(new GridLayoutManager(context, columnCount));
		// Names the dictionary no longer holds are dropped by findRules, so the chosen grid may
		// start shorter than the stored list; the empty hint is hidden only when at least one
		// match remains.
		List<DictionaryItem> selectedItems = findRules(ruleRepository, currentRule.getValues());
		if(selectedItems != null && selectedItems.size() > 0)
			setEmptyVisibility(View.GONE);
		selectedAdapter = new SelectedRulesAdapter(context, selectedItems);
		// Each grid gets its own decoration instance, giving every cell 6 dp of space above and to
		// the right.
		selectedRcView.addItemDecoration(new SpacingItemDecoration(context));
		selectedRcView.setAdapter(selectedAdapter);
		
		// 全部可以直接查询选择的内容
		dictionaryRcView.setLayoutManager(new GridLayoutManager(context, columnCount));
		dictionaryRcView.addItemDecoration(new SpacingItemDecoration(context));
		dictionaryAdapter = new DictionaryAdapter(context, ruleRepository.collectItems());
		// The listener must be set before setAdapter, because DictionaryAdapter attaches it only
		// while creating cell views.
		dictionaryAdapter.setClickListener(itemClickListener);
		dictionaryRcView.setAdapter(dictionaryAdapter);
		
		return view;
	}

	// 将文本转换成整数，如果发生异常则返回-1
	private int parseIntOrDefault(String mText)
	{
		// -1 doubles as the failure marker; validateAndSave rejects it along with zero and
		// negatives, so "abc" or "99999999999" (beyond int range) ends in the same error toast as
		// "-5".
		int value = -1;
		try
		{
			value = Integer.parseInt(mText);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}

	// 获取当前被选中的检尺设置
	private List<String> getSelectedNames()
	{
		List<DictionaryItem> items = selectedAdapter.getData();
		List<String> names = new ArrayList<String>();
		// Labels are what get saved; on the next opening findRules resolves each one through
		// getItemByKey.
		for(DictionaryItem item : items)
			names.add(item.getLabel());
		return names;
	}

	// 从指定的记录中筛选出项目
	private List<DictionaryItem> findRules(Dictionary dict, List<String> names)
	{
		List<DictionaryItem> rules = new ArrayList<DictionaryItem>();
		// A null name list gives an empty result, never null.
		if(names != null)
			for(String mName : names)
			{
				DictionaryItem mRule = dict.getItemByKey(mName);
				if(mRule != null)
					rules.add(mRule);
			}
		return rules;
	}

	// 填充界面上的输入框
	private void fillInputs(ValueRange value)
	{
		String minText = Integer.toString(value.getMin());
		minInput.setText(minText);
		// Puts the cursor after the text so editing starts at the end; a min of 20 puts it at
		// index 2.
		minInput.setSelection(minText.length());

		String maxText = Integer.toString(value.getMax());
		maxInput.setText(maxText);
		maxInput.setSelection(maxText.length());

		String stepText = Integer.toString(value.getStep());
		stepInput.setText(stepText);
		stepInput.setSelection(stepText.length());
	}

	// 已选列表为空时显示空提示
	private void updateEmptyState()
	{
		// Only shows the hint; hiding it is left to the paths that add items.
		if(selectedAdapter.getData().isEmpty())
			setEmptyVisibility(View.VISIBLE);
	}

	// 保存规则
	private boolean saveRule(int min, int max, int step, List<String> selectedNames)
	{
		// The parsed inputs and chosen labels go into a new range. If onAdd returns true this
		// returns false before onSave runs, so the dialog stays open; when onAdd returns false,
		// onSave gets the same range and the result is true.
		ValueRange valueRange = new ValueRange(min, max, step, selectedNames);
		// 判断回调是否存在
		if(callback != null)
		{
			// 回调拒绝时不保存
			if(callback.onAdd(valueRange))
				return false;
			callback.onSave(valueRange);
		}
		
		return true;
	}
	
	// 检测参数输入是否完整
	private boolean validateAndSave()
	{
		String minText = minInput.getText().toString();
		String maxText = maxInput.getText().toString();
		String stepText = stepInput.getText().toString();
	
		
		// Checks run in order: empty text, value not positive, no chosen item; the first failure
		// shows its toast and returns false, which keeps the dialog open.
		if(TextUtils.isEmpty(minText) || TextUtils.isEmpty(maxText) || TextUtils.isEmpty(stepText))
		{
			Toast.makeText(context, "径阶信息填写不完整，无法保存。", Toast.LENGTH_LONG).show();
			return false;
		}

		int minValue = parseIntOrDefault(minText);
		int maxValue = parseIntOrDefault(maxText);
		int stepValue = parseIntOrDefault(stepText);

		// Example: min 10, max 0, step 2 stops here because max is 0. Each value is only checked
		// to be positive on its own.
		if(maxValue <= 0 || minValue <= 0 || stepValue <= 0)
		{
			Toast.makeText(context, "输入的值不正确", Toast.LENGTH_LONG).show();
			return false;
		}

		List<String> selectedNames = getSelectedNames();
		if(selectedNames == null || selectedNames.isEmpty())
		{
			Toast.makeText(context, "请选择检尺树种", Toast.LENGTH_LONG).show();
			return false;
		}
		
		return saveRule(minValue, maxValue, stepValue, selectedNames);
	}
	
	/**
	 * 手动关闭{@link #showDialog 打开}的对话框.
	 */
	public void dismissDialog()
	{
		if(dialog != null)
			dialog.dismiss();
	}
	
	/**
	 * <p>
	 * 显示规则编辑对话框.
	 */
	public void showDialog()
	{
		View view = createView(context);

		// The positive button gets a null listener here so it can be replaced after show();
		// AlertDialog's own handler would dismiss the dialog on any click, even when validation
		// fails.
		dialog = new AlertDialog.Builder(context)
				.setView(view)
				.setTitle("检尺设置")
				.setNegativeButton("取消",null)
				
				.setPositiveButton("确定", null)
				.create();

		// -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT for both sizes; the change is
		// made on the window's attribute object before show().
		WindowManager.LayoutParams paramsss = dialog.getWindow().getAttributes();
		paramsss.width = -1;
		paramsss.height = -1;

		// 显示输入条件界面
		dialog.show();
		// *重新*修改确定按钮的事件
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ViewClickHandler() {
			@Override
			public void onClick_try(View v) {
				// 检测参数是否正确, 如果正确则消失对话框并且回调
				if(validateAndSave())
					dismissDialog();
			}
		});;
	}
	
	/**
	 * Shared by both grids so the chosen and pickable items line up in the same 3 columns.
	 */
	private int getColumnCount() {
		return 3;
	}
	
	/**
	 * Relies on emptyView from createView, so it can only be called once showDialog has built the
	 * view.
	 */
	public void setEmptyVisibility(int visibility){
		emptyView.setVisibility(visibility);
	}
	
	/**
	 * saveRule reads the field at save time, so it can be set before or after showDialog.
	 */
	public void setCallback(SettingCallback callback){
		this.callback = callback;
	}
	
	/**
	 * 规则结果回调接口
	 */
	public interface SettingCallback
	{

		/**
		 * Called only after onAdd has returned false.
		 */
		public void onSave(ValueRange rule);

		/**
		 * Called first with the new range; returning true cancels the save and keeps the dialog
		 * open.
		 */
		public boolean onAdd(ValueRange rule);

	}

	// GridLayout的控件间间距
	private class SpacingItemDecoration extends RecyclerView.ItemDecoration
	{

		private int right;
		private int top;

		public SpacingItemDecoration(Context context)
		{
			right = CommonUtils.dpToPx(context, 6);
			top = CommonUtils.dpToPx(context, 6);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
		{
			// Only top and right get space; left and bottom stay 0.
			outRect.set(0, top, right, 0);
		}

	}

	/**
	 * Lists every pickable item as a plain centred TextView that serves as both item view and
	 * label, with no delete icon.
	 */
	private class DictionaryAdapter extends RecyclerView.Adapter<SelectedItemViewHolder>{
		
		private Context context;
		private List<DictionaryItem> items;
		private ViewClickHandler clickListener;
		private int lineCount;
		private RecyclerView.LayoutParams itemLayoutParams;
		
		public DictionaryAdapter(Context context, List<DictionaryItem> items){
			this.context = context;
			// context must be assigned before updateItems, which reads the display density from
			// it.
			updateItems(items);
		}
		
		@Override
		public void onBindViewHolder(SelectedItemViewHolder holder, int position) {
			holder.label.setText(items.get(position).toString());
			// The tag is read back by itemClickListener to find the tapped item.
			holder.label.setTag(position);
		}

		@Override
		public SelectedItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int num) {
			TextView textView = new TextView(context);
			textView.setLines(lineCount);
			textView.setTextColor(0xFF666666);
			textView.setGravity(Gravity.CENTER);
			// A listener set after a cell is created does not reach that cell.
			textView.setOnClickListener(clickListener);
			textView.setBackgroundResource(R.drawable.shape_jc_setting_item_view_normal);
			textView.setLayoutParams(itemLayoutParams);
			// The null delete icon is never touched, since onBindViewHolder here only uses label.
			return new SelectedItemViewHolder(textView, textView, null);
		}
		
		/**
		 * 更新数据，并按文本长度计算行数和行高
		 */
		public void updateItems(List<DictionaryItem> items){
		    // One long item switches the whole grid to two lines: any item whose toString() is
		    // over 10 characters sets lineCount to 2, and every cell becomes 48 dp tall instead of
		    // 32. At density 2.0 that is 96 px instead of 64 px. All cells share the one
		    // LayoutParams object.
		    this.items = items;
		    lineCount = 1;
			for(DictionaryItem item : items){
				if(item.toString().length() > 10)
					lineCount = 2;
			}
			
			float density = context.getResources().getDisplayMetrics().density;
			int lineHeight = lineCount == 1 ? 32 : 48;
			itemLayoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					(int) ((float)lineHeight * density));
		}
		
		public DictionaryItem getItem(int position){
			return items.get(position);
		}

		public void setClickListener(ViewClickHandler clickListener) {
			this.clickListener = clickListener;
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}
	}
	
	/**
	 * Keeps the chosen items in display order, with selectedNames used as a set of labels (its
	 * values are always null) so each label appears at most once.
	 */
	private class SelectedRulesAdapter extends RecyclerView.Adapter<SelectedItemViewHolder>
	{

		private Context 						context;
		private List<DictionaryItem>			items;
		private HashMap<String,String>			selectedNames;
		
		private final Drawable					deleteBackground;

		/**
		 * The delete icon's tag holds the position from onBindViewHolder; notifyDataSetChanged
		 * rebinds every row so the remaining tags match the shifted positions after a removal.
		 */
		private ViewClickHandler removeClickListener = new ViewClickHandler(){
			
			@Override
			public void onClick_try(View v) {
				// 找到对应的item，移除item并刷新界面
				int position = (Integer)v.getTag();
				removeItem(position);
				notifyDataSetChanged();
			}
		};
		
		/**
		 * Removes from both the list and the label set to keep them in step, then shows the empty
		 * hint if nothing is left.
		 */
		private void removeItem(int position){
			DictionaryItem item = items.remove(position);
			selectedNames.remove(item.getLabel());
			updateEmptyState();
		}
		
		public SelectedRulesAdapter(Context context, List<DictionaryItem> selectedRules)
		{
			this.context = context;
			// This one Drawable instance becomes the background of every row view.
			this.deleteBackground = context.getResources().getDrawable(R.drawable.shape_filter_view_select);
			// 初始化对应的存储变量
			items = new ArrayList<DictionaryItem>();
			selectedNames = new HashMap<String, String>();
			// Going through addItem means duplicate labels in the initial list collapse to the
			// first.
			if(selectedRules != null)
				for(DictionaryItem rule : selectedRules)
					// 添加检尺设置
					addItem(rule);
		}

		/**
		 * Does not notify; callers such as itemClickListener call notifyDataSetChanged afterwards.
		 */
		public void addItem(DictionaryItem rule) {
			// 判断该item是否已经被添加过，保证名称不能重复，否则忽略自身
			if (!selectedNames.containsKey(rule.getLabel())) {
				items.add(rule);
				selectedNames.put(rule.getLabel(), null);
			}
		}

		@Override
		public void onBindViewHolder(SelectedItemViewHolder item, int position)
		{
			DictionaryItem rule = items.get(position);
			item.label.setText(rule.toString());
			item.deleteIcon.setTag(position);
		}

		@Override
		public SelectedItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
		{
			View view = LayoutInflater.from(context).inflate(R.layout.item_gridview_layout_select_tree_dialog, viewGroup, false);
			view.setBackgroundDrawable(deleteBackground);
			
			TextView label = (TextView)view.findViewById(R.id.tv_name_item_show_select_tree_gridview);
			ImageView deleteIcon = (ImageView)view.findViewById(R.id.icon_delete_item_show_select_tree_gridview);
			deleteIcon.setOnClickListener(removeClickListener);
			
			SelectedItemViewHolder viewHolder = new SelectedItemViewHolder(view, label, deleteIcon);
			return viewHolder;
		}

		/**
		 * Returns the adapter's own list, which getSelectedNames and updateEmptyState read
		 * directly.
		 */
		public List<DictionaryItem> getData()
		{
			return items;
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}
	}
	
	/**
	 * deleteIcon is null for holders made by DictionaryAdapter.
	 */
	private class SelectedItemViewHolder extends RecyclerView.ViewHolder
	{

		public final TextView 		label;
		public final ImageView 		deleteIcon;

		public SelectedItemViewHolder(View itemView, TextView label, ImageView deleteIcon)
		{
			super(itemView);
			this.label = label;
			this.deleteIcon = deleteIcon;
		}
	}
}
