/*
 * A plain cell with a name and layout but no group, section or index. It changes the given style's
 * max scale and line spacing in place.
 */
package app.grid;

public class SimpleCell extends Cell {

    public SimpleCell(Sheet sheet, String name, int row, int column, int width, int height, int lineSpacing, int maxScale, CellStyle style) {
        super(sheet, name);
        this.hidden = false;
        this.column = column;
        this.row = row;
        this.height = width;
        this.width = height;
        this.style = style;
        this.style.setMaxScale(maxScale);
        this.style.setLineSpacing(lineSpacing);
    }
}
