/*
 * Shows a grid of rows from a table configuration chosen by the id in the launching intent;
 * subclasses supply the rows through queryRows. notifyCreated reads the intent and the
 * configuration first, because the toolbar and the grid view setup both depend on it. Each resume
 * then queries rows in the background and rebuilds the adapter through setupAdapter and
 * createAdapter. Type 1 tables use a list grid whose row and column labels come from a saved stem
 * setting or from the loaded rows. Types 2 and 3 use a record grid whose columns are parent field
 * codes. The stem setting is kept in shared preferences as JSON and edited in a dialog whose save
 * callback rebuilds a list grid.
 */
package com.lorvetec.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorvetec.common.R;
import com.lorvetec.common.excel.view.ExcelView;
import com.calvira.dradavo.base.MzTitleBarActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import app.callback.ViewClickHandler;
import app.checkrule.dialog.StemSettingDialog;
import app.dialog.DialogUtils;
import app.dictionary.DictionaryLookup;
import app.form3.AdjunctDataSource;
import app.grid2.BaseGridAdapter;
import app.grid2.ListGridAdapter;
import app.grid2.RecordGridAdapter;
import cell.CellListener;
import core.ViewItem;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;
import excel.ExcelConfig;
import excel.ExcelConfigLoader;
import excel.InputField;
import excel.JcdcConfig;
import excel.SgdcConfig;
import excel.ValueRange;
import form.parser.CaseInsensitiveJson;

public abstract class BaseExcelActivity extends MzTitleBarActivity implements DictionaryLookup, CellListener {
	/**
	 * 表格结构ID
	 */
	public static final String INTENT_KEY_EXCEL_ID = "excel_id";
	/**
	 * 表格数据查询参数
	 */
	public static final String INTENT_KEY_DATA_PARAMS = "dataParams";

	private String excelId;
	private String dataParams;
	private ExcelView excelView;
	private ExcelConfig config;
	private BaseGridAdapter adapter;
	/**
	 * Column codes for record grids, rebuilt by collectParentCodes each time a code adapter is
	 * created.
	 */
	private List<String> codes;
	private int pageSize = 50;
	private List<AdjunctDataSource> rows;

	// ---------------------------------------------------------------
	// 检尺行列设置（检尺种类）
	// ---------------------------------------------------------------

	private boolean hasSavedSettings = false;
	/**
	 * Current stem setting; loaded from preferences for type 1 tables and replaced on every save
	 * from the dialog.
	 */
	private ValueRange jcSetting;

	/**
	 * Save stores the range and switches label building over to it; the adapter is rebuilt only
	 * when a list grid is showing, so record grids ignore the setting.
	 */
	private StemSettingDialog.SettingCallback resultListener = new StemSettingDialog.SettingCallback() {
		@Override
		public boolean onAdd(ValueRange range) {
			return false;
		}

		@Override
		public void onSave(ValueRange range) {
			saveJcSetting(range);
			// hasSavedSettings is set only here. A setting merely loaded from preferences serves
			// as a fallback, and row data still decides the labels.
			hasSavedSettings = true;
			jcSetting = range;
			if (adapter instanceof ListGridAdapter) {
				setupAdapter();
			}
		}
	};

	@Override
	protected boolean isBackIntercepted() {
		return false;
	}

