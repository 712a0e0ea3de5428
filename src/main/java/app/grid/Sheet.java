/*
 * A grid of cells split into levels, backing its NamedCells with a ValueCache that keeps one list
 * of DataRows per group. rebuildCounts scans every level to size each group's list. load then
 * copies incoming RowSets into those rows by table name and runs all relation rules. updateCell
 * reruns only the rules tied to one changed cell and reports the resulting operation ids to the
 * FormView. addLevels grows the grid by cloning the last level, and rebuildCounts must run again
 * afterwards so each new index has a row.
 */
package app.grid;

import app.db.DataRow;
import app.db.RowSet;
import app.plugin.FormView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Sheet implements CellValueSource {

    /**
     * One list of cells per level. The constructor creates cellCount empty levels and addCell
     * appends to them.
     */
    private ArrayList<ArrayList<Cell>> levels = new ArrayList<>();
    /**
     * Stored and returned as given; nothing in this class ties it to the size of levels.
     */
    private int levelCount;

    private ArrayList<relation.RelationSelection> actions = new ArrayList<>();
    private ArrayList<relation.RelationFilter> filters = new ArrayList<>();
    private Map<NamedCell, String> valueByCell = new HashMap<>();
    private boolean ready = false;
    private FormView listener;
    private int lastLevel;
    private ArrayList<RowSet> records;
    private CellProvider provider;

    /**
     * Built with no listener. rebuildCounts creates its per-group row lists.
     */
    private ValueCache cache = new ValueCache(null);
    /**
     * Cells counted per group, filled by rebuildCounts.
     */
    Map<String, Integer> counts = new HashMap<>();

    public Sheet(int cellCount, int levelCount) {
        int i;
        for (i = 0; i < cellCount; i++) {
            levels.add(new ArrayList<Cell>());
        }
        setLevelCount(levelCount);
    }

    /**
     * The first cell of a group sets its count to 1. A later cell adds one only when its index is
     * at least the current count. For example, indexes 0, 1, 2 give counts 1, 2, 3, while another
     * index 0 changes nothing. For consecutive indexes seen in order, the count ends one past the
     * highest.
     */
    private void countKey(Map<String, String> keys, Map<String, Integer> counts, NamedCell cell) {
        String key = cell.getGroup();
        if (keys.containsKey(key)) {
            int count = counts.get(key);
            if (count <= cell.getIndex()) {
                counts.put(key, count + 1);
            }
        } else {
            keys.put(key, key);
            counts.put(key, 1);
        }
    }

    public void rebuildCounts() {
        // Counts are rebuilt from scratch, but cached row lists are kept.
        counts.clear();
        Map<String, String> keys = new HashMap<>();
        for (int i = 0; i < levels.size(); i++) {
            ArrayList<Cell> items = levels.get(i);
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j) instanceof NamedCell) {
                    NamedCell cell = (NamedCell) items.get(j);
                    countKey(keys, counts, cell);
                }
            }
        }

        Set<Map.Entry<String, String>> entries = keys.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            int count = counts.get(entry.getKey());

            // A group seen for the first time gets a new list of count rows.
            if (!cache.hasKey(key)) {
                ArrayList<DataRow> valuesList = createValues(key, count);
                cache.putValues(key, valuesList);
            }

            ArrayList<DataRow> values = cache.getValues(key);
            if (count == values.size()) {
                continue;
            }

            // Lists only grow. With a count of 3 and 5 cached rows, all 5 rows stay.
            if (count > values.size()) {
                int extraItems = count - values.size();
                values.addAll(createValues(key, extraItems));
            }
        }
    }

    public ValueCache getCache() {
        return cache;
    }

    /**
     * Returns false when there are no levels. Each pass copies whatever level is last at that
     * moment. So rowCount 2 on a last level whose cells have index 0 adds a level with index 1 and
     * then one with index 2. Cells that are not NamedCells are dropped from new levels.
     */
    public boolean addLevels(int rowCount) {
        if (levels.size() <= 0) {
            return false;
        }
        for (int row = 0; row < rowCount; row++) {
            ArrayList<Cell> baseItems = levels.get(levels.size() - 1);
            ArrayList<Cell> newItems = new ArrayList<>();
            for (int i = 0; i < baseItems.size(); i++) {
                if (baseItems.get(i) instanceof NamedCell) {
                    NamedCell cell = (NamedCell) baseItems.get(i);
                    newItems.add(new NamedCell(cell));
                }
            }
            levels.add(newItems);
        }
        return true;
    }

    /**
     * Runs each filter and selection rule whose toKey accepts the changed cell. A filter adds its
     * ids only when isAllowed holds. An allowed filter in UniRelateInputYN mode also makes the
     * form reset at the end. Each matching selection rule applies its match result and always adds
     * its combined ids.
     */
    public void updateCell(NamedCell source) {
        ArrayList<String> allOperations = new ArrayList<String>();

        boolean any = false;
        boolean mandatoryAny = false;
        for (int i = 0; i < filters.size(); i++) {

            relation.RelationFilter action = filters.get(i);
            if (!action.toKey(source)) {
                continue;
            }
            boolean allowed = action.isAllowed(this);
            any = any || allowed;
            if (allowed) {
                allOperations.addAll(action.getIds());
                if (action.mode == relation.RelationType.UniRelateInputYN) {
                    mandatoryAny = true;
                }
            }
        }

        for (int i = 0; i < actions.size(); i++) {
            relation.RelationSelection action = actions.get(i);
            if (!action.toKey(source)) {
                continue;
            }
            action.applySelection(this, action.matches(this));
            allOperations.addAll(action.getCombinedIds());
            any = true;
        }

        // Sorting puts equal ids next to each other, so the loop below keeps one of each; for
        // example, ["b","a","b"] becomes ["a","b"].
        Collections.sort(allOperations, new StringComparator());

        ArrayList<String> uniqueOperations = new ArrayList<>();
        String last = "";
        for (int i = 0; i < allOperations.size(); i++) {
            if (!allOperations.get(i).equals(last)) {
                uniqueOperations.add(allOperations.get(i));
            }
            last = allOperations.get(i);
        }
        // Options are shown only when at least one rule took part. onItemSelected runs whether or
        // not any did.
        if (any) {
            if (listener != null) {
                listener.showOptions(uniqueOperations, source.getIndex());
            }
        }
        listener.onItemSelected(source);
        // The reset comes after onItemSelected, so the form is told about the selection before it
        // resets.
        if (mandatoryAny) {
            listener.reset();
        }
    }

    /**
     * Returns count new rows, each built from the key. A count of zero gives an empty list.
     */
    private ArrayList<DataRow> createValues(String key, int count) {
        ArrayList<DataRow> values = new ArrayList<DataRow>();
        for (int i = 0; i < count; i++) {
            DataRow row = new DataRow(key, null);
            values.add(row);
        }
        return values;
    }

    /**
     * Runs every rule against the whole sheet with no cell filter. Filter results are not used,
     * and the form resets whenever at least one selection rule exists.
     */
    private void runRules() {
        for (int i = 0; i < filters.size(); i++) {

            relation.RelationFilter action = filters.get(i);
            action.isAllowed(this);

        }
        boolean refresh = false;
        for (int i = 0; i < actions.size(); i++) {
            relation.RelationSelection action = actions.get(i);

            action.applySelection(this, action.matches(this));
            refresh = true;
        }

        if (refresh) {
            if (listener != null) {
                listener.reset();
            }
        }

    }

    public void setListener(FormView listener) {
        this.listener = listener;
    }

    /**
     * True only when the last level holds two or more cells, all of them NamedCells of one group.
     */
    public boolean isUniformLevel() {
        if (levels.size() <= 0) {
            return false;
        }
        ArrayList<Cell> items = levels.get(levels.size() - 1);
        if (items.size() <= 1) {
            return false;
        }
        Cell lastCell = items.get(0);
        for (int i = 1; i < items.size(); i++) {
            Cell cell = items.get(i);
            if (lastCell instanceof NamedCell && cell instanceof NamedCell) {
                NamedCell left = (NamedCell) lastCell;
                NamedCell right = (NamedCell) cell;
                if (!left.getGroup().equals(right.getGroup())) {
                    return false;
                }
            } else {
                return false;
            }
            lastCell = cell;
        }
        return true;
    }

    /**
     * Matches on a cell's name rather than its group and index fields, ignoring case. Group
     * "Price" with index 2 finds a cell named "price-2". Cells made by the NamedCell copy
     * constructor are named "#group-section-index", so they do not match this key form.
     */
    public NamedCell findCell(String group, int index) {
        String keyValue = (group + "-" + index).toLowerCase();

        for (int j = 0; j < levels.size(); j++) {
            ArrayList<Cell> items = levels.get(j);
            for (int i = 0; i < items.size(); i++) {

                Cell item = items.get(i);
                if (item instanceof NamedCell && keyValue.equals(item.name.toLowerCase())) {
                    return (NamedCell) item;
                }

            }
        }

        return null;
    }

    /**
     * A cell is added once even if several names match it. Order follows levels, then cells within
     * a level.
     */
    public ArrayList<NamedCell> findCellsNamed(String[] names) {
        ArrayList<NamedCell> result = new ArrayList<>();

        for (int j = 0; j < levels.size(); j++) {
            ArrayList<Cell> items = levels.get(j);
            for (int i = 0; i < items.size(); i++) {

                Cell item = items.get(i);
                if (item instanceof NamedCell) {
                    for (int k = 0; k < names.length; k++) {
                        if (names[k].equalsIgnoreCase(item.name)) {
                            result.add((NamedCell) item);
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Appends to the end of level i. An i outside the levels throws.
     */
    public void addCell(int i, int j, Cell item) {
        ArrayList<Cell> items = levels.get(i);
        items.add(item);
    }

    public ArrayList<ArrayList<Cell>> getLevels() {
        return levels;
    }

    // true puts the cell into CellErrorN, false into CellErrorY
    public void setError(Cell item, boolean error) {
        Cell.ErrorState newState = error ? Cell.ErrorState.CellErrorN : Cell.ErrorState.CellErrorY;
        if (item.errorState != newState) {
            item.errorState = newState;
        }
    }

    public void setLevelCount(int count) {
        levelCount = count;
    }

    public int getLevelCount() {
        return levelCount;
    }

    /**
     * Group rows must already exist in the cache, via rebuildCounts. Otherwise a set's table finds
     * no list and is skipped.
     */
    public void load(ArrayList<RowSet> records) {
        this.records = records;

        fillValues();

        runRules();
    }

    private void fillValues() {
        if (records == null) {
            return;
        }
        for (int i = 0; i < records.size(); i++) {
            RowSet set = records.get(i);
            // An empty set is skipped because its first row is what names the target list.
            if (set.getRowCount() == 0) {
                continue;
            }

            // The first row's table name selects the cached list, ignoring case. A set from table
            // "Orders" fills the list cached under "orders".
            ArrayList<DataRow> rows = cache.getValues(set.getRow(0).getTableName());
            if (rows == null) {
                continue;
            }
            // The loop runs over the cached rows, so the cache decides how many rows are filled.
            // With a provider, each source row is built from the set rather than read as row j. A
            // null source leaves the target row unchanged.
            for (int j = 0; j < rows.size(); j++) {
                DataRow target = rows.get(j);
                DataRow source = null;
                if (provider == null) {
                    source = set.getRow(j);
                } else {
                    source = provider.create(j, set);
                }
                if (source != null) {
                    target.copyFrom(source);
                    target.setParentRow(source);
                }
            }
        }
    }

    @Override
    public String getValue(NamedCell cell) {
        // The group picks the row list, the index picks the row and the section picks the column.
        return cache.getValue(cell.getGroup(), cell.getSection(), cell.getIndex());
    }

    @Override
    public void setValue(NamedCell cell, String value) {
        cache.setValue(cell.getGroup(), cell.getSection(), cell.getIndex(), value);
    }

    @Override
    public DataRow getItem(String key, int index) {
        // Throws when the key has no list or the index is out of range.
        return cache.getValues(key).get(index);
    }

    public int getLastLevel() {
        return lastLevel;
    }

    public boolean isReady() {
        return ready;
    }

}
