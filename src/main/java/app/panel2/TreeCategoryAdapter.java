/*
 * Backs a fixed list of ten rows for a tree species composition; each row holds a share in tenths
 * and a species node from a NodeTree. An incoming value such as 6_A,4_B is parsed into rows.
 * Keypad input sets the share of the highlighted row through setNumber. A species is picked in a
 * bottom dialog hosting a TreeDictionaryPanel, whose listener stages a node until the confirm
 * button applies it to the highlighted row. totalNumber tracks the running sum so no entry can
 * push it past ten. toString rebuilds the value or returns a marker for duplicates, a wrong sum or
 * an empty list, and getSelectedValue turns those markers into messages.
 */
package app.panel2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.ViewClickHandler;
import app.settings.ElapsedTimer;

import com.draderio.R;

import data.dict.NodeTree;
import data.dict.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树种组成列表的适配器
 *
 */
public class TreeCategoryAdapter extends BaseAdapter {

    /**
     * Always holds exactly maxNumber entries, and row positions index straight into it.
     */
    private List<TreeItem> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Sum of the shares of all rows that have one; parseSelection, setNumber, removeSelected and
     * reset keep it in step.
     */
    private int totalNumber;
    /**
     * The row that keypad entries and dialog choices go to; -1 means none. selectedHolder is the
     * view holder of that row.
     */
    private int selectedPosition = -1;
    private TreeItemHolder selectedHolder; //记住被选中的Item，一个布局
    private final int maxNumber = 10; //最大比例值
    /**
     * Row views keyed by position. Each row is inflated once and reused while convertView is
     * ignored, so holders keep pointing at the views on screen.
     */
    private HashMap<Integer,View> viewCache;

    /**
     * toString returns these markers instead of a value, and getSelectedValue maps each to a
     * message or to an empty result.
     */
    private final String REPEAT_KEY = "repeat";
    private final String SUM_INVALID_KEY = "sumInvalid";
    private final String CLEAR_KEY = "clear";

    private final String COUNT_LABEL = "树种成数";
    private final String TREE_LABEL = "树种";

