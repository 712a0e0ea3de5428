/*
 * Shows data rows as lines of equal-width text cells, one cell per field name, each value passed
 * through a DataRow built for the rule's table before display. Cells are created only when a row
 * view is first inflated and filled on every bind, so setFieldNames must be called before the list
 * draws its first rows.
 */
package app.checkrule.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;

import app.db.DataRow;
import checkrule.CheckRule;

/**
 * 一个多字段一行的数据列表的适配器，每个字段的内容由系统词典转义
 */
public class RuleErrorListAdapter extends BaseAdapter {

	// 数据源
	private ArrayList<DataRow> items;
	// 所有可用的字段名称
	private String[] fieldNames;
	// 当前需要进行转义的内容显示
	private DataRow formatter;
	// 添加View的参数
	private LinearLayout.LayoutParams cellLayoutParams;
	// 上下文
	private Context context;
	// 当前的规则名称，用于获取字典的内容显示
	private String ruleName;
	
	public RuleErrorListAdapter(Context context, CheckRule rule) {
		super();
		this.items = new ArrayList<DataRow>();
		// An empty name array means rows inflated now get no cells.
		this.fieldNames = new String[0];
		this.context = context;
		this.ruleName = rule.getTableName();
		this.formatter = new DataRow(ruleName);
		// Width 0 with weight 1 splits the row evenly; with 4 fields each cell gets a quarter. One
		// LayoutParams object is shared by every cell.
		this.cellLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		this.cellLayoutParams.weight = 1;
	}
	
	private View createCell(){
		TextView cellTextView = new TextView(context);
		cellTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		cellTextView.setTextColor(Color.BLACK);
		// Long values are cut to one line ending in an ellipsis.
		cellTextView.setMaxLines(1);
		cellTextView.setEllipsize(TextUtils.TruncateAt.END);
		cellTextView.setGravity(Gravity.CENTER);
		return cellTextView;
	}
	
	private void addCells(LinearLayout container){
		// 根据字段个数添加对应的显示View
		for (int i = 0; i < fieldNames.length; i++) {
			container.addView(createCell(), cellLayoutParams);
		}
	}
	
	private void bindRow(LinearLayout container, DataRow row){
		/*循环对应的数据*/
		int max = Math.min(fieldNames.length, container.getChildCount());
		for (int i = 0; i < max; i++) {
			TextView cellTextView = (TextView) container.getChildAt(i);
			String fieldName = fieldNames[i];
			String fieldValue = row.getString(fieldName);
			// formatter converts the raw value for that field before it is shown.
			cellTextView.setText(formatter.formatValue(fieldValue, fieldName));
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_check_rule_error_list, parent,
					false);
			LinearLayout container = (LinearLayout) convertView.findViewById(R.id.ll_fields_check_error_item);
			// 添加对应的View
			addCells(container);
			
		}
		DataRow row = items.get(position);
		LinearLayout container = (LinearLayout) convertView.findViewById(R.id.ll_fields_check_error_item);
		bindRow(container, row);
		return convertView;
	}
	
	//传递对应的值，每一次传递进行之前会更新对应的存储信息
	public void setItems(ArrayList<DataRow> items) {
		// Stores the list as given; call notifyDataSetChanged to redraw.
		this.items = items;
	}
	
	public void setFieldNames(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
