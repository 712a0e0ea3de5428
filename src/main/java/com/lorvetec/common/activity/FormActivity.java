/*
 * Loads a form definition and its record data from the launching Intent, then binds them to the
 * MzFormView in this activity's layout. onInit sets the content view and calls notifyCreated,
 * which runs initFormFromIntent, refreshes the title, and binds the view only when loading
 * succeeded. The form, jsonData, readOnly flag, data source and per-form DictionaryFormListener
 * are fields shared by the binding helpers. Each helper asks that listener first and falls back to
 * a default when the listener is null or returns nothing. The bottom button hands the data source
 * to the listener's onSubmit and closes the activity when that returns true.
 */
package com.lorvetec.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.view.MzFormView;
import com.calvira.dradavo.base.MzTitleBarActivity;

import app.callback.ViewClickHandler;
import app.dialog.DialogUtils;
import app.dictionary.FieldResolver;
import app.dictionary.ResultCallback;
import app.form.contract.FormDataLoader;
import app.form2.FormManager;
import app.form3.AdjunctDataSource;
import app.form3.FieldValue;
import app.form3.Form;
import app.form3.FormCellManager;
import app.form3.JsonAdjunctData;
import app.form3.ViewValueHandler;
import app.panel2.EditManager;
import app.panel2.EditSession;
import app.dependency.DictionaryModelImpl;
import form.model.DefaultGpsProvider;
import form.model.ErrorReporter;
import form.model.GpsProvider;
import form.parser.FormParser;
import service.DictCache;
import service.DictionaryFormListener;
import service.FormListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单界面的基类：
 * 该类负责加载表单模型，并将其显示在表单控件上
 */
public class FormActivity extends MzTitleBarActivity {

    /**
     * Intent extra keys read by initFormFromIntent: a form id looked up in FormManager, raw form
     * JSON parsed when the id is absent or unknown, the record JSON, and the read-only flag.
     */
    public static final String INTENT_KEY_FORM_ID = "formId";
    public static final String INTENT_KEY_JSON_FORM = "jsonForm";
    public static final String INTENT_KEY_JSON_DATA = "jsonData";
    public static final String INTENT_KEY_JSON_DATA_IS_READ_ONLY = "jsonDataIsReadOnly";

    /** 表单对象 */
    protected Form form;
    /** 表单数据json */
    protected String jsonData;

    /**
     * Taken from the intent and false when the extra is absent; it is pushed into the form and
     * also keeps the submit button hidden in bindFormView.
     */
    protected boolean readOnly;

    /** 表单视图的数据源 */
    protected AdjunctDataSource formModel;
    /** 表单视图 */
    protected MzFormView formView;
    /** 表单监听器 */
    protected DictionaryFormListener formListener;
    /** 底部按钮 */
    protected View bottomButton;


    /**
     * The return value means failure: true once an error dialog has been shown, false on success.
     * Lookup by id wins, and jsonForm is parsed only when no form was found that way. On success
     * it sets form, then formListener, then formModel, in that order, because createFormModel
     * reads form.getName().
     */
    public boolean initFormFromIntent() {
        Form form = null;

        Intent intent = getIntent();
        if (intent != null) {
            // 首先尝试从表单ID打开
            String formId = intent.getStringExtra(INTENT_KEY_FORM_ID);
            String jsonForm = intent.getStringExtra(INTENT_KEY_JSON_FORM);

            // 初始化表单数据
            jsonData = intent.getStringExtra(INTENT_KEY_JSON_DATA);

            readOnly = intent.getBooleanExtra(INTENT_KEY_JSON_DATA_IS_READ_ONLY, false);

            if (!TextUtils.isEmpty(formId)) {
                form = FormManager.getInstance().findForm(formId);
            }
            if (null == form) {
                if (!TextUtils.isEmpty(jsonForm)) {
                    // 表单Json
                    ErrorReporter error = new ErrorReporter();
                    form = FormParser.parseFormDefault(jsonForm, error);
                    // A parse failure shows the parser's own message instead of the generic one
                    // below and returns at once.
                    if (null == form) {
                        DialogUtils.showConfirmMessage(this, error.getMessage());
                        return true;
                    }
                }
            }
        }
        // 判断是否获取得到表单
        if (null == form) {
            // Reached with no intent, with both form extras empty, or with an unknown id and no
            // JSON to fall back on.
            DialogUtils.showConfirmMessage(this, "初始化表单失败，没有表单到表单");
            return true;
        }
        // 获取成功
        this.form = form;
        form.setReadOnly(readOnly);

        // The listener may be null when no entry exists for this form name; every later use checks
        // for null and falls back to a default. Listeners are registered under the form's name
        // (form_name), which the form keeps as its code; getName() is its id (form_id).
        formListener = DictCache.getInstance().getFormListener(form.getCode());

        // Built from the record JSON, which is null when the intent carried no data extra.
        formModel = createFormModel(jsonData);
        return false;
    }

