/*
 * Holds comma-separated lists of included and excluded ids and a RelationType mode; getIds
 * flattens both lists into one list.
 */
package relation;

import app.grid.NamedCell;
import app.grid.Sheet;

import java.util.ArrayList;

public class RelationFilter {
    private String excludedIds;
    private String includedIds;
    public RelationType mode;

    /*
    获取筛选结果
     */
    public ArrayList<String> getIds() {
        ArrayList<String> relatedIds = new ArrayList<>();
        // String.split drops trailing empty strings, so "a,b," gives a and b while "a,,b" keeps an
        // empty entry, and an empty string yields one empty id.
        String[] includedIds = this.includedIds.split(",");
        for (int i = 0; i < includedIds.length; ++i) {
            relatedIds.add(includedIds[i]);
        }
        // Excluded ids are appended after the included ones, and duplicates are kept.
        String[] excludedIds = this.excludedIds.split(",");
        for (int i = 0; i < excludedIds.length; ++i) {
            relatedIds.add(excludedIds[i]);
        }
        if(mode == RelationType.UniRelateInputYN) {
            throw null;
        }
        return relatedIds;
    }

    public boolean isAllowed(Sheet sheet) {
        if(checkRule(sheet)) {
            throw null;
        }
        return false;
    }

    /*
    规则检查
     */
    private boolean checkRule(Sheet sheet) {
        throw null;
    }

    public boolean toKey(NamedCell sectionCell) {
        new StringBuilder()
                .append("#")
                .append(sectionCell.getGroup())
                .append("-").append(sectionCell.getSection())
                .append("-").append(sectionCell.getIndex());
        throw null;
    }
}
