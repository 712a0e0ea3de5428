/*
 * Lists the rules that passed the check, taken from the host activity's pass list. A row tap opens
 * the rule's info screen; the row's menu button opens a three-item popup to view the rule, ignore
 * it in the current record, or ignore it in all records. Both ignore actions go to the activity's
 * moveRule with the selected position and either the record id read at view creation or an empty
 * string.
 */
package app.checkrule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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
 * 检查记录界面的分项通过数据界面
 */
public class PassRulesFragment extends BaseFragment {

	private CheckRuleListAdapter adapter;

	private CheckDataResultActivity resultActivity;

	private int selectedPosition;

	// 当前功能进行的记录
	private String guid;

	// 点击菜单按钮时弹出操作菜单
	private ViewClickHandler itemClickListener = new ViewClickHandler() {

		// Passed to the adapter as its menu listener; the button's plain tag holds the row
		// position.
		@Override
		public void onClick_try(View view) {
			int position = (Integer) view.getTag();
			showPopupMenu(view, position);
		}
	};

	// 弹出菜单选项的事件监听
	private ItemClickHandler itemSelectedListener = new ItemClickHandler() {

		@Override
		public void onItemClickTry(AdapterView<?> parent, View view, int position, long id) {

			// selectedPosition was set by showPopupMenu when this popup opened.
			CheckRule currentRule = adapter.getItem(selectedPosition);

			// 根据不同的选项内容执行不同的操作
			switch(position) {
			case 0:
				// 跳转到规则显示界面
				Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
				intent.putExtra("checkRule_info", currentRule);
				startActivity(intent);
				break;
			case 1:
				// Ignoring in the current record needs the record id; when it is null or empty
				// only a toast is shown and nothing moves.
				if (!TextUtils.isEmpty(guid)) {
					// 在本记录中忽略此规则
					resultActivity.moveRule(0, selectedPosition, guid);
				} else {
					Toast.makeText(getContext(), "没有获取到当期记录的MZGUID，此功能无法使用。", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				// 在所有记录中忽略此规则
				resultActivity.moveRule(0, selectedPosition, "");
				break;

			default:
				break;
			}

		}
	};

	private ViewClickHandler menuClickListener = new ViewClickHandler() {

		@Override
		public void onClick_try(View v) {
			// Passed as the row listener; reads the keyed position tag set by the adapter.
			int position = (Integer) v.getTag(CheckRuleListAdapter.TAG_KEY_POSITION);
			CheckRule currCheckRule = adapter.getItem(position);
			openRuleInfo(v, currCheckRule);
		}
	};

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
		items.add("在当前记录中忽略此规则");
		items.add("在所有记录中忽略此规则");
		new ActionPopup(getActivity(), view, null, items, true, itemSelectedListener);
	}

	/**
	 * setRules keeps the activity's list as returned; notifyDataSetChanged then redraws from it.
	 */
	public void reloadRules() {
		adapter.setRules(resultActivity.getPassList());
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pass_rules, null);
		ListView listView = (ListView) view.findViewById(R.id.elv_check_data_resut_activity);
		
		// Also the source of the record id below, which stays fixed for this view's life.
		resultActivity = (CheckDataResultActivity)getActivity();
		// 获取对应的当前记录的GUID
		guid = resultActivity.getPkUid();
		
		// 对条列条目的点击事件
		adapter = new CheckRuleListAdapter(resultActivity, menuClickListener, itemClickListener);
		adapter.setRules(resultActivity.getPassList());
		listView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onRefresh() {
		// 重载规则
		reloadRules();
	}
}
