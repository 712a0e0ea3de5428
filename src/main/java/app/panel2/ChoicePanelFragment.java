/*
 * Lets the user pick codes from a NodeTree dictionary, shown either as a tree or as a grid.
 * Selections arrive from the content widget through the DictionaryChoiceListener. In single mode,
 * one node replaces the selection and becomes the current text. In multiple mode, nodes toggle and
 * the joined codes are reported to the EditCallback. Stored text is turned back into selected
 * nodes whenever a data source or content is set, so the two setters can be called in either
 * order.
 */
package app.panel2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import data.dict.NodeTree;
import data.dict.TreeNode;

import java.util.ArrayList;

public class ChoicePanelFragment extends BasePanelFragment {
    /**
     * 表示数据显示的方式：网格
     */
    public static final int SHOW_TYPE_GRID = 1;
    /**
     * 表示以树形方式显示数据
     */
    public static final int SHOW_TYPE_TREE = 2;
    /**
     * 默认的展示方式
     */
    public static int SHOW_TYPE_DEFAULT = SHOW_TYPE_TREE;
    /**
     * 单项选择
     */
    public static final int CHOICE_MODE_SINGLE = 0;
    /**
     * 多项选择
     */
    public static final int CHOICE_MODE_MULTIPLE = 1;
    /**
     * 默认的选择模式。单选
     */
    public static int CHOICE_MODE_DEFAULT = CHOICE_MODE_SINGLE;
    /**
     * 多项选择的分隔符
     */
    public static final String MULTIPLE_SPLIT_CHAR = ",";
    private int gridColumns;
    /**
     * These initializers copy the static defaults at construction, so a later change to those
     * defaults affects only panels created afterwards.
     */
    private int showType = SHOW_TYPE_DEFAULT;
    private int choiceMode = CHOICE_MODE_DEFAULT;
    private DictionaryView contentWidget;
    private NodeTree dataSource;
    // 当前选中的项
    private ArrayList<TreeNode> selectedItems = new ArrayList<>();

    /**
     * 字典操作的监听器
     */
    private DictionaryChoiceListener selectionListener = new DictionaryChoiceListener() {

        public void onNodeLongClick(TreeNode node) {

        }

        // The last search keyword, returned by getQuery and shown in the hint.
        private String query = "";

        @Override
        public void reset() {

        }

        public void onPrevious() {

        }

        @Override
        public boolean hasNext() {
            // With no EditCallback, a next field is always assumed to exist.
            if (null == listener) {
                return true;
            }
            return !listener.isLastField();
        }

        @Override
        public void select(TreeNode node) {
            // 根据当前模式进行值处理。
            if (choiceMode == ChoicePanelFragment.CHOICE_MODE_SINGLE) {
                // 单项选择（直接保存数据。）
                selectedItems.clear();
                selectedItems.add(node);
                // Only the code becomes the current text; the listener also gets code-name, so
                // code 01 with name A gives 01-A.
                setCurrentText(node.code);
                notifyValueChanged(node.code, node.code + "-" + node.name);
            } else if (ChoicePanelFragment.CHOICE_MODE_MULTIPLE
                    == choiceMode) {
                // 多项模式：切换该项的选中状态
                if (selectedItems.contains(node)) {
                    selectedItems.remove(node);
                } else {
                    selectedItems.add(node);
                }
                notifySelectionChanged();
            }

        }

        @Override
        public void close() {
            dismiss();
        }

        @Override
        public void next() {
            // Uses the outer panel's close, so onBeforeClose is consulted before moving on.
            if (ChoicePanelFragment.this.close() && null != listener) {
                listener.next();
            }
        }

        @Override
        public boolean onSearch(String keyword) {
            query = keyword;
            showHintText(query);
            return false;
        }

        @Override
        public String getQuery() {
            return query;
        }

    };


    private android.view.View createContentView() {
        android.view.View viewPanel;
        // Any showType other than tree, grid included, builds the grid widget.
        if (ChoicePanelFragment.SHOW_TYPE_TREE == showType) {
            // 树形结构.
            TreeDictionaryPanel treePanel = new TreeDictionaryPanel(
                    getContext(), dataSource, selectionListener, gridColumns);
            viewPanel = treePanel;
            contentWidget = treePanel;
        } else {
            // 网格形式。
            DictionaryKeyboardView gridPanel = new DictionaryKeyboardView(getContext(), dataSource,
                    selectionListener, gridColumns);
            viewPanel = gridPanel;
            contentWidget = gridPanel;
        }
        return viewPanel;
    }

