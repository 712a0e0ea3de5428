/*
 * Adapts a list of CheckRule objects to rows showing the rule's name and a menu button. Each row
 * carries two position tags: a plain tag on the menu button and a keyed tag (TAG_KEY_POSITION) on
 * the row, which the fragments' click listeners read back to find the rule.
 */
package app.checkrule.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;

import app.callback.ViewClickHandler;
import checkrule.CheckRule;

/**
 * <p>
 * 数据检查规则列表的适配器
 */
public class CheckRuleListAdapter extends BaseAdapter {

	/**
	 * Key for the row's position tag, kept apart from the menu button's plain tag.
	 */
	public static final int TAG_KEY_POSITION = R.id.tag_key_position;

	private LayoutInflater inflater;
	private ArrayList<CheckRule> rules;
	private ViewClickHandler itemClickListener;
	private ViewClickHandler menuClickListener;
	// 标识是否需要显示弹出菜单
	private int menuVisibility;

	public CheckRuleListAdapter(Context context, ViewClickHandler itemClickListener,
			ViewClickHandler menuClickLisener) {
		super();
		this.rules = new ArrayList<CheckRule>();
		this.inflater = LayoutInflater.from(context);
		this.itemClickListener = itemClickListener;
		this.menuClickListener = menuClickLisener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The row listener and the menu button's visibility are applied only when a row is
		// inflated; recycled rows keep what they got then, so setMenuVisibility must come before
		// the list first draws.
		if (view == null) {
			view = inflater.inflate(R.layout.item_group_check_rule_list, parent, false);
			view.setOnClickListener(itemClickListener);
			
			// 获取弹出菜单的按钮
			View imbMenu = view.findViewById(R.id.imb_menu_item_check_rule_list);
			// 判断默认的可见性
			imbMenu.setVisibility(menuVisibility == View.VISIBLE ? View.VISIBLE : View.GONE);
			
		}
		CheckRule item = rules.get(position);

		TextView txtName = (TextView) LogPrefix.findView(view, R.id.tv_name_item_check_rule_list);
		txtName.setText(item.getName());
		ImageButton imbMenu = (ImageButton) LogPrefix.findView(view, R.id.imb_menu_item_check_rule_list);
		imbMenu.setOnClickListener(menuClickListener);
		imbMenu.setTag(position);
		view.setTag(TAG_KEY_POSITION, position);

		return view;
	}

	// 获取列表项数量
	@Override
	public int getCount() {
		return rules.size();
	}

	@Override
	public CheckRule getItem(int arg0) {
		return rules.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	// 设置列表中的内容
	public void setRules(ArrayList<CheckRule> checkRules) {
		// Stores the caller's list itself; the caller calls notifyDataSetChanged afterwards.
		this.rules = checkRules;
	}
	
	// 设置弹出菜单是否可以显示
	public void setMenuVisibility(int visibility) {
		// The field starts at 0, which equals View.VISIBLE, so the menu button shows unless
		// another value is set.
		this.menuVisibility = visibility;
	}
	
}
