/*
 * Describes one form cell: its type code, title, data keys, input limits, display settings, value,
 * and links to a parent or child cell and to its view. The constructor uses the data key as the
 * title when the title is empty, and setters fill in everything else. setRawValue splits an
 * incoming value into the value itself and a two-column flag. isEditable combines the type code
 * with the state code to decide whether the cell accepts edits. clone copies each setting into a
 * new cell but shares referenced objects such as lists, the range rule and the view, while equals
 * compares only type, data key and title.
 */
package app.form3;

import android.text.TextUtils;

import com.lorvetec.common.formview.view.BaseCellView;
import com.calvira.dradavo.base.adjunct.IAdjunct;

import input.rule.RangeRule;
import formconfig.CellConfig;

import java.util.List;

public class FormCell {

    /**
     * Type codes stored in the type field. isValueCell and isSelectType test against them, and
     * equals treats cells with different codes as unequal.
     */
    public static final int CELL_TYPE_TEXT = 0;        // 单行文本
    public static final int CELL_TYPE_LONG_TEXT = 1;   // 多行文本
    public static final int CELL_TYPE_INT = 2;         // 整型
    public static final int CELL_TYPE_DOUBLE = 3;      // 浮点型
    public static final int CELL_TYPE_SWITCH = 4;      // 开关
    public static final int CELL_TYPE_SINGLE_SELECTION = 5;    // 单选
    public static final int CELL_TYPE_MULTIPLE_CHOICE = 6;     // 多选
    public static final int CELL_TYPE_GPS = 7;                 // GPS
    public static final int CELL_TYPE_DATE = 8;                // 日期
    public static final int CELL_TYPE_TIME = 9;                // 时间
    public static final int CELL_TYPE_DATE_TIME = 10;          // 日期时间
    public static final int CELL_TYPE_DATE_RANGE = 11;         // 时间范围
    public static final int CELL_TYPE_SPLIT_LINE = 12;         // 自由线
    public static final int CELL_TYPE_LABEL = 13;              // 备注
    @Deprecated
    public static final int CELL_TYPE_PHOTO = 14;              // 照片
    public static final int CELL_TYPE_GROUP = 15;              // 分组
    public static final int CELL_TYPE_GROUP_CHILD = 16;        // 分组下项
    public static final int CELL_TYPE_CUSTOM_VIEW = 17;        // 自定义属性
    public static final int CELL_TYPE_ADJUNCT = 18;            // 附件

    /**
     * Codes from 100 up form a separate block from the cell types 0 to 18. isValueCell excludes
     * none of them, so isEditable can be true for these codes.
     */
    public static final int CELL_TYPE_CREATE_NEW_FIELD = 100;  // 创建新字段
    public static final int CELL_TYPE_SELECT_TEMPLATE = 101;   // 选择模板
    public static final int CELL_TYPE_TEMPLATE_SPLIT_LINE = 102;         // 模板自由线

    /**
     * State codes for the state field. isRequired, isReadOnly and isHidden each test one of them,
     * and isEditable allows editing only in STATE_NORMAL or STATE_REQUIRED.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_REQUIRED = 1;
    public static final int STATE_READ_ONLY = 2;
    public static final int STATE_NON_EDITABLE = 3;

    //--------------------------------------------------------------------------------
    // 基本的属性
    //--------------------------------------------------------------------------------

    private int type;           // 类型
    /**
     * The short constructor sets this to 1.
     */
    private int style;          // 样式（保留）
    private String title;       // 标题
    private String hint;        // 输入提示
    private int state;          // 状态
    /**
     * Up to three keys name this cell's data. FormCellManager indexes each non-empty one,
     * lower-cased, as a lookup key for this same cell.
     */
    private String dataKey;     // 关键字1
    private String dataKey2;    // 关键字2
    private String dataKey3;    // 关键字3
    private String srid;

