package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;

import app.callback.ViewClickHandler;
import app.panel3.CheckRuleResult;

/**
 * Bottom popup for free text: an input field filled with the cell's text, OK and cancel. OK hands
 * the text to the callback, which closes the popup.
 */
public class TextInputPopup extends CheckRuleResult {
    private final Context context;
    private final String title;
    private final TextView valueView;
    private final String originalValue;
    private String fieldKey;
    private Callback callback;
    private EditText inputEdit;

    public TextInputPopup(Context context, String title, TextView valueView) {
        super(context);
        this.context = context;
        this.title = title;
        this.valueView = valueView;
        this.originalValue = valueView.getText().toString();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Key of the edited field (group-section).
     */
    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void open() {
        show();
    }

    private final ViewClickHandler clickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            if (id == R.id.ll_btn_common_sure || id == R.id.btn_common_sure) {
                String text = inputEdit.getText().toString();
                if (callback != null) {
                    callback.onResult(TextInputPopup.this, !text.equals(originalValue), text);
                } else {
                    close();
                }
            } else {
                close();
            }
        }
    };

    @Override
    protected void initPanel(View view) {
        ((TextView) view.findViewById(R.id.uni_common_title_tv)).setText(title);
        view.findViewById(R.id.new_word_value).setVisibility(View.GONE);
        LinearLayout content = (LinearLayout) view.findViewById(R.id.uni_panel_common_content);
        inputEdit = new EditText(context);
        inputEdit.setText(originalValue);
        inputEdit.setSelection(originalValue.length());
        content.addView(inputEdit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((ImageView) view.findViewById(R.id.btn_common_sure)).setImageResource(R.drawable.panelsure);
        view.findViewById(R.id.ll_btn_common_sure).setOnClickListener(clickListener);
        ((ImageView) view.findViewById(R.id.btn_common_clear)).setImageResource(R.drawable.panelcancel);
        view.findViewById(R.id.ll_btn_common_clear).setOnClickListener(clickListener);
    }

    public abstract static class Callback {
        public abstract void onResult(TextInputPopup popup, boolean changed, String value);
    }
}
