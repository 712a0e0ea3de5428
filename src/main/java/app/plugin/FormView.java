/*
 * Contract for a form view that shows options, resets, and reacts to a selected cell.
 */
package app.plugin;

import java.util.ArrayList;

import app.grid.Cell;

public interface FormView {
    void showOptions(ArrayList<String> options, int index);

    void reset();

    void onItemSelected(Cell cell);
}
