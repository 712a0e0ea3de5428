/*
 * Shows a tree dictionary list above a keyboard area that switches between a number keyboard and a
 * letter keyboard. Each key press edits the query held by a DictionaryChoiceListener. applyFilter
 * then reports the text and either restores the fully expanded tree when the text is empty or
 * shows search results and reports their first leaf. Tapping a leaf row selects it through the
 * controller, while tapping a branch falls through to the adapter's expand or collapse. The
 * constructor must run initList before initPanels, because initList finds the keyboard container
 * that the first panel is added to.
 */
package app.panel2;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;

import app.callback.ViewClickHandler;
import data.dict.NodeTree;
import data.dict.TreeNode;
import data.search.DictionarySearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形字典选择面板，带数字键盘面板和首字母键盘面板
 *
 */
public class TreeDictionaryPanel extends FrameLayout implements DictionaryView {
    /**
     * keyboardType starts as NUMBER. initPanels uses it to choose which keyboard appears first.
     */
    public static final int KEYBOARD_TYPE_NUMBER = 1;
    public static final int KEYBOARD_TYPE_LETTER = 2;
    private int keyboardType = KEYBOARD_TYPE_NUMBER;

    /**
     * Set to true by getNumberPanel and false by getLetterPanel each time one of them is called,
     * even when the panel is not then shown.
     */
    public boolean isNumberMode;

    private View rootView;
    private TreeDictionaryAdapter listAdapter;
    private NodeTree dictionaryData;
    private int showType;
    private FrameLayout keyboardContainer;
    private View numberPanel;
    private View letterPanel;
    private DictionaryChoiceListener controller;
    /**
     * Next button of the panel fetched most recently. setupDoneButton sets it and
     * setShowNextButton applies to it.
     */
    private View nextButton;
    /**
     * Remembered so showPanel can apply the same visibility to the other keyboard's next button.
     */
    private boolean showNextButton = true;


    public TreeDictionaryPanel(Context context, NodeTree data, DictionaryChoiceListener ctl, int showType) {
        super(context);
        dictionaryData = data;
        this.showType = showType;
        setBackgroundColor(Color.WHITE);
        this.controller = ctl;
        // The vibrator is set before initList, and initList runs before initPanels because
        // switchPanel adds panels to keyboardContainer.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        initList();

        initPanels();

    }