    private int maxLen;     // 输入文本的最大长度
    private RangeRule range;
    private String unit;    // 單位
    private int showDecimals;    // 显示的小数位数
    private int saveDecimals;    // 保存的小数位数
    private int height;
    private boolean showTitle;
    private String showFormat;
    private String saveFormat;
    /**
     * Selects onValue or offValue in getCurrentValue and prints as on or off in toString. It
     * starts as off.
     */
    private boolean initOn = false;
    private String offValue;
    private String onValue;
    /**
     * When non-empty, this replaces dataKey as the key returned by getLookupKey.
     */
    private String dictionaryKey;
    /**
     * Each entry has this cell's dataKey passed to its setHint when the list is set through
     * setDependencies.
     */
    private List<FieldValue> dependencies;

    private String content;
    private int bgColor;
    private int textColor;
    private int textSize;
    private int count;
    private String viewId;
    private CellStyle label;
    private String errorHandling;

    /**
     * Option cells under this one. FormCellManager also indexes their data keys, so getCellByKey
     * can find a child directly.
     */
    private List<SingleChoiceCell> children;

    private boolean highlighted = false;
    private boolean selected = false;
    /**
     * The constructor sets this to true, and no setter here changes it.
     */
    private boolean enabled;
    private boolean locked;
    private String tag;
    private String tip;

    private boolean collapsed;

    /**
     * Only ever turned on, by a second part of "2" in setRawValue. Nothing here sets it back to
     * false.
     */
    private boolean twoColumn = false;
    /**
     * Holds the value after setRawValue has cut off any comma-separated suffix. getValue returns
     * it as stored.
     */
    private String rawValue;

    private String helpText;

    private Rule listener;
    /**
     * clone does not copy this, so a cloned cell starts at 0.
     */
    private int sortIndex;

    /**
     * Set only through setChild on the parent, which calls the private setParent.
     */
    private FormCell parent;
    private FormCell child;
    private boolean frozen;
    private boolean pinned;
    /**
     * Form-wide state assigned by FormCellManager when it builds its index or receives a contract.
     * clone shares the same object.
     */
    private CellConfig context;
    private List<IAdjunct> adjuncts;
    private String placeholder;
    private BaseCellView view;
    private boolean richText;
    private boolean customLayout;

    /**
     * Uses style 1, an empty hint and state 0 (STATE_NORMAL), so the cell is editable unless its
     * type rules that out.
     */
    public FormCell(int type, String title, String dataKey) {
        this(type, 1, title, "", 0, dataKey);
    }

    public FormCell(int type, int style, String title, String hint, int state, String dataKey) {
        this.type = type;
        this.style = style;
        this.title = title;
        this.hint = hint;
        this.state = state;
        this.dataKey = dataKey;
        // A null or empty title falls back to the data key. For example, a cell built with a null
        // title and data key "area" gets the title "area".
        if (TextUtils.isEmpty(title)) {
            this.title = dataKey;
        }
        // Starts enabled, expanded and unlocked. Of these three, only collapsed and locked have
        // setters that can change them later.
        this.enabled = true;
        this.collapsed = false;
        this.locked = false;
    }

    /**
     * Passes this cell's dataKey to setHint on each dependency before keeping the list. A null
     * list is stored as is and nothing is stamped. The list itself is kept, so later changes the
     * caller makes to it are seen here.
     */
    public void setDependencies(List<FieldValue> dependencies) {
        if (null != dependencies) {
            for (FieldValue item : dependencies) {
                item.setHint(this.dataKey);
            }
        }
        this.dependencies = dependencies;
    }

    /**
     * Links both ways: the child receives this cell as its parent through the private setParent.
     * Passing null clears only this side of the link.
     */
    public void setChild(FormCell child) {
        this.child = child;
        if (null != this.child) {
            this.child.setParent(this);
        }
    }

