/*
 * Builds a new form template from user input: a name, a private or public choice and a list of
 * field rows edited in an MzFormView. onCreate creates the service, the shared data bean and a
 * local template Form. onCreateView then wires the views, and bindViews depends on that order.
 * Field rows arrive two ways: the add button and onAddField append an empty type-100 row, while
 * onItemSelected inserts a typed field before the first such row and stores its type label in the
 * data bean. submit passes the name, the open type and the view's live cell list to saveTemplate.
 */
package form.fragment;

import app.callback.ResultHandler;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.view.MzFormView;
import com.lorvetec.common.formview.view.DynamicBarCallback;

import app.dictionary.ResultCallback;

import form.model.DataClass;
import form.model.FieldListProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.form3.Form;
import app.form3.FormCell;
import app.form3.FormCellManager;
import app.form3.MapAdjunctData;

import service.DictCache;
import service.FormService;

/**
 * 用于创建表单模板.
 */
public class FormCreateFragment extends Fragment {

    private RadioGroup openTypeGroup;
    private EditText nameInput;
    private MzFormView formView;//动态表单
    private Form template;//模板表单

    /**
     * Shared with formView through setDataBean; onItemSelected writes each new field's type label
     * here under the cell's data key.
     */
    private MapAdjunctData dataBean;
    private FormService formService;

    private Form createTemplateForm() {
        //模板表
        Form form = new Form("create_template", "create_template");
        form.addChild(new FormCellManager());
        return form;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because bindViews reads formService, dataBean and template
        // and would hit null fields otherwise.
        initData();
    }

    private void initData() {
        formService = DictCache.getInstance().getFormService();
        dataBean = new MapAdjunctData();
        template = createTemplateForm();
    }

    private void bindViews(View view) {
        openTypeGroup = (RadioGroup) view.findViewById(R.id.rg_open_type_create_template_fragment);
        nameInput = (EditText) view.findViewById(R.id.et_template_name_create_template_fragment);

        //添加列按钮设置监听.
        view.findViewById(R.id.btn_add_field_dynamic_bar).setOnClickListener(addFieldListener);

        //设置动态表单.
        formView = (MzFormView) view.findViewById(R.id.fv_form_view_dynamic_form_fragment);
        formView.setFormListen(formService);
        formView.setDynamicCellViewListen(dynamicCellListener);
        formView.setDataBean(dataBean);
        formView.setForm(template.getChild(0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmet_create_template_layout, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Reads through formView, so it works only after onCreateView; the list is the view's own and
     * includes any empty type-100 rows.
     */
    public List<FormCell> getFormRows() {
        return formView.getForm().getCells();
    }

    public String getOpenType() {
        // An unchecked group yields -1, which falls to the else branch, so no selection is saved
        // as "0", the same as the private button.
        int openTypeCheckId = openTypeGroup.getCheckedRadioButtonId();
        String openType;
        if (openTypeCheckId == R.id.rb_private_template_create_template_fragment) {
            openType = "0";
        } else if (openTypeCheckId == R.id.rb_public_template_create_template_fragment) {
            openType = "1";
        } else {
            openType = "0";
        }
        return openType;
    }

    public String getTemplateName() {
        return nameInput.getText().toString();
    }

    /**
     * Returns early with a toast when the name is null or empty, and the handler is then never
     * called; a name of only spaces passes because nothing trims it.
     */
    public void submit(ResultHandler<String> handler) {
        String tableName = getTemplateName();
        if (TextUtils.isEmpty(tableName)) {
            showToast("请填写模板名称。");
            return;
        }
        String openType = getOpenType();

        List<FormCell> rows = getFormRows();
        formService.saveTemplate(tableName, openType, rows, handler);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    private View.OnClickListener addFieldListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addRow(formView);
        }
    };

    /**
     * Add and import are hidden, editing and name checks report false, and template loading does
     * nothing, so only onItemSelected and onAddField change the form.
     */
    private DynamicBarCallback dynamicCellListener = new DynamicBarCallback() {
        @Override
        public void loadTemplates(Context context, ResultCallback<List<FieldListProvider>> callback) {

        }

        @Override
        public List<DataClass> getTemplates(Context context) {
            return new ArrayList<>();
        }

        @Override
        public boolean onItemSelected(Context context, String label, int fieldType, ResultHandler handler) {
            // Inserts before the first placeholder row, records the readable type under the new
            // cell's data key, then reports success to the handler at once with code 0 and no
            // data.
            FormCell cell = insertField(formView, label, fieldType);
            dataBean.setValue(cell.getDataKey(), typeName(fieldType));
            handler.dispatch(0, "", null);
            return true;
        }

        @Override
        public boolean isAddVisible() {
            return false;
        }

        @Override
        public boolean isImportVisible() {
            return false;
        }

        @Override
        public void onImportTemplate(Context context) {

        }

        @Override
        public boolean isEditable() {
            return false;
        }

        @Override
        public boolean checkName(Context context, String name) {
            return false;
        }

        @Override
        public void onAddField(Context context) {
            addRow(formView);
        }
    };

    /**
     * Appends rather than inserts, so placeholders collect at the end of the list; each one gets a
     * fresh random UUID string, so no two placeholder rows share that value.
     */
    public void addRow(MzFormView formView) {
        List<FormCell> cells = formView.getForm().getCells();
        //添加一个空行数据(类型100).
        String randomCode = UUID.randomUUID().toString();
        FormCell row = new FormCell(100, "", randomCode);
        row.setState(0);
        row.setRawValue("");
        cells.add(row);
        formView.clearForm();
    }

    /**
     * 在指定表单中插入一个字段, 位于第一个空行(类型100)之前.
     */
    public FormCell insertField(MzFormView formView, String label, int fieldType) {
        FormCell cell = new FormCell(fieldType, label, label);
        cell.setState(2);
        cell.setCollapsed(true);
        List<FormCell> formCells = formView.getForm().getCells();

        // Defaults to the end of the list, so with no type-100 row the field is appended. For
        // cells [A, B, empty, empty] the loop stops at i = 2, the field goes to index 2, and both
        // empty rows shift to 3 and 4.
        int newRowIndex = formCells.size();
        for (int i = 0; i < formCells.size(); i++) {
            FormCell child = formCells.get(i);
            int cellType = child.getType();
            if (cellType == 100) {
                //获取新行的下标.
                newRowIndex = i;
                break;
            }
        }

        //插入新字段.
        formCells.add(newRowIndex, cell);
        return cell;
    }

    /**
     * Any code other than 3 or 8 falls back to 文本, the same label that case 0 gives; for example,
     * fieldType 5 yields 文本.
     */
    private String typeName(int type) {
        String typeName = "文本";
        switch (type) {
            case 0:
                typeName = "文本";
                break;
            case 3:
                typeName = "数值";
                break;
            case 8:
                typeName = "日期";
                break;
        }
        return typeName;
    }
}
