/*
 * Pairs a rule name with a list of cell options, keeping the list as passed, so later changes the
 * caller makes to it show through.
 */
package app.form3;

import java.util.List;

public class CellRule {

    private String name;
    private List<CellOption> items;

    public CellRule(String name, List<CellOption> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return this.name;
    }

    public List<CellOption> getItems() {
        return this.items;
    }
}
