package app.panel;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;

import java.util.List;

import app.adjunct.ui.SingleChoiceAdapter2;
import app.form3.CellOption;

/**
 * Bottom panel listing a text cell's templates (title and content). Confirming a template puts
 * its content into the cell: it becomes the value when the cell is empty, and is appended to
 * the value otherwise.
 */
public class TemplatePanel extends BasePanel {

    private final String dataKey;
    private final SingleChoiceAdapter2 adapter;
    private String templateKey;
    private boolean empty;
    private TemplateCallback callback;

    public TemplatePanel(Context context, String dataKey, String title) {
        super(context);
        this.dataKey = dataKey;
        setTitleText(title);
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SingleChoiceAdapter2(context);
        listView.setAdapter(adapter);
        FrameLayout content = (FrameLayout) findViewById(R.id.fl_content_layout_base_panel);
        content.addView(listView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * @param items       the templates
     * @param templateKey the key of the cell's template rule
     * @param empty       true when the cell has no value yet
     */
    public void setData(List<CellOption> items, String templateKey, boolean empty) {
        this.templateKey = templateKey;
        this.empty = empty;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public String getTemplateKey() {
        return templateKey;
    }

    public void setCallback(TemplateCallback callback) {
        this.callback = callback;
    }

    /**
     * The panel closes unless the callback refuses the value (returns true).
     */
    @Override
    public boolean onConfirmClicked() {
        CellOption selected = adapter.getSelected();
        if (selected == null) {
            Toast.makeText(getContext(), "请选择模板", Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean refused = false;
        if (callback != null) {
            if (empty) {
                refused = callback.onSave(dataKey, selected.getContent());
            } else {
                refused = callback.onConfirm(dataKey, selected.getContent());
            }
        }
        if (!refused) {
            dismiss();
        }
        return !refused;
    }

    public interface TemplateCallback {
        /**
         * Sets the value of the cell; true means it could not be saved.
         */
        boolean onSave(String dataKey, String value);

        /**
         * Adds the template to the cell's value; true means it could not be saved.
         */
        boolean onConfirm(String dataKey, String newTemplate);
    }
}
