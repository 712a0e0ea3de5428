/*
 * Sorts the check rules for one record into failed, passed and ignored lists and shows each list
 * in its own tab, backed by a separate fragment. The lists are exposed through public getters.
 * Rules first come from the intent's serialized map. The "重新检查" menu item, and every resume after
 * the first, instead rerun CheckRuleManager.checkAll in a LoadingTask and sort the result again.
 * moveRule and resolveRule move a single rule between lists, updating its ignore state and, when
 * it leaves the ignored list, querying its errors again; both then reload only the visible
 * fragment.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draderio.R;
import com.calvira.dradavo.base.MzTitleBarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.callback.ViewClickHandler;
import app.checkrule.ui.IgnoreRulesFragment;
import app.checkrule.ui.PassRulesFragment;
import app.checkrule.ui.UnpassFragment;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.settings.AppSettings;
import task.LoadingTask;
import task.TaskCallback;
import checkrule.CheckRule;
import checkrule.CheckRuleList;
import checkrule.CheckRuleManager;

/**
 * 检查结果查看
 */
public class CheckDataResultActivity extends MzTitleBarActivity {
    //图属录入传入TableName
    public static final String INTENT_KEY_TABLENAME = "tableName";
    //图属录入传入主键
    public static final String INTENT_KEY_DATA_ID = "pk_uid";
    //图属录入传入规则列表
    public static final String INTENT_KEY_CHECKRULES = "checkRules";
    //传入关联字段语句
    public static final String INTENT_KEY_FILTER = "filter";
    //传入关联表名
    public static final String INTENT_KEY_MAIN_TABLENAME = "main_tableName";
    //显示图层错误/关联错误
    public static final String INTENT_KEY_SHOW_ERROR_TYPE = "showErrorType";

    //全部检查规则
    private CheckRuleList allRules = new CheckRuleList();

    //忽略列表
    private ArrayList<CheckRule> ignoreList = new ArrayList<>();
    //通过的检查列表
    private ArrayList<CheckRule> passList = new ArrayList<>();
    //未通过的检查列表
    private ArrayList<CheckRule> unpassList = new ArrayList<>();
    //当前包含检查项的图属录入表
    private String tableName;
    //待检查图属录入主键
    private String pkUid;
    //检查规则的map集合
    private HashMap<String, List<CheckRule>> ruleMap;

    /**
     * Created the first time its tab is clicked and kept for later switches, as are the other two
     * fragments.
     */
    private PassRulesFragment passFragment;

    private UnpassFragment unpassFragment;

    private IgnoreRulesFragment ignoreFragment;

    /**
     * The fragment now shown. refreshFragment casts it by type, so the first tab click in
     * initTitleBar must set it before any refresh runs.
     */
    private Fragment currentFragment;

    private TextView notPassTab;

    private TextView passTab;

    private TextView ignoreTab;

    private String mainTableName;

    private String filter;

    /**
     * Makes the first handleResume skip the reload, so the rules read from the intent in onInit
     * are shown as they were delivered.
     */
    private boolean firstResume = true;

    /**
     * Read from the intent, 0 when absent, and only handed out through getShowErrorType.
     */
    private int showErrorType = 0;

    /**
     * Values for moveRule's from argument, naming the list the rule is taken out of.
     */
    public static final int LIST_TYPE_PASS = 0;
    public static final int LIST_TYPE_UN_PASS = 1;
    public static final int LIST_TYPE_IGNORE = 2;

    /**
     * 控制页面显示控件
     * 0：显示全部
     * 1：显示未检查通过节点
     */
    private int showType;
    /**
     * initTitleBar shows the tab bar only for SHOW_TYPE_ALL_CHECKRULE. The failed-rules fragment
     * is also given this value.
     */
    public static final int SHOW_TYPE_ALL_CHECKRULE = 0;//显示全部
    public static final int SHOW_TYPE_UNPASS_CHECKRULE = 1;//仅显示未检查通过


