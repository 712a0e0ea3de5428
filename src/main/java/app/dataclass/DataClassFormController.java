/*
 * Drives a dynamic data form whose extra fields come from a selectable data class. init fetches a
 * FormService for the template id, then asynchronously loads the data bean and after it the class
 * list. bindFormView attaches the MzFormView and the dynamicCellListener, through which the view
 * asks to select, create or extend classes. Selecting a class writes its id and name into the
 * bean, runs field rules when the class changes, and rebuilds the form from the template plus the
 * class's collapsed fields. Forms are built on the calling thread, and the view is updated on the
 * UI thread of the view's activity.
 */
package app.dataclass;

import app.callback.ResultHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.dialog.DialogUtils;
import app.dictionary.FieldResolver;
import app.dictionary.ResultCallback;
import app.form2.FormManager;
import app.form3.AdjunctDataSource;
import app.form3.Form;
import app.form3.FormCell;
import app.form3.FormCellManager;
import app.form3.Rule;
import app.report.callback.RecordCallback;
import app.util.ListUtils;
import app.widget.TemplateSelectDialog;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.view.DynamicBarCallback;
import com.lorvetec.common.formview.view.MzFormView;

import form.model.DataClass;
import form.model.FieldChecker;
import form.model.FieldListProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.dependency.DependencySource;
import app.dependency.DictionaryModelImpl;

import task.LoadingTask;
import task.TaskCallback;

import service.DictCache;
import service.FormService;

public class DataClassFormController {

