package com.draderio.mapzone.checkrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.draderio.R;
import com.draderio.mapzone.checkrule.ui.CheckDataResultActivity;
import com.draderio.mapzone.checkrule.ui.CheckRuleErrorListActivity;
import com.draderio.mapzone.checkrule.ui.CheckRuleInfoActivity;
import com.draderio.mapzone.checkrule.ui.DefaultShowCheckErrorActivity;
import com.draderio.mapzone.example.SurveyExampleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.db.DatabaseManager;
import app.grid.NamedCell;
import app.util.AppConfig;
import app.util.FileUtils;
import checkrule.CheckRule;
import core.BitUtil;

/**
 * The check-rule screens as the library example opens them over the survey database: ZD_XB's
 * record 0001 breaks 面积上限 and 备注必填 and passes 小班号必填.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckRuleScreensTest {

    private SurveyExampleActivity example;

    @Before
    public void startExample() {
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        // the example opens the survey database and sets the rule manager up afresh
        example = Robolectric.buildActivity(SurveyExampleActivity.class).setup().get();
    }

    @Test
    public void checkResultsShowTheRulesAndReCheckTheRecord() {
        CheckDataResultActivity result = openCheckResults();
        assertEquals(Arrays.asList("面积上限", "备注必填"), names(result.getUnpassList()));
        assertEquals(Arrays.asList("小班号必填"), names(result.getPassList()));
        assertEquals(2, listOf(result, R.id.elv_check_data_resut_activity).getCount());

        DatabaseManager.getInstance().getDefaultSource().execute("UPDATE ZD_XB SET BEI_ZHU = ? WHERE PK_UID = 1", "复查");
        result.getMenuView("重新检查").performClick();
        waitFor(() -> result.getUnpassList().size() == 1);
        assertEquals(Arrays.asList("面积上限"), names(result.getUnpassList()));
        assertEquals(Arrays.asList("小班号必填", "备注必填"), names(result.getPassList()));
        assertEquals(1, listOf(result, R.id.elv_check_data_resut_activity).getCount());
    }

    @Test
    public void ignoredRulesAreSavedAndReadBackAndCanBeTakenBack() throws Exception {
        CheckDataResultActivity result = openCheckResults();
        ListView unpassed = listOf(result, R.id.elv_check_data_resut_activity);
        chooseFromMenu(unpassed, 1, 1); // 备注必填: 在当前记录中忽略此规则
        chooseFromMenu(unpassed, 0, 2); // 面积上限: 在所有记录中忽略此规则
        assertEquals(0, unpassed.getCount());
        String ignored = FileUtils.readFile(new File(example.getFilesDir(), SurveyExampleActivity.IGNORE_FILE));
        assertEquals(2, new JSONArray(ignored).length());

        // a new start reads the ignore file back
        example = Robolectric.buildActivity(SurveyExampleActivity.class).setup().get();
        result = openCheckResults();
        assertTrue(result.getUnpassList().isEmpty());
        result.findViewById(R.id.rb_ignor_checked).performClick();
        idle();
        ListView thisRecord = listOf(result, R.id.elv_current_data_ignore_resut_activity);
        ListView allRecords = listOf(result, R.id.elv_all_data_ignore_resut_activity);
        assertEquals("备注必填", ((CheckRule) thisRecord.getAdapter().getItem(0)).getName());
        assertEquals("面积上限", ((CheckRule) allRecords.getAdapter().getItem(0)).getName());
        // record 0002 has no remark either, but only 0001 ignores that rule
        assertFalse(((CheckRule) thisRecord.getAdapter().getItem(0)).isIgnored(
                DatabaseManager.getInstance().getTable("ZD_XB").query("PK_UID = 2", null).getRow(0).getString("MZGUID")));

        chooseFromMenu(allRecords, 0, 1); // 从列表中移除此忽略规则
        chooseFromMenu(thisRecord, 0, 1);
        assertEquals(Arrays.asList("面积上限", "备注必填"), names(result.getUnpassList()));
        assertEquals(0, new JSONArray(FileUtils.readFile(new File(example.getFilesDir(), SurveyExampleActivity.IGNORE_FILE))).length());
    }

    @Test
    public void ruleInfoShowsThePassedRule() {
        CheckDataResultActivity result = openCheckResults();
        result.findViewById(R.id.rb_pass_checked).performClick();
        idle();
        rowOf(listOf(result, R.id.elv_check_data_resut_activity), 0).performClick();
        CheckRuleInfoActivity info = next(CheckRuleInfoActivity.class);
        assertEquals("ZD_XB", text(info, R.id.tv_tablename_check_rule_info));
        assertEquals("小班号不能为空", text(info, R.id.tv_check_content_check_rule_info));
        assertEquals("XIAO_BAN", text(info, R.id.tv_field_check_rule_info));
        assertEquals("ifnull(length(XIAO_BAN), 0) = 0", text(info, R.id.tv_sql_condition_check_rule_info));
        assertEquals("小班号为空", text(info, R.id.tv_sql_result_check_rule_info));
    }

    @Test
    public void aRuleListsTheRowsThatBreakItAndOpensOne() {
        DefaultShowCheckErrorActivity record = openBrokenRecord();
        assertEquals("1", record.primaryKey);
        assertEquals("0001", record.currentRecord.getString("XIAO_BAN"));
        assertEquals("小班面积不超过10公顷", text(record, R.id.tv_title_error_check_rule));
        // the rule's fields come first
        ArrayList<String> fields = new ArrayList<>();
        for (List<?> level : record.form.getLevels()) {
            for (Object cell : level) {
                if (cell instanceof NamedCell) {
                    fields.add(((NamedCell) cell).getSection());
                }
            }
        }
        assertEquals(Arrays.asList("MIAN_JI", "XIAO_BAN", "PK_UID"), fields.subList(0, 3));
        assertFalse(record.readOnly);
    }

    @Test
    public void aLockedLayerShowsTheRecordReadOnly() {
        DatabaseManager.getInstance().getDefaultSource().execute("UPDATE FL_SYS_TABLES SET CONFIG = replace(CONFIG, ?, ?) WHERE TABLE_NAME = ?",
                "\"数据锁定\": false", "\"数据锁定\": true", "ZD_XB");
        example = Robolectric.buildActivity(SurveyExampleActivity.class).setup().get();
        DefaultShowCheckErrorActivity record = openBrokenRecord();
        assertTrue(record.readOnly);
        assertTrue(text(record, com.calvira.R.id.tv_title_base_activity).endsWith("(属性已锁定)"));
    }

    /** 检查结果 → 面积上限 → its one breaking row */
    private DefaultShowCheckErrorActivity openBrokenRecord() {
        CheckDataResultActivity result = openCheckResults();
        rowOf(listOf(result, R.id.elv_check_data_resut_activity), 0).performClick();
        CheckRuleErrorListActivity errors = next(CheckRuleErrorListActivity.class);
        ListView rows = listOf(errors, R.id.lv_check_rule_error_list_activity);
        waitFor(() -> rows.getCount() == 1);
        ViewGroup header = errors.findViewById(R.id.ll_head_title_check_error);
        assertEquals("面积", ((TextView) header.getChildAt(0)).getText().toString());
        assertEquals("小班号", ((TextView) header.getChildAt(1)).getText().toString());
        View row = rowOf(rows, 0);
        ViewGroup cells = row.findViewById(R.id.ll_fields_check_error_item);
        assertEquals("0001", ((TextView) cells.getChildAt(1)).getText().toString());
        rows.performItemClick(row, 0, 0);
        return next(DefaultShowCheckErrorActivity.class);
    }

    private CheckDataResultActivity openCheckResults() {
        example.findViewById(R.id.btn_example_check).performClick();
        return next(CheckDataResultActivity.class);
    }

    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static ListView listOf(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static View rowOf(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens a rule row's menu and picks an item */
    private static void chooseFromMenu(ListView list, int position, int item) {
        list.getChildAt(position).findViewById(R.id.imb_menu_item_check_rule_list).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        idle();
        // a user's pause: a second tap on the same item at once is dropped
        try {
            Thread.sleep(BitUtil.CLICK_WAIT_TIME);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> names(List<CheckRule> rules) {
        List<String> names = new ArrayList<>();
        for (CheckRule rule : rules) {
            names.add(rule.getName());
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
