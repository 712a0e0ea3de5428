/*
 * Models a form as an ordered list of cell managers plus lookup lists, per-field rules, expression
 * configs, adjunct settings and a style state, and serves them through FormContract. Each added
 * manager is pointed back at the form and given the read-only flag, which setReadOnly later pushes
 * to all of them. Cell searches ask managers in order and stop at the first hit. Style reads go
 * through an inner binding that gives defaults until a source is set.
 */
package app.form3;

import android.text.TextUtils;

import com.calvira.dradavo.base.adjunct.AdjunctSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import display.DisplayText;
import expression.ExpressionRule;
import app.dictionary.FieldResolver;
import style.FormState;
import style.FormStateSource;
import app.util.ListUtils;

public class Form implements FormContract {
    private String name;
    private int kind;
    private int formType;
    private int saveType;
    private int sourceType;
    private FieldResolver dataStructure;
    private String code;
    private boolean readOnly = false;
    private DisplayText dataSource;
    private AdjunctSettings settings;
    /**
     * Created once and never replaced; setState swaps only the source inside it, so getState keeps
     * returning the same object.
     */
    private FormStateBinding state = new FormStateBinding();


    /**
     * Maps a tag to its allowed values; it starts empty and setLookup may replace it.
     */
    private HashMap<String, List<String>> lookup;
    private List<ExpressionRule> configs;
    /**
     * findRule upper-cases the field before lookup, so entries are found only under upper-case
     * keys.
     */
    private HashMap<String, CellRule> rules;
    /**
     * Ordered; findItem and getFilteredItems walk it front to back.
     */
    private List<FormCellManager> children;

    private int currentPage = 0;
    private String configName;
    private boolean hidden;
    private Object tag;
    private int structVersion;
    private boolean takePhoto;


    public static final int SAVE_TYPE_REAL_TIME_SAVE = 0x0;
    public static final int SAVE_TYPE_SUBMIT_SAVE = 0x1;
    public static final int FORM_TYPE_SINGLE_PAGE = 0x1;
    public static final int FORM_TYPE_MULTI_PAGE = 0x2;
    public static final int SOURCE_TYPE_DATA_STRUCT = 0x0;
    public static final int SOURCE_TYPE_CONFIG = 0x1;


    /**
     * An empty or null key returns null before any manager is asked; otherwise the first manager
     * holding the key wins, so a key found in two managers resolves to the earlier one.
     */
    @Override
    public FormCell findItem(String key) {
        if (TextUtils.isEmpty(key) || children == null) {
            return null;
        }
        for (FormCellManager child : children) {
            FormCell item = child.getCellByKey(key);
            if (item != null) {
                return item;
            }
        }
        return null;
    }


    /**
     * Null managers are ignored. Each manager gets this form as its config and the current
     * read-only flag before joining, so it matches the managers already present.
     */
    public void addChild(FormCellManager cellManager) {
        if (cellManager != null) {
            cellManager.setConfig(this);
            cellManager.setModified(readOnly);
            children.add(cellManager);
        }
    }

    /**
     * Builds a new form from kind, name, code, form type and save type, then adds a clone of each
     * manager through addChild, which re-points every copy at the new form. Only source type and
     * the shared data structure reference carry over besides these; lookup, rules, configs,
     * settings, state and flags start fresh.
     */
    @Override
    public Form clone() {
        Form form = new Form(kind, name, code, formType, saveType);
        form.setSourceType(sourceType);
        Iterator<FormCellManager> iterator = children.iterator();
        while (iterator.hasNext()) {
            FormCellManager cellManager = iterator.next();
            FormCellManager copy = cellManager.clone();
            form.addChild(copy);
        }
        form.setDataStructure(dataStructure);
        return form;
    }

    /**
     * Collects, over all managers in order, only cells of type CELL_TYPE_ADJUNCT; managers with no
     * cells are skipped, and with no managers an empty list, not null, comes back.
     */
    public List<FormCell> getFilteredItems() {
        List<FormCell> filteredArray = new ArrayList<>();
        if (ListUtils.isEmpty(children)) {
            return filteredArray;
        }
        for (FormCellManager cellManager : children) {
            List<FormCell> items = cellManager.getCells();
            if (ListUtils.isEmpty(items)) {
                continue;
            }
            for (FormCell item : items) {
                if (item.getType() == FormCell.CELL_TYPE_ADJUNCT) {
                    filteredArray.add(item);
                }
            }
        }
        return filteredArray;
    }

    /**
     * An index at or past the size gives null, but a negative index reaches List.get and throws
     * IndexOutOfBoundsException.
     */
    public FormCellManager getChild(int i) {
        return i >= children.size() ? null : children.get(i);
    }

