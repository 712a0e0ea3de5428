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
import com.draderio.mapzone.checkrule.ui.CheckRuleErrorListActivity;
import com.draderio.mapzone.checkrule.ui.CheckRuleInfoActivity;

import java.util.ArrayList;

import app.base.BaseFragment;
import app.callback.ItemClickHandler;
import app.callback.ViewClickHandler;
import app.popup.ActionPopup;
import checkrule.CheckRule;

/**
 * 检查记录界面的未通过规则界面：点击规则查看其错误数据，菜单中可查看规则或忽略规则
 */
public class UnpassFragment extends BaseFragment {

	private CheckRuleListAdapter adapter;

	private CheckDataResultActivity resultActivity;

	private int selectedPosition;

	private int showType = CheckDataResultActivity.SHOW_TYPE_ALL_CHECKRULE;

	// 当前功能进行的记录
	private String guid;

	// 点击菜单按钮时弹出操作菜单
	private ViewClickHandler menuButtonListener = new ViewClickHandler() {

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
			CheckRule currentRule = adapter.getItem(selectedPosition);
			switch (position) {
			case 0:
				Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
				intent.putExtra("checkRule_info", currentRule);
				startActivity(intent);
				break;
			case 1:
				if (!TextUtils.isEmpty(guid)) {
					// 在本记录中忽略此规则
					resultActivity.moveRule(CheckDataResultActivity.LIST_TYPE_UN_PASS, selectedPosition, guid);
				} else {
					Toast.makeText(getContext(), "没有获取到当期记录的MZGUID，此功能无法使用。", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				// 在所有记录中忽略此规则
				resultActivity.moveRule(CheckDataResultActivity.LIST_TYPE_UN_PASS, selectedPosition, "");
				break;
			default:
				break;
			}
		}
	};

	// 点击规则时显示该规则的错误数据
	private ViewClickHandler rowClickListener = new ViewClickHandler() {

		@Override
		public void onClick_try(View v) {
			int position = (Integer) v.getTag(CheckRuleListAdapter.TAG_KEY_POSITION);
			CheckRule rule = adapter.getItem(position);
			Intent intent = new Intent(getActivity(), CheckRuleErrorListActivity.class);
			intent.putExtra(CheckRuleErrorListActivity.INTENT_KEY_CHECKRULE, rule);
			intent.putExtra(CheckRuleErrorListActivity.INTENT_KEY_TABLENAME, resultActivity.getMainTableName());
			intent.putExtra(CheckRuleErrorListActivity.INTENT_KEY_FILTER, resultActivity.getFilter());
			intent.putExtra(CheckDataResultActivity.INTENT_KEY_SHOW_ERROR_TYPE, resultActivity.getShowErrorType());
			startActivity(intent);
		}
	};

	private void showPopupMenu(View view, int position) {
		this.selectedPosition = position;
		ArrayList<String> items = new ArrayList<String>();
		items.add("数据检查规则");
		items.add("在当前记录中忽略此规则");
		items.add("在所有记录中忽略此规则");
		new ActionPopup(getActivity(), view, null, items, true, itemSelectedListener);
	}

	/**
	 * 仅显示未通过规则时不提供忽略菜单
	 */
	public void setShowType(int showType) {
		this.showType = showType;
		if (adapter != null) {
			adapter.setMenuVisibility(menuVisibility());
			adapter.notifyDataSetChanged();
		}
	}

	private int menuVisibility() {
		return showType == CheckDataResultActivity.SHOW_TYPE_UNPASS_CHECKRULE ? View.GONE : View.VISIBLE;
	}

	public void reloadRules() {
		adapter.setRules(resultActivity.getUnpassList());
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pass_rules, null);
		ListView listView = (ListView) view.findViewById(R.id.elv_check_data_resut_activity);

		resultActivity = (CheckDataResultActivity) getActivity();
		guid = resultActivity.getPkUid();

		adapter = new CheckRuleListAdapter(resultActivity, rowClickListener, menuButtonListener);
		adapter.setMenuVisibility(menuVisibility());
		adapter.setRules(resultActivity.getUnpassList());
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onRefresh() {
		reloadRules();
	}
}