	/**
	 * @instance 初始化
	 */
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		notifyCreated();
		setContentView(R.layout.activity_excel);
		addToolbarButtons();
		initTitleBar();
	}

	@Override
	protected void handleResume() throws Exception {
		super.handleResume();
		// Without a configuration nothing is queried, so the error shown by initTitleBar stays and
		// excelView is never used.
		if (config != null) {
			loadRows();
		}
	}

	protected void notifyCreated() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		excelId = intent.getStringExtra(INTENT_KEY_EXCEL_ID);
		dataParams = intent.getStringExtra(INTENT_KEY_DATA_PARAMS);
		config = ExcelConfigLoader.getInstance().getTable(excelId);
		if (config == null) {
			return;
		}
		// Only type 1 tables use a stem setting.
		if (config.getType() == 1) {
			jcSetting = loadJcSetting();
		}
		setTitle(config.getExcelName());
	}

	/**
	 * @instance 初始化表格控件
	 */
	protected void initTitleBar() {
		// 没有配置文件时提示错误
		if (config == null) {
			showError("表格初始化失败：未获取到表格配置文件。");
			return;
		}
		excelView = findViewById(R.id.excel_view);
	}

	/**
	 * 创建胸径检尺类型表格（对应于JcdcConfig类型）
	 * 
	 * @param context 上下文对象
	 */
	protected BaseGridAdapter createSelectAdapter(Context context, JcdcConfig config) {
		ListGridAdapter adapter = new ListGridAdapter(context, config);
		// With a saved setting, rows are the expanded range and columns are its values. Otherwise
		// the labels come from the rows, and before any rows arrive the adapter has no labels.
		if (hasSavedSettings) {
			List<String> codes = jcSetting.expand();
			adapter.setRowLabels(codes);
			adapter.setColumnLabels(jcSetting.getValues());
		} else {
			if (rows != null) {
				List<String> values = collectCodes(rows, jcSetting);
				if (values == null || values.isEmpty()) {
					// When neither rows nor the setting give column values, the user is asked for
					// a setting, and the grid stays unlabelled until a save rebuilds it.
					showCodeDialog();
				} else {
					adapter.setRowLabels(buildCodeList(rows));
					adapter.setColumnLabels(values);
				}
			}
		}
		return adapter;
	}

	/**
	 * 检尺检点编码表格适配器
	 * 
	 * @param context 上下文
	 * @return 表格适配器
	 */
	protected BaseGridAdapter createCodeAdapter(Context context) {
		// Must run before getCodes, which returns the list this fills.
		collectParentCodes();
		List<String> codes = getCodes();
		// Both type 2 and type 3 are built here, so both need an SgdcConfig configuration.
		return new RecordGridAdapter(context, (SgdcConfig) config, pageSize, codes);
	}

	/**
	 * 按表格类型创建表格适配器。
	 * 
	 * @param context 上下文对象
	 * @return 用于填充表格的适配器
	 */
	public BaseGridAdapter createAdapter(Context context) {
		switch (config.getType()) {
		case 1:
			return createSelectAdapter(context, (JcdcConfig) config);
		case 2:
			return createCodeAdapter(context);
		case 3:
			return createCodeAdapter(context);
		}
		// Any other type gives null, which setupAdapter reports as a configuration error.
		return null;
	}

	/**
	 * 加载检尺设置。
	 * 
	 * @return 本地保存的检尺设置配置
	 */
	protected ValueRange loadJcSetting() {
		// An empty range is returned when nothing is stored, when a stored number is not positive,
		// when codes are empty, or when the JSON fails to parse.
		ValueRange setting = new ValueRange();
		try {
			SharedPreferences pref = getSharedPreferences("data", Context.MODE_PRIVATE);
			String json = pref.getString("jcSetting", "");
			if (!TextUtils.isEmpty(json)) {
				JSONObject item = new JSONObject(json);
				CaseInsensitiveJson reader = new CaseInsensitiveJson(item);
				int minCode = reader.getIntOrDefault("min_jj", 0);
				int maxCode = reader.getIntOrDefault("max_jj", 0);
				int step = reader.getIntOrDefault("spacing", 0);
				String codes = reader.getStringOrDefault("codes", "");
				if (maxCode > 0 && minCode > 0 && step > 0 && !TextUtils.isEmpty(codes)) {
					// The keys match those written by saveJcSetting; codes are comma separated, so
					// a stored string of three comma-separated items gives three column values.
					List<String> values = new ArrayList<>(Arrays.asList(codes.split(",")));
					setting = new ValueRange(minCode, maxCode, step, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return setting;
	}

	/**
	 * 工具栏菜单点击监听
	 */
	private ViewClickHandler toolbarClickListener = new ViewClickHandler() {
		@Override
		public void onClick_try(View v) throws Exception {
			// The tag is the ViewItem from addToolbarButtons, whose position is the menu id
			// switched on below.
			ViewItem item = (ViewItem) v.getTag();
			// The button stays disabled while the action runs, so repeated taps are not handled
			// twice.
			v.setEnabled(false);
			switch (item.getPosition()) {
			case 100000:
				showCodeDialog();
				break;
			case 100001:
				if (adapter instanceof ListGridAdapter) {
					ListGridAdapter gridAdapter = (ListGridAdapter) adapter;
					// Value types 0, 1 and 2 belong to the add, subtract and input menu items; on
					// a record grid these items do nothing.
					gridAdapter.setValueType(0);
				}
				break;
			case 100002:
				if (adapter instanceof ListGridAdapter) {
					ListGridAdapter gridAdapter = (ListGridAdapter) adapter;
					gridAdapter.setValueType(1);
				}
				break;
			case 100003:
				if (adapter instanceof ListGridAdapter) {
					ListGridAdapter gridAdapter = (ListGridAdapter) adapter;
					gridAdapter.setValueType(2);
				}
				break;
			}
			v.setEnabled(true);
		}
	};

	/**
	 * 添加工具栏菜单
	 */
	protected void addToolbarButtons() {
		// Needs config, so notifyCreated must run first; only type 1 tables get these items.
		if (config != null && config.getType() == 1) {
			List<ViewItem> datas = new ArrayList<>();
			datas.add(new ViewItem(100000, "检尺设置", toolbarClickListener));
			datas.add(new ViewItem(100001, "加株", toolbarClickListener));
			datas.add(new ViewItem(100002, "减株", toolbarClickListener));
			datas.add(new ViewItem(100003, "输入", toolbarClickListener));
			this.addMenuItems(datas);
		}
	}

	/**
	 * 保存检尺设置（行列范围）。
	 * 
	 * @param setting 新的检尺设置配置
	 * @return 如果存储成功，则返回true。
	 */
	protected boolean saveJcSetting(ValueRange setting) {
		boolean success = false;
		JSONObject item = new JSONObject();
		try {
			item.put("min_jj", setting.getMin());
			item.put("max_jj", setting.getMax());
			item.put("spacing", setting.getStep());
			item.put("codes", setting.joinValues());
			String json = item.toString();
			SharedPreferences pref = getSharedPreferences("data", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("jcSetting", json);
			// commit writes synchronously, so the value is stored before the callback rebuilds the
			// grid.
			edit.commit();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// False only when building the JSON or writing it throws.
		return success;
	}

	// ---------------------------------------------------------------
	// Database Utilities.
	// ---------------------------------------------------------------

	/**
	 * 查询表格数据集合
	 */
	protected abstract List<AdjunctDataSource> queryRows(ExcelConfig config, String dataParams);

	/**
	 * 加载表格数据
	 */
	private void loadRows() {
		// Rows are queried off the main thread, then stored and used to rebuild the adapter on the
		// main thread. This runs on each resume, so returning to the screen reloads the data.
		new AsyncTask<Object, Object, List<AdjunctDataSource>>() {
			protected void onPostExecute(List<AdjunctDataSource> result) {
				rows = result;
				setupAdapter();
			}

			protected List<AdjunctDataSource> doInBackground(Object... arg0) {
				return queryRows(config, dataParams);
			};
		}.execute();
	}

	/**
	 * 更新表格适配器（需要加载表格数据）。
	 */
	private void setupAdapter() {
		// A new adapter is built each time, so earlier row and column labels are dropped.
		adapter = createAdapter(this);
		if (adapter == null) {
			showError("表格配置错误：请检查表格类型配置是否正确。");
			return;
		}
		// The data source and cell listener are set before buildCache and before the view receives
		// the adapter.
		adapter.setDataSource(this);
		adapter.setCellListener(this);
		// A save made before the first query finishes shows the grid without cached rows.
		if (rows != null) {
			adapter.buildCache(rows);
		}
		excelView.setAdapter(adapter);
	}

	/**
	 * 
	 * 创建检尺区间Dialog。
	 * 
	 */
	private void showCodeDialog() {
		if (config instanceof JcdcConfig) {
			// The dialog lists the entries of the dictionary named by the header field parameter
			// and starts from the current setting.
			Dictionary dict = this.findEntry(((JcdcConfig) config).getHeaderField().getParam(), "");
			StemSettingDialog dlg = new StemSettingDialog(this, dict, this.jcSetting);
			dlg.setCallback(resultListener);
			dlg.showDialog();
		}
	}

	/**
	 * 获取检尺标题行数据
	 * 
	 * @param rows 表格数据
	 * @return 检尺标题数组
	 */
	private List<String> buildCodeList(List<AdjunctDataSource> rows) {
		List<String> codes = new ArrayList<>();
		// Empty rows or a non-list configuration fall back to the expanded stem setting.
		if (rows == null || rows.isEmpty() || !(config instanceof JcdcConfig)) {
			codes = this.jcSetting.expand();
			return codes;
		}
		String key = ((JcdcConfig) config).getValueField().getDataKey();
		int minValue = Integer.MAX_VALUE;
		int maxValue = Integer.MIN_VALUE;
		for (AdjunctDataSource row : rows) {
			// Unreadable values count as 0 and pull the range down to 0.
			int value = parseIntCell(row, key);
			if (value < minValue) {
				minValue = value;
			}
			if (value > maxValue) {
				maxValue = value;
			}
		}
		// Codes run from the smallest to the largest value in steps of 2; e.g. values 12, 8 and 15
		// give 8, 10, 12, 14.
		for (int code = minValue; code <= maxValue; code += 2) {
			codes.add(Integer.toString(code));
		}
		return codes;
	}

	/**
	 * 读取记录字段值并转换为整数，无法转换时返回0。
	 */
	private int parseIntCell(AdjunctDataSource row, String key) {
		String value = row.getValue(key);
		if (!TextUtils.isEmpty(value)) {
			try {
				// Parsed as a double and truncated, so "12.7" gives 12.
				return (int) Double.parseDouble(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 收集表头字段的不重复取值；没有数据时取检尺设置中的值。
	 */
	private List<String> collectCodes(List<AdjunctDataSource> rows, ValueRange stemCodes) {

		List<String> codes = new ArrayList<>();
		// Without rows, the setting's values are used, or null when the setting is empty, which
		// makes the caller open the dialog.
		if (rows == null || rows.isEmpty()) {
			if (stemCodes.isEmpty()) {
				return null;
			}
			codes = stemCodes.getValues();
			return codes;
		}

		String key = null;
		if (config instanceof JcdcConfig) {
			key = ((JcdcConfig) config).getHeaderField().getDataKey();
		}

		if (TextUtils.isEmpty(key)) {
			return null;
		}

		// Collects distinct header values in first-seen order; equal strings are kept once.
		for (AdjunctDataSource row : rows) {
			String value = row.getValue(key);
			if (!codes.contains(value)) {
				codes.add(value);
			}
		}
		return codes;
	}

	/**
	 * 记录表的列组：上级字段字典中的编码，再加记录中字典以外的上级字段值
	 */
	private void collectParentCodes() {
		// Dictionary labels come first, in dictionary order, followed by row values not already
		// present; without a dictionary only row values are used.
		InputField field = ((SgdcConfig) config).getParentField();
		codes = new ArrayList<>();
		Dictionary dict = field.isDictionary() ? findEntry(field.getParam(), "") : null;
		if (dict != null) {
			for (DictionaryItem item : dict.collectItems()) {
				codes.add(item.getLabel());
			}
		}
		if (rows != null) {
			for (AdjunctDataSource row : rows) {
				String code = row.getValue(field.getDataKey());
				if (!codes.contains(code)) {
					codes.add(code);
				}
			}
		}
	}

	public List<String> getCodes() {
		return codes;
	}

	private void showError(String msg) {
		DialogUtils.showConfirmMessage(this, msg);
	}
}