    /**
     * Stores the flag and pushes it to every current manager; managers added later pick it up in
     * addChild.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (children != null) {
            for (FormCellManager cellManager : children) {
                cellManager.setModified(readOnly);
            }
        }
    }


    /**
     * Children, lookup and rules start as empty collections so that findItem, lookupValues and
     * findRule work before any setter is called; configs, settings and data structure stay null
     * until they are set.
     */
    public Form(int kind, String name, String code, int formType, int saveType) {
        this.kind = kind;
        this.code = code;
        this.name = name;
        this.formType = formType;
        this.hidden = false;
        this.saveType = saveType;
        children = new ArrayList<>();
        lookup = new HashMap<>();
        rules = new HashMap<>();
    }


    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setRules(HashMap<String, CellRule> rules) {
        this.rules = rules;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    /**
     * Shorthand for a single-page, real-time-save form with kind 4.
     */
    public Form(String name, String code) {
        this(4, name, code, Form.FORM_TYPE_SINGLE_PAGE, SAVE_TYPE_REAL_TIME_SAVE);
    }


    @Override
    public String getName() {
        return name;
    }


    /**
     * An unknown tag and a tag mapped to null both return null.
     */
    @Override
    public List<String> lookupValues(String tag) {
        if (lookup.containsKey(tag)) {
            return lookup.get(tag);
        }
        return null;
    }

    @Override
    public FieldResolver getDataStructure() {
        return dataStructure;
    }

    @Override
    public FormState getState() {
        return state;
    }

    @Override
    public List<ExpressionRule> getConfigs() {
        return configs;
    }


    /**
     * A null field is treated as the empty string and the name is upper-cased, so "area" and
     * "AREA" find the same rule; no match gives null.
     */
    @Override
    public CellRule findRule(String field) {
        if (field == null) {
            field = "";
        }
        return rules.get(field.toUpperCase());
    }

    @Override
    public AdjunctSettings getAdjunctSettings() {
        return settings;
    }

    public String getCode() {
        return code;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isSinglePage() {
        return formType == FORM_TYPE_SINGLE_PAGE;
    }

    public boolean isSubmitSave() {
        return saveType == SAVE_TYPE_SUBMIT_SAVE;
    }

    public void setSettings(AdjunctSettings settings) {
        this.settings = settings;
    }

    public void setLookup(HashMap<String, List<String>> lookup) {
        this.lookup = lookup;
    }

    public void setDataStructure(FieldResolver dataStructure) {
        this.dataStructure = dataStructure;
    }

    /**
     * Replaces only the binding's source; passing null returns every style read to its default.
     */
    public void setState(FormStateSource source) {
        state.setSource(source);
    }

    public void setDataSource(DisplayText dataSource) {
        this.dataSource = dataSource;
    }


    public void setConfigs(List<ExpressionRule> configs) {
        this.configs = configs;
    }


    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }


    public void setStructVersion(int structVersion) {
        this.structVersion = structVersion;
    }

    public void setTakePhoto(boolean takePhoto) {
        this.takePhoto = takePhoto;
    }

    /**
     * Adapts an optional FormStateSource to FormState. With no source, colors read
     * Integer.MIN_VALUE, sizes, paddings, height and bottom space read 0, the span is null, the
     * visibility and enabled flags read true, and hasSource and isApplied read false.
     */
    class FormStateBinding implements FormState {
        private FormStateSource source;

        public void setSource(FormStateSource source) {
            this.source = source;
        }

        @Override
        public int getTitleColor() {
            return source == null ? Integer.MIN_VALUE : source.getTitleColor();
        }

        @Override
        public int getValueColor() {
            return source == null ? Integer.MIN_VALUE : source.getValueColor();
        }

        @Override
        public int getPaddingHorizontal() {
            return source == null ? 0 : source.getPaddingHorizontal();
        }

        @Override
        public Span getSpan() {
            return source == null ? null : source.getSpan();
        }

        @Override
        public int getTitleSize() {
            return source == null ? 0 : source.getTitleSize();
        }

        @Override
        public int getValueSize() {
            return source == null ? 0 : source.getValueSize();
        }

        @Override
        public int getPaddingVertical() {
            return source == null ? 0 : source.getPaddingVertical();
        }

        @Override
        public boolean isTitleVisible() {
            return source == null ? true : source.isTitleVisible();
        }

        @Override
        public boolean isValueVisible() {
            return source == null ? true : source.isValueVisible();
        }

        @Override
        public boolean hasSource() {
            return source != null;
        }

        /**
         * Reports applied only when a source exists and that source itself reports applied.
         */
        @Override
        public boolean isApplied() {
            return source != null && source.isApplied();
        }

        @Override
        public boolean isErrorVisible() {
            return source == null ? true : source.isErrorVisible();
        }

        @Override
        public boolean isValueIconVisible() {
            return source == null ? true : source.isValueIconVisible();
        }

        @Override
        public int getHeight() {
            return source == null ? 0 : source.getHeight();
        }

        @Override
        public boolean isEnabled() {
            return source == null ? true : source.isEnabled();
        }

        @Override
        public int getBottomSpace() {
            return source == null ? 0 : source.getBottomSpace();
        }
    }
}
