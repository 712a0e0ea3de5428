package grid;

/**
 * Position of one cell in a grid: row and column.
 */
public class CellRange implements Cloneable {

    protected int row;
    protected int column;

    public CellRange(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public CellRange clone() {
        try {
            return (CellRange) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