    protected void notifyCreated() {
        // The title is updated even on failure; form is then still null, so the generic title is
        // shown.
        boolean hasError = initFormFromIntent();
        // 更新标题
        updateTitle();
        if (hasError) {
            // 出现错误，则不继续执行
            return;
        }
        // 绑定表单视图
        bindFormView(this);

        // A fixed list holding the single key "date" is set as the error fields for whichever form
        // is bound here.
        List<String> fields = new ArrayList<>();
        // 设置出错的属性
        fields.add("date");
        formView.setErrorFields(fields);
        // The cell-menu handler here only shows the field's key in a toast.
        formView.setCellMenuListen(new ViewValueHandler() {
            @Override
            public boolean handle(View view, FieldValue fieldValue) {
                // 具体属性菜单具体处理，自行封装
                Toast.makeText(view.getContext(), fieldValue.getKey(), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    public void updateTitle() {
        if (null == form) {
            setTitle("表单");
        } else {
            // The title is the form code; for a read-only form the red suffix goes through
            // Html.fromHtml, so the code is parsed as HTML too.
            String title = form.getCode();
            if (form.isReadOnly()) {
                setTitle(Html.fromHtml(title + "<font color='red'>(属性已锁定)</font>"));
            } else {
                setTitle(title);
            }
        }
    }

    /** 根据属性json生成表单的数据源，默认为字符串json格式 */
    public AdjunctDataSource createFormModel(String jsonData) {
        // Needs form to be set already, since the table id comes from form.getName(); subclasses
        // can override this to supply another data source.
        JsonAdjunctData ad = new JsonAdjunctData(jsonData);
        ad.setTableId(form.getName());
        return ad;
    }

    /** 绑定表单视图 */
    public void bindFormView(Context context) {
        // The button is made visible and wired only when the form allows submit-save and is
        // editable; otherwise it keeps the visibility the layout gives it.
        bottomButton = findViewById(R.id.tv_bottom_button_base_form_activity);
        if (form.isSubmitSave() && !readOnly) {
            bottomButton.setVisibility(View.VISIBLE);
            bottomButton.setOnClickListener(floatButtonListener);
        }

        // 取第一个子表单
        FormCellManager currentForm = form.getChild(0);
        formView = findViewById(R.id.fv_form_view_form_activity);
        formView.setForm(currentForm);
        // The dictionary, GPS provider and data loader each come from the helpers below, which
        // consult formListener before using defaults.
        formView.setDictionaryModel(getDictionaryModel());
        formView.setGpsProvider(getGpsProvider());
        formView.setModel(getDataListener());
        formView.setFormListen(formListener);
    }

    /**
     * 字典显示类型
     */
    private FieldResolver getDictionaryModel() {
        // Uses the form's own data structure when it has one, else a new DictionaryModelImpl;
        // either way the listener may then fill it under the form's name.
        FieldResolver dict = form.getDataStructure();
        // 没有字典配置，默认生成
        if (null == dict) {
            dict = new DictionaryModelImpl();
        }
        // 初始化字典配置
        DictionaryFormListener listener = formListener;
        if (listener != null) {
            listener.initDictionary(form.getName(), dict);
        }

        return dict;
    }

    public FormDataLoader getDataListener() {
        FormDataLoader result = null;
        FormListener listener = formListener;
        if (listener != null) {
            // The listener may supply its own loader for this form and record; when it gives null,
            // the built-in dataListener is used instead.
            result = listener.getDataListener(form.getName(), jsonData);
        }
        if (result == null) {
            // 自己重写
            result = dataListener;
        }
        return result;
    }

    public GpsProvider getGpsProvider() {
        GpsProvider result = null;
        FormListener listener = formListener;
        if (listener != null) {
            result = listener.getGpsProvider();
        }
        if (result == null) {
            // This default is used when there is no listener or the listener supplies no provider.
            result = new DefaultGpsProvider();
        }
        return result;
    }

    public void onFloatButtonClick(View view) {
        FormListener listener = formListener;
        if (listener != null) {
            // Without a listener the click does nothing; with one, the activity closes only when
            // onSubmit returns true.
            if (listener.onSubmit(formModel)) {
                finish();
            }
        }
    }

    @Override
    protected boolean isBackIntercepted() {
        // Back is consumed only while an edit session is open and its close() returns true;
        // otherwise normal back handling goes on.
        EditSession editSession = EditManager.getCurrent();
        return editSession != null && editSession.close();
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // The layout must be set before notifyCreated, because bindFormView looks up the button
        // and the form view by id in it.
        setContentView(getLayoutId());
        notifyCreated();
    }

    /**
     * Subclasses may return another layout, but it must contain both view ids that bindFormView
     * looks up.
     */
    public int getLayoutId() {
        return R.layout.activity_base_form;
    }

    @Override
    public void initPlugins() {

    }

    @Override
    public void handlePause() throws Exception {
        super.handlePause();
        // handlePause and handleResume skip formView when it was not bound; after a failed load
        // formView is still null here.
        if (formView != null) {
            formView.clearModel();
        }
    }

    @Override
    protected void handleResume() throws Exception {
        super.handleResume();
        if (formView != null) {
            formView.clearForm();
        }
    }

    /**
     * Click handler for the bottom button; it forwards the click to onFloatButtonClick.
     */
    public ViewClickHandler floatButtonListener = new ViewClickHandler() {

        @Override
        public void onClick_try(View v) {
            onFloatButtonClick(v);
        }
    };

    /**
     * Fallback loader that reports formModel at once through onSuccess, giving back the data
     * source initFormFromIntent built.
     */
    public FormDataLoader dataListener = new FormDataLoader() {

        @Override
        public void onResult(ResultCallback<AdjunctDataSource> callback) {
            callback.onSuccess(formModel);
        }
    };

}
