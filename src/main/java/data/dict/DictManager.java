/*
 * Loads dictionary rows from the database into code trees and serves them in two forms.
 * getDictionary builds a NodeTree from a field's dictionary table, filtered by the field's summary
 * and an optional where clause, and caches it under a key built from the field's settings. resolve
 * builds one Dictionary per named domain of the backup dictionary table, flattening each domain's
 * tree into items that carry their parent's code, and returns them in a DictionaryMap. The list of
 * domain names is read once and then kept.
 */
package data.dict;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import app.db.RowSet;
import app.dependency.DependencySource;
import app.dependency.DictionaryMap;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;
import app.dictionary2.DictionaryResolver;

public class DictManager implements DictionaryResolver {
    public static final String TABLENAME_DICTIOARY = "FL_SYS_BACKUPDICTS";
    public static final String FIELDNAME_DEFAULT_DOMAINNAME = "C_DOMAINNAME";
    /**
     * Trees by cache key; entries are added only when the database manager has a database path.
     */
    private Map<String, NodeTree> dictCache;
    private String tableName;
    private String domainField;
    /**
     * Domain list of the dictionary table, null until first loaded.
     */
    private List<DomainEntry> domains;

    public DictManager() {
        this.dictCache = new HashMap<>();
        this.tableName = TABLENAME_DICTIOARY;
        this.domainField = FIELDNAME_DEFAULT_DOMAINNAME;
    }

    /**
     * Returns one entry per distinct, trimmed domain name, or an empty list when the table is
     * missing or has no rows.
     */
    private ArrayList<DomainEntry> loadDomains() {
        ArrayList<DomainEntry> domains = new ArrayList<>();
        FeatureLayer table = DatabaseManager.getInstance().findTable(tableName);
        if (table != null) {
            String sql = "SELECT DISTINCT C_DOMAINNAME FROM " + TABLENAME_DICTIOARY;
            RowSet items = table.getFeatureSource().query(sql);
            if (items != null && items.getRowCount() > 0) {
                for (DataRow item : items.getRows()) {
                    String domainName = item.getColumnValue(0);
                    domainName = domainName.trim();
                    DomainEntry root = new DomainEntry(tableName, domainName);
                    domains.add(root);
                }
            }
        }
        return domains;
    }

    public static NodeTree openDictionary(String cacheKey, String tableName, String whereClause) {
        FeatureLayer table = DatabaseManager.getInstance().findTable(tableName);
        if (table != null) {
            return loadTree(cacheKey, table, whereClause);
        }
        // A missing table gives the shared NULL tree rather than null.
        return NodeTree.NULL;
    }

    /**
     * Builds the tree of the dictionary rows that match: a row whose parent code names another row
     * is that row's child, the others are roots, each level in C_ORDER.
     */
    private static NodeTree loadTree(String name, FeatureLayer table, String whereClause, String... args) {
        NodeTree tree = new NodeTree(name, table.getLayerName());
        String sql = "SELECT PK_UID, C_CODE, C_NAME, C_PARENT, C_ORDER FROM [" + table.getLayerName() + "]"
                + table.buildFilter(whereClause) + " ORDER BY C_ORDER";
        RowSet rows = table.getFeatureSource().query(sql, args);
        // The first pass registers every node, so the second pass can find a parent whatever order
        // the rows arrive in.
        for (DataRow row : rows.getRows()) {
            tree.addNode(row.getInt("PK_UID"), new TreeNode(row.getString("C_NAME"), row.getString("C_CODE"), "",
                    row.getInt("C_ORDER"), row.getInt("PK_UID"), 0));
        }
        // Rows still come in C_ORDER, so each parent's children and the root list keep that order.
        for (DataRow row : rows.getRows()) {
            tree.link(tree.getNode(row.getString("C_CODE")), row.getString("C_PARENT"));
        }
        return tree;
    }

