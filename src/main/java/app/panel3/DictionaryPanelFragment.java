/*
 * A dictionary picker panel built on the bottom overlay: a TreeNode list under an input field,
 * filtered from an on-panel number or letter keyboard. Digit keys build a code prefix, and
 * computeSuggestion keeps the source nodes whose code starts with that prefix. It then shows the
 * rest of the first hit's "code-name" as a hint, or selects an exact code match. Letter keys build
 * a query in the hint view, and computeLetterSuggestion puts the first DictionarySearch hit's
 * "code-name" in the input. Row taps, clears and cancels go to a DictionaryPanelListener, which
 * must be set before any key or row is used. Showing the keyboard enlarges the frame in portrait;
 * in landscape the keyboard is shown from the start.
 */
package app.panel3;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ItemClickHandler;
import app.callback.ViewClickHandler;

import com.draderio.R;

import data.dict.TreeNode;
import data.search.DictionarySearch;

import java.util.ArrayList;
import java.util.List;

public class DictionaryPanelFragment extends CheckRuleResult {
    /**
     * Source entries for both the adapter and the letter search; the letter search casts this to
     * ArrayList, so the list passed in must be one.
     */
    private List<TreeNode> dictionaryItems;
    private EditText inputView;
    private TextView hintView;
    private LinearLayout filterKeyboardContainer;
    private DictionaryPanelListener listener;
    private View numberKeyboard;
    private View letterKeyboard;
    private DictionaryAdapter dictAdapter;
    private LayoutInflater inflater;
    private LinearLayout scrollContainer;
    private TextView titleView;
    private Context context;
    private String title;
    /**
     * Must be non-null, since bindViews calls isEmpty on it.
     */
    private String initialText;
    /**
     * Set by a row tap, an exact code match in filterItems or the first letter hit, and cleared by
     * the clear icon; it is reported through onResult.
     */
    private TreeNode selectedItem;
    private Activity activity2;


    public DictionaryPanelFragment() {
    }

    /**
     * The context is cast to Activity, so it must be one; s becomes the text shown initially in
     * the input.
     */
    public DictionaryPanelFragment(Context context, List<TreeNode> dictionaryItems, TextView tv, String s, String title) {
        super(context);
        this.dictionaryItems = dictionaryItems;
        this.context = context;
        this.title = title;
        initialText = s;
        activity2=(Activity) context;
    }

    @Override
    public void initPanel(View contentView) {
        // Called from the base onCreateView with the inflated common layout.
        if (contentView == null) {
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");
        }

        this.contentView = contentView;

        EditText ets4CannotTouch = (EditText) contentView.findViewById(R.id.new_word_value);
        // Makes the disabled value field non-focusable and non-clickable as well, so only the
        // panel keys change it.
        ets4CannotTouch.setFocusable(false);
        ets4CannotTouch.setClickable(false);

        // The dictionary layout is inflated without attaching and then added to the common content
        // area, where initViews looks its views up.
        View view = LayoutInflater.from(context).inflate(R.layout.uni_panel_dictionary_fragment_sv, (ViewGroup) contentView, false);
        LinearLayout panelCommonContent = (LinearLayout) contentView.findViewById(R.id.uni_panel_common_content);
        panelCommonContent.addView(view);
        filterKeyboardContainer = (LinearLayout) view.findViewById(R.id.ll_dictionary_filter_keyboard);
        initViews();
    }


    /**
     * Keeps only one keyboard in the container and invalidates the frame so the switch is redrawn.
     */
    private void setKeyboard(View keyboard) {
        filterKeyboardContainer.removeAllViews();
        filterKeyboardContainer.addView(keyboard);
        frameContainer.invalidate();
    }

    /**
     * Set by filterItems on an exact code match and reset by computeSuggestion before each filter;
     * when set, no hint is shown.
     */
    private boolean matchFound = false;

