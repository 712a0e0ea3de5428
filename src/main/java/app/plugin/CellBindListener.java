/*
 * Callbacks through which grid and panel code report binding, opening, renaming, filtering and
 * rule-check events to an implementer, and ask it whether a named cell matches a name or is ready.
 */
package app.plugin;

import android.view.View;

import app.cell.editor.BasePanel;
import app.grid.Cell;
import app.grid.NamedCell;
import app.grid.SimpleCell;
import app.panel3.CheckRuleResult;

public interface CellBindListener {
    void onAttribute(CheckRuleResult result);

    void onBind(SimpleCell cell, View view);

    void onItemView(Cell cell, View view);

    void onFilter(BasePanel panel);

    void onOpen(NamedCell cell);

    void onNameChanged(Cell cell, String name);

    boolean isNamed(NamedCell cell, String name);

    boolean isReady(NamedCell cell);
}