    /**
     * Builds a new cell through the full constructor, so an empty title is again replaced by
     * dataKey, then copies the remaining settings one by one. Object fields such as range,
     * children, dependencies, label, listener, context, adjuncts and view are shared, not
     * duplicated. parent, child, sortIndex and selected are not copied, and enabled comes back as
     * true from the constructor.
     */
    @Override
    public FormCell clone() {
        FormCell item =
                new FormCell(this.type, this.style, this.title, this.hint, this.state,
                        this.dataKey);
        item.setTag(this.tag);
        item.setHeight(this.height);
        item.setShowTitle(this.showTitle);
        item.setRange(this.range);
        item.setShowDecimals(this.showDecimals);
        item.setSaveDecimals(this.saveDecimals);
        item.setSaveFormat(this.saveFormat);
        item.setShowFormat(this.showFormat);
        item.setContent(this.content);
        item.setCount(this.count);
        item.setBgColor(this.bgColor);
        item.setTextColor(this.textColor);
        item.setTextSize(this.textSize);
        item.setUnit(this.unit);
        item.setMaxLen(this.maxLen);
        item.setDictionaryKey(this.dictionaryKey);
        item.setInitOn(this.initOn);
        item.setOffValue(this.offValue);
        item.setOnValue(this.onValue);
        item.setDataKey2(this.dataKey2);
        item.setChildren(this.children);
        item.setSrid(this.srid);
        item.setDataKey3(this.dataKey3);
        item.setViewId(this.viewId);
        item.setHelpText(this.helpText);
        item.setLabel(this.label);
        item.setErrorHandling(this.errorHandling);
        // rawValue and twoColumn are assigned directly, so the stored value does not go through
        // setRawValue's splitting a second time.
        item.rawValue = this.rawValue;
        item.twoColumn = this.twoColumn;
        // Going through setDependencies passes the clone's dataKey, which equals this cell's, to
        // setHint on the same shared items.
        item.setDependencies(this.dependencies);
        item.setCollapsed(this.collapsed);
        item.setTip(this.tip);
        item.setListener(this.listener);
        item.setLocked(this.locked);
        item.setFrozen(this.frozen);
        item.setPinned(this.pinned);
        item.setContext(this.context);
        item.setAdjuncts(this.adjuncts);
        item.setPlaceholder(this.placeholder);
        item.setView(this.view);
        item.setHighlighted(this.highlighted);
        item.setRichText(this.richText);
        item.setCustomLayout(this.customLayout);
        return item;
    }

    /**
     * Two cells are equal when they have the same class, type code, data key and title; a null key
     * or title matches only null. All other settings, including dataKey2, dataKey3 and the value,
     * are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FormCell cell = (FormCell) o;

        if (type != cell.type) {
            return false;
        }
        if (!equalsNullSafe(dataKey, cell.dataKey)) {
            return false;
        }
        if (!equalsNullSafe(title, cell.title)) {
            return false;
        }

        return true;
    }

    /**
     * First turns a full-width comma into an ASCII one. If a comma is then present, the trimmed
     * part before the first comma becomes the value, and a second part of exactly "2" after
     * trimming turns on twoColumn. For "Room A，2" the value becomes "Room A" and twoColumn becomes
     * true. For "a,b,3" only "a" is kept, and a value with no comma is stored unchanged, spaces
     * included.
     */
    public void setRawValue(String rawValue) {
        this.rawValue = rawValue;
        // A null value is stored as null, and twoColumn keeps its current setting.
        if (rawValue == null) {
            return;
        }
        String temp;
        temp = rawValue.replace("，", ",");
        if (temp.contains(",")) {
            String[] items = temp.split(",");
            // String.split drops trailing empty parts. So "," gives an empty array and the value
            // becomes an empty string, while ",2" gives "" and "2", turning twoColumn on with an
            // empty value.
            this.rawValue = items.length > 0 ? items[0].trim() : "";
            if (items.length > 1) {
                if (items[1].trim().equals("2")) {
                    this.twoColumn = true;
                }
            }
        }
    }

