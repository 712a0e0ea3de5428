/*
 * A cell addressed by group, section and index, the coordinates Sheet passes to ValueCache to find
 * its value. The copy constructor makes the next cell of a repeating block. That cell is one row
 * lower, has its index plus one, and gets its own copies of style and attributes.
 */
package app.grid;

public class NamedCell extends Cell {
    private String group;
    private String section;
    private int index;

    public NamedCell(NamedCell sourceCell) {
        // For group "g", section "s" and index 0, the new name is "#g-s-1".
        super(sourceCell.owner, "#" + sourceCell.group + "-" + sourceCell.section + "-" + (sourceCell.index + 1));

        this.hidden = sourceCell.hidden;
        this.column = sourceCell.column;
        this.row = sourceCell.row + 1;
        this.height = sourceCell.height;
        this.width = sourceCell.width;
        this.style = sourceCell.style.copy();
        this.extra = sourceCell.extra.copy();
        this.group = sourceCell.group;
        this.section = sourceCell.section;
        this.index = sourceCell.index + 1;
    }

    /**
     * Returns null when the owner is a CellValueSource other than a Sheet.
     */
    public Sheet getSheet() {
        if (owner instanceof Sheet) {
            return (Sheet) owner;
        }
        return null;
    }

    /**
     * The style passed in is kept by reference, not copied, and its max scale and line spacing are
     * overwritten.
     */
    public NamedCell(Sheet sheet, String name, int row, int column, int width, int height, int lineSpacing, int maxScale, String group, String section, int index, CellStyle style) {
        super(sheet, name);
        this.hidden = false;
        this.column = column;
        this.row = row;
        this.height = width;
        this.width = height;
        this.group = group;
        this.section = section;
        this.index = index;
        this.style = style;
        this.style.setMaxScale(maxScale);
        this.style.setLineSpacing(lineSpacing);
    }

    public CellValueSource getOwner() {
        return owner;
    }

    public String getSection() {
        return section;
    }

    public int getIndex() {
        return index;
    }

    public String getGroup(){
        return group;
    }
}
