/*
 * Lets the user pick a chain of dependent single-choice values, one tab per cell in the given
 * list. Selecting a tab loads that cell's dictionary through the FieldResolver, and
 * GroupLoadCallback with its runnables reports back through isCurrent, showError and
 * showLoadedItems. Checking an item stores it in the current cell, clears every later cell and
 * moves to the next tab. Unchecking clears the current cell and all later ones. Loading starts
 * from setCallback and needs setLoader to have been called first; the callback is also expected to
 * be set when the panel is cancelled, dismissed or completed.
 */
package app.panel;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adjunct.ui.SingleChoiceAdapter;
import app.callback.TabSelectHandler;
import app.dictionary.FieldResolver;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;
import app.form3.AdjunctDataSource;
import app.form3.FormCell;
import app.form3.SingleChoiceCell;

import com.google.android.material.tabs.TabLayout;
import com.lorvetec.common.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupPanel<selectListener> extends BasePanel implements ItemCheckListener {

    /**
     * Package-private so that the load runnables can hide it.
     */
    final View progressBar;
    private final List<SingleChoiceCell> items;
    private final TabLayout tabLayout;
    /**
     * Package-private so that GroupLoadCallback can post its runnables to it.
     */
    final RecyclerView listView;
    private final TextView errorView;
    private FieldResolver loader;
    private GroupCallback callback;
    private AdjunctDataSource source;
    private String groupTitle;
    private SingleChoiceAdapter adapter;
    /**
     * Index into items of the tab being shown; isCurrent compares against it to drop late loads.
     */
    private int selectedIndex = 0;
    private List<Object> selectedItems = new ArrayList();
    /**
     * A tapped tab lists its own level, by tab position.
     */
    private TabSelectHandler tabListener = new TabSelectHandler() {
        @Override
        public void onTabUnselectedTry(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelectedTry(TabLayout.Tab tab) {
            int position = tab.getPosition();
            selectTab(position);
        }

        @Override
        public void onTabReselectedTry(TabLayout.Tab tab) {

        }
    };

    /**
     * rebuildTabs runs before listView and errorView are assigned. This works because it touches
     * only the tab layout and detaches tabListener while adding tabs, so selecting the initial tab
     * does not reach selectTab.
     */
    public GroupPanel(Context context, List<SingleChoiceCell> items, AdjunctDataSource source, String title) {
        super(context);
        this.items = items;
        this.source = source;
        this.groupTitle = title;
        this.setTitleText(title);
        super.confirmButton.setVisibility(View.VISIBLE);
        tabLayout = findViewById(R.id.tl_table_layout_base_grou_panel);
        progressBar = findViewById(R.id.progress_bar);
        tabLayout.addOnTabSelectedListener(tabListener);
        rebuildTabs();
        listView = findViewById(R.id.lv_list_view_multiple_choice_panel);
        errorView = findViewById(R.id.tv_show_error_group_panel_layout);
        GridLayoutManager grid = new GridLayoutManager(context,calcColumnCount());
        listView.addItemDecoration(new DividerDecoration(context));
        listView.setLayoutManager(grid);
        // Clears every cell, returns to the first tab and reloads it.
        findViewById(R.id.btn_clear_base_grou_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //drop all results
                for (int i = 0; i < items.size(); i++) {
                    SingleChoiceCell cell = items.get(i);
                    cell.setValue(null);
                }
                selectedIndex = 0;
                rebuildTabs();
                selectTab(selectedIndex);
            }
        });
    }


    /**
     * Called from show, it runs saveValue on each cell.
     */
    private void notifyItemsShown() {
        Iterator<SingleChoiceCell> iterator = items.iterator();
        while(iterator.hasNext()) {
            SingleChoiceCell cell = iterator.next();
            cell.saveValue();
        }
    }

    /**
     * Does nothing, not even showing the spinner, until setLoader has been called. Each request
     * gets a new callback carrying the cell so the reply can be checked against the current tab.
     */
    final void loadDictionary(SingleChoiceCell cell, AdjunctDataSource source) {
        if (loader == null){
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        loader.resolve(cell, source, new GroupLoadCallback(this, cell,source));
    }

    /**
     * One column per 200dp, at least two. For example, 1080 px at density 3 gives 1080 / 600 = 1,
     * raised to 2; 2560 px at density 2 gives 2560 / 400 = 6.
     */
    private int calcColumnCount() {
        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        int columnWidth = (int)(200.0F * metrics.density);
        return Math.max(2, metrics.widthPixels / columnWidth);
    }

    /**
     * An index past the end is ignored. If any earlier cell is still empty, an error names it and
     * nothing loads. Otherwise a fresh adapter, preselected with the cell's value text, replaces
     * the list before the load starts.
     */
    private void selectTab(int index) {
        if(index >= items.size()) {
            return;
        }
        selectedIndex = index;
        for (int i = 0; i < selectedIndex; i++) {
            SingleChoiceCell cell = items.get(i);
            if (cell.isValueNull()){
                showError("请先选择" + cell.getTitle());
                return;
            }
        }
        SingleChoiceCell current = items.get(index);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter = new SingleChoiceAdapter(getContext());
        adapter.setListener(this);
        adapter.setSelectedKey(current.getValueText());
        listView.setAdapter(adapter);
        loadDictionary(current, source);
    }

    /** Whether the cell is the current tab's, so that a late load for another tab can be dropped. */
    final boolean isCurrent(SingleChoiceCell cell) {
        return items.get(selectedIndex) == cell;
    }

    final void showLoadedItems(Dictionary dictionary) {
        adapter.setItems(dictionary.collectItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * A tab shows the cell title while the cell is empty, and the value string otherwise. The
     * listener is detached while addTab selects selectedIndex so that this does not re-enter
     * selectTab; callers call selectTab themselves when they want a reload.
     */
    private void rebuildTabs() {
        tabLayout.removeOnTabSelectedListener(tabListener);
        tabLayout.removeAllTabs();

        for (int i = 0; i < items.size(); i++) {
            SingleChoiceCell cell = items.get(i);
            boolean selected = selectedIndex == i;
            tabLayout.addTab(tabLayout.newTab().setText(cell.isValueNull()?cell.getTitle():cell.getValueString()), selected);
        }
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    /**
     * INVISIBLE rather than GONE keeps the list's space in the layout.
     */
    final void showError(String text) {
        listView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(text);
    }

    /**
     * A non-null callback starts loading the first tab, so setLoader has to come before this call.
     */
    public void setCallback(GroupCallback callback) {
        this.callback = callback;
        if (callback != null) {
            selectTab(0);
        }
    }

    /**
     * Returns false in every branch. With three cells and tab 0 checked, cell 0 gets the item,
     * cells 1 and 2 are cleared, the callback is told, selectedIndex becomes 1 and tab 1 loads. On
     * the last tab there is no next tab to move to.
     */
    @Override
    public boolean onItemChecked(DictionaryItem item, boolean isChecked) {
        SingleChoiceCell current = items.get(selectedIndex);
        current.setValue(isChecked?item:null);
        if (isChecked) {
            tabLayout.getTabAt(selectedIndex).setText(item.toString());
            int nextTabIndex;
            for(nextTabIndex = selectedIndex + 1; nextTabIndex < items.size(); ++nextTabIndex) {
                SingleChoiceCell next = items.get(nextTabIndex);
                next.setValue(null);
            }
            rebuildTabs();
            if (callback != null) {
                callback.onItemChosen(current, items);
            }
            nextTabIndex = this.selectedIndex + 1;
            if (nextTabIndex == items.size()) {
                return false;
            }
            this.selectedIndex += 1;
            rebuildTabs();
            this.selectTab(this.selectedIndex);
            return false;
        } else{
            for (int i = selectedIndex; i < items.size(); i++) {
                SingleChoiceCell item2 = items.get(i);
                item2.setValue(null);
            }
            rebuildTabs();
            return false;
        }
    }

    /**
     * A dismissal not made through dismissQuietly, such as the back key or a touch outside, is
     * reported to the callback as a cancel.
     */
    protected void onDismissed() {
        super.onDismissed();
        if (!quietDismiss) {
            callback.onCancelWithItems(items);
        }
    }

    /**
     * Reports the cancel here and then dismisses quietly, so onDismissed does not report it a
     * second time.
     */
    protected boolean onCancelClicked() {
        callback.onCancelWithItems(this.items);
        dismissQuietly();
        return true;
    }

    /**
     * The loop stops i at the first cell whose value string is empty. A gap after a filled first
     * cell (0 < i < size) shows a toast naming that cell and keeps the panel open; for example,
     * with three cells and only the first set, i = 1. When every cell is empty or every cell is
     * filled, the check passes. A false result from validateItems then closes the panel quietly,
     * and with no callback the panel closes directly.
     */
    public boolean onConfirmClicked() {
        int i;
        for (i = 0;i < items.size(); i++) {
            SingleChoiceCell cell = items.get(i);
            if (TextUtils.isEmpty(cell.getValueString())) {
               break;
            }
        }
        if(i > 0 && i != items.size()){
            FormCell item = items.get(i);
            Toast.makeText(getContext(), "级联字典：请选择" + item.getTitle() + "相关的字典项。", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (this.callback != null) {
            if (!this.callback.validateItems(items)) {
                dismissQuietly();
                return true;
            }
        } else {
            dismissQuietly();
            return true;
        }
        return false;
    }

    /**
     * onComplete runs only when onConfirmClicked has closed the panel.
     */
    @Override
    public void onNextClicked() {
        callback.onBeforeComplete();
        if (onConfirmClicked()) {
            callback.onComplete();
        }
        ;
    }

    public void show() {
        super.show();
        notifyItemsShown();
    }

    public void setLoader(FieldResolver loader) {
        this.loader = loader;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.panel_base_group_panel_layout;
    }

    /**
     * Uses a fixed half of the screen height instead of the base clamp.
     */
    @Override
    protected int getPanelHeight(DisplayMetrics metrics) {
        return metrics.heightPixels / 2;
    }


    /**
     * The panel uses only the result of validateItems; it ignores the boolean results of the other
     * methods.
     */
    public interface GroupCallback {

        void onBeforeComplete();

        boolean onComplete();

        boolean onCancelWithItems(List<SingleChoiceCell> items);

        boolean validateItems(List<SingleChoiceCell> items);

        boolean onItemChosen(SingleChoiceCell cell, List<SingleChoiceCell> cells);
    }


}