    private ViewClickHandler numberKeyListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            vibrate();
            if (controller == null) {
                return;
            }
            // The query lives in the controller, and each key edits a copy that applyFilter sends
            // back through onSearch.
            String text = controller.getQuery();
            int viewId = view.getId();
            // Switching keyboards goes through showPanel, which also clears the filter.
            if (viewId == R.id.change_to_letter) {
                showPanel(getLetterPanel());
            } else if (viewId == R.id.btn_next_dictionary_number_panel) {
                onNext();
            } else {
                if (viewId == R.id.backspace) {
                    // Backspace and clear do nothing on an empty query, so no filter runs. With
                    // "12", backspace gives "1".
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    text = text.substring(0, text.length() - 1);
                } else if (viewId == R.id.btn_clear_dictionary_number_panel) {
                    if (TextUtils.isEmpty(text)) {
                        return;
                    }
                    text = "";
                } else {
                    // Every other key, the double zero key included, appends the text shown on the
                    // key; a null query counts as empty.
                    TextView sender = (TextView) view;
                    text = (text == null ? "" : text) + sender.getText().toString();
                }
                applyFilter(text);
            }
        }
    };

    private void onNext() {
        if (controller != null) {
            controller.next();
        }
    }


    /**
     * 第一个叶子节点
     */
    private TreeNode findSelectedNode(List<TreeNode> nodes) {
        // Returns the first leaf in list order, or null when the list is null, is empty or holds
        // no leaf.
        if (nodes == null) {
            return null;
        }
        TreeNode ret = null;
        for (TreeNode node : nodes) {
            if (node.isLeaf()) {
                ret = node;
                break;
            }
        }
        return ret;
    }

    private void initPanels() {
        if (KEYBOARD_TYPE_NUMBER == keyboardType) {
            // The first keyboard is added without clear, so building the panel does not start a
            // search.
            switchPanel(getNumberPanel(), false);
        } else if (KEYBOARD_TYPE_LETTER == keyboardType) {
            switchPanel(getLetterPanel(), false);
        }
    }

    private View getNumberPanel() {
        // Inflated and bound only once. setupDoneButton still runs on every call so the done state
        // follows the controller.
        if (this.numberPanel == null) {
            View page = LayoutInflater.from(getContext()).inflate(R.layout.tree_dictionary_number_keyboard, keyboardContainer, false);
            int[] ids = new int[]{
                    R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
                    R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9,
                    R.id.change_to_letter, R.id.backspace,
                    R.id.btn_double_zero_dictionary_number_panel, R.id.btn_clear_dictionary_number_panel,
                    R.id.btn_next_dictionary_number_panel
            };
            bindClickListeners(page, ids, numberKeyListener);
            this.numberPanel = page;
        }
        setupDoneButton(this.numberPanel, R.id.btn_next_dictionary_number_panel);
        isNumberMode = true;
        return this.numberPanel;
    }

    /**
     * When the controller reports no next step, the button text becomes "完成" and its listener is
     * replaced with one that closes the controller; otherwise the listener bound earlier stays.
     */
    private void setupDoneButton(View page, int id) {
        TextView nextButton = (TextView) page.findViewById(id);
        this.nextButton = nextButton;
        if (controller != null && !controller.hasNext()) {
            nextButton.setText("完成");
            nextButton.setOnClickListener(new ViewClickHandler() {
                @Override
                public void onClick_try(View view) {
                    vibrate();
                    controller.close();
                }
            });
        }
    }

    private void initList() {
        // Inflated without a parent, so the match-parent layout params are supplied when it is
        // added.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tree_dictionary, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, lp);
        ListView listView = (ListView) rootView.findViewById(R.id.lv_dic_items_tree_dictionary);
        listAdapter = new TreeDictionaryAdapter(getContext(), treeListener);
        listAdapter.setShowType(showType);
        // Starts with the whole tree expanded, the same state applyFilter restores for an empty
        // query.
        listAdapter.setData(dictionaryData.getVisibleNodes(), true);

        listView.setAdapter(listAdapter);
        keyboardContainer = (FrameLayout) rootView.findViewById(R.id.fl_dic_items_tree_dictionary);
    }

    /**
     * Redraws the existing rows with the new label format without rebuilding them.
     */
    public void setFieldShowType(int showType) {
        this.showType = showType;
        if (listAdapter != null) {
            listAdapter.setShowType(showType);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A leaf tap returns true even without a controller, so leaves never expand. A branch tap
     * returns false, so the adapter toggles it.
     */
    private TreeDictionaryAdapter.TreeItemListener treeListener = new TreeDictionaryAdapter.TreeItemListener() {
        @Override
        public boolean onMenuClick(View v, TreeNode node) {
            return false;
        }

        @Override
        public boolean onItemClick(TreeNode node) {
            if (node.isLeaf()) {
                if (controller != null) {
                    controller.select(node);
                }
                return true;
            }
            return false;
        }
    };
    public int getKeyboardHeight() {
        return 0;
    }

    @Override
    public void setChoiceMode(int choiceSingle) {
        // A value of 1 maps to MULTIPLE and any other value maps to SINGLE_DEFAULT, so SINGLE_HINT
        // is never chosen here.
        listAdapter.setChoiceMode(1 == choiceSingle ? TreeDictionaryAdapter.MODE_MULTIPLE : TreeDictionaryAdapter.MODE_SINGLE_DEFAULT);
    }

    private void showPanel(View panel) {
        switchPanel(panel, true);
        // Needed because fetching the panel pointed nextButton at that panel's button, which has
        // not yet received the remembered visibility.
        setShowNextButton(showNextButton);
    }

    private void switchPanel(View panel, boolean clear) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The container holds only one keyboard at a time. With clear set, the empty query resets
        // both the controller's query and the list.
        keyboardContainer.removeAllViews();
        keyboardContainer.addView(panel, lp);
        if (controller != null) {
            controller.onPanelSwitched();
        }
        if (clear) {
            applyFilter("");
        }
    }

    @Override
    public void setChoices(ArrayList<TreeNode> nodes) {
        listAdapter.setSelectedNodes(nodes);
    }

    public View getLetterPanel() {
        // Same lazy build as the number panel; the ids cover the 26 letters, the switch key,
        // backspace and next.
        if (this.letterPanel == null) {
            View page = LayoutInflater.from(getContext()).inflate(R.layout.tree_dictionary_letter_keyboard, keyboardContainer, false);
            int[] ids = new int[]{
                    R.id.letter_q, R.id.letter_w, R.id.letter_e, R.id.letter_r,
                    R.id.letter_t, R.id.letter_y, R.id.letter_u, R.id.letter_i,
                    R.id.letter_o, R.id.letter_p,

                    R.id.letter_a, R.id.letter_s, R.id.letter_d, R.id.letter_f,
                    R.id.letter_g, R.id.letter_h, R.id.letter_j, R.id.letter_k,
                    R.id.letter_l,

                    R.id.letter_z, R.id.letter_x, R.id.letter_c,
                    R.id.letter_v, R.id.letter_b, R.id.letter_n,
                    R.id.letter_m,

                    R.id.change_to_num,
                    R.id.backspace_letter,
                    R.id.btn_next_dictionary_letter_panel
            };
            bindClickListeners(page, ids, letterKeyListener);
            this.letterPanel = page;
        }

        setupDoneButton(this.letterPanel, R.id.btn_next_dictionary_letter_panel);
        isNumberMode = false;
        return this.letterPanel;
    }


    private ViewClickHandler letterKeyListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            vibrate();
            if (controller == null) {
                return;
            }

            String text = controller.getQuery();
            int viewId = view.getId();
            if (viewId == R.id.btn_next_dictionary_letter_panel) {
                // 下一步
                onNext();
            } else if (viewId == R.id.change_to_num) {
                // Goes through showPanel, so switching keyboards clears the current filter.
                showPanel(getNumberPanel());
            } else if (viewId == R.id.backspace_letter) {
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                text = text.substring(0, text.length() - 1);

                applyFilter(text);
            } else {
                TextView sender = (TextView) view;

                // Appends the text shown on the letter key to the current query and filters with
                // the result.
                text += sender.getText().toString();

                applyFilter(text);
            }
        }
    };

    /**
     * 用字典关键字筛选树数据
     */
    public void applyFilter(String text) {
        // The controller gets the raw text before the list changes, empty text included.
        if (controller != null) {
            controller.onSearch(text);
        }
        if (TextUtils.isEmpty(text)) {
            listAdapter.setData(dictionaryData.getVisibleNodes(), true);
            return;
        }
        // Searches from the roots, so the result does not depend on which rows are expanded.
        List<TreeNode> list = DictionarySearch.search(dictionaryData.getRootNodes(), text);
        // Reports the first leaf among the results, or null when there is none.
        controller.onFirstMatch(findSelectedNode(list));
        // The result list becomes the adapter's rows directly, without expandAll, and taps then
        // edit it in place.
        listAdapter.setVisibleNodes(list);
        listAdapter.notifyDataSetChanged();

    }

    public void bindClickListeners(View parent, int[] btns, ViewClickHandler listener) {
        for (int id : btns) {
            View v = parent.findViewById(id);
            // Ids missing from the inflated layout are skipped.
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }


    public void setShowNextButton(boolean showNextButton) {
        this.showNextButton = showNextButton;
        if (nextButton != null) {
            // GONE also frees the button's space in the layout.
            nextButton.setVisibility(showNextButton ? View.VISIBLE : View.GONE);
        }
    }

    private Vibrator vibrator;

    public void vibrate() {
        // Short 40 ms pulse used as key feedback.
        vibrator.vibrate(40);
    }
}