    public final static String DATACLASSES_NAME = "数据分类";
    public final static String DEFAULT_DATACLASSES_NAME = "默认分类";
    public final static String CREATE_DATACLASSES_TITLE = "新建数据分类";
    public final static String SELECT_DATACLASSES_TITLE = "选择数据分类";
    /**
     * Bean keys for the selected class id and name. They are static but not final, so reassigning
     * one affects every controller.
     */
    public static String FN_XB_DATACLASSES_ID = "c_dataclass_id";
    public static String FN_XB_DATACLASS_NAME = "c_dataclass_name";
    public static String TEMPLATE_BODY_NAME = "template_body";
    /**
     * 业务数据表单。
     */
    protected AdjunctDataSource dataBean;
    /**
     * FROMVIEW。
     */
    private MzFormView formView;
    /**
     * 数据分类选中监听。
     */
    private RecordCallback dataClassListener;
    /**
     * 数据分类服务。
     */
    private FormService dataService;
    /**
     * 当前表单。
     */
    private Form currentForm;
    /**
     * 布置参数。
     */
    private String formId;
    private String templateId;
    private String businessType;
    /**
     * Set by init. When true, isEditable and isAddVisible both report false and rebuilt forms are
     * marked read-only.
     */
    private boolean readOnly;
    /**
     * 判断是否可以增加数据分类。
     */
    private boolean allowAdd = true;
    /**
     * 编辑控件面板监听。
     */
    private DynamicBarCallback dynamicCellListener = new DynamicBarCallback() {

        /**
         * 新建动态字段。
         */
        @Override
        public boolean onItemSelected(final Context context, final String name, final int type, final ResultHandler handler) {

            // Inside the task's call, the field is added to the view, recorded on the selected
            // class and reported to the service; the handler gets code 0 only from onResult, after
            // call has finished.
            LoadingTask task = new LoadingTask(context, "新建字段中", new TaskCallback() {
                @Override
                public Object call() throws Exception {
                    // 添加控件。
                    FormCell cell = addDynamicCell(formView, name, type);
                    // 记录
                    selectedDataClass.addField(cell);
                    // 外部。
                    if (null != dataService) {
                        dataService.onFieldAdded(context, selectedDataClass, cell);
                    }
                    return null;
                }

                @Override
                public boolean onResult(Context context, Object result) throws Exception {
                    handler.dispatch(0, "", null);
                    return true;
                }
            });
            task.execute();
            return true;
        }

        @Override
        public boolean checkName(Context context, String name) {
            // The create title doubles as a list entry: choosing it opens the creation dialog and
            // returns true. Any other string goes to selectDataClass, which matches it against
            // class ids, and false is returned.
            if (CREATE_DATACLASSES_TITLE.equals(name)) {
                showCreateDialog(context);
                return true;
            }
            selectDataClass(name);
            return false;
        }

        @Override
        public boolean isEditable() {
            // Read-only mode always wins. Otherwise editing follows listEmpty, which is set by the
            // service's isEmptyAllowed in init or set to true by loadDataClasses when it receives
            // no classes.
            if (readOnly) {
                return false;
            }
            return listEmpty;
        }

        @Override
        public boolean isAddVisible() {
            // Hidden in read-only mode; otherwise follows allowAdd, which stays true when init
            // found no service.
            if (readOnly) {
                return false;
            }
            return allowAdd;
        }

        /**
         * 加载模板列表。
         */
        @Override
        public void loadTemplates(Context context, ResultCallback<List<FieldListProvider>> callback) {
            // Without a service the callback is never invoked.
            if (null != dataService) {
                dataService.loadFields(templateId, typeCodeOf(templateId), callback);
            }
        }

        /**
         * 显示模板清单。
         */
        @Override
        public void onImportTemplate(Context context) {
            // Templates are imported only into a selected class other than the default one; in the
            // other cases the creation dialog is shown instead.
            if (null == selectedDataClass || selectedDataClass.getName().equalsIgnoreCase(DEFAULT_DATACLASSES_NAME)) {
                showCreateDialog(context);
            } else {
                showSelectDialog(getContext());
            }
        }

        /**
         * 添加字段。
         */
        @Override
        public void onAddField(Context context) {
            // The bean's class id decides whether a class exists, not selectedDataClass. With no
            // id the user is asked to create a class first, and the default class also leads to
            // the creation dialog rather than to a new cell.
            String dataClassId = dataBean.getValue(FN_XB_DATACLASSES_ID);
            if (TextUtils.isEmpty(dataClassId)) {// 不存在
                showCreateDialog(context);
                return;
            }
            if (selectedDataClass.getName().equalsIgnoreCase(DEFAULT_DATACLASSES_NAME)) {
                showCreateDialog(context);
            } else {
                addNewCell(formView);
            }
        }

        @Override
        public List<DataClass> getTemplates(Context context) {
            // This is null until loadDataClasses succeeds.
            return dataClasses;
        }

        @Override
        public boolean isImportVisible() {
            // Import visibility follows the service's delete permission, which init reads.
            return allowDelete;
        }
    };
    /**
     * 数据分类列表。
     */
    private List<DataClass> dataClasses;
    /**
     * 是否允许删除。
     */
    private boolean allowDelete;
    /**
     * 模板清单为空时
     */
    private boolean listEmpty;
    /**
     * 选中数据分类。
     */
    private DataClass selectedDataClass;

    /**
     * 建立新的数据分类，清除动态字段内容。
     */
    private void createDataClass(final Context context, final String name) {

        // The class id is a fresh random UUID given to the service and to CreateCallback. On code
        // 0 the id is written to the bean and loadDataClasses reselects it. Because the bean
        // already holds that id, selectDataClass sees no class change and skips the rule checks
        // and the value reset.
        if (null == dataService) {
            return;
        }
        // 分类编号。
        final String classId = UUID.randomUUID().toString();
        // 清除特定控件。
        if (null != formView) {
            // Values of the collapsed fields now shown are blanked in the bean before the new
            // class is requested.
            FormCellManager manager = formView.getForm();
            clearCollapsedValues(dataBean, manager);
        }
        // 业务类型编码。
        String typeCode = typeCodeOf(templateId);
        // 传递对象，创建分类。
        dataService.createDataClass(context, classId, name, typeCode, new CreateCallback(this, classId));
    }

