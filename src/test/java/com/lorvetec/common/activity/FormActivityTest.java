package com.lorvetec.common.activity;

import static com.lorvetec.common.activity.FormsHub.openPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import cn.dradavo.lincao.portal.PortalHome;
import com.calvira.dradavo.base.adjunct.AdjunctManager;
import com.calvira.dradavo.base.adjunct.AdjunctSettings;
import com.calvira.dradavo.base.adjunct.AdjunctType;
import com.calvira.dradavo.base.adjunct.BaseAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunctBusiness;
import com.lorvetec.camera.activity.MzCameraActivity;
import com.lorvetec.common.R;
import com.lorvetec.common.formview.view.DateCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.form2.FormManager;
import app.form3.AdjunctDataSource;
import form.model.AdjunctModel;
import service.DictCache;
import service.DictionaryFormListener;

/**
 * The hub's 动态表单: the new_form_demo form showing FormSeeder's sample record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class FormActivityTest {

    private FormActivity openDemoForm() {
        NewFormMainActivity hub = FormsHub.start();
        hub.findViewById(R.id.btn_form_main_activity).performClick();
        return FormsHub.open(hub, FormActivity.class);
    }

    @Test
    public void theDemoFormShowsTheSampleRecordAndSubmitsToItsListener() {
        NewFormMainActivity hub = FormsHub.start();
        DictionaryFormListener seeded = DictCache.getInstance().getFormListener("new_form_zmn");
        List<AdjunctDataSource> submitted = new ArrayList<>();
        DictCache.getInstance().registerFormListener("new_form_zmn", (DictionaryFormListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {DictionaryFormListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSubmit")) {
                        submitted.add((AdjunctDataSource) args[0]);
                    }
                    return method.invoke(seeded, args);
                }));
        hub.findViewById(R.id.btn_form_main_activity).performClick();
        FormActivity form = FormsHub.open(hub, FormActivity.class);
        View root = form.getWindow().getDecorView();

        assertEquals("2020年3月15日", FormsHub.value(FormsHub.cell(root, "日期")));
        assertEquals("2020年3月14日~2020年3月16日", FormsHub.value(FormsHub.cell(root, "起止日期")));
        assertEquals("刘德华", FormsHub.value(FormsHub.cell(root, "调查人")));
        assertEquals("67.5", FormsHub.value(FormsHub.cell(root, "体重 (kg)")));
        assertEquals("116.403119 , 39.917149", FormsHub.value(FormsHub.cell(root, "位置")));
        assertNotNull(FormsHub.cell(root, "备注"));

        form.findViewById(R.id.tv_bottom_button_base_form_activity).performClick();
        assertEquals(1, submitted.size());
        assertEquals("29", submitted.get(0).getValue("old"));
        // the demo's listener keeps the form open
        assertFalse(form.isFinishing());
    }

    @Test
    public void aFormThatFailsToLoadSaysSoAndOutlivesPauseAndResume() {
        NewFormMainActivity hub = FormsHub.start();
        FormManager.startForm(hub, "no_such_form", null);
        ActivityController<FormActivity> form = Robolectric.buildActivity(FormActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        assertNotNull(PortalHome.dialogWith("初始化表单失败，没有表单到表单"));
        form.pause().resume();
        // no crash report was opened
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theOnePlaceWeightTakesOneDecimalPlace() {
        FormActivity form = openDemoForm();
        View weight = FormsHub.cell(form.getWindow().getDecorView(), "体重 (kg)");

        Dialog panel = openPanel(weight);
        EditText input = (EditText) PortalHome.find(panel.getWindow().getDecorView(), v -> v instanceof EditText);
        assertEquals("67.5", input.getText().toString());
        input.setText("72.35");
        panel.findViewById(R.id.tv_confirm_button_base_panel).performClick();
        assertTrue(panel.isShowing());
        assertNotNull(PortalHome.findText(panel.getWindow().getDecorView(), "小数部分最多1位。"));
        input.setText("72.4");
        FormsHub.waitClickGuard();
        panel.findViewById(R.id.tv_confirm_button_base_panel).performClick();

        assertFalse(panel.isShowing());
        assertEquals("72.4", FormsHub.value(weight));
        assertEquals("72.4", form.formModel.getValue("weight"));
    }

    @Test
    public void theSeededOptionListsShowAndArePickedInTheForm() {
        FormActivity form = openDemoForm();
        View root = form.getWindow().getDecorView();
        View status = FormsHub.cell(root, "状态");
        assertEquals("审核", FormsHub.value(status));

        Dialog panel = openPanel(status);
        RecyclerView list = panel.findViewById(R.id.lv_list_view_multiple_choice_panel);
        FormsHub.layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        ((View) PortalHome.findText(list, "未审核").getParent()).performClick();
        panel.findViewById(R.id.tv_confirm_button_base_panel).performClick();

        assertFalse(panel.isShowing());
        assertEquals("未审核", FormsHub.value(status));
        assertEquals("2", form.formModel.getValue("status"));
    }

    @Test
    public void anOptionPanelConfirmedUnchangedKeepsTheCurrentPick() {
        FormActivity form = openDemoForm();
        View status = FormsHub.cell(form.getWindow().getDecorView(), "状态");

        openPanel(status).findViewById(R.id.tv_confirm_button_base_panel).performClick();

        assertEquals("审核", FormsHub.value(status));
        assertEquals("1", form.formModel.getValue("status"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCascadeListsEachLevelUnderTheChosenParentAndSavesThePicks() {
        FormActivity form = openDemoForm();
        Dialog panel = openAddress(form);
        RecyclerView list = panel.findViewById(R.id.lv_list_view_multiple_choice_panel);
        FormsHub.layout(form);
        FormsHub.layout(list);
        TextView row = (TextView) PortalHome.findText(list, "河南省");
        assertTrue(row.getHeight() - row.getPaddingTop() - row.getPaddingBottom() >= row.getLayout().getHeight());
        List<Integer> counts = pick(form, list, "河南省", "信阳市", "潢川县", "黄寺岗镇", "史寨村");
        panel.findViewById(R.id.tv_confirm_button_base_panel).performClick();

        assertEquals(List.of(23, 18, 10, 23, 13), counts);
        assertFalse(panel.isShowing());
        assertEquals("河南省,信阳市,潢川县,黄寺岗镇,史寨村",
                FormsHub.value(FormsHub.cell(form.getWindow().getDecorView(), "地址")));
        assertEquals(List.of("河南省", "信阳市", "潢川县", "黄寺岗镇", "史寨村"), savedAddress(form));
    }

    @Test
    public void aOneDayPeriodMarksOnlyItsDayOnTheCalendar() {
        FormActivity form = openDemoForm();
        DateCellView period = (DateCellView) FormsHub.cell(form.getWindow().getDecorView(), "起止日期");
        // a stored period that begins and ends on the 10th of this month
        String day = new SimpleDateFormat("yyyy/MM/").format(new Date()) + "10";
        period.setValueStrings(day, day);

        Dialog panel = openPanel(period);
        FormsHub.layout(panel.findViewById(R.id.rv_calendar_list_date_select_panel));
        RecyclerView calendar = (RecyclerView) PortalHome.find(panel.findViewById(R.id.rv_calendar_list_date_select_panel),
                v -> v instanceof RecyclerView);
        int marked = 0;
        for (int i = 0; i < calendar.getChildCount(); i++) {
            TextView dayText = calendar.getChildAt(i).findViewById(R.id.tv_day);
            if (dayText != null && dayText.getCurrentTextColor() == Color.WHITE) {
                marked++;
            }
        }
        assertEquals(1, marked);
    }

    private static Dialog openAddress(FormActivity form) {
        return openPanel(FormsHub.cell(form.getWindow().getDecorView(), "地址"));
    }

    private static List<String> savedAddress(FormActivity form) {
        return List.of(form.formModel.getValue("sheng"), form.formModel.getValue("shi"), form.formModel.getValue("xian"),
                form.formModel.getValue("xiang"), form.formModel.getValue("cun"));
    }

    /**
     * Picks each name on the level the cascade panel lists, and returns how many items each level listed.
     */
    private static List<Integer> pick(FormActivity form, RecyclerView list, String... names) {
        List<Integer> counts = new ArrayList<>();
        for (String name : names) {
            FormsHub.layout(form);
            FormsHub.layout(list);
            counts.add(list.getAdapter().getItemCount());
            ((View) PortalHome.findText(list, name).getParent()).performClick();
        }
        return counts;
    }

    @Test
    public void aTappedTabListsItsOwnLevelAndAPickThereClearsTheLevelsBelow() {
        FormActivity form = openDemoForm();
        Dialog panel = openAddress(form);
        RecyclerView list = panel.findViewById(R.id.lv_list_view_multiple_choice_panel);
        TabLayout tabs = panel.findViewById(R.id.tl_table_layout_base_grou_panel);
        pick(form, list, "河南省", "信阳市", "潢川县", "黄寺岗镇", "马大塘村");

        tabs.getTabAt(1).view.performClick();
        assertEquals(List.of(18), pick(form, list, "郑州市"));

        assertEquals(List.of("郑州市", "县", "乡镇", "村"), List.of(tabs.getTabAt(1).getText().toString(),
                tabs.getTabAt(2).getText().toString(), tabs.getTabAt(3).getText().toString(),
                tabs.getTabAt(4).getText().toString()));
        assertEquals(List.of("河南省", "郑州市", "", "", ""), savedAddress(form));
    }

    @Test
    public void aTabTappedWhileTheNextLevelLoadsListsItsOwnLevel() {
        FormActivity form = openDemoForm();
        Dialog panel = openAddress(form);
        RecyclerView list = panel.findViewById(R.id.lv_list_view_multiple_choice_panel);
        pick(form, list, "河北省");

        // the province tab is tapped before 河北省's empty city list has arrived
        ((TabLayout) panel.findViewById(R.id.tl_table_layout_base_grou_panel)).getTabAt(0).view.performClick();
        FormsHub.layout(form);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(23, list.getAdapter().getItemCount());
    }

    @Test
    public void theGpsPanelSavesTheCurrentFixAndWaitsWithoutOne() {
        FormActivity form = openDemoForm();
        View gps = FormsHub.cell(form.getWindow().getDecorView(), "位置");

        Dialog panel = openPanel(gps);
        panel.findViewById(R.id.tv_confirm_button_base_panel).performClick();
        assertEquals("未获取到gps信号。", ShadowToast.getTextOfLatestToast());
        assertTrue(panel.isShowing());
        panel.dismiss();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(117.25);
        fix.setLatitude(31.75);
        fix.setAltitude(42);
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        FormsHub.waitClickGuard();
        panel = openPanel(gps);
        assertEquals("当前位置：117.25 , 31.75",
                ((TextView) panel.findViewById(R.id.tv_gps_location_gps_panel)).getText().toString());
        panel.findViewById(R.id.tv_confirm_button_base_panel).performClick();

        assertFalse(panel.isShowing());
        assertEquals("117.25 , 31.75", FormsHub.value(gps));
        assertEquals("117.25", form.formModel.getValue("gps_x"));
        assertEquals("31.75", form.formModel.getValue("gps_y"));
    }

    @Test
    @Config(qualifiers = "de")
    public void theGpsPanelSavesTheFixWithItsDecimalPointOnAGermanDevice() {
        FormActivity form = openDemoForm();
        View gps = FormsHub.cell(form.getWindow().getDecorView(), "位置");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(117.25);
        fix.setLatitude(31.75);
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        FormsHub.waitClickGuard();
        openPanel(gps).findViewById(R.id.tv_confirm_button_base_panel).performClick();

        assertEquals("117.25", form.formModel.getValue("gps_x"));
        assertEquals("31.75", form.formModel.getValue("gps_y"));
    }

    @Test
    public void theAttachmentCellOpensTheCameraAndTheList() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // the device's shared storage, which the all-files check looks at
        ShadowEnvironment.addExternalDir("storage");
        NewFormMainActivity hub = FormsHub.start();
        // the hub's attachment business, which the camera saves through, keeps its photo classify
        IAdjunctBusiness business = AdjunctManager.getInstance().getAdjunctBusiness("");
        assertEquals(8, business.getAdjunctSettings().getClassify("photo").getMaxSize());
        assertTrue(business.getAdjunctModel() instanceof AdjunctModel);
        hub.findViewById(R.id.btn_form_main_activity).performClick();
        FormActivity form = FormsHub.open(hub, FormActivity.class);
        // a photo the camera took for the record
        AdjunctDataSource record = form.formModel;
        record.getAdjunctModel().addAdjunct(record, new AdjunctSettings.AdjunctClassify("photo", "照片"),
                new BaseAdjunct(AdjunctType.PICTURE, "1.jpg", "1.jpg", 0, null, ""));
        FormsHub.layout(form);
        View cell = FormsHub.cell(form.getWindow().getDecorView(), "照片");
        assertEquals("(1)", ((TextView) cell.findViewById(R.id.tv_count)).getText().toString());
        RecyclerView grid = cell.findViewById(R.id.rv_picture_grid_photo_cell_view);

        // the add tile follows the photos
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MzCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("new_form_demo", camera.getStringExtra("TableId"));
        assertEquals("photo", camera.getStringExtra("ClassifyId"));

        cell.findViewById(R.id.btn_more_adjunct).performClick();
        ShowAdjunctListActivity list = FormsHub.open(form, ShowAdjunctListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertNotNull(PortalHome.findText(rows, "照片"));
    }

    @Test
    public void aConfirmedDeleteTakesThePhotoFromTheGridTheListAndTheRecord() {
        FormActivity form = openDemoForm();
        AdjunctDataSource record = form.formModel;
        for (String photo : new String[] {"1.jpg", "2.jpg"}) {
            record.getAdjunctModel().addAdjunct(record, new AdjunctSettings.AdjunctClassify("photo", "照片"),
                    new BaseAdjunct(AdjunctType.PICTURE, photo, photo, 0, null, ""));
        }
        FormsHub.layout(form);
        View cell = FormsHub.cell(form.getWindow().getDecorView(), "照片");
        RecyclerView grid = cell.findViewById(R.id.rv_picture_grid_photo_cell_view);

        grid.getChildAt(0).performLongClick();
        PortalHome.clickText(PortalHome.dialogWith("是否删选择的").getWindow().getDecorView(), "删除");
        FormsHub.layout(form);
        assertEquals("(1)", ((TextView) cell.findViewById(R.id.tv_count)).getText().toString());
        List<IAdjunct> kept = record.getAdjunctModel().getAdjunctCache().get("photo");
        assertEquals(1, kept.size());
        assertEquals("2.jpg", kept.get(0).getAdjunctName());

        cell.findViewById(R.id.btn_more_adjunct).performClick();
        ShowAdjunctListActivity list = FormsHub.open(form, ShowAdjunctListActivity.class);
        RecyclerView listed = ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0)
                .findViewById(R.id.rv_picture_grid_photo_cell_view);
        assertEquals(1, listed.getAdapter().getItemCount());
        PortalHome.clickText(list.getWindow().getDecorView(), "管理");
        list.findViewById(R.id.ll_select_all).performClick();
        list.findViewById(R.id.btn_delete).performClick();
        PortalHome.waitFor(() -> PortalHome.dialogWith("是否删除当前选择的1个附件") != null);
        PortalHome.clickText(PortalHome.dialogWith("是否删除当前选择的1个附件").getWindow().getDecorView(), "删除");
        FormsHub.layout(list);
        assertEquals(0, listed.getAdapter().getItemCount());
        assertTrue(kept.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTemplateWhoseContentRunsPastTheRowOffersMore() {
        FormsHub.start();
        String longText = "样地位于山坡中部，林分郁闭度较高，林下灌木稀少，草本以禾本科为主，土壤为黄棕壤，土层深厚。".repeat(4);
        FormActivity form = Robolectric.buildActivity(FormActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FormActivity.class).putExtra(FormActivity.INTENT_KEY_JSON_FORM, "{\"version\": 4, \"form_id\": \"plan\", "
                + "\"views\": [{\"type\": \"ltext\", \"title\": \"备注\", \"data_key\": \"beizhu\", \"templates_id\": \"bz\"}], "
                + "\"templates\": [{\"templates_id\": \"bz\", \"template_list\": [{\"title\": \"林况\", \"content\": \""
                + longText + "\"}]}]}")).setup().get();
        FormsHub.layout(form);

        FormsHub.cell(form.getWindow().getDecorView(), "备注").findViewById(R.id.im_template).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        FormsHub.layout(form);

        assertEquals(View.VISIBLE, panel.findViewById(R.id.tv_show_more).getVisibility());
    }

    /** A form handed over as JSON that does not parse gets the parser's message, not an empty form. */
    @Test
    public void aFormThatIsNotJsonShowsTheParsersMessage() {
        FormsHub.start();
        Robolectric.buildActivity(FormActivity.class, new Intent(RuntimeEnvironment.getApplication(), FormActivity.class)
                .putExtra(FormActivity.INTENT_KEY_JSON_FORM, "{\"form_id\": \"plan\"")).setup();
        assertNotNull(PortalHome.dialogWith("表单解析失败，请检查表单配置是否正确。"));
    }
}
