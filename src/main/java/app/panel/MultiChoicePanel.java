/*
 * Shows a dictionary's items for single or multiple choice in one of two views: a grid of flat
 * items or a tree of top-level items, each with its own adapter. The toggle icons switch between
 * the views and between plain and detailed labels, and refreshList carries the current selection
 * across. A search box filters the collected items by prefix into whichever adapter is active.
 * Confirm hands the active selection to the ListCallback, whose validate result decides whether
 * the panel closes. A dictionary may be set before or after the panel starts, and onStart
 * reapplies it.
 */
package app.panel;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adjunct.ui.ChoiceAdapter;
import app.adjunct.ui.TreeAdapter;
import app.dataclass.FormStyleConfig;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;

import com.lorvetec.common.R;

import java.util.List;

public class MultiChoicePanel extends BasePanel implements ItemCheckListener {

    private final RecyclerView listView;
    private final EditText searchInput;
    /**
     * Starts from the configured flag, but the list is first built as a grid; onStart's
     * refreshList switches to the tree when the flag is set.
     */
    private boolean treeMode;
    private ChoiceAdapter gridAdapter;
    private LinearLayoutManager linearLayout;
    private GridLayoutManager gridLayout;
    private TreeAdapter treeAdapter;
    private final Context context;
    private final boolean allowMulti;
    private Dictionary dictionary;
    private boolean showCode;
    private View.OnClickListener toggleListener;
    private ListCallback callback;
    private String panelCode;
    private List<DictionaryItem> pendingItems;
    private ImageView typeIcon;
    private ImageView codeIcon;

