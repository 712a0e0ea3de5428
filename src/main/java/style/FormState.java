package style;

import formconfig.CellConfig;

/**
 * A form's drawing state (FormContract.getState()): the cell config every cell of the form gets
 * as its context, plus paddings, title/value visibility and whether a style source is set.
 */
public interface FormState extends CellConfig {

    int getPaddingHorizontal();

    int getPaddingVertical();

    boolean isTitleVisible();

    boolean isValueVisible();

    boolean hasSource();
}
