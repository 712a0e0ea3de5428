/*
 * Offers earlier entries for one field as a grid of choices and reports the picked text to a
 * HistoryListener under panelKey. Options are the caller's list followed by values stored in
 * ListSettings under historyKey, with later duplicates dropped; setHistory is what fills the grid.
 * In single-choice mode the user picks and then presses confirm. Otherwise the confirm button is
 * hidden and each selection change the adapter reports is submitted at once. The clear button
 * deletes the stored file and rebuilds the grid from the caller's list alone.
 */
package app.panel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;

import app.adjunct.ui.MultipleChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

/**历史记录的输入
 *
 */
public class HistoryInputPanel extends BasePanel implements MultipleChoiceAdapter.SelectionListener {

    /**历史记录更新的字段
     *
     */
    private String panelKey;

    public HistoryInputPanel(Context context, String key, String title, boolean singleChoice) {
        super(context);

        this.singleChoice = singleChoice;
        if (!singleChoice) {
            confirmButton.setVisibility(View.GONE);
        }
        panelKey = key;

        setTitleText("快速录入（" + title + "）");

        listView = findViewById(R.id.lv_list_view_multiple_choice_panel);
        View clearButton = findViewById(R.id.im_btn_clear_history_input_panel);

        // Columns are fixed at construction; a later width change does not recount them.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, calculateSpanCount(context));
        listView.addItemDecoration(new DividerDecoration(context));
        listView.setLayoutManager(gridLayoutManager);
        adapter = new MultipleChoiceAdapter(context, singleChoice);
        adapter.setSelectionListener(this);
        listView.setAdapter(adapter);

        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClearHistory();
                }
            });
        }
    }

    /**
     * Screen width in dp divided by 200, with a minimum of 2. A 1080 px screen at density 2.625 is
     * about 411 dp, giving 2; a 1280 dp screen gives 6.
     */
    public static int calculateSpanCount(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int minWidth = 200;
        return Math.max(2, (int) ((displayMetrics.widthPixels / displayMetrics.density) / minWidth));
    }

    /**合并两个list，并把后面的加中重复的内容去重
     */
    private static List<String> mergeLists(List<String> list1, List<String> list2) {
        // Keeps list1 whole, its own repeats included, then appends list2 values not yet present:
        // [a,b,a] and [b,c] give [a,b,a,c]. Either list may be null.
        List<String> mergedList = new ArrayList<>();

        // 添加第一个列表的内容
        if (list1 != null) {
            for (int i = 0; i < list1.size(); i++) {
                mergedList.add(list1.get(i));
            }
        }

        // 添加第二个列表的非重复内容
        if (list2 != null) {
            for (int i = 0; i < list2.size(); i++) {
                String value = list2.get(i);
                if (!mergedList.contains(value)) {
                    mergedList.add(value);
                }
            }
        }

        return mergedList;
    }

    /**用户输入内容历史记录
     */
    private List<String> history;

    /**
     * Name of the history file in ListSettings; kept apart from panelKey, which is what the
     * listener receives.
     */
    private String historyKey;

    private void refreshList() {
        // The file is read again on each refresh, so values added by addHistory since the last one
        // appear.
        List<String> list = mergeLists(history, ListSettings.getInstance().getHistory(historyKey));
        adapter.setOptions(list);
        adapter.notifyDataSetChanged();
    }

    private void onClearHistory() {
        // The delete result is ignored, so the listener hears onHistoryCleared even when no file
        // existed.
        ListSettings.getInstance().deleteHistory(historyKey);
        refreshList();

        if (listener != null) {
            listener.onHistoryCleared();
        }
    }

    /**
     * Same merge as the panel uses, for callers that need the options without opening it.
     */
    public static List<String> getMergedHistory(List<String> other, String historyKey) {
        List<String> list = ListSettings.getInstance().getHistory(historyKey);

        return mergeLists(other, list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.panel_history_input_panel_layout;
    }

    public void setHistory(List<String> history, String historyKey) {
        this.history = history;
        this.historyKey = historyKey;
        refreshList();
    }

    private boolean singleChoice;

    private MultipleChoiceAdapter adapter;

    /**
     * Last text from the adapter; null until a selection, and submitted as is.
     */
    private String inputText;

    @Override
    public boolean interceptSelect(String text) {
        if (listener != null) {
            return listener.canSelect(panelKey, text);
        }
        return false;
    }

    @Override
    public boolean onSelectionChanged(String text) {
        // In multi-choice mode a refused submit just leaves the panel open; false goes back either
        // way.
        inputText = text;
        if (!singleChoice) {
            // 不需要用户自行单击确认的，直接视为保存。
            onConfirmClicked();
        }

        // 表示校验通过
        return false;
    }

    @Override
    public boolean onConfirmClicked() {
        // onSubmit answers true to refuse, which keeps the panel open.
        if (listener != null) {
            // 不能确认
            boolean cannotConfirm = listener.onSubmit(panelKey, inputText);
            if (!cannotConfirm) {

                dismiss();
                return true;
            }

            return false;
        }
        dismiss();
        return true;
    }

    private HistoryListener listener;

    private final RecyclerView listView;

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    public interface HistoryListener {
        boolean canSelect(String source, String text);

        /**保存用户的录入。
         *
         * @return true表示无法保存。
         */
        boolean onSubmit(String key, String text);

        void onHistoryCleared();
    }


}
