/*
 * Shows the leaves of a dictionary tree in a grid for picking, with optional number and letter
 * keypads that edit a search query. The query text itself is kept by the listener: a key handler
 * reads it with getQuery, changes it and hands it to setQuery, which reports it back through
 * onSearch, filters the leaves with DictionarySearch and reloads the grid adapter. The number
 * keypad appears at construction only when there are more than 16 leaves, and switching between
 * keypads empties the query. Grid taps go to listener.select and the next buttons to
 * listener.next.
 */
package app.panel2;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;
import java.util.List;

import app.callback.ItemClickHandler;
import app.callback.ViewClickHandler;
import data.search.DictionarySearch;
import data.dict.NodeTree;
import data.dict.TreeNode;

public class DictionaryKeyboardView extends FrameLayout implements DictionaryView {

    /**
     * Receives picks, query changes, panel switches and next requests; the keypads also read the
     * current query from it, so this view stores no query text between key presses.
     */
    private DictionaryChoiceListener listener;
    private View contentView, numberPanel, letterPanel, nextPanelButton;
    private ViewGroup panelContainer;  // 数字或字母键盘显示容器
    private int choiceMode = 0;
    private NodeTree dictionary;
    /**
     * Every leaf of the dictionary, read once in the constructor; each search filters this full
     * list, so deleting a character widens the results again.
     */
    private ArrayList<TreeNode> items;
    /**
     * Format mode handed to the adapter when setupGrid creates it; setFieldShowType later only
     * changes this field.
     */
    private int fieldShowType;
    private Vibrator vibrator;
    /**
     * Starts empty and becomes the adapter's initial selection; setChoices later replaces that
     * selection with another list.
     */
    private ArrayList<TreeNode> dictionaryItems = new ArrayList<>();

    /**
     * 字典列表每一项的适配器
     */
    private DictionaryListAdapter dictionaryAdapter;

    public DictionaryKeyboardView(Context context, NodeTree dictionary,
                                  DictionaryChoiceListener listener, int fieldShowType) {
        // Fields are filled before initView because setupGrid and checkPanelSwitch read items,
        // fieldShowType and listener.
        super(context);
        this.dictionary = dictionary;
        this.fieldShowType = fieldShowType;
        items = dictionary.getLeaves();
        this.listener = listener;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        initView();
    }

    /**
     * Puts a keypad into the container and makes the container visible, which is what
     * isPanelVisible and getKeyboardHeight test; the grid's next button is hidden while a keypad
     * is up, since each keypad binds its own next key.
     */
    private void showPanel(View panel) {
        nextPanelButton.setVisibility(View.GONE);
        panelContainer.setVisibility(View.VISIBLE);
        panelContainer.removeAllViews();
        panelContainer.addView(panel);
        if (listener != null) listener.onPanelSwitched();
    }


    /**
     * The adapter starts with the full leaf list; setQuery later swaps filtered lists into this
     * same adapter.
     */
    private void setupGrid() {
        GridView gridView = (GridView) contentView.findViewById(R.id.gv_dic);
        dictionaryAdapter = new DictionaryListAdapter(getContext(), items);
        dictionaryAdapter.setFormatMode(fieldShowType);
        dictionaryAdapter.setSelectedItems(dictionaryItems);
        gridView.setAdapter(dictionaryAdapter);

        gridView.setOnItemClickListener(new ItemClickHandler() {

            @Override
            public void onItemClickTry(AdapterView<?> adapterView, View view, int i, long l) {
                vibrate();
                // The position is resolved through the adapter, which holds the currently filtered
                // list, so the picked node is the one shown at that cell rather than the same
                // index in items.
                TreeNode item = dictionaryAdapter.getItem(i);
                listener.select(item);
            }
        });
    }

    private void checkPanelSwitch() {
        // With 16 or fewer leaves no keypad is shown and the next button stays visible; with 17 or
        // more the number keypad is shown, e.g. 20 leaves start on the number panel.
        if (items.size() > 16) {
            showPanel(getNumberPanel());
        }
    }

