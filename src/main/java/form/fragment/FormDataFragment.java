/*
 * Shows an MzFormView whose setup is left to a DataClassFormController. newInstance stores the
 * title, name, parent code and editable flag in plain fields. onCreate builds the controller,
 * registers this fragment as its record listener and passes those values to init, so they must be
 * set before onCreate. onCreateView then inflates the layout and binds the view to the same
 * controller.
 */
package form.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.view.MzFormView;

import app.report.callback.RecordCallback;
import app.dataclass.DataClassFormController;
import form.model.DataClass;

/**
 * 动态表单示例.
 */
public class FormDataFragment extends Fragment implements RecordCallback {

    public static final String CREATE_DATACLASSES_TITLE = "新建数据分类";
    public static final String DEFAULT_DATACLASSES_NAME = "默认分类";

    private MzFormView formView;//动态表单

    //用于Presenter.初始化数据, 指定表单.
    private String title = "";
    private String name;
    private String parentCode;
    private boolean editable = false;
    private DataClassFormController presenter;

    public static FormDataFragment newInstance(String title, String name, String parentCode, boolean editable) {
        FormDataFragment fragment = new FormDataFragment();
        fragment.setTitle(title);
        fragment.setName(name);
        fragment.setParentCode(parentCode);
        fragment.setEditable(editable);
        return fragment;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Relies on the presenter created in onCreate, which the fragment lifecycle runs before
     * onCreateView.
     */
    private void bindViews(View view) {
        formView = (MzFormView) view.findViewById(R.id.fv_form_view_dynamic_form_fragment);

        //设置动态表单.
        presenter.bindFormView(formView);
    }

    /**
     * Null or empty titles are ignored and the earlier value is kept, so title stays "" unless a
     * non-empty value arrives, and setTitle(null) after setTitle("A") still leaves "A".
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DataClassFormController();
        presenter.setDataClassListener(this);
        presenter.init(title, name, parentCode, editable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmet_dynamic_form_layout, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Records delivered by the controller are not used here.
     */
    @Override
    public void onRecordReady(DataClass record) {
    }
}
