/*
 * Keeps the cells of one form together with a case-insensitive key index over them. An optional
 * form contract supplies the title, option lists, rules and a shared state object for the cells.
 * setCells replaces the list, rebuilds the index and drops any snapshot, and setConfig pushes the
 * contract's state into each top-level cell. swapState works in two phases: the first call after
 * setCells saves cloned cells and the modified flag, and each later call restores from that
 * snapshot. Several lookups forward to the contract and return null when no contract is set.
 */
package app.form3;

import android.text.TextUtils;

import com.calvira.dradavo.base.adjunct.AdjunctSettings;

import app.dictionary.FieldResolver;
import expression.ExpressionRule;
import formconfig.CellConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FormCellManager {

    private String title;
    private String id;
    private String tag;
    private List<FormCell> cells;
    /**
     * Keys are lower-cased data keys, so getCellByKey matches regardless of case. Only setCells
     * and swapState rebuild it.
     */
    private HashMap<String, FormCell> cellMap;
    /**
     * Snapshot for swapState. Null means no snapshot has been taken yet, and setCells resets it to
     * null.
     */
    private List<FormCell> savedCells;
    private boolean savedModified = false;
    private boolean modified = false;
    private FormContract config;

    /**
     * Starts with an empty title, id and tag and an empty cell list, so the index is built empty.
     */
    public FormCellManager() {
        this("", "", "", new ArrayList<FormCell>());
    }

    /**
     * Clones each cell so the snapshot and the live list hold different cell objects. The clones
     * still share their lists and other referenced objects with the originals.
     */
    private List<FormCell> copyCells(List<FormCell> cells) {
        List<FormCell> copies = new ArrayList<>();
        for (FormCell item : cells) {
            copies.add(item.clone());
        }
        return copies;
    }

    /**
     * Indexes every non-empty dataKey, dataKey2 and dataKey3 of each top-level cell, plus the
     * dataKey of each child option, all lower-cased. When two keys collide the later put wins: a
     * child keyed "Size" listed under a cell whose dataKey2 is "size" replaces that cell in the
     * index. It also sets the contract's state as context on each top-level cell, or null when no
     * contract is set; children get no context here.
     */
    private HashMap<String, FormCell> buildCellMap(List<FormCell> cells) {
        HashMap<String, FormCell> map = new HashMap<>();
        CellConfig stat = null;
        if (null != this.config) {
            stat = this.config.getState();
        }
        for (FormCell cell : cells) {
            cell.setContext(stat);
            String dataKey;
            dataKey = cell.getDataKey();
            if (!TextUtils.isEmpty(dataKey)) {
                map.put(dataKey.toLowerCase(), cell);
            }
            dataKey = cell.getDataKey2();
            if (!TextUtils.isEmpty(dataKey)) {
                map.put(dataKey.toLowerCase(), cell);
            }
            dataKey = cell.getDataKey3();
            if (!TextUtils.isEmpty(dataKey)) {
                map.put(dataKey.toLowerCase(), cell);
            }

            List<SingleChoiceCell> children;
            children = cell.getChildren();
            if (children != null && !children.isEmpty()) {
                for (FormCell child : children) {
                    dataKey = child.getDataKey();
                    if (!TextUtils.isEmpty(dataKey)) {
                        map.put(dataKey.toLowerCase(), child);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Copies only the list, not the cells, so both managers hold the same FormCell objects. The
     * contract, snapshot and flags are not carried over. Building the new manager's index sets
     * each shared cell's context to null, because the copy has no contract.
     */
    @Override
    public FormCellManager clone() {
        List<FormCell> cellsCopy = new ArrayList<>();
        for (FormCell item : cells) {
            cellsCopy.add(item);
        }

        return new FormCellManager(this.title, this.id, this.tag, cellsCopy);
    }

    /**
     * A null key becomes an empty string, which the index never holds, so a null key returns null.
     */
    public FormCell getCellByKey(String key) {
        if (key == null) {
            key = "";
        }
        key = key.toLowerCase();
        return cellMap.get(key);
    }

    public FormCell getConfigCell(String key) {
        if (null != this.config) {
            return this.config.findItem(key);
        } else {
            return null;
        }
    }

    /**
     * Searches only the top-level list and only dataKey, ignoring case. It returns the first match
     * or -1, so a key that getCellByKey finds through dataKey2, dataKey3 or a child gives -1 here.
     */
    public int indexOfCell(String key) {
        int i = 0;
        int result = -1;
        for (i = 0; i < cells.size(); i++) {
            String dataKey = cells.get(i).getDataKey();

            if (!TextUtils.isEmpty(dataKey)) {
                if (dataKey.equalsIgnoreCase(key)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    public List<String> getOptions(String key) {
        if (null != this.config) {
            return this.config.lookupValues(key);
        } else {
            return null;
        }
    }

    /**
     * Prefers the contract's name when it is non-empty over the title given to the constructor.
     */
    public String getTitle() {
        String title = this.title;
        if (null != this.config) {
            String temp = this.config.getName();
            if (!TextUtils.isEmpty(temp)) {
                title = temp;
            }
        }
        return title;
    }

    public List<ExpressionRule> getDictionaryItems() {
        if (config != null) {
            return config.getConfigs();
        }
        return null;
    }

    public CellRule getCellRule(String key) {
        return this.config.findRule(key);
    }

    public AdjunctSettings getAdjunctSettings() {
        return this.config.getAdjunctSettings();
    }

    public List<FormCell> getCells() {
        return cells;
    }

    public FormContract getConfig() {
        return this.config;
    }

    public FieldResolver getDataSource() {
        if (this.config != null) {
            return this.config.getDataStructure();
        }
        return null;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Removes and returns the first top-level cell whose dataKey equals key, ignoring case, or
     * returns null when none matches.
     */
    public FormCell removeCell(String key) {
        if (this.cells == null) {
            return null;
        }
        for (int i = 0; i < this.cells.size(); i++) {
            FormCell cell = this.cells.get(i);
            if (key.equalsIgnoreCase(cell.getDataKey())) {
                return this.cells.remove(i);
            }
        }
        return null;
    }

    /**
     * The first call stores clones of the cells and the current modified flag. Every later call
     * replaces the live cells with fresh clones of that snapshot, restores the flag and rebuilds
     * the index, so edits made since the snapshot can be discarded any number of times. The
     * snapshot stays until setCells clears it.
     */
    public void swapState() {
        if (null == this.savedCells) {
            savedModified = this.modified;
            this.savedCells = copyCells(this.cells);
        } else {
            this.modified = this.savedModified;
            this.cells = copyCells(this.savedCells);
            this.cellMap = buildCellMap(this.cells);
        }
    }

    /**
     * Rebuilding the index here keeps getCellByKey in step with the new list. Clearing the
     * snapshot makes the next swapState take a new one.
     */
    public void setCells(List<FormCell> cells) {
        this.cells = cells;
        this.cellMap = buildCellMap(this.cells);
        this.savedCells = null;
    }

    /**
     * Pushes the contract's state onto the top-level cells only, without rebuilding the index. A
     * null contract leaves the existing contexts as they are.
     */
    public void setConfig(FormContract config) {
        this.config = config;
        if (null != this.cells && null != this.config) {
            CellConfig state = this.config.getState();
            for (FormCell cell : cells) {
                cell.setContext(state);
            }
        }
    }

    /**
     * setCells runs before any contract is set, so the cells' context stays null until setConfig
     * is called.
     */
    public FormCellManager(String title, String id, String tag, List<FormCell> cells) {
        this.title = title;
        this.id = id;
        this.tag = tag;

        setCells(cells);
    }

}