    private void initView() {
        // Inflated without a parent and then added with MATCH_PARENT params, so the grid layout
        // fills this FrameLayout.
        contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_grid_dictionary, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, lp);
        panelContainer = contentView.findViewById(R.id.fl_dictionary_filter_keyboard);

        nextPanelButton = contentView.findViewById(R.id.btn_next_dictionary_panel);
        nextPanelButton.setOnClickListener(new ViewClickHandler() {
            @Override
            public void onClick_try(View nextButton) {
                if (listener == null) {
                    return;
                }
                listener.next();
            }
        });

        // 设置GridView
        setupGrid();

        // 检查显示的面板
        checkPanelSwitch();
    }

    private void notifyNext() {
        if (listener != null) {
            listener.next();
        }
    }

    /**
     * Unlike showPanel it leaves the container's visibility and the next button unchanged, so it
     * serves to swap keypads once one is already showing.
     */
    private void switchPanel(View panel, boolean clearQuery) {
        // 替换 panelContainer 中的子布局
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        panelContainer.removeAllViews();
        panelContainer.addView(panel, lp);
        if (listener != null) listener.onPanelSwitched();
        // 是否清除查询
        if (clearQuery) {
            // Passing an empty query through setQuery resets the listener's query and the grid
            // together, so text typed on one keypad is not carried onto the other.
            setQuery("");
        }
    }

    /* *************** Query ************** */

    public void setQuery(String query) {
        // The listener hears the new query first so its getQuery returns it on the next key press;
        // the first hit, when there is one, is reported before the grid is reloaded with the
        // matches.
        listener.onSearch(query);
        List<TreeNode> nodes = DictionarySearch.search(items, query);
        if (nodes != null && nodes.size() > 0) {
            listener.onFirstMatch(nodes.get(0));
        }
        // 更新 View
        dictionaryAdapter.setItems(nodes);
        // An empty result reaches the adapter as well, so a query with no matches leaves the grid
        // without items.
        dictionaryAdapter.notifyDataSetChanged();
    }


    public int getKeyboardHeight() {
        // The keypad height is a fixed 150 dp converted to pixels, e.g. density 2.0 gives 300;
        // with no keypad shown the height is 0.
        if (isPanelVisible()) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            return (int) (displayMetrics.density * 150);
        } else {
            return 0;
        }
    }

    /* ************************* Panel Keys *************************** */

    /**字母面板*/
    public View getLetterPanel() {
        // Inflated once and cached; attachToRoot is false because switchPanel adds it to the
        // container itself, and later calls return the same view with its key handlers already
        // bound.
        if (letterPanel == null) {
            letterPanel = LayoutInflater.from(getContext())
                    .inflate(R.layout.panel_dictionary_letter_keyboard, panelContainer, false);
            bindKeys(
                    letterPanel,
                    new int[] {
                            R.id.letter_q, R.id.letter_w, R.id.letter_e, R.id.letter_r, R.id.letter_t,
                            R.id.letter_y, R.id.letter_u, R.id.letter_i, R.id.letter_o, R.id.letter_p,
                            R.id.letter_a, R.id.letter_s, R.id.letter_d, R.id.letter_f, R.id.letter_g,
                            R.id.letter_h, R.id.letter_j, R.id.letter_k, R.id.letter_l, R.id.letter_z,
                            R.id.letter_x, R.id.letter_c, R.id.letter_v, R.id.letter_b, R.id.letter_n,
                            R.id.letter_m, R.id.change_to_num, R.id.backspace_letter,
                            R.id.btn_next_dictionary_letter_panel
                    },
                    letterKeyListener
            );
        }
        return letterPanel;
    }


    /**数字面板*/
    public View getNumberPanel() {
        if (numberPanel == null) {
            numberPanel = LayoutInflater.from(getContext())
                    .inflate(R.layout.panel_dictionary_number_keyboard, panelContainer, false);
            bindKeys(
                    numberPanel,
                    new int[] {
                            R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
                            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9,
                            R.id.change_to_letter, R.id.backspace, R.id.btn_double_zero_dictionary_number_panel,
                            R.id.btn_clear_dictionary_number_panel, R.id.btn_next_dictionary_number_panel
                    },
                    numberKeyListener
            );
        }
        return numberPanel;
    }

    /**
     * An id not found in the panel is skipped, so the id list may name keys that a layout leaves
     * out.
     */
    public void bindKeys(View panel, int[] ids, ViewClickHandler clickHandler) {
        for (int id: ids) {
            View button = panel.findViewById(id);
            if (button != null) {
                button.setOnClickListener(clickHandler);
            }
        }
    }

    private void switchPanelAndQuery(View newPanel) {
        switchPanel(newPanel, true);
    }


    /**数字键盘按钮动作*/
    private ViewClickHandler numberKeyListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            vibrate();
            if (listener == null) {
                return;
            }
            // The query is fetched from the listener on every press; the keypad switch and next
            // keys leave it alone, while the other keys build a new string and pass it to
            // setQuery.
            String query = listener.getQuery();
            int id = view.getId();
            if (id == R.id.change_to_letter) { switchPanelAndQuery(getLetterPanel()); }
            else if (id == R.id.btn_next_dictionary_number_panel){notifyNext();}
            else {
                if (id == R.id.backspace) {
                    // Backspace on an empty query returns early, since substring(0, -1) would
                    // throw; otherwise one character is removed, e.g. "123" becomes "12".
                    if (TextUtils.isEmpty(query)) {
                        return;
                    } else {
                        query = query.substring(0, query.length() - 1);
                    }
                } else if (id == R.id.btn_clear_dictionary_number_panel) {
                    // Clearing an already empty query returns without searching again.
                    if (TextUtils.isEmpty(query)) {
                        return;
                    } else {
                        query = "";
                    }
                } else {
                    // Any other key appends its own label text, e.g. query "12" and key "3" give
                    // "123".
                    query = query + ((TextView) view).getText().toString();
                }
                setQuery(query);
            }
        }
    };
    /**字母键盘按钮动作*/
    private ViewClickHandler letterKeyListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            vibrate();
            if (listener == null) {
                return;
            }
            String query = listener.getQuery();
            int id = view.getId();
            // Same flow as the number keypad but without a clear key; switching to numbers also
            // empties the query through switchPanelAndQuery.
            if (id == R.id.btn_next_dictionary_letter_panel) {
                notifyNext();
            } else if (id == R.id.change_to_num) {
                switchPanelAndQuery(getNumberPanel());
            } else if (id == R.id.backspace_letter) {
                if (TextUtils.isEmpty(query)) return;
                query = query.substring(0, query.length() - 1);
                setQuery(query);
            } else {
                query = query + ((TextView) view).getText().toString();
                setQuery(query);
            }
        }
    };

    @Override
    public void setChoices(ArrayList<TreeNode> items) {
        // Hands the list straight to the adapter as its selection; notifyDataSetChanged is not
        // called here.
        dictionaryAdapter.setSelectedItems(items);
    }

    public boolean isPanelVisible() {
        return panelContainer.getVisibility() == View.VISIBLE;
    }

    public void vibrate() {
        // A 40 ms buzz on each key press and grid tap, through the vibrator looked up in the
        // constructor.
        vibrator.vibrate(40);
    }

    @Override
    public void setChoiceMode(int mode) {
        // Selection mode is kept by the adapter; this view only passes it through.
        dictionaryAdapter.setSelectionMode(mode);
    }

    public void setFieldShowType(int type) {
        // Only stores the value; the adapter keeps the format it was given in setupGrid.
        this.fieldShowType = type;
    }
}
