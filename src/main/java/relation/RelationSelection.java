/*
 * Holds comma-separated included and excluded id lists for a sheet; applySelection acts on the
 * cells of the included ids, and getCombinedIds merges both lists.
 */
package relation;

import app.grid.NamedCell;
import app.grid.Sheet;

import java.util.ArrayList;

public class RelationSelection {
    private String excludedIds;
    private String includedIds;

    /*
    选中
     */
    public void applySelection(Sheet sheet, boolean allow) {
        // Only included ids are used here; each is looked up with findCell(id, 0), and the allow
        // flag is passed to setError for that cell.
        String[] relatedIds = this.includedIds.split(",");
        for (int i = 0; i < relatedIds.length; ++i) {
            String relatedId = relatedIds[i];
            NamedCell cell = sheet.findCell(relatedId, 0);
            sheet.setError(cell, allow);
        }
    }

    public boolean matches(Sheet sheet) {
        throw null;
    }

    public ArrayList<String> getCombinedIds() {
        ArrayList<String> combinedIds = new ArrayList<>();
        // Excluded ids come first here, then included ids, with no deduplication; String.split
        // drops trailing empty entries.
        String[] excludedIds = this.excludedIds.split(",");
        for (int i = 0; i < excludedIds.length; ++i) {
            combinedIds.add(excludedIds[i]);
        }
        String[] relatedIds = this.includedIds.split(",");
        for (int i = 0; i < relatedIds.length; ++i) {
            combinedIds.add(relatedIds[i]);
        }
        return combinedIds;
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
