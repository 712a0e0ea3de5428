/*
 * An attribute holder with no state, whose copy returns a fresh instance.
 */
package app.grid;

public class CellAttributes {
    public CellAttributes copy() {
        return new CellAttributes();
    }
}