    private void setupView() {
        // The choice mode reaches the widget only here, so setChoiceMode must be called before the
        // view is built.
        contentWidget.setChoiceMode(choiceMode);
        if (ChoicePanelFragment.CHOICE_MODE_MULTIPLE == choiceMode) {
            contentWidget.setChoices(selectedItems);
        }

        setClearVisibility(View.VISIBLE);
    }

    /**
     * <p>
     * 1、当前若为单项选择。则默认选中项，为当前项。</br>2、当前若为多项选择，则找出所有的值。
     *
     * @param dataSource
     * @param value
     */
    private void restoreSelection(NodeTree dataSource, String value) {
        // Needs both a data source and a non-empty value; otherwise the previous selection stays.
        // Each comma-separated entry is cut at its first hyphen, so both 01-A,02-B and 01,02
        // restore nodes 01 and 02. Codes not found in the tree are dropped.
        if (null != dataSource && !TextUtils.isEmpty(value)) {
            selectedItems.clear();
            if (!TextUtils.isEmpty(value)) {
                String[] codes = value.split(MULTIPLE_SPLIT_CHAR);
                for (String code : codes) {
                    TreeNode node = dataSource.getNode(code.split("-")[0]);
                    if (null != node) {
                        selectedItems.add(node);
                    }
                }
            }
        }
        // Only multiple mode pushes the list to the widget, and only once the widget exists.
        if (ChoicePanelFragment.CHOICE_MODE_MULTIPLE == choiceMode
                && null != contentWidget) {
            contentWidget.setChoices(selectedItems);
        }
    }

    /**
     * 通知选择的改变。主要用于多项选择改变时调用。
     */
    private void notifySelectionChanged() {
        //更新GridView
        contentWidget.setChoices(selectedItems);

        // 设置已选数值。
        StringBuffer sbCode = new StringBuffer();
        StringBuffer sbCodeAndName = new StringBuffer();
        int size = selectedItems.size();
        // Builds two parallel strings: nodes 01/A and 02/B give 01,02 and 01-A,02-B. Separators go
        // between items only, and an empty selection gives two empty strings.
        for (int i = 0; i < size; i++) {
            TreeNode treeNode = selectedItems.get(i);
            sbCode.append(treeNode.code);
            sbCodeAndName.append(treeNode.code);
            sbCodeAndName.append("-");
            sbCodeAndName.append(treeNode.name);
            if (i != size - 1) {
                sbCode.append(MULTIPLE_SPLIT_CHAR);
                sbCodeAndName.append(MULTIPLE_SPLIT_CHAR);
            }
        }
        String code = sbCode.toString();
        String codeAndName = sbCodeAndName.toString();
        notifyValueChanged(code, codeAndName);
    }

    /**
     * 创建内容控件
     */
    @Override
    public void onBuildContent(ViewGroup contentViews) {
        android.view.View view = createContentView();
        addContentView(view);
        // 设置其他各种外观
        setupView();
    }

    /**
     * 设置数据源，进行初始的设置值。
     *
     * @param dataSource
     */
    public void setDataSource(NodeTree dataSource) {
        this.dataSource = dataSource;
        // content may already hold a value from setContent, and it can be restored now that codes
        // can be looked up.
        restoreSelection(dataSource, content);
    }

    /**
     * 设置提示文本
     *
     * @param text
     */
    public void showHintText(String text) {
        // 设置文本值。
        if(!TextUtils.isEmpty(text)){
            hintView.setTextColor(0xFFAAAAAA);
        }
        hintView.setText(text);
    }

    @Override
    public void setHint(String hint) {
        if(!TextUtils.isEmpty(hint)){
            hintView.setTextColor(0xFFFF4081);
        }
        this.hintView.setText(hint);
    }

    @Override
    public void setContent(String value) {
        super.setContent(value);
        restoreSelection(dataSource, value);
    }

    @Override
    protected void onClear() {
        selectedItems.clear();
        setCurrentText("");
        notifyValueChanged("", "");
        // Single mode keeps no highlighted choices, so only multiple mode refreshes the widget.
        if (ChoicePanelFragment.CHOICE_MODE_MULTIPLE == choiceMode) {
            contentWidget.setChoices(selectedItems);
        }
    }

    /**
     * 设置选择模式
     *
     * @param choiceMode
     */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * 设置网格列数
     *
     * @param columns
     */
    public void setGridColumns(int columns) {

        this.gridColumns = columns;
    }

}