    /**
     * 应用场景表达式，对字段规则进行检查。
     */
    private void applyFieldChecks(Form form, AdjunctDataSource dataBean) {
        // Every cell's rule is checked, even after one has reported a change. The bean is notified
        // at most once, and only if some check returned true.
        boolean updated = false;
        // 获取字段列表。
        FormCellManager manager = form.getChild(0);
        // Only the form's first child group is examined. A missing group, no cells, or no checker
        // in DictCache ends the method without any notification.
        if (null == manager) {
            return;
        }
        List<FormCell> list = manager.getCells();
        if (ListUtils.isEmpty(list)) {
            return;
        }
        // 场景检查对象。
        FieldChecker checker = DictCache.getInstance().getChecker();
        if (null == checker) {
            return;
        }
        // 规则检查。
        for (FormCell cell : list) {
            // 获取侦听器。
            Rule rule = cell.getListener();
            // 进行场景校验。
            if (null != rule && checker.check(form, rule, dataBean)) {
                updated = true;
            }
        }

        // 对数据进行更新。
        if (updated) {
            dataBean.notifyChanged();
        }
    }

    /**
     * Matches the given value against class ids, ignoring case. Empty input, or a null or empty
     * list, yields null.
     */
    private DataClass findDataClassByName(String dataClassId) {
        if (TextUtils.isEmpty(dataClassId)) {
            return null;
        }
        if (null != dataClasses && dataClasses.size() > 0) {
            for (DataClass dataClass : dataClasses) {
                if (dataClass.getId().equalsIgnoreCase(dataClassId))
                    return dataClass;
            }
        }
        return null;
    }

    /**
     * Does the same case-insensitive id match as findDataClassByName but without the empty-input
     * check; the first match wins.
     */
    private DataClass getDataClassByName(String id) {
        if (null != dataClasses) {
            for (DataClass dataClass : dataClasses) {
                if (dataClass.getId().equalsIgnoreCase(id))
                    return dataClass;
            }
        }
        return null;
    }

    /**
     * 创建表单。
     */
    private Form createEmptyForm() {
        // Used when FormManager has no template. Both constructor arguments are the template id,
        // and one empty cell group is added so that getChild(0) in buildForm finds a group.
        Form form = new Form(templateId, templateId);

        // 添加字段组。
        FormCellManager manager = new FormCellManager();
        form.addChild(manager);
        return form;
    }

