/*
 * Base for table-backed business objects, each holding a list of row actions keyed by name. The
 * constructor always adds the detail-view action. setDataName then adds or removes the map-locate
 * action depending on whether the named table is editable. performAction maps an action name to a
 * per-row check backed by the DatabaseManager singleton. Subclasses supply field names, a display
 * name and row availability.
 */
package app.action2;

import android.util.Log;

import java.util.ArrayList;

import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;

public abstract class BusinessObject {
    /**
     * Holds at most one item per action name, because addAction skips any name already present.
     */
    protected ArrayList<ActionItem> actions = new ArrayList<>();
    protected String dataName;

    public static boolean DEFAULT_SHOW_HISTORY = false;
    public static final String DEFAULT_ACTION_LOCATION = "Action_LocateOnMap";
    public static final String DEFAULT_ACTION_DETAILS = "Action_DetailView";
    public static String COMMON_BUSINESS_OBJECT = "COMMON_BUSINESS_OBJECT";

    public BusinessObject(String dataName) {
        // The detail action is added before setDataName, so it stays in the list whatever the
        // table lookup finds.
        addAction(new ActionItem("Action_DetailView", "详情", this));
        setDataName(dataName);
    }

    private void removeAction(String name) {
        // Walks backwards so removing an entry does not shift the next one past the loop index.
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (name.equals(actions.get(i).getActionName())) {
                actions.remove(i);
            }
        }
    }

    abstract public String getFieldNames();

    abstract public String getDisplayName();

    public void addAction(ActionItem action) {
        String name = action.getActionName();
        boolean existed = false;

        // The loop keeps scanning after a match; a duplicate name leaves the first item in place
        // and drops the new one.
        for (ActionItem currentAction : actions) {
            if (name.equals(currentAction.getActionName())) {
                existed = true;
            }
        }
        // 列表中没有才添加
        if (!existed) {
            actions.add(action);
        }
    }

    public ArrayList<String> getFilterValues() {
        return null;
    }

    public boolean performAction(String action, DataRow row) {
        Log.i("action", action);
        // Names without a case, including any other action name, fall through and return false.
        switch (action) {
            
            case "Action_LocateOnMap":
                return canLocateOnMap(row);
            case "Action_DetailView":
                return canViewDetails(row);
        }
        return false;
    }

    public boolean hasListItem(String text) {
        // Subclasses that keep the default null filter list get DEFAULT_SHOW_HISTORY, false unless
        // changed, for every text.
        ArrayList<String> strs = getFilterValues();
        if (strs != null) {
            return strs.contains(text);
        } else {
            return DEFAULT_SHOW_HISTORY;
        }
    }

    public void setDataName(String name) {
        this.dataName = name;
        // The shared common name skips the table lookup, so no locate action is added or removed
        // for it.
        if (COMMON_BUSINESS_OBJECT.equals(name))
            return;
        FeatureLayer layer = DatabaseManager.getInstance().findTable(name);
        // A missing table counts as not editable and removes the locate action if present.
        if (layer != null && layer.isEditable())
            addAction(new ActionItem("Action_LocateOnMap", "定位", this));
        else
            removeAction("Action_LocateOnMap");
    }

    public boolean canViewDetails(DataRow row) {
        return DatabaseManager.getInstance().isFieldValueValid(row);
    }

    // 是否启用定位
    public boolean canLocateOnMap(DataRow row) {
        return DatabaseManager.getInstance().isRowValid(row);
    }

    abstract public boolean isAvailable(DataRow row);

    public String getDisplayValue(DataRow row, FieldDefinition field) {
        // The row is ignored here; the result comes from getDetailText, which is empty by default.
        return getDetailText(field);
    }

    public String getDetailText(FieldDefinition field) {
        return "";
    }

    public ArrayList<FieldDefinition> getItems(FeatureLayer layer, FieldDefinition nameField) {
        return null;
    }
}
