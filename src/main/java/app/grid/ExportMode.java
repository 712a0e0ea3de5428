/*
 * Chooses between the Normal and Excel export forms.
 */
package app.grid;

public enum ExportMode {
    Normal,
    Excel,
}
