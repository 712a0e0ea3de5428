package app.panel;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.lorvetec.common.R;

import app.adjunct.ui.SingleChoiceAdapter2;
import app.form3.CellOption;

/**
 * 文本模板面板：从字段的模板列表中选一条，空字段直接填入，已有内容时追加到末尾
 */
public class TemplatePanel extends BasePanel {

    private final String dataKey;
    private final SingleChoiceAdapter2 adapter;
    private TemplateCallback callback;
    /**
     * 字段当前没有内容
     */
    private boolean valueEmpty = true;

    public TemplatePanel(Context context, String dataKey, String title) {
        super(context);
        this.dataKey = dataKey;
        setTitle2(title);
        adapter = new SingleChoiceAdapter2(context);
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        FrameLayout frame = (FrameLayout) findViewById(R.id.fl_content_layout_base_panel);
        frame.addView(listView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * @param items       模板列表
     * @param templateKey 模板所属的表单字段（表单编号-字段）
     * @param valueEmpty  字段当前是否没有内容
     */
    public void setData(List<CellOption> items, String templateKey, boolean valueEmpty) {
        this.valueEmpty = valueEmpty;
        setSubtitle(templateKey);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public void setCallback(TemplateCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onConfirmClicked() {
        CellOption selected = adapter.getSelected();
        if (selected == null) {
            Toast.makeText(getContext(), "请选择一个模板。", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (callback != null) {
            // 回调返回 true 表示不能保存，面板保持打开
            boolean refused = valueEmpty
                    ? callback.onSave(dataKey, selected.getContent())
                    : callback.onConfirm(dataKey, selected.getContent());
            if (refused) {
                return false;
            }
        }
        dismiss();
        return true;
    }

    public interface TemplateCallback {
        /**
         * 用模板内容替换字段的值
         */
        boolean onSave(String dataKey, String value);

        /**
         * 把模板内容追加到字段的值之后
         */
        boolean onConfirm(String dataKey, String newTemplate);
    }
}