    /**
     * Lists most settings under the prefix MzCell, showing initOn as on or off through
     * getInitState. It leaves out the value, children, dependencies and the parent and child
     * links.
     */
    @Override
    public String toString() {
        return "MzCell{" +
                "type=" + type +
                ", style=" + style +
                ", title='" + title + '\'' +
                ", hint='" + hint + '\'' +
                ", state=" + state +
                ", dataKey='" + dataKey + '\'' +
                ", dataKey2='" + dataKey2 + '\'' +
                ", dataKey3='" + dataKey3 + '\'' +
                ", srid='" + srid + '\'' +
                ", maxLen=" + maxLen +
                ", range='" + range + '\'' +
                ", unit='" + unit + '\'' +
                ", showDecimals=" + showDecimals +
                ", saveDecimals=" + saveDecimals +
                ", height=" + height +
                ", isShowTitle=" + showTitle +
                ", showFormat='" + showFormat + '\'' +
                ", saveFormat='" + saveFormat + '\'' +
                ", initState='" + getInitState() + '\'' +
                ", offValue='" + offValue + '\'' +
                ", onValue='" + onValue + '\'' +
                ", dictionaryKey='" + dictionaryKey + '\'' +
                ", content='" + content + '\'' +
                ", bgColor=" + bgColor +
                ", textColor=" + textColor +
                ", textSize=" + textSize +
                ", count=" + count +
                ", viewId='" + viewId + '\'' +
                ", label=" + label +
                ", errorHandling=" + errorHandling +
                '}';
    }

    //--------------------------------------------------------------------------------
    // 辅助函数
    //--------------------------------------------------------------------------------

    private boolean isValueCell() {
        // Switch, split-line, adjunct and photo cells count as non-value cells, so isEditable
        // rejects them whatever their state. Every other code counts as a value cell, including
        // labels, groups and the codes from 100 up.
        return type != CELL_TYPE_SWITCH && type != CELL_TYPE_SPLIT_LINE && type != CELL_TYPE_ADJUNCT && type != CELL_TYPE_PHOTO;
    }

