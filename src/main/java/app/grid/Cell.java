/*
 * Abstract base for one grid cell. It holds public layout fields (row, column, size), a style,
 * extra attributes and three state flags. It also carries a name and the CellValueSource that owns
 * it. Both constructors set name and baseName to the same string and leave position and size to
 * subclasses.
 */
package app.grid;

import android.view.View;

public abstract class Cell {

    public View view;
    protected CellValueSource owner;
    public int column;
    public int row;
    public int height;
    public int width;
    public CellStyle style = new CellStyle();
    public CellAttributes extra = new CellAttributes();
    /**
     * A new cell starts in state A for yes/no, and in N for both calculation and error.
     */
    public YNState ynState = Cell.YNState.CellYNStateA;
    public CalcState calcState = CalcState.CellCalcN;
    public Cell.ErrorState errorState = ErrorState.CellErrorN;
    protected String name;
    protected boolean hidden;
    protected Object tag;
    /**
     * Set only in the constructors, so it keeps the construction-time name even if name is later
     * changed.
     */
    private String baseName;

    public String getBaseName() {
        return baseName;
    }

    public String getName() {
        return name;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public enum CalcState {
        CellCalcY,
        CellCalcN,
    }

    public enum ErrorState {
        CellErrorY,
        CellErrorN,
    }

    public enum YNState {
        CellYNStateA,
        CellYNStateY,
        CellYNStateN,
        CellYNStateR,
        CellYNStateAC,
        CellYNStateYC,
        CellYNStateNC,
        CellYNStateRC,
    }

    public Cell(Sheet sheet, String name) {
        this.owner = sheet;
        this.name = name;
        this.baseName = name;
    }

    public Cell(CellValueSource source, String name) {
        this.owner = source;
        this.name = name;
        this.baseName = name;
    }

}