    /**
     * Fills the fields from the intent extras and sorts the rules again. handleNewIntent also
     * calls it, so allRules is cleared first rather than added to the earlier intent's rules.
     */
    private void readIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        tableName = extras.getString(INTENT_KEY_TABLENAME);
        pkUid = extras.getString(INTENT_KEY_DATA_ID);
        showErrorType = extras.getInt(INTENT_KEY_SHOW_ERROR_TYPE,0);
        // When no main table is given, the record's own table serves as the main table for error
        // queries.
        mainTableName = extras.getString(INTENT_KEY_MAIN_TABLENAME, tableName);
        filter = extras.getString(INTENT_KEY_FILTER);
        ruleMap = (HashMap<String, List<CheckRule>>) extras
                .getSerializable(INTENT_KEY_CHECKRULES);

        allRules.clear();
        // A missing or empty map leaves allRules empty, so all three lists end up empty.
        if (ruleMap != null && ruleMap.size() > 0) {

            for (List<CheckRule> rules : ruleMap.values()) {
                allRules.addAll(rules);
            }
        }

        classifyRules(allRules);

        // Taken from the global settings on each read, not from the intent.
        showType = AppSettings.showType;
    }

    /**
     * Reruns every check for pkUid inside a LoadingTask. call() flattens the returned map into
     * allRules and returns it; onResult sorts that list and reloads the visible fragment.
     */
    private void reloadData() {
        new LoadingTask(context, "", new TaskCallback() {
            @Override
            public Object call() throws Exception {

                // Only the map's values are used; the keys are dropped when the lists are
                // flattened into allRules.
                HashMap<String, List<CheckRule>> map = CheckRuleManager.getInstance().checkAll(mainTableName,
                        pkUid, tableName);
                allRules.clear();
                for (List<CheckRule> rules : map.values()) {
                    allRules.addAll(rules);
                }

                return allRules;
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {
                // The cast holds because call() returns allRules, and CheckRuleList is an
                // ArrayList subtype (classifyRules accepts it).
                ArrayList<CheckRule> checkRules = (ArrayList<CheckRule>) result;
                classifyRules(checkRules);
                refreshFragment();
                return false;
            }
        }).execute();
    }

    /**
     * 刷新当前fragment
     */
    private void refreshFragment() {
        // Only the visible fragment is reloaded here. Any fragment that is neither the pass nor
        // the unpass one is treated as the ignore fragment.
        if (currentFragment instanceof PassRulesFragment) {
            ((PassRulesFragment) currentFragment).reloadRules();
        } else if (currentFragment instanceof UnpassFragment) {
            ((UnpassFragment) currentFragment).reloadRules();
        } else {
            ((IgnoreRulesFragment) currentFragment).reloadRules();
        }
    }

    private void initTitleBar() {

        // The tab bar is hidden unless showType is SHOW_TYPE_ALL_CHECKRULE, which leaves only the
        // failed-rules fragment chosen below.
        findViewById(R.id.ll_rg_check_type).setVisibility(showType == SHOW_TYPE_ALL_CHECKRULE ? View.VISIBLE : View.GONE);

        this.addMenuItem("重新检查", new ViewClickHandler() {

            @Override
            public void onClick_try(View v) {
                reloadData();
            }
        });

        // Set before the first tab click below, which places a fragment through setFragment.
        setFragmentContainerId(R.id.frame_check_data_activity);

        //选择按钮LinearLayout
        LinearLayout checkType = (LinearLayout) findViewById(R.id.ll_rg_check_type);
        //检查不通过选项卡
        notPassTab = (TextView) findViewById(R.id.rb_not_pass_checked);
        //检查通过选项卡
        passTab = (TextView) findViewById(R.id.rb_pass_checked);
        //检查忽略选项卡
        ignoreTab = (TextView) findViewById(R.id.rb_ignor_checked);

        // A click on the bar itself matches no tab id, so the listener skips every branch and just
        // sets the current fragment again.
        checkType.setOnClickListener(tabClickListener);
        notPassTab.setOnClickListener(tabClickListener);
        passTab.setOnClickListener(tabClickListener);
        ignoreTab.setOnClickListener(tabClickListener);

        // Simulates a tap on the failed tab, so that tab is highlighted and its fragment created
        // and shown first. This also gives currentFragment its first value.
        notPassTab.performClick();

    }

    /**
     * 检查通过，则返回true
     * 否则返回false
     *
     * @param rule
     * @return
     */
    private boolean isRulePassed(CheckRule rule) {
        // If the rule's table is not found, no query runs and the error count left from the last
        // check decides.
        FeatureLayer layer = DatabaseManager.getInstance().findTable(rule.getTableName());
        if (layer != null) {
            rule.queryErrors(layer.getFeatureSource(), mainTableName, filter);
        }
        // Zero errors means passed; for example, a rule left with an error count of 2 is treated
        // as failed.
        return rule.getErrorCount() <= 0;
    }

    /**
     * 从忽略中取消
     *
     * @param rule
     * @param reson
     */
    public void resolveRule(CheckRule rule, String reson) {
        // A rule leaving the ignore list is filed by a fresh check rather than going back to the
        // list it came from.
        ignoreList.remove(rule);
        // An empty reason takes back the ignoring in all records, a non-empty one (a record id)
        // the ignoring in that record.
        if (TextUtils.isEmpty(reson)) {
            rule.setIgnored(true);
        } else {
            rule.setRemark(reson);
        }

        //重新判断是否通过
        if (isRulePassed(rule)) {
            passList.add(rule);
        } else {
            unpassList.add(rule);
        }
        refreshFragment();
    }

    /**
     * 根据忽略信息分组（通过、未通过、已忽略），但已忽略与是否通过无关
     *
     * @param checkRules
     */
    public void classifyRules(ArrayList<CheckRule> checkRules) {
        // All three lists are rebuilt from scratch, so the same rule objects can be sorted again
        // without duplicates. Example: a rule ignored for pkUid goes to ignoreList even with 5
        // errors; otherwise 5 errors put it in unpassList and 0 put it in passList.
        ignoreList.clear();
        unpassList.clear();
        passList.clear();
        for (CheckRule checkRule : checkRules) {
            if (checkRule.isIgnored(pkUid)) {
                ignoreList.add(checkRule);
                continue;
            }
            if (checkRule.getErrorCount() > 0) {
                unpassList.add(checkRule);
            } else {
                passList.add(checkRule);
            }
        }
    }

    /**
     * Each tab paints itself gps_blue and the other two white, and creates its fragment on first
     * use. It returns early when that fragment is already current, so a repeated tap does not set
     * it again.
     */
    ViewClickHandler tabClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) throws Exception {
            //检查不通过选项
            if (view.getId() == R.id.rb_not_pass_checked) {
                //设置背景颜色
                notPassTab.setBackgroundResource(R.color.gps_blue);
                passTab.setBackgroundResource(R.color.white);
                ignoreTab.setBackgroundResource(R.color.white);
                if (unpassFragment == null) {
                    unpassFragment = new UnpassFragment();
                }
                if (currentFragment == unpassFragment) {
                    return;
                }
                // Only the failed-rules fragment is told whether to show all rules or just the
                // failed ones.
                unpassFragment.setShowType(showType);
                currentFragment = unpassFragment;
            } else if (view.getId() == R.id.rb_pass_checked) {
                //检查通过选项
                //设置背景颜色
                notPassTab.setBackgroundResource(R.color.white);
                passTab.setBackgroundResource(R.color.gps_blue);
                ignoreTab.setBackgroundResource(R.color.white);
                //中间fragment
                if (passFragment == null) {
                    passFragment = new PassRulesFragment();
                }
                if (currentFragment == passFragment) {
                    return;
                }
                currentFragment = passFragment;
            } else if (view.getId() == R.id.rb_ignor_checked) {
                //检查忽略选项
                //设置背景颜色
                notPassTab.setBackgroundResource(R.color.white);
                passTab.setBackgroundResource(R.color.white);
                ignoreTab.setBackgroundResource(R.color.gps_blue);
                if (ignoreFragment == null) {
                    ignoreFragment = new IgnoreRulesFragment();
                }
                if (currentFragment == ignoreFragment) {
                    return;
                }
                currentFragment = ignoreFragment;
            }
            // Reached only when the tab changed the fragment, or when the click came from the tab
            // bar itself.
            setFragment(currentFragment);
        }
    };

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.activity_check_data_result);
        setTitle("数据检查");
        // Must run before initTitleBar, which reads showType and triggers the first fragment
        // display.
        readIntent(getIntent());
        initTitleBar();
    }


    @Override
    protected void handleNewIntent(Intent intent) {
        // Sorts the rules from the new intent without rerunning any checks, then reloads the
        // visible fragment; the chosen tab stays as it was.
        readIntent(intent);
        refreshFragment();
    }

    @Override
    protected void handleResume() {
        // Later resumes, such as returning from another screen, rerun all checks so the lists
        // reflect the current data.
        if (!firstResume) {
            reloadData();
        } else {
            this.firstResume = false;
        }
    }

    /**
     * 移动checkrule从ignoreList改变至passList或unpassList,或相反
     *
     * @param from
     * @param index
     */
    public void moveRule(int from, int index, String remark) {
        // index is a position in the source list, and ArrayList.remove throws if it is out of
        // range. A from value other than the three constants moves nothing but still refreshes.
        if (from == LIST_TYPE_PASS || from == LIST_TYPE_UN_PASS) {
            CheckRule rule;
            if (from == LIST_TYPE_PASS) {
                rule = passList.remove(index);
            } else {
                rule = unpassList.remove(index);
            }
            // An empty remark ignores the rule in all records, a non-empty one (a record id) in that
            // record; the rule moves to ignoreList either way.
            if (TextUtils.isEmpty(remark)) {
                rule.setIgnored(false);
            } else {
                rule.addRemark(remark);
            }
            // A rule being ignored is filed without a new check, whatever its error count.
            ignoreList.add(rule);
        } else if (from == LIST_TYPE_IGNORE) {
            // Handled the same way as resolveRule: the remark updates the rule's ignore state,
            // then a fresh query decides between pass and fail.
            CheckRule rule = ignoreList.remove(index);
            if (TextUtils.isEmpty(remark)) {
                rule.setIgnored(true);
            } else {
                rule.setRemark(remark);
            }

            //重新判断是否通过
            if (isRulePassed(rule)) {
                passList.add(rule);
            } else {
                unpassList.add(rule);
            }

        }
        refreshFragment();
    }

    /**
     * 通过列表
     *
     * @return
     */
    public ArrayList<CheckRule> getPassList() {
        // Returns the live list rather than a copy, as getUnpassList and getIgnoreList also do, so
        // callers see later moves.
        return passList;
    }

    public int getShowErrorType() {
        return showErrorType;
    }

    /**
     * 未通过的列表
     *
     * @return
     */
    public ArrayList<CheckRule> getUnpassList() {
        return unpassList;
    }

    @Override
    protected boolean isBackIntercepted() {
        return false;
    }

    public String getPkUid() {
        return pkUid;
    }

    public String getFilter() {
        return filter;
    }

    public ArrayList<CheckRule> getIgnoreList() {
        return ignoreList;
    }

    /**
     * 主表名
     *
     * @return
     */
    public String getMainTableName() {
        // The table name used in error queries; it equals tableName when the intent gave none.
        return mainTableName;
    }
}