    /**
     * toggleListener is created here, after the base constructor has run initViews, and is
     * attached to the icons further down.
     */
    public MultiChoicePanel(Context context, String panelCode, String title, boolean allowMulti) {
        super(context);
        this.treeMode = FormStyleConfig.DICTIONARY_PANEL_SHOW_TREE;
        this.toggleListener = new View.OnClickListener() {
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.iv_show_code) {
                    // Flips between the plain and detailed label display of the active adapter.
                    showCode = !showCode;
                    refreshList();
                } else if (i == R.id.iv_panel_type) {
                    treeMode = !treeMode;
                    if (treeMode) {
                        typeIcon.setImageResource(R.drawable.ic_tree);
                    } else {
                        typeIcon.setImageResource(R.drawable.ic_pingpu);
                    }
                    refreshList();
                }

            }
        };
        this.panelCode = panelCode;
        this.context = context;
        this.allowMulti = allowMulti;
        this.setTitleText(title);

        codeIcon = findViewById(R.id.iv_show_code);
        typeIcon = findViewById(R.id.iv_panel_type);
        listView = findViewById(R.id.lv_list_view_multiple_choice_panel);
        searchInput = findViewById(R.id.et_input_multiple_choice_panel);
        // Model 1 hides the search row and both toggle icons, which leaves the configured starting
        // mode fixed.
        if (FormStyleConfig.DICTIONARY_PANEL_MODEL == 1) {
            View view = findViewById(R.id.ll_search_layout_multiple_panel);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            codeIcon.setVisibility(View.GONE);
            typeIcon.setVisibility(View.GONE);
        }
        linearLayout = new LinearLayoutManager(context);
        gridLayout = new GridLayoutManager(context, HistoryInputPanel.calculateSpanCount(context));
        listView.addItemDecoration(new DividerDecoration(context));
        listView.setLayoutManager(gridLayout);
        this.gridAdapter = new ChoiceAdapter(context, allowMulti);
        this.treeAdapter = new TreeAdapter(context, true, allowMulti);
        this.gridAdapter.setOnSelectListener(this);
        this.treeAdapter.setListener(this);
        listView.setAdapter(this.gridAdapter);
        typeIcon.setOnClickListener(toggleListener);
        codeIcon.setOnClickListener(toggleListener);
        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String query = s.toString();
                if (dictionary != null) {
                    // Filters the full collected item list rather than the list currently shown
                    // and puts the result into the active adapter; with no dictionary set, typing
                    // has no effect.
                    List<DictionaryItem> filtered = Dictionary.filterByPrefix(dictionary.collectItems(), query);
                    if (treeMode) {
                        treeAdapter.setList(filtered);
                        treeAdapter.notifyDataSetChanged();
                    } else {
                        gridAdapter.setItems(filtered);
                        gridAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
        // Uses the shared click handler, whose btn_next branch leads to onNextClicked.
        findViewById(R.id.btn_next).setOnClickListener(this.clickListener);
    }

    private List<DictionaryItem> getSelectedItems() {
        return this.treeMode?this.treeAdapter.getSelectedItems():this.gridAdapter.getSelected();
    }

    /**
     * Copies the selection from the adapter being left into the one being shown; with no
     * dictionary set yet, only the adapter is switched.
     */
    private void refreshList() {
        List<DictionaryItem> items;
        // The caller has already flipped treeMode, so the selection is read from the adapter of
        // the mode being left.
        if (this.treeMode) {
            items = this.gridAdapter.getSelected();
            this.listView.setLayoutManager(this.linearLayout);
            if (this.dictionary != null) {
                this.treeAdapter.setList(this.dictionary.getTopLevelItems());
            }
            this.treeAdapter.setSelectedItems(items);
            this.listView.setAdapter(this.treeAdapter);
            this.treeAdapter.setShowFullName(this.showCode);
            this.treeAdapter.notifyDataSetChanged();
        } else {
            items = this.treeAdapter.getSelectedItems();
            this.listView.setLayoutManager(this.gridLayout);
            if (this.dictionary != null) {
                this.gridAdapter.setItems(this.dictionary.getFlatItems());
            }
            this.gridAdapter.setSelectedItems(items);
            this.listView.setAdapter(this.gridAdapter);
            this.gridAdapter.setDetailed(this.showCode);
            this.gridAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A non-null dictionary is applied immediately; a null one is only stored, and applyDictionary
     * ignores it later.
     */
    public void setDictionary(Dictionary dictionary, List<DictionaryItem> items) {
        this.dictionary = dictionary;
        this.pendingItems = items;
        if (dictionary != null && this.gridAdapter != null) {
            this.applyDictionary(dictionary, items);
        }

    }

    /**
     * Fills only the adapter of the current mode; the other adapter is filled when refreshList
     * switches to it.
     */
    public void applyDictionary(Dictionary dictionary, List<DictionaryItem> items) {
        this.dictionary = dictionary;
        if (this.dictionary != null) {
            if (this.treeMode) {
                this.treeAdapter.setList(this.dictionary.getTopLevelItems());
                this.treeAdapter.setSelectedItems(items);
            } else {
                this.gridAdapter.setItems(this.dictionary.getFlatItems());
                this.gridAdapter.setSelectedItems(items);
            }
        }
    }

    protected void onViewClicked(View v) {
        if (v.getId() == R.id.btn_next) {
            this.onNextClicked();
        }
    }

    /**
     * Reads the selection before refreshList, because refreshList copies the other mode's
     * selection into the active adapter. When a dictionary is set, applyDictionary then restores
     * the current mode's selection; for example, two items checked in grid mode are put back after
     * the copy.
     */
    protected void onStart() {
        super.onStart();
        List<DictionaryItem> items = this.getSelectedItems();
        this.refreshList();
        this.applyDictionary(this.dictionary, items);
        this.listView.getAdapter().notifyDataSetChanged();
    }

    /**
     * A false result from validate means done: the panel closes and true is returned. A true
     * result keeps the panel open. With no callback the panel simply closes.
     */
    public boolean onConfirmClicked() {
        if (this.callback != null) {
            List<DictionaryItem> items = this.getSelectedItems();
            boolean isSave = this.callback.validate(this.panelCode, items);
            if (!isSave) {
                this.dismiss();
                return true;
            }
        } else {
            this.dismiss();
            return true;
        }
        return false;
    }

    /**
     * onComplete runs only when a callback exists and confirm has closed the panel.
     */
    public void onNextClicked() {
        if (this.callback != null) {
            this.callback.onBeforeComplete();
        }

        if (this.onConfirmClicked() && this.callback != null) {
            this.callback.onComplete();
        }

    }

    public void setCallback(MultiChoicePanel.ListCallback callback) {
        this.callback = callback;
    }

    /**
     * Individual checks are ignored; the selection is read from the adapters on confirm.
     */
    @Override
    public boolean onItemChecked(DictionaryItem childItem, boolean isChecked) {
        return false;
    }

    protected int getLayoutId() {
        return R.layout.panel_multiple_choice_panel_layout;
    }


    public interface ListCallback {

        void onBeforeComplete();

        boolean onComplete();

        boolean validate(String panelCode, List<DictionaryItem> items);

        boolean saveSelection(String panelCode, List<DictionaryItem> items);
    }
}