    /**
     * Example with codes "1203" (name Tax) and "1204": the prefix "120" keeps both and gives the
     * hint "3-Tax". The prefix "1203" is an exact match, so the input becomes "1203-Tax" and the
     * hint is empty. No hits gives an empty hint and an empty list.
     */
    private String computeSuggestion(String number) {
        matchFound = false;
        String hint = new String();
        List<TreeNode> result = new ArrayList<>();
        result = filterItems(number, dictAdapter.getSourceItems());
        if (result.size() != 0 && !matchFound) {
            // Cutting at the prefix length is valid because the first result's code starts with
            // that prefix, so "code-name" is at least that long.
            TreeNode node = result.get(0);
            hint = node.code + "-" + node.name;
            // only the part beyond what was already typed
            hint = hint.substring(number.length());
        }
        dictAdapter.setItems(result);
        return hint;
    }

    /**
     * Sets the title and initial text, then sends the filter toggle, clear icon and cancel buttons
     * to keyListener; the fourth button row is hidden.
     */
    private void bindViews() {
        titleView = (TextView) this.contentView.findViewById(R.id.uni_common_title_tv);
        inputView = (EditText) this.contentView.findViewById(R.id.new_word_value);
        hintView = (TextView) this.contentView.findViewById(R.id.new_value_hint);

        titleView.setText(this.title);

        if (!initialText.isEmpty()) {
            inputView.setText(initialText);
        }

        ImageView btnCommom = (ImageView) contentView.findViewById(R.id.btn_common);
        btnCommom.setImageResource(R.drawable.panelfilter);
        btnCommom.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.ll_btn_common).setOnClickListener(keyListener);
        ImageView imgCommonSure = (ImageView) contentView.findViewById(R.id.btn_common_sure);

        imgCommonSure.setImageResource(R.drawable.ic_panel_clear);
        imgCommonSure.setOnClickListener(keyListener);