    /**
     * Two nulls match and a null never matches a non-null. Two strings compare by content, with
     * case counted.
     */
    private boolean equalsNullSafe(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        } else if (s1 != null && s2 != null) {
            return s1.equals(s2);
        } else {
            return false;
        }
    }

    /**
     * Private, so the parent link can only be set from setChild.
     */
    private void setParent(FormCell parent) {
        this.parent = parent;
    }

    private String getInitState() {
        return initOn ? "on" : "off";
    }

    //--------------------------------------------------------------------------------
    // Getter & Setter
    //--------------------------------------------------------------------------------

    public RangeRule getRange() {
        return this.range;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    public int getSaveDecimals() {
        return this.saveDecimals;
    }

    public String getSaveFormat() {
        return this.saveFormat;
    }

    public void setOffValue(String offValue) {
        this.offValue = offValue;
    }

    public int getShowDecimals() {
        return this.showDecimals;
    }

    public void setOnValue(String onValue) {
        this.onValue = onValue;
    }

    public String getShowFormat() {
        return this.showFormat;
    }

    public int getSortIndex() {
        return this.sortIndex;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getPlaceholder() {
        return this.placeholder;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getSrid() {
        return this.srid;
    }

    public void setRange(RangeRule range) {
        this.range = range;
    }

    public int getState() {
        return this.state;
    }

    public void setSaveDecimals(int saveDecimals) {
        this.saveDecimals = saveDecimals;
    }

    public int getStyle() {
        return this.style;
    }

    public void setSaveFormat(String saveFormat) {
        this.saveFormat = saveFormat;
    }

    public String getTag() {
        return this.tag;
    }

    public void setShowDecimals(int showDecimals) {
        this.showDecimals = showDecimals;
    }

    public String getTitle() {
        return this.title;
    }

    public void setShowFormat(String showFormat) {
        this.showFormat = showFormat;
    }

    public int getType() {
        return this.type;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean hasChild() {
        return child != null;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * True only for the single-choice and multiple-choice codes. A SingleChoiceCell has
     * CELL_TYPE_SINGLE_SELECTION unless setType changes it.
     */
    public boolean isSelectType() {
        return type == CELL_TYPE_SINGLE_SELECTION || type == CELL_TYPE_MULTIPLE_CHOICE;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setSrid(String srid) {
        this.srid = srid;
    }

    /**
     * Needs both a value-cell type and a state of normal or required. For example, a text cell in
     * STATE_REQUIRED is editable, but a switch in STATE_NORMAL or a text cell in STATE_READ_ONLY
     * is not.
     */
    public boolean isEditable() {
        return isValueCell() && (state == STATE_REQUIRED || state == STATE_NORMAL);
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public boolean isTwoColumn() {
        return twoColumn;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isReadOnly() {
        return state == STATE_READ_ONLY;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isRequired() {
        return state == STATE_REQUIRED;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Here "hidden" means state STATE_NON_EDITABLE, and that same state also makes isEditable
     * false.
     */
    public boolean isHidden() {
        return state == STATE_NON_EDITABLE;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    /**
     * The id the form gave this cell's view.
     */
    public String getCellId() {
        return viewId;
    }

    /**
     * True for a cell that ignores the form view's read-only flag; no form attribute sets it, so
     * every cell follows that flag.
     */
    public boolean isFlagZ() {
        return false;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getBgColor() {
        return this.bgColor;
    }

    public void setAdjuncts(List<IAdjunct> adjuncts) {
        this.adjuncts = adjuncts;
    }

    public FormCell getParent() {
        return parent;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getDataKey() {
        return this.dataKey;
    }

    public void setView(BaseCellView view) {
        this.view = view;
    }

    public String getDataKey2() {
        return this.dataKey2;
    }

    public String getDataKey3() {
        return this.dataKey3;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns dictionaryKey when it is non-empty, otherwise dataKey. For example, a cell with
     * dataKey "type" and an empty dictionaryKey returns "type".
     */
    public String getLookupKey() {
        return TextUtils.isEmpty(this.dictionaryKey) ? this.dataKey : this.dictionaryKey;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTip() {
        return tip;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Returns the value as setRawValue left it, without the part after the first comma.
     */
    public String getValue() {
        return rawValue;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getErrorHandling() {
        return errorHandling;
    }

    public void setDataKey2(String dataKey2) {
        this.dataKey2 = dataKey2;
    }

    public Rule getListener() {
        return listener;
    }

    public void setDataKey3(String dataKey3) {
        this.dataKey3 = dataKey3;
    }

    public List<SingleChoiceCell> getChildren() {
        return children;
    }

    /**
     * Writes the same field as setShowDecimals.
     */
    public void setDisplayDecimals(int decimals) {
        setShowDecimals(decimals);
    }

    public int getHeight() {
        return height;
    }

    public void setDictionaryKey(String dictionaryKey) {
        this.dictionaryKey = dictionaryKey;
    }

    public String getHint() {
        return hint;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public CellConfig getContext() {
        return context;
    }

    public void setErrorHandling(String errorHandling) {
        this.errorHandling = errorHandling;
    }

    /**
     * Picks onValue when initOn is set and offValue otherwise. Either one is null if its setter
     * was never called.
     */
    public String getCurrentValue() {
        return initOn ? onValue : offValue;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public void setListener(Rule listener) {
        this.listener = listener;
    }

    public CellStyle getLabel() {
        return this.label;
    }

    public void setChildren(List<SingleChoiceCell> items) {
        this.children = items;
    }

    public int getMaxValue() {
        return maxLen;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<FieldValue> getDependencies() {
        return dependencies;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getOffValue() {
        return offValue;
    }

    public void setContext(CellConfig context) {
        this.context = context;
    }

    public String getOnValue() {
        return onValue;
    }

    public void setInitOn(boolean initOn) {
        this.initOn = initOn;
    }

    public FormCell getChild() {
        return child;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setLabel(CellStyle label) {
        this.label = label;
    }


    public void setRichText(boolean richText) {
        this.richText = richText;
    }

    /**
     * @return 内容是否按富文本（HTML）显示
     */
    public boolean isHtml() {
        return richText;
    }

    public void setCustomLayout(boolean customLayout) {
        this.customLayout = customLayout;
    }

    /**
     * @return 是否使用自定义布局的单元格
     */
    public boolean isCustomCellType() {
        return customLayout;
    }
}
