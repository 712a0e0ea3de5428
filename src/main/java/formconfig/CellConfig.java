package formconfig;

import app.form3.Span;

/**
 * How a form draws its cells: whether the form's styling applies at all, which parts of a cell
 * are shown, text sizes and colours (Integer.MIN_VALUE = not set), cell height, the span of an
 * attachment grid and the space left under the last cell.
 */
public interface CellConfig {

    /** False when the cells keep their layout defaults. */
    boolean isApplied();

    boolean isErrorVisible();

    boolean isValueIconVisible();

    int getTitleSize();

    int getTitleColor();

    int getValueSize();

    int getValueColor();

    int getHeight();

    /** False when the form's cells cannot be edited at all. */
    boolean isEnabled();

    Span getSpan();

    int getBottomSpace();
}
