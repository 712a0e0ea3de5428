/*
 * Lets the user tick several entries of a Dictionary in a grid and reports the ticked items to a
 * ChoiceListener. setDictionary loads every item and marks the given keys as selected. Typing in
 * the input box replaces the grid items with Dictionary.filterByPrefix applied to the full list
 * and the typed text. On confirm the adapter's selected keys are mapped back to DictionaryItems;
 * shouldKeepOpen can stop the confirm, and onSave then decides whether the panel closes.
 * historyKey is passed unchanged to both listener calls.
 */
package app.panel;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;

import app.adjunct.ui.CheckableListAdapter;
import app.callback.ItemClickHandler;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;
import form.parser.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MultipleChoicePanel extends BasePanel {

    private String historyKey;

    private static final Pattern digitPattern = Pattern.compile("[0-9]*");
    private static final Pattern letterPattern = Pattern.compile("[a-zA-Z]*");

    public MultipleChoicePanel(Context context, String historyKey, String title) {
        super(context);

        this.historyKey = historyKey;

        setTitleText(title);

        listView = findViewById(R.id.lv_list_view_multiple_choice_panel);
        inputEdit = findViewById(R.id.et_input_multiple_choice_panel);


        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, HistoryInputPanel.calculateSpanCount(context));
        listView.addItemDecoration(new DividerDecoration(context));
        listView.setLayoutManager(gridLayoutManager);
        adapter = new CheckableListAdapter(context);
        listView.setAdapter(adapter);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters the full collectItems list each time, so deleting characters widens the
                // grid again; typing before setDictionary changes nothing.
                final String text = s.toString();

                if (dictionary != null) {
                    List<DictionaryItem> list = Dictionary.filterByPrefix(dictionary.collectItems(), text);

                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Maps keys in order, logging and skipping keys the dictionary lacks: [k1, gone, k2] gives two
     * items. Null or empty input gives an empty, never null list, as onSave requires; any other
     * input needs setDictionary first.
     */
    private List<DictionaryItem> getDictionaryItems(List<String> keys) {
        List<DictionaryItem> list = new ArrayList<>();
        if (keys == null || keys.isEmpty()) {
            return list;
        }
        for (String key : keys) {
            DictionaryItem item = dictionary.getItemByKey(key);
            if (item != null) {
                list.add(item);
            } else {
                Log.e(CommonUtils.TAG, "MultipleChoicePanel.getDictionaryItems()出现异常：value =" + key);
            }
        }
        return list;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.panel_multiple_choice_panel_layout;
    }

    private final EditText inputEdit;

    private final CheckableListAdapter adapter;

    private Dictionary dictionary;

    private final RecyclerView listView;

    /**
     * dictionary must be non-null; values are the keys ticked at start.
     */
    public void setDictionary(Dictionary dictionary, List<String> values) {

        this.dictionary = dictionary;

        adapter.setItems(dictionary.collectItems());
        adapter.setSelectedKeys(values);
    }

    @Override
    public boolean onConfirmClicked() {
        if (listener != null) {
            List<DictionaryItem> keys = getDictionaryItems(adapter.getSelectedKeys());
            // 不能确认
            boolean cannotConfirm = listener.shouldKeepOpen(historyKey, keys);
            if (cannotConfirm) {
                return false;
            } else {
                // Here onSave answering true leaves the panel open, yet confirm still returns
                // true.
                boolean isDismiss = listener.onSave(historyKey, keys);
                if (!isDismiss) {
                    dismiss();
                }
                return true;
            }
        }
        dismiss();
        return true;
    }

    // 点击事件处理
    private ItemClickHandler itemClickListener = new ItemClickHandler() {

        @Override
        public void onItemClickTry(AdapterView<?> parent, View itemView, int position, long id) {
            // 切换多选框状态
            CheckBox checkBox = (CheckBox) itemView.getTag();
            // The item view's tag must be its CheckBox; the adapter is updated before the box so
            // both hold the same state.
            boolean isChecked = !checkBox.isChecked();
            adapter.setSelected(position, isChecked);
            checkBox.setChecked(isChecked);
        }
    };

    private ChoiceListener listener;

    public void setListener(MultipleChoicePanel.ChoiceListener listener) {
        this.listener = listener;
    }

    /**
     * shouldKeepOpen runs first; true ends the confirm before onSave is called.
     */
    public interface ChoiceListener {

        /**
         * keys不可以为null、允许为空数组。
         * return true表示无法保存。
         */
        boolean onSave(String historyKey, List<DictionaryItem> keys);

        boolean shouldKeepOpen(String historyKey, List<DictionaryItem> keys);
    }
}