    public TreeCategoryAdapter(Context context, String str,NodeTree dicRepository) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.dictionaryRepository = dicRepository;
        parseSelection(str);
    }

    /**
     * 树种选择窗口的窗口
     */
    private AlertDialog choiceDialog;

    /**
     * 树种选择控件
     */
    private TreeDictionaryPanel choiceView;

    /**
     * 显示已经选择的树种名称的标签布局
     */
    private TextView selectedText;

    /**
     * 当前被选择的字典对象
     */
    private TreeNode selectedEntry;

    /**
     * Set when the dictionary panel switches: true when there is no choice view or the view is in
     * number mode.
     */
    private boolean dictionaryLocked;

    private NodeTree dictionaryRepository;

    /**
     * Both buttons dismiss the dialog and drop the reference so showChoiceDialog can open a new
     * one. Only the confirm button applies the staged node, and only when a node was staged.
     */
    ViewClickHandler confirmClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) throws Exception {
            if (view.getId() == R.id.dialog_dic_choice_cancel) {
                choiceDialog.dismiss();
                choiceDialog = null;
                selectedEntry = null;
            } else if (view.getId() == R.id.dialog_dic_choice_sure) {
                choiceDialog.dismiss();
                choiceDialog = null;
                if (selectedEntry == null) {
                    return;
                }
                applyDictionary(selectedEntry);
                selectedEntry = null;
            }
        }
    };

    private void clearSelection() {
        selectedEntry = null;
        if (selectedText != null) {
            selectedText.setText("");
        }
    }

    /**
     * 字典切换或选择监听
     */
    private DictionaryChoiceListener dictionaryListener = new DictionaryChoiceListener() {

        // Text typed in the search box; getQuery hands it back, and it is dropped once a node is
        // selected.
        String typedText = "";

        @Override
        public void select(TreeNode dictionary) {
            // A full selection stages the node and shows its full name. onFirstMatch below stages
            // a node without changing the shown text.
            selectedEntry = dictionary;
            selectedText.setText(dictionary.getFullName());
            typedText = "";
        }

        public boolean onBack() {
            return false;
        }

        @Override
        public void reset() {

        }

        @Override
        public void onFirstMatch(TreeNode dictionary) {
            selectedEntry = dictionary;
        }

        @Override
        public void onPanelSwitched() {
            // Switching panels drops any staged node and the shown text. The letter panel's next
            // button is hidden unless the view is in number mode.
            dictionaryLocked = (choiceView == null || choiceView.isNumberMode);
            clearSelection();
            if (!dictionaryLocked)
                choiceView.findViewById(R.id.btn_next_dictionary_letter_panel).setVisibility(View.GONE);
        }

        @Override
        public boolean onSearch(String text) {
            typedText = text;
            selectedText.setText(text);
            return false;
        }

        @Override
        public String getQuery() {
            return typedText;
        }

        @Override
        public void next() {

        }

        @Override
        public void close() {

        }
    };

    public class TreeItem {

        /**
         * The keypad supplies shares from 0 to 10.
         */
        public int number = -1; //数量（成数） -1为没有设置
        public TreeNode dictionary; //字典（树种）

    }

    private ViewClickHandler numberClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            // The holder was stored as the view's tag in getView, so its position tells which row
            // was hit; clicking the row that is already highlighted changes nothing.
            TreeItemHolder holder = (TreeItemHolder) view.getTag();
            // Moves the highlight from the old row, if any, to the clicked one.
            if (holder.position != selectedPosition) {
                if (selectedHolder != null) {
                    selectedHolder.numberView.setBackgroundResource(R.drawable.uni_cell_normal);
                    selectedHolder.dictView.setBackgroundResource(R.drawable.uni_cell_normal);
                }
                selectedPosition = holder.position;
                holder.dictView.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                holder.numberView.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                selectedHolder = holder;
            }
        }
    };


    private ViewClickHandler dictClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            // Moves the highlight the same way as a click on the share cell, then opens the
            // species dialog for the newly selected row.
            TreeItemHolder holder = (TreeItemHolder) view.getTag();
            if (holder.position != selectedPosition) {
                if (selectedHolder != null) {
                    selectedHolder.numberView.setBackgroundResource(R.drawable.uni_cell_normal);
                    selectedHolder.dictView.setBackgroundResource(R.drawable.uni_cell_normal);
                }
                selectedPosition = holder.position;
                holder.dictView.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                holder.numberView.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                selectedHolder = holder;
            }
            showChoiceDialog();
        }
    };


    /**
     * 单条记录的控件缓存，通过该对象实现内容的显示
     */
    class TreeItemHolder {
        TextView numberView;
        TextView dictView;
        /**
         * Rewritten on each getView call so click handlers can map a cell back to its row.
         */
        int position; //对应当前行号
    }


    private TreeItem getDefaultItem() {
        return new TreeItem();
    }

    private TreeNode findDictionary(String code) {
        // Looks up by code first and falls back to lookup by name, so stored values may hold
        // either.
        TreeNode dictionary =  this.dictionaryRepository.findNode(code);
        if (dictionary != null)
            return dictionary;
        return this.dictionaryRepository.findByName(code);
    }

    private void parseSelection(String selection) {

        // Ten empty rows are created before any parsing, so a blank or malformed value still
        // yields a full list.
        viewCache = new HashMap<>();

        items = new ArrayList<>();
        for (int i = 0; i < maxNumber; i++)
            items.add(getDefaultItem());
        if (TextUtils.isEmpty(selection))
            return;
        if (!selection.contains("_"))
            return;

        String[] str;

        // Entries are split on ':' if present, otherwise on ','. A single entry has neither, and
        // split(":") then keeps the whole string. For example, 6_A,4_B gives row 0 a share of 6
        // with the node for A, row 1 a share of 4 with the node for B, and totalNumber 10. An
        // entry without '_' is skipped but still uses up its row index.
        if (selection.contains(":"))
            str = selection.split(":");
        else if (selection.contains(","))
            str = selection.split(",");
        else
            str = selection.split(":"); //只有一条记录的时候没有“,”


        if (str == null || str.length == 0)
            return;
        for (int i = 0; i < str.length; i++) {
            String item = str[i];
            if (TextUtils.isEmpty(item))
                continue;
            if (!item.contains("_"))
                continue;
            String[] arr = item.split("_");
            TreeItem listItem = items.get(i);
            listItem.number = Integer.parseInt(arr[0].trim());
            listItem.dictionary = findDictionary(arr[1].trim());
            totalNumber += listItem.number;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeItemHolder holder = null ;
        View view ;
        if (null == viewCache.get(position)) {
            holder = new TreeItemHolder();
            view = inflater.inflate(R.layout.item_treecategorg_list, null);
            holder.numberView = view.findViewById(R.id.item_treecateg_num);
            holder.dictView =  view.findViewById(R.id.item_treecateg_dictionary);
            viewCache.put(position,view);
            view.setTag(holder);
            // Each row is at least one sixth of the panel height tall.
            view.setMinimumHeight(BasePanelFragment.getPanelHeight((Activity) context) / 6);

            Log.e("tree","执行了..."+position);
        }else {
            view = viewCache.get(position);
            holder = (TreeItemHolder) view.getTag();
        }
        TreeItem item = getItem(position);

        //设置树种，树种比例的标签

        holder.position = position;
        // Unset rows show placeholder labels instead of a number or a species name.
        holder.numberView.setText(item.number == -1 ? COUNT_LABEL : (item.number + ""));
        holder.numberView.setTag(holder);
        holder.numberView.setOnClickListener(numberClickListener);

        holder.dictView.setText(item.dictionary == null ? TREE_LABEL : item.dictionary.name);
        holder.dictView.setTag(holder);
        holder.dictView.setOnClickListener(dictClickListener);

        if (item.dictionary == null && selectedHolder == null) { //尚无选中行时，默认选中首个未设置树种的行
            selectedHolder = holder;
            selectedPosition = position;
        }
        // Backgrounds are set on every bind so only the row at selectedPosition shows the
        // highlight.
        if (selectedPosition == position) {
            holder.dictView.setBackgroundResource(R.drawable.shape_form_cell_highlight);
            holder.numberView.setBackgroundResource(R.drawable.shape_form_cell_highlight);
        } else {
            holder.numberView.setBackgroundResource(R.drawable.uni_cell_normal);
            holder.dictView.setBackgroundResource(R.drawable.uni_cell_normal);
        }
        return view;
    }

    /**
     * 获取选中的树种
     *
     * @return 当返回null时表示树种列表不合法，这时不能通过编辑页
     */
    public String getSelectedValue() {
        String selection = this.toString();
        if (TextUtils.isEmpty(selection) || selection.equals(TreeCategoryAdapter.this.SUM_INVALID_KEY)) {
            Toast.makeText(context,"树种必须填写，且树种所占比例之和应该为10",Toast.LENGTH_SHORT).show();
            return null;
        }
        if (selection.equals(TreeCategoryAdapter.this.REPEAT_KEY)) {
            Toast.makeText(context,"选择列表中存在相同树种，不能完成",Toast.LENGTH_SHORT).show();
            return null;
        }
        // The clear marker becomes an empty string, so a list with no rows set saves as a blank
        // value.
        if (selection.equals(TreeCategoryAdapter.this.CLEAR_KEY)) {
            selection = "";
        }
        return selection;
    }

    /**
     * 重置数据
     */
    public void reset() {
        // Rebuilds ten empty rows and drops the cached views so getView inflates fresh ones.
        items.clear();
        viewCache.clear();
        for (int i = 0; i < maxNumber; i++) {
            items.add(getDefaultItem());
        }
        totalNumber = 0;
        selectedPosition = -1;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is fixed at ten whatever the content.
        return maxNumber;
    }

    @Override
    public TreeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 清空选择
     */
    public void removeSelected() {
        // Does nothing when no row is selected or the row is already empty. The share to subtract
        // is read back from the row's text, which getView and setNumber write from the same
        // number. For example, with a total of 10 and a row holding 4, clearing that row leaves a
        // total of 6.
        if (selectedPosition == -1)
            return;
        TreeItem item = getItem(selectedPosition);
        if (item.number == -1 && item.dictionary == null)
            return;
        int num = item.number == -1 ? 0 : Integer.valueOf(selectedHolder.numberView.getText().toString()) ;
        selectedHolder.numberView.setText(COUNT_LABEL);
        selectedHolder.dictView.setText(TREE_LABEL);
        item.dictionary = null;
        item.number = -1;
        totalNumber -= num;
    }

    @Override
    public String toString() {
        // Each row with a species appends number_code and a comma, and the first repeated code
        // returns the repeat marker at once. A row with a share but no species marks the list as
        // used without adding to the sum. For example, rows 6_A and 4_B total 10 and give 6_A,4_B
        // once the trailing comma is cut; rows 6_A and 3_B give the sum marker; a list with no row
        // set gives the clear marker.
        StringBuilder builder = new StringBuilder();
        Map<String, String> codes = new HashMap<>();
        boolean flag = false;
        int total = 0;
        for (TreeItem item : items) {
            if (item.dictionary != null) {
                if (codes.containsKey(item.dictionary.code))
                    return REPEAT_KEY;
                codes.put(item.dictionary.code, item.dictionary.code);
                total += item.number;
                builder.append(item.number).append("_").append(item.dictionary.code).append(",");
                flag = true;
                continue;
            }
            if (item.number != -1) {
                flag = true;
                continue;
            }
            continue;
        }
        if (flag) {
            if (total == 10) {
                String str = builder.toString();
                return str.substring(0, builder.length() - 1);
            } else {
                return SUM_INVALID_KEY;
            }
        } else {return CLEAR_KEY;
        }
    }

    /**
     * 显示字典选择对话框
     */
    public void showChoiceDialog() {
        // Does nothing while a dialog is open; the confirm and cancel buttons reset choiceDialog
        // to null.
        if (choiceDialog != null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_dic_choice_layout, null);

        float density = context.getResources().getDisplayMetrics().density;
        // -1 is MATCH_PARENT, the default width. When ElapsedTimer.getCounter() returns 2, the
        // content is 400 dp wide instead. The height is 250 dp, for example 500 px at density 2.0.
        int w = -1;
        if (ElapsedTimer.getCounter() == 2)
            w = (int) (400 * density);
        int h = (int) (250 * density);
        view.setLayoutParams(new ViewGroup.LayoutParams(w, h));

        // A new dictionary panel is built for each dialog and reports back through
        // dictionaryListener; its number-panel next button is hidden.
        choiceView = new TreeDictionaryPanel(context, this.dictionaryRepository, this.dictionaryListener, 1);
        view.addView(choiceView);
        choiceView.findViewById(R.id.btn_next_dictionary_number_panel).setVisibility(View.GONE);

        ViewGroup.LayoutParams params = choiceView.getLayoutParams();
        params.height = h;
        choiceView.setLayoutParams(params);

        // dictionaryListener writes staged names and typed text into this label.
        selectedText = (TextView) view.findViewById(R.id.dialog_dic_choice_show);

        view.findViewById(R.id.dialog_dic_choice_sure).setOnClickListener(confirmClickListener);
        view.findViewById(R.id.dialog_dic_choice_cancel).setOnClickListener(confirmClickListener);

        builder.setView (view);
        choiceDialog = builder.create();
        // Back presses and outside touches do not close the dialog; the two buttons dismiss it and
        // reset choiceDialog.
        choiceDialog.setCancelable(false);
        choiceDialog.setCanceledOnTouchOutside(false);

        Window window = choiceDialog.getWindow();
        window.getAttributes().gravity = Gravity.BOTTOM;

        choiceDialog.show();
    }

    /**
     * 通过树种对话框，选择一个树种
     *
     * @param dictionary 当前选中的树种
     */
    public void applyDictionary(TreeNode dictionary) {
        // Writes to the highlighted row; choosing a species does not change totalNumber.
        TreeItem item = getItem(selectedPosition);
        item.dictionary = dictionary;
        selectedHolder.dictView.setText(dictionary.name);
    }

    /**
     * 给当前选中的树种，设置比例值
     *
     * @param num 比例值
     */
    public void setNumber(int num) {
        if (selectedPosition == -1) {
            Toast.makeText(context, "请先选择树种",Toast.LENGTH_SHORT).show();
            return;
        }
        TreeItem item = getItem(selectedPosition);
        int oldNum = item.number == -1 ? 0 : item.number;
        // The old share is swapped for the new one before the check. For example, with a total of
        // 7 and the selected row holding 3, entering 6 gives 7 - 3 + 6 = 10, which is accepted,
        // while entering 7 gives 11 and is rejected.
        if (totalNumber - oldNum + num > maxNumber) {
            Toast.makeText(context,"输入的比例值之和超过最大比例，不能进行添加",Toast.LENGTH_SHORT).show();
            return;
        }
        item.number = num;
        selectedHolder.numberView.setText(String.valueOf(num));
        totalNumber = totalNumber - oldNum + num;
    }
}