    /**
     * 增加数据分类。
     */
    private void addDataClassField(FormCellManager manager) {

        // The selector and the divider go just before the first collapsed cell, or at the end when
        // no cell is collapsed. The divider is inserted first and the field second at the same
        // index, which leaves the field ahead of it. Example: with cells [A, B, C] where only C is
        // collapsed, index is 2 and the list becomes [A, B, selector, divider, C].
        List<FormCell> list = manager.getCells();
        // The class selector (type 101) and the divider go in front of the dynamic fields.
        FormCell field = new FormCell(101, DATACLASSES_NAME, FN_XB_DATACLASSES_ID);
        field.setDictionaryKey(FN_XB_DATACLASSES_ID);
        field.setHint("选择" + DATACLASSES_NAME);
        field.setState(2);
        // 找到插入位置。
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCollapsed()) {
                index = i;
                break;
            }
        }
        // 插入分隔控件。
        FormCell divider = new FormCell(102, "", "");
        if (index == -1) {
            list.add(field);
            list.add(divider);
        } else {
            list.add(index, divider);
            list.add(index, field);
        }
    }

    /**
     * 获取数据分类。
     */
    final void loadDataClasses() {
        // Without a service the class list stays unset.
        if (null == dataService) {
            return;
        }

        dataService.loadDataClasses(templateId, typeCodeOf(templateId), new ResultCallback<List<DataClass>>() {
            @Override
            public void onSuccess(List<DataClass> classes) {
                // This callback sets listEmpty to true on an empty result but never clears it.
                dataClasses = classes;
                if (ListUtils.isEmpty(dataClasses)) {
                    listEmpty = true;
                }
                // When the bean already names a class found in the list, that class is reselected,
                // which rebuilds the form with its fields. Otherwise nothing more happens.
                String classId = dataBean.getValue(FN_XB_DATACLASSES_ID);
                if (TextUtils.isEmpty(classId)) {
                    return;
                }
                DataClass active = findDataClassByName(classId);
                if (null == active) {
                    return;
                }
                selectDataClass(active.getId());
            }

            @Override
            public void onError(String msg) {
                showToast("获取模板失败：" + msg);
            }
        });
    }

    private FieldResolver buildDictionaryModel(DataClass dataClass, Form form) {
        // 是否存在模板。
        FieldResolver model = new DictionaryModelImpl();
        // The class's own resolver, when present, replaces the default DictionaryModelImpl.
        if (null != dataClass) {
            FieldResolver classModel = dataClass.getResolver();
            if (null != classModel)
                model = classModel;
        }
        // 从Form中获取数据模型。
        FieldResolver formModel = form.getDataStructure();
        // The form's "form" dependency node is renamed "baseForm" and matched into the chosen
        // model before the service resolves dictionaries against the bean.
        if (null != formModel) {
            DependencySource formDependency = formModel.findNode("form");
            if (null != formDependency) {
                formDependency.setName("baseForm");
                model.matches(formDependency);
            }
        }
        // 寻找字典。
        if (null != dataService) {
            dataService.resolveDictionary(getActivity(), templateId, dataBean, model);
        }
        return model;
    }

    /**
     * 构建表单。
     *
     * @param dataClass 数据分类，可为空。
     */
    private Form buildForm(DataClass dataClass) {

        // 加载表单模板。
        String tpl = templateId;
        // The service may redirect to another template id; an empty answer keeps the original one.
        if (null != dataService) {
            String extTpl = dataService.resolveTemplateId(templateId);
            if (!TextUtils.isEmpty(extTpl)) {
                tpl = extTpl;
            }
        }

        // 获取模板。
        Form form = FormManager.getInstance().findForm(tpl);
        // A missing template falls back to an empty form, so a form is always returned.
        if (null == form) {
            form = createEmptyForm();
        }
        // All later changes are made on the result of clone(), not on the form that FormManager
        // returned.
        form = form.clone();
        // 获取字段列表。
        FormCellManager manager = form.getChild(0);
        List<FormCell> list = manager.getCells();
        // 加载参数选项
        if (null != dataClass) {
            // 加载字段标准。
            List<FormCell> cellList = dataClass.getFields();
            // Only the class's collapsed cells are appended, after the template's own cells.
            if (!ListUtils.isEmpty(cellList)) {
                for (FormCell cell : cellList) {
                    if (cell.isCollapsed()) {
                        list.add(cell);
                    }
                }
            }
        }
        // 重新建立依赖关系。
        form.setDataStructure(buildDictionaryModel(dataClass, form));

        // 将数据分类和其他控件同步。
        addDataClassField(manager);
        return form;
    }

    /**
     * 验证是否重复。
     */
    private boolean containsDataClass(String name) {
        // Names are compared ignoring case. With no classes loaded, every name counts as new.
        if (ListUtils.isEmpty(dataClasses)) {
            return false;
        }
        for (DataClass dataClass : dataClasses) {
            if (dataClass.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新界面。
     */
    private void rebuildForm() {

        // The form is built on the calling thread. Only installing it in the view runs on the UI
        // thread, and that step is dropped when no activity is reachable, for example before
        // bindFormView.
        this.currentForm = buildForm(selectedDataClass);
        if (null != currentForm) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (null != formView) {
                        formView.setDataBean(dataBean);
                        // 重新加载Model。
                        FieldResolver model = currentForm.getDataStructure();
                        formView.setDictionaryModel(model);
                        // Read-only is applied before the cell group is handed to the view, and
                        // the service is told about the bound data last.
                        currentForm.setReadOnly(readOnly);
                        // 更换模板。
                        FormCellManager manager = currentForm.getChild(0);
                        formView.setForm(manager);
                        // 通知
                        if (null != dataService) {
                            dataService.bindFormData(currentForm, dataBean, model);
                        }
                    }
                }
            });
        }
    }

    /**
     * 当选择数据分类触发事件。
     */
    private void selectDataClass(String dataClassId) {

        // An empty id clears the selection. An id not found in the list keeps the previous
        // selection. Both cases still rebuild the form.
        if (TextUtils.isEmpty(dataClassId)) {
            selectedDataClass = null;
        } else {
            DataClass classObject = getDataClassByName(dataClassId);
            if (null != classObject) {
                selectedDataClass = classObject;
                if (null != dataClassListener) {
                    dataClassListener.onRecordReady(classObject);
                }

                // 表达式规则。
                boolean classChanged = !dataClassId.equalsIgnoreCase(dataBean.getValue(FN_XB_DATACLASSES_ID));
                // classChanged is computed before the bean's id is overwritten below; after that
                // it would always be false. Example: the bean holds id a and the user picks b. The
                // rules of b's form run, the bean gets b and its name, and the collapsed cells
                // still shown (those of a) are blanked.
                if (classChanged) {
                    applyFieldChecks(classObject.getForm(), dataBean);
                }
                // 记录所属的数据分类。
                dataBean.setValue(FN_XB_DATACLASSES_ID, classObject.getId());
                dataBean.setValue(FN_XB_DATACLASS_NAME, classObject.getName());

                // 状态重置。
                if (classChanged && null != formView) {
                    resetCollapsedValues(formView.getForm(), dataBean);
                }
            }
        }
        // 根据数据重建表单。
        rebuildForm();
    }

    /**
     * 清除动态字段内容。
     */
    private void resetCollapsedValues(FormCellManager manager, AdjunctDataSource dataSource) {
        // Blanks the bean value of each collapsed cell in the given group; a null group does
        // nothing.
        if (null != manager) {
            List<FormCell> list = manager.getCells();
            for (FormCell cell : list) {
                if (cell.isCollapsed()) {
                    dataSource.setValue(cell.getDataKey(), "");
                }
            }
        }
    }

    /**
     * 构建创建数据分类对话框。
     */
    private void showCreateDialog(Context context) {
        // 设置页边距。
        float scale = context.getResources().getDisplayMetrics().density;
        // 32 dp converted to pixels and truncated; for example, density 2.75 gives 88.
        int margin = (int) (32 * scale);
        // 创建编辑框。
        final EditText editText = new EditText(context);
        editText.setHint("请输入数据分类名称");
        editText.setMaxLines(1);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // IME_ACTION_NEXT is the action that the editor listener below treats as confirm.
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // 创建对话框。
        final AlertDialog alertDialog = DialogUtils.showViewWithTitle(context, editText, CREATE_DATACLASSES_TITLE, new DialogUtils.ClickHandler() {
            @Override
            public void onHandle(View view, Dialog dialog) throws Exception {
                // Only the confirm button is handled. An empty or duplicate name shows a toast and
                // keeps the dialog open.
                if (view.getId() == R.id.dialog_sure) {// 确定
                    String title = editText.getText().toString();
                    if (TextUtils.isEmpty(title)) {
                        Toast.makeText(view.getContext(), "请填写数据分类名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (containsDataClass(title)) {
                        Toast.makeText(view.getContext(), "数据分类名称已存在，不允许重复创建。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    createDataClass(view.getContext(), title);
                    dialog.dismiss();
                }
            }
        });
        // 设置边距
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
        // Layout params are read only after the dialog has taken the edit text, and they are cast
        // to LinearLayout params.
        params.setMargins(margin, 0, margin, 0);
        editText.setLayoutParams(params);
        // 自动确定。
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action repeats the button's checks. A failed check returns false,
                // so the event is not consumed.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String title = editText.getText().toString();
                    if (TextUtils.isEmpty(title)) {
                        Toast.makeText(v.getContext(), "请填写数据分类名称", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if (containsDataClass(title)) {
                        Toast.makeText(v.getContext(), "数据分类名称已存在，不允许重复创建。", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    createDataClass(v.getContext(), title);
                    alertDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 添加控件。
     */
    public FormCell addDynamicCell(MzFormView formView, String name, int type) {
        // 创建控件。
        FormCell cell = new FormCell(type, name, name);
        // The new cell is collapsed, so reset, clear and buildForm treat it as a dynamic field;
        // its title and data key are both the name.
        cell.setCollapsed(true);
        // 获取字段列表。
        List<FormCell> cells = formView.getForm().getCells();
        // 添加。
        for (int i = 0; i < cells.size(); i++) {
            FormCell destCell = cells.get(i);
            if (100 == destCell.getType()) {
                cells.add(i, cell);
                break;
            }
        }
        return cell;
    }

    /**
     * 合并字段。
     */
    public boolean mergeDataClassFields(Context context, DataClass dataClass, FieldListProvider provider, ResultHandler<String> handler) {
        // 获取字段参数。
        List<FormCell> cells = dataClass.getFields();
        // Existing fields stay first. Incoming ones whose upper-cased data key is already present
        // are skipped, including repeats within the incoming list. Example: existing keys a and B
        // with incoming b, c and C give a, B, c.
        Map<String, FormCell> cellMap = new HashMap<>();
        if (!ListUtils.isEmpty(cells)) {
            for (FormCell cell : cells) {
                cellMap.put(cell.getDataKey().toUpperCase(), cell);
            }
        }
        // 待导入字段，接在已有字段之后。
        List<FormCell> newCells = provider.getFields();
        List<FormCell> importCells = ListUtils.isEmpty(cells) ? new ArrayList<FormCell>() : new ArrayList<>(cells);
        // 遍历添加
        if (!ListUtils.isEmpty(newCells)) {
            for (FormCell cell : newCells) {
                String dataKey = cell.getDataKey().toUpperCase();
                if (cellMap.containsKey(dataKey)) {
                    continue;
                }
                // 添加。
                importCells.add(cell);
                cellMap.put(dataKey, cell);
            }
        }
        // 合并后的字段。
        dataClass.setFields(importCells);
        // 外部。
        if (null != dataService) {
            // The service is notified once, with a null cell, after the whole merge; the method
            // returns true whenever it completes.
            dataService.onFieldAdded(context, selectedDataClass, null);
        }
        return true;
    }

    public void init(String businessType, String templateId, String formId, boolean readOnly) {
        // Parameters are stored first, because the service lookup and the callbacks below read
        // templateId.
        this.readOnly = readOnly;
        this.businessType = businessType;
        this.templateId = templateId;
        this.formId = formId;

        // 获取服务。
        this.dataService = DictCache.getInstance().getService(templateId);
        // Without a service nothing loads: allowAdd stays true and listEmpty and allowDelete are
        // left as they were.
        if (null != dataService) {
            this.allowAdd = dataService.isAddAllowed();
            this.listEmpty = dataService.isEmptyAllowed();
            this.allowDelete = dataService.isDeleteAllowed();

            dataService.loadDataSource(templateId, formId, new ResultCallback<AdjunctDataSource>() {
                @Override
                public void onSuccess(AdjunctDataSource dataSource) {
                    dataBean = dataSource;
                    // A null data source leaves the form unbuilt and the classes unloaded.
                    // Otherwise the form is rebuilt only if a view is already bound, and the class
                    // list is fetched last so that a stored class id can be reselected.
                    if (null == dataBean)
                        return;
                    if (null != formView) {
                        rebuildForm();
                    }
                    // 获取分类参数。
                    loadDataClasses();
                }

                @Override
                public void onError(String msg) {
                    showToast("获取动态表单失败：" + msg);
                }
            });
        }
    }

    public void bindFormView(MzFormView formView) {
        // The view gets the service that init obtained. dataBean may still be null here; in that
        // case init's callback rebuilds the form again once the data source arrives.
        this.formView = formView;
        this.formView.setFormListen(dataService);
        this.formView.setDynamicCellViewListen(dynamicCellListener);
        this.formView.setDataBean(dataBean);
        // 重新加载Model。
        rebuildForm();
    }

    public final void runOnUiThread(Runnable runnable) {
        // Runnables are silently dropped when no view is bound, because getActivity then returns
        // null.
        Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * 显示模板选择对话框。
     */
    public void showSelectDialog(final Context context) {

        // After an import, the fields of the selected class are merged, the handler is told code
        // 0, and the form is rebuilt so the new collapsed fields appear.
        TemplateSelectDialog dialog = new TemplateSelectDialog(context, dynamicCellListener);
        // 导入模板。
        dialog.setImporter(new TemplateSelectDialog.TemplateImporter() {
            @Override
            public void importTemplate(FieldListProvider provider, ResultHandler<String> handler) {
                mergeDataClassFields(context, selectedDataClass, provider, handler);
                handler.dispatch(0, "", "");
                // 重新刷新表单。
                rebuildForm();
            }
        });
        // 显示对话框。
        dialog.show();
    }

    /**
     * 添加新字段。
     */
    public void addNewCell(MzFormView formView) {
        // 获取字段列表。
        List<FormCell> cells = formView.getForm().getCells();
        // 创建新字段。
        FormCell cell = new FormCell(100, "", UUID.randomUUID().toString());
        // New cells are type 100, with a random UUID as data key and an empty title, appended at
        // the end; addDynamicCell inserts new fields before the first such cell.
        cell.setState(0);
        cell.setPlaceholder("");
        cells.add(cell);
        formView.clearForm();
    }

    /**
     * 重置状态。
     */
    public void clearCollapsedValues(AdjunctDataSource dataBean, FormCellManager manager) {
        // Does the same blanking as resetCollapsedValues with its arguments in the other order;
        // createDataClass uses it.
        if (null != manager) {
            List<FormCell> list = manager.getCells();
            for (FormCell cell : list) {
                if (cell.isCollapsed()) {
                    dataBean.setValue(cell.getDataKey(), "");
                }
            }
        }
    }

    /**
     * 获取activity。
     */
    private FragmentActivity getActivity() {
        // The view's context must be a FragmentActivity. With no view bound this returns null.
        return (FragmentActivity) getContext();
    }

    final Context getContext() {
        return (null == formView) ? null : formView.getContext();
    }

    /**
     * 类型编码。
     */
    private String typeCodeOf(String templateId) {
        // Three known template ids map to the type codes passed to the service; any other id
        // leaves the code empty.
        String typeCode = "";
        switch (templateId) {
            case "SURVEYCLOUD_POINT_T":
                typeCode = "3";
                break;
            case "SURVEYCLOUD_POLYLINE_T":
                typeCode = "4";
                break;
            case "SURVEYCLOUD_POLYGON_T":
                typeCode = "5";
                break;
        }
        return typeCode;
    }

    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Despite its name, this shows a confirm-message dialog; it is posted through
                // runOnUiThread, so it is dropped when no view is bound.
                DialogUtils.showConfirmMessage(getContext(), msg);
            }
        });
    }

    public void setDataClassListener(RecordCallback dataClassListener) {
        // Notified through onRecordReady each time selectDataClass finds a class, before the bean
        // is updated.
        this.dataClassListener = dataClassListener;
    }
}