    /**
     * The form's ZDB dictionary source: each domain that dictCode names (comma-separated; empty
     * names every domain) as a dictionary of that name, a child's tag naming its parent's code.
     */
    @Override
    public DependencySource resolve(String dictName, String dictCode) {
        FeatureLayer table = DatabaseManager.getInstance().findTable(tableName);
        if (table == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        // An empty code means every domain, named as loadDomains read them.
        if (TextUtils.isEmpty(dictCode)) {
            for (DomainEntry domain : getDomains()) {
                names.add(domain.toString());
            }
        } else {
            names.addAll(Arrays.asList(dictCode.split(",")));
        }
        HashMap<String, Dictionary> dictionaries = new HashMap<>();
        for (String name : names) {
            // Each name is trimmed and bound as the query parameter, so "a, b" loads domains "a"
            // and "b" and stores them under the keys "A" and "B". A repeated name replaces its
            // earlier dictionary.
            name = name.trim();
            Dictionary dictionary = new Dictionary(name);
            addItems(dictionary, loadTree(name, table, domainField + " = ?", name).getRootNodes(), "");
            dictionaries.put(name.toUpperCase(), dictionary);
        }
        DictionaryMap map = new DictionaryMap(dictName);
        map.setDictionaries(dictionaries);
        return map;
    }

    /**
     * Adds items in preorder, so each parent comes before its children; root items get an empty
     * parent code.
     */
    private static void addItems(Dictionary dictionary, List<TreeNode> nodes, String parentCode) {
        for (TreeNode node : nodes) {
            dictionary.addItem(new DictionaryItem(node.code, node.name, parentCode));
            addItems(dictionary, node.getChildren(), node.code);
        }
    }

    /**
     * Tree fields key on tag and where clause. Other fields key on dictionary, summary and where
     * clause, with C_DOMAINNAME wrapped in brackets when the summary has no '['. For dictionary
     * "D", summary "C_DOMAINNAME='X'" and an empty where clause, the key is
     * "D##[C_DOMAINNAME]='X'##".
     */
    private String buildCacheKey(FieldDefinition field, String whereClause) {
        String cacheKey;
        if (field.treeFlag) {
            cacheKey = field.tag + "##" + whereClause;
        } else {
            String summary = field.summary.trim();
            if (field.summary.indexOf(91) < 0) {
                summary = summary.replace("C_DOMAINNAME", "[C_DOMAINNAME]");
            }

            cacheKey = field.dictionary.trim() + "##" + summary + "##" + whereClause;
        }

        return cacheKey;
    }

    public NodeTree getDictionaryFor(FieldDefinition fd) {
        return this.getDictionary(fd, "");
    }

    public NodeTree getDictionary(FieldDefinition fd, String whereClause) {
        String cacheKey = this.buildCacheKey(fd, whereClause);
        NodeTree domain = this.getCached(cacheKey);
        if (domain == null) {
            String tableName = DatabaseManager.getInstance().getTableNameFor(fd.dictionary);
            String filter = fd.summary;
            // The filter joins summary and where clause with AND: "A=1" and "B=2" give "A=1 AND
            // B=2", while an empty summary leaves just "B=2".
            if (!TextUtils.isEmpty(whereClause)) {
                if (!TextUtils.isEmpty(filter)) {
                    filter = filter + " AND ";
                }
                filter = filter + whereClause;
            }
            domain = openDictionary(cacheKey, tableName, filter);
            if (domain == null) {
                domain = NodeTree.NULL;
            }
            // Without a database path nothing is cached, so the tree is built again on each call.
            if (DatabaseManager.getInstance().hasDbPath()) {
                dictCache.put(cacheKey, domain);
            }
        }
        return domain;
    }

    public NodeTree getCached(String cacheKey) {
        // Loads the domain list as a side effect before the lookup.
        if (this.domains == null) {
            getDomains();
        }
        return dictCache.get(cacheKey);
    }

    public NodeTree getCachedByKey(String cacheKey, String cacheKey2) {
        return dictCache.get(cacheKey);
    }

    public List<DomainEntry> getDomains() {
        if (domains == null) {
            domains = loadDomains();
        }
        return domains;
    }
}
