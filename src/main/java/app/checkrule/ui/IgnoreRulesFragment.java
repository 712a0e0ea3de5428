/*
 * Splits the host activity's ignore list into two lists: rules ignored in the current record and
 * rules with isIgnoreAll set. Tapping a row opens the rule's info screen; tapping a row's menu
 * button records which list and position it came from, then shows a two-item popup. The first item
 * opens the info screen and the second asks the activity to resolve the rule, passing the record
 * id for the local list or an empty string for the all-records list. reloadRules rebuilds both
 * lists and runs again on each refresh.
 */
package app.checkrule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.ui.CheckDataResultActivity;
import com.draderio.mapzone.checkrule.ui.CheckRuleInfoActivity;

import java.util.ArrayList;

import app.base.BaseFragment;
import app.callback.ItemClickHandler;
import app.callback.ViewClickHandler;
import app.popup.ActionPopup;
import checkrule.CheckRule;

/**
 * 检查结果界面中忽略规则的分项界面
 */
public class IgnoreRulesFragment extends BaseFragment {

	private View	 rootView;
	private CheckRuleListAdapter allAdapter;
	private CheckRuleListAdapter ignoredAdapter;
	
	private CheckDataResultActivity resultActivity;
	
	/**
	 * Position within the list named by menuMode, set by showPopupMenu before the popup opens.
	 */
	private int selectedPosition;
	
	private static final int MENU_TYPE_EXISTS_IGNORE = 1;
	private static final int MENU_TYPE_ALL_IGNORE = 2;
	
	/**
	 * Chooses which adapter getRuleAt reads; each menu button listener sets it before the popup
	 * shows.
	 */
	private int menuMode = MENU_TYPE_EXISTS_IGNORE;
	
	// 点击菜单按钮时弹出操作菜单
	private ViewClickHandler ignoredClickListener = new ViewClickHandler() {
		
		// Given to the local list's adapter as its menu listener; the button's plain tag holds the
		// row position.
		@Override
		public void onClick_try(View view) {
			int position = (Integer)view.getTag();
			menuMode = MENU_TYPE_EXISTS_IGNORE;
			showPopupMenu(view, position);
		}
	};
	
	private ViewClickHandler allClickListener = new ViewClickHandler() {
		
		// Given to the all-records adapter as its menu listener.
		@Override
		public void onClick_try(View view) {
			int position = (Integer)view.getTag();
			menuMode = MENU_TYPE_ALL_IGNORE;
			showPopupMenu(view, position);
		}
	};
	
	// 点击弹出菜单之后的选项
	private ItemClickHandler itemSelectedListener = new ItemClickHandler() {
		
		@Override
		public void onItemClickTry(AdapterView<?> parent, View view, int position, long id) {
			
			// Resolved at selection time from menuMode and selectedPosition, so both must still
			// describe the button that opened this popup.
			CheckRule currentRule = getRuleAt(selectedPosition);
			// position indexes the popup items in the order showPopupMenu added them: 0 opens the
			// info screen, 1 removes the ignore rule.
			switch (position) {
			case 0:
				// 显示信息界面
				Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
				intent.putExtra("checkRule_info", currentRule);
				startActivity(intent);
				break;
			case 1:
				String unuse = resultActivity.getPkUid();
				// For a rule from the all-records list the record id is replaced by an empty
				// string.
				if (menuMode == MENU_TYPE_ALL_IGNORE) {
					unuse = "";
				}
				
				resultActivity.resolveRule(currentRule, unuse);
				break;
			default:
				break;
			}
			
		}
	};

	private CheckRule getRuleAt(int position) {
		return menuMode == MENU_TYPE_EXISTS_IGNORE ? ignoredAdapter.getItem(position)
				: allAdapter.getItem(position);
	}

	private ViewClickHandler ignoredInfoClickListener = new ViewClickHandler() {
		
		@Override
		public void onClick_try(View v) {
			// Row clicks read the keyed tag set in CheckRuleListAdapter.getView, not the menu
			// button's plain tag.
			int position = (Integer) v.getTag(CheckRuleListAdapter.TAG_KEY_POSITION);
			CheckRule currCheckRule = ignoredAdapter.getItem(position);
			openRuleInfo(v, currCheckRule);
		}
	};
	
	private ViewClickHandler allInfoClickListener = new ViewClickHandler() {
		
		@Override
		public void onClick_try(View v) {
			int position = (Integer) v.getTag(CheckRuleListAdapter.TAG_KEY_POSITION);
			CheckRule currCheckRule = allAdapter.getItem(position);
			openRuleInfo(v, currCheckRule);
		}
	};
	
	// 初始化两个列表及其适配器
	private void initLists(View rootView) {
		
		ListView localList = (ListView) rootView.findViewById(R.id.elv_current_data_ignore_resut_activity);
		
		localList.setVisibility(View.VISIBLE);
		
		// 初始化本地忽略和所有记录中忽略的信息
		ignoredAdapter = new CheckRuleListAdapter(resultActivity, ignoredInfoClickListener, ignoredClickListener);
		localList.setAdapter(ignoredAdapter);
		
		// 所有记录中忽略的规则列表
		ListView allList = (ListView)rootView.findViewById(R.id.elv_all_data_ignore_resut_activity);
		
		allAdapter = new CheckRuleListAdapter(resultActivity, allInfoClickListener, allClickListener);
		allList.setAdapter(allAdapter);
		
		// 重载规则
		reloadRules();
		
	}

	// "查询规则" 按钮点击时触发的方法
	private void openRuleInfo(View v, CheckRule currCheckRule) {

		Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
		intent.putExtra("checkRule_info", currCheckRule);
		startActivity(intent);
	}

	// 显示弹出菜单
	private void showPopupMenu(View view, int position) {
		this.selectedPosition = position;
		ArrayList<String> items = new ArrayList<String>();
		items.add("数据检查规则");
		items.add("从列表中移除此忽略规则");
		new ActionPopup(getActivity(), view, null, items, true, itemSelectedListener);
	}
	
	@Override
	public void onRefresh() throws Exception {
		// Needs initLists to have run, since reloadRules uses both adapters.
		super.onRefresh();
		// 刷新界面
		reloadRules();
	}
	
	// 重新分配忽略规则到两个列表
	public void reloadRules(){
		// Each rule lands in exactly one list: isIgnoreAll true goes to the all-records list,
		// otherwise to the local list. Three rules flagged true, false, false give one all-records
		// row and two local rows.
		ArrayList<CheckRule> rules = resultActivity.getIgnoreList();
		ArrayList<CheckRule> localRules = new ArrayList<CheckRule>();
		ArrayList<CheckRule> allRules = new ArrayList<CheckRule>();
		
		// 从rules中查找忽略数据并设置信息，这里还是需要分开设置
		for (CheckRule currRule : rules) {
			// 判断是否为跨越记录的忽略规则
			if (currRule.isIgnoreAll()) {
				allRules.add(currRule);
			} else {
				localRules.add(currRule);
			}
		}
		
		// 设置对应列表中显示的内容
		ignoredAdapter.setRules(localRules);
		ignoredAdapter.notifyDataSetChanged();
		
		allAdapter.setRules(allRules);
		allAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ignore_rules, null);
		
		// Must be set before initLists, which uses the activity as adapter context and reads its
		// ignore list.
		this.resultActivity = (CheckDataResultActivity) getActivity();
		
		// 初始化组件
		initLists(rootView);
		
		return rootView;
	}
}
