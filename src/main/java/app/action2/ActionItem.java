/*
 * Pairs an action name and its display label with the business object that decides, row by row,
 * whether the action applies.
 */
package app.action2;

import app.db.DataRow;

public class ActionItem {
    public static String Action_DetailView;
    public static String Action_LocateOnMap;
    public static String Action_Delete;

    public String actionName;
    public String label;
    public BusinessObject provider;

    public ActionItem(String name, String label, BusinessObject provider) {
        this.actionName = name;
        this.label = label;
        this.provider = provider;
    }

    /**
     * Forwards this item's name and the row to the provider's performAction, so the answer depends
     * on the provider's subclass.
     */
    public boolean isAllowed(DataRow row) {
        return provider.performAction(actionName, row);
    }

    public String getActionName() {
        return actionName;
    }

    public String getLabel() {
        return label;
    }
}
