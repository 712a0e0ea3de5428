/*
 * Names one domain of the dictionary table and starts with empty node maps and an empty root node.
 * toString returns the domain name, which the dictionary manager uses when it builds a dictionary
 * for every domain.
 */
package data.dict;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DomainEntry implements Serializable {
    public static final String TABLENAME_DICTIOARY = "FL_SYS_BACKUPDICTS";
    public static final String FIELDNAME_DEFAULT_DOMAINNAME = "C_DOMAINNAME";
    protected Map<String, TreeNode> nodesByCode;
    protected HashMap<Long, TreeNode> nodesById;
    private String dbName;
    private String name;
    private TreeNode rootNode;

    public DomainEntry(String dbName, String name) {
        this.nodesByCode = new HashMap<>();
        this.nodesById = new HashMap<>();
        this.dbName = dbName;
        this.name = name;
        this.rootNode = new TreeNode("", "", "", 0, 0, 0);
    }

    @Override
    public String toString() {
        return name;
    }
}
