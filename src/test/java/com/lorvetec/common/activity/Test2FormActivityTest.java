package com.lorvetec.common.activity;

import static com.lorvetec.common.activity.FormsHub.openPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.lincao.portal.PortalHome;
import com.lorvetec.common.R;
import com.lorvetec.common.formview.view.NumberCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import api.RemoteService;
import app.callback.ResultHandler;
import app.db.DatabaseManager;
import app.db.RowSet;
import app.form3.FormCell;
import app.widget.TemplateSelectDialog;
import service.DictCache;

/**
 * The hub's 数据表单: a record's data classes, their dynamic fields and the templates they import.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class Test2FormActivityTest {

    private static final String CLASS_FIELDS = "SELECT F.NAME, F.FIELD_TYPE FROM FL_FORM_FIELDS F JOIN FL_DATA_CLASSES C"
            + " ON F.OWNER_ID = C.ID WHERE C.NAME = ? ORDER BY F.SORT_ORDER";

    private Test2FormActivity openDataForm() {
        NewFormMainActivity hub = FormsHub.start();
        PortalHome.findText(hub.getWindow().getDecorView(), "数据表单").performClick();
        return FormsHub.open(hub, Test2FormActivity.class);
    }

    private static RemoteService survey() {
        return DatabaseManager.getInstance().getDefaultSource();
    }

    /**
     * 添加字段 on the default class asks for a new class first.
     */
    private static void createClass(Test2FormActivity form, String name) {
        form.findViewById(R.id.btn_add_field_dynamic_bar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.dialog_content_ll)).getChildAt(0)).setText(name);
        dialog.findViewById(R.id.dialog_sure).performClick();
        FormsHub.layout(form);
    }

    /**
     * Fills in and saves the new-field row of the form (type index 2 = 数值).
     */
    private static void addField(Activity screen, String name) {
        screen.findViewById(R.id.btn_add_field_dynamic_bar).performClick();
        FormsHub.layout(screen);
        ((EditText) screen.findViewById(R.id.et_field_name_cell_view)).setText(name);
        ((Spinner) screen.findViewById(R.id.sp_field_type_cell_view)).setSelection(2);
        screen.findViewById(R.id.im_save_field_icon_cell_view).performClick();
        FormsHub.layout(screen);
    }

    @Test
    public void aRecordTakesAClassItsFieldsAndATemplatesFields() {
        DictCache.getInstance().getFormService().saveTemplate("样木", "0",
                Collections.singletonList(new FormCell(3, "胸径", "胸径")), new ResultHandler<String>() {
                    @Override
                    protected void onResult(int code, String message, String data) {
                    }
                });
        Test2FormActivity form = openDataForm();
        View root = form.getWindow().getDecorView();
        assertEquals("默认分类", FormsHub.value(FormsHub.cell(root, "数据分类")));

        createClass(form, "样地");
        assertEquals("样地", FormsHub.value(FormsHub.cell(root, "数据分类")));
        addField(form, "树高");
        assertTrue(FormsHub.cell(root, "树高") instanceof NumberCellView);
        assertNull(form.findViewById(R.id.et_field_name_cell_view));
        RowSet fields = survey().query(CLASS_FIELDS, "样地");
        assertEquals(1, fields.getRowCount());
        assertEquals("3", fields.getRow(0).getString("FIELD_TYPE"));

        // the template's fields join the class's
        form.findViewById(R.id.btn_import_template_dynamic_bar).performClick();
        Dialog templates = ShadowDialog.getLatestDialog();
        RecyclerView list = templates.findViewById(R.id.rv_template_list_select_template_dialog);
        FormsHub.layout(form);
        FormsHub.layout(list);
        ((View) PortalHome.findText(list, "样木").getParent()).performClick();
        templates.findViewById(R.id.btn_select_zq_select_zq_dialog).performClick();
        FormsHub.layout(form);
        assertNotNull(FormsHub.cell(root, "树高"));
        assertNotNull(FormsHub.cell(root, "胸径"));
        assertEquals(2, survey().query(CLASS_FIELDS, "样地").getRowCount());

        // picking the default class leaves out 样地's fields; picking 样地 brings them back
        pickClass(form, "默认分类");
        assertNull(FormsHub.cell(root, "树高"));
        pickClass(form, "样地");
        assertNotNull(FormsHub.cell(root, "胸径"));
        assertEquals("样地", FormsHub.value(FormsHub.cell(root, "数据分类")));
    }

    @Test
    public void reconfirmingTheRecordsClassKeepsItsFieldValues() {
        Test2FormActivity form = openDataForm();
        View root = form.getWindow().getDecorView();
        createClass(form, "样地");
        addField(form, "树高");
        Dialog input = openPanel(FormsHub.cell(root, "树高"));
        ((EditText) PortalHome.find(input.getWindow().getDecorView(), v -> v instanceof EditText)).setText("12");
        input.findViewById(R.id.tv_confirm_button_base_panel).performClick();
        FormsHub.layout(form);
        assertEquals("12", FormsHub.value(FormsHub.cell(root, "树高")));

        FormsHub.waitClickGuard();
        openPanel(FormsHub.cell(root, "数据分类")).findViewById(R.id.tv_confirm_button_base_panel).performClick();
        FormsHub.layout(form);

        assertEquals("样地", FormsHub.value(FormsHub.cell(root, "数据分类")));
        assertEquals("12", FormsHub.value(FormsHub.cell(root, "树高")));
    }

    private static void pickClass(Test2FormActivity form, String name) {
        FormsHub.waitClickGuard();
        Dialog panel = openPanel(FormsHub.cell(form.getWindow().getDecorView(), "数据分类"));
        RecyclerView list = panel.findViewById(R.id.lv_list_view_multiple_choice_panel);
        FormsHub.layout(list);
        ((View) PortalHome.findText(list, name).getParent()).performClick();
        panel.findViewById(R.id.tv_confirm_button_base_panel).performClick();
        FormsHub.layout(form);
    }

    @Test
    public void aNewTemplateIsSavedWithItsFieldsAndListed() {
        Test2FormActivity form = openDataForm();
        createClass(form, "样地");
        form.findViewById(R.id.btn_import_template_dynamic_bar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_create_template_select_template_dialog).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(TemplateSelectDialog.REQUEST_CODE, request.requestCode);
        CreateTemplateActivity create = Robolectric.buildActivity(CreateTemplateActivity.class, request.intent).setup().get();
        FormsHub.layout(create);
        View createRoot = create.getWindow().getDecorView();

        addField(create, "胸径");
        assertEquals("数值", FormsHub.value(FormsHub.cell(createRoot, "胸径")));
        View save = PortalHome.findText(createRoot, "保存");
        save.performClick();
        assertEquals("请填写模板名称。", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        ((EditText) create.findViewById(R.id.et_template_name_create_template_fragment)).setText("样木");
        FormsHub.waitClickGuard();
        save.performClick();
        assertEquals("模板创建成功。", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        String templateId = shadowOf(create).getResultIntent().getStringExtra(CreateTemplateActivity.EXTRA_TEMPLATE_ID);
        RowSet fields = survey().query("SELECT NAME, FIELD_TYPE FROM FL_FORM_FIELDS WHERE OWNER_ID = ?", templateId);
        assertEquals(1, fields.getRowCount());
        assertEquals("胸径", fields.getRow(0).getString("NAME"));

        form.findViewById(R.id.btn_import_template_dynamic_bar).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_template_list_select_template_dialog);
        FormsHub.layout(form);
        FormsHub.layout(list);
        assertNotNull(PortalHome.findText(list, "样木"));
    }
}