        ImageView imgCommonClear = (ImageView) contentView.findViewById(R.id.btn_common_clear);
        imgCommonClear.setImageResource(R.drawable.panelcancel);
        contentView.findViewById(R.id.ll_btn_common_clear).setOnClickListener(keyListener);
        contentView.findViewById(R.id.ll_btn_common2).setVisibility(View.GONE);
     }

    private void initList() {
        scrollContainer = (LinearLayout) this.contentView.findViewById(R.id.dictionary_sv);
        ListView listViewDic = (ListView) this.contentView.findViewById(R.id.listview_dic);
        // The adapter is stored in dictAdapter, which computeSuggestion, computeLetterSuggestion
        // and refreshList use.
        listViewDic.setAdapter(dictAdapter = new DictionaryAdapter(context, dictionaryItems));
        listViewDic.setOnItemClickListener(new ItemClickHandler() {
                                               @Override
                                               public void onItemClickTry(AdapterView<?> parent, View itemView, int position, long id) {
                                                   // A tap selects the row's node, shows its
                                                   // "code-name", clears any hint and reports it with
                                                   // fromResultButton false.
                                                   selectedItem = (TreeNode) dictAdapter.getItem(position);
                                                   inputView.setText(selectedItem.code + "-" + selectedItem.name);
                                                   if (!hintView.getText().equals("")) {
                                                       hintView.setText("");
                                                   }
                                                   listener.onResult(DictionaryPanelFragment.this, false, selectedItem, inputView.getText().toString());
                                               }
                                           }
        );
    }

    /**
     * Inflated without attaching; setKeyboard adds it when the user switches to letters. All 26
     * letters, the switch key and backspace share keyListener.
     */
    private void initLetterKeyboard() {
        letterKeyboard = inflater.inflate(R.layout.panel_dic_letter_keyboard, filterKeyboardContainer, false);
        ((Button) letterKeyboard.findViewById(R.id.letter_q)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_w)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_e)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_r)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_t)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_y)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_u)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_i)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_o)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_p)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_a)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_s)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_d)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_f)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_g)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_h)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_j)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_k)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_l)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_z)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_x)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_c)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_v)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_b)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_n)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.letter_m)).setOnClickListener(keyListener);
        ((Button) letterKeyboard.findViewById(R.id.change_to_num)).setOnClickListener(keyListener);
        ((ImageButton) letterKeyboard.findViewById(R.id.backspace_letter)).setOnClickListener(keyListener);
    }

    /**
     * Inflated without attaching, like the letter keyboard; the ten digits, the switch key and
     * backspace share keyListener.
     */
    private void initNumberKeyboard() {
        numberKeyboard = inflater.inflate(R.layout.panel_dict_number_keyboard, filterKeyboardContainer, false);
        ((Button) numberKeyboard.findViewById(R.id.num0)).setOnClickListener(keyListener);
        ((Button) numberKeyboard.findViewById(R.id.num1)).setOnClickListener(keyListener);
        ((Button) numberKeyboard.findViewById(R.id.num2)).setOnClickListener(keyListener);
        ((Button) numberKeyboard.findViewById(R.id.num3)).setOnClickListener(keyListener);
        ((Button) numberKeyboard.findViewById(R.id.num4)).setOnClickListener(keyListener);
        ((Button) numberKeyboard.findViewById(R.id.num5)).setOnClickListener(keyListener);
        ((Button) numberKeyboard.findViewById(R.id.num6)).setOnClickListener(keyListener);
        ((Button) numberKeyboard.findViewById(R.id.num7)).setOnClickListener(keyListener);
        ((Button) numberKeyboard.findViewById(R.id.num8)).setOnClickListener(keyListener);
        ((Button) numberKeyboard.findViewById(R.id.num9)).setOnClickListener(keyListener);
        ((Button) numberKeyboard.findViewById(R.id.change_to_letter)).setOnClickListener(keyListener);
        ((ImageButton) numberKeyboard.findViewById(R.id.backspace)).setOnClickListener(keyListener);
    }

    private void initKeyboards() {
        // The inflater must be set before either keyboard is inflated.
        inflater = LayoutInflater.from(context);
        initNumberKeyboard();
        initLetterKeyboard();

        // In landscape the filter toggle is hidden and the number keyboard is shown at once; in
        // portrait the keyboard waits for the toggle.
        if (isLandscape()) {
            contentView.findViewById(R.id.btn_common).setClickable(false);
            contentView.findViewById(R.id.ll_btn_common).setVisibility(View.GONE);
            filterKeyboardContainer.setVisibility(View.VISIBLE);
            setKeyboard(numberKeyboard);
        }
    }

    /**
     * bindViews must run first, because the list's tap handler and the keyboard setup use the
     * views it finds; initList creates dictAdapter, which key handling needs.
     */
    private void initViews() {
        bindViews();
        initList();
        initKeyboards();
    }

    /**
     * Keeps non-null nodes whose code starts with filterText, so an empty filter keeps them all.
     * An exact code match also fills the input, selects the node and sets matchFound; among
     * duplicates the last exact match wins.
     */
    private List<TreeNode> filterItems(String filterText, List<TreeNode> source) {
        List<TreeNode> filteredResult = new ArrayList<TreeNode>();

        for (final TreeNode node : source) {
            if (node == null)
                continue;
            if (node.code.startsWith(filterText))
                filteredResult.add(node);
            if (filterText.equals(node.code)) {
                inputView.setText(node.code + "-" + node.name);
                selectedItem = node;
                matchFound = true;
            }
        }

        return filteredResult;
    }

    /**
     * Empties the keyboard container and shrinks the frame back to its default height; width and
     * gravity stay as they are.
     */
    private void hideFilter() {
        filterKeyboardContainer.removeAllViews();
        int defaultHeight = getDefaultHeight();
        setLayoutParam(2, defaultHeight);
        frameContainer.invalidate();
    }

    /**
     * Enlarges the frame to the default height plus the keyboard area, keeping the current width
     * and bottom gravity.
     */
    private void adjustLayoutForKeyboard() {
        int height = getFilterHeight();
        setLayoutParam(1, getPanelWidth());
        setLayoutParam(2, height);
        setLayoutParam(3, Gravity.BOTTOM);
    }

    /**
     * Works on the code part only: "1203-Tax" becomes "1203", then "120", and the list is filtered
     * again. Deleting the last digit clears the input and hint and restores the full list, while
     * empty input does nothing.
     */
    private void backspaceNumber(String input) {

        String text = input;
        if (text.contains("-")) {
            text = text.substring(0, text.indexOf("-"));
        }
        if (!text.equals("")) {
            text = text.substring(0, (text.length() - 1));
            inputView.setText(text);
            if (text.equals("")) {
                inputView.setText("");
                hintView.setText("");
                refreshList();
            } else {
                String hint = computeSuggestion(text);
                hintView.setText(hint);
            }
        }
    }

    /**
     * The letter query lives in the hint view: "ab" becomes "a", which is shown and searched
     * again. An empty result clears the input and hint and restores the full list.
     */
    private void backspaceLetter(String input) {
        String text = input;

        if (!text.equals("")) {
            text = text.substring(0, text.length() - 1);
            hintView.setText(text);
        }

        if (text.equals("")) {
            inputView.setText("");
            hintView.setText("");
            refreshList();
        } else {
            String suggestion = computeLetterSuggestion(text);
            inputView.setText(suggestion);
        }
    }

    /**
     * Adds the container's declared layout height, so the layout must give it a fixed pixel size;
     * for example 787 plus 600 gives 1387.
     */
    private int getFilterHeight() {
        return getDefaultHeight() + filterKeyboardContainer.getLayoutParams().height;
    }

    /**
     * On a configuration change with the keyboard showing, portrait keeps the enlarged height and
     * landscape uses the base sizes; with the keyboard hidden, the base class handles it.
     */
    @Override
    protected void updateLayout() {
        if (filterKeyboardContainer.getVisibility() == View.VISIBLE) {
            if (this.frameContainer == null) {
                return;
            }
            if (isLandscape()) {
                super.updateLayout();
            } else {
                adjustLayoutForKeyboard();
            }
            return;
        }
        super.updateLayout();
    }

    /**
     * onDismiss is called from onClose and onCancel from clearAndClose; fromResultButton in
     * onResult is true only in the ll_btn_common2 branch.
     */
    public abstract static class DictionaryPanelListener {
        public void onCancel() {
        }

        public void onDismiss(DictionaryPanelFragment panel) {
        }

        public abstract void onResult(DictionaryPanelFragment panel, boolean fromResultButton, TreeNode item, String text);
    }

    public ViewClickHandler keyListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) throws Exception {
            // Input and hint text are read before any change; three separate if-chains handle
            // number keys, letter keys and panel buttons, and each id matches at most one.
            int btnId = view.getId();
            String inputText = inputView.getText().toString();
            String hintText = hintView.getText().toString();
            if (btnId == R.id.num0 || btnId == R.id.num1 || btnId == R.id.num2 || btnId == R.id.num3 || btnId == R.id.num4 || btnId == R.id.num5
                    || btnId == R.id.num6 || btnId == R.id.num7 || btnId == R.id.num8 || btnId == R.id.num9) {

                String numberText = ((Button) view).getText().toString();

                // A digit only edits the code, so any "-name" suffix is removed first.
                if (inputText.contains("-")) {
                    inputText = inputText.substring(0, inputText.indexOf("-"));
                    inputView.setText(inputText);
                }
                // The code is capped at 10 characters; past that, the digit is ignored but the
                // filter still runs again.
                if (inputText.length() < 10) {
                    inputView.append(numberText);
                    inputText += numberText;
                }

                String hint = computeSuggestion(inputText);
                hintView.setText(hint);
            } else if (btnId == R.id.backspace) {
                backspaceNumber(inputText);
            } else if (btnId == R.id.change_to_letter) {
                // Switching keyboards clears the input and hint and restores the full list;
                // selectedItem is left as it was.
                setKeyboard(letterKeyboard);
                inputView.setText("");
                if (!hintText.equals("")) {
                    hintView.setText("");
                }
                refreshList();
            }


            if (btnId == R.id.letter_a || btnId == R.id.letter_b || btnId == R.id.letter_c || btnId == R.id.letter_d || btnId == R.id.letter_e
                    || btnId == R.id.letter_f || btnId == R.id.letter_g || btnId == R.id.letter_h || btnId == R.id.letter_i || btnId == R.id.letter_j
                    || btnId == R.id.letter_k || btnId == R.id.letter_l || btnId == R.id.letter_m || btnId == R.id.letter_n || btnId == R.id.letter_o
                    || btnId == R.id.letter_p || btnId == R.id.letter_q || btnId == R.id.letter_r || btnId == R.id.letter_s || btnId == R.id.letter_t
                    || btnId == R.id.letter_u || btnId == R.id.letter_v || btnId == R.id.letter_w || btnId == R.id.letter_x || btnId == R.id.letter_y
                    || btnId == R.id.letter_z) {

                String letter = ((Button) view).getText().toString();
                // The query adds to the hint view, and inputStr is built from the text captured
                // before the append, so the letter is counted once.
                hintView.append(letter);
                String inputStr = hintText + letter;
                String returnSuggestion = computeLetterSuggestion(inputStr);
                inputView.setText(returnSuggestion);

            } else if (btnId == R.id.backspace_letter) {
                backspaceLetter(hintText);
            } else if (btnId == R.id.change_to_num) {
                setKeyboard(numberKeyboard);

                inputView.setText("");

                if (!hintText.equals("")) {
                    hintView.setText("");
                }
                refreshList();
            }


            // The toggle shows the container and hint with the number keyboard, enlarging the
            // frame in portrait; toggling again hides both and restores the default height.
            if (btnId == R.id.ll_btn_common) {
                if (filterKeyboardContainer.getVisibility() != View.VISIBLE) {
                    filterKeyboardContainer.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.VISIBLE);
                    setKeyboard(numberKeyboard);
                    if (!isLandscape()) {
                        adjustLayoutForKeyboard();
                    }
                } else {
                    filterKeyboardContainer.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    hideFilter();
                }
            } else if (btnId == R.id.btn_common_sure) {
                // The clear icon empties the input and selection and reports a null item with
                // empty text.
                inputView.setText("");
                selectedItem = null;

                listener.onResult(DictionaryPanelFragment.this, false, selectedItem, inputView.getText().toString());
            }
            else if (btnId == R.id.ll_btn_common_clear) {
                clearAndClose();
            }
            else if (btnId == R.id.ll_btn_common_sure) {
                // Only empties the input; nothing is reported.
                if (!inputView.getText().toString().equals("")) {
                    inputView.setText("");
                }
            } else if (btnId == R.id.ll_btn_common2) {
                if (inputView.getText().toString().equals("")) {
                    inputView.setText("");
                }

                // Reports the current selection and text with fromResultButton true.
                listener.onResult(DictionaryPanelFragment.this, true, selectedItem, inputView.getText().toString());
            }
        }

    };

    /**
     * close() runs first and triggers onClose, so if a frame was shown the listener gets onDismiss
     * before onCancel.
     */
    public void clearAndClose() {
        close();
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Returns null when there is no dictionary, otherwise searches the full list. Any hit, not
     * just an exact one, selects the first result and returns its "code-name"; no hits returns ""
     * and empties the list.
     */
    public String computeLetterSuggestion(String letter) {
        ArrayList<TreeNode> result = null;
        String hint = new String();
        if (dictionaryItems == null) return null;
        result = DictionarySearch.filterByLetters((ArrayList<TreeNode>) dictionaryItems, letter);
        if (result.size() != 0) {
            TreeNode node = result.get(0);
            hint = node.code + "-" + node.name;
            selectedItem = node;
        }

        dictAdapter.setItems(result);
        return hint;
    }

    /**
     * Reports the panel's dismissal to the listener after close() has removed the frame.
     */
    @Override
    public void onClose() {
        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    /**
     * Restores the full, unfiltered list in the adapter.
     */
    public void refreshList() {
        dictAdapter.refresh();
    }

    public void setListener(DictionaryPanelListener listener) {
        this.listener = listener;
    }

    public void show4() {
        show();
    }
}
