package app.cell.editor;

/**
 * Common type of the grid-form editor panels (DictionaryPanel, TreeCategoryPanel), handed to
 * CellBindListener.onFilter when a panel opens. Each panel builds and shows its own popup.
 */
public abstract class BasePanel {
    protected BasePanel() {
    }
}
