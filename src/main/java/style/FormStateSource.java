package style;

import app.form3.Span;

/**
 * Look of a form's cells (colours, text sizes, padding, label span), as a form reads it through
 * Form.setState. A colour of Integer.MIN_VALUE means "not set".
 */
public interface FormStateSource {

    int getTitleColor();

    int getValueColor();

    int getPaddingHorizontal();

    Span getSpan();

    int getTitleSize();

    int getValueSize();

    int getPaddingVertical();

    boolean isTitleVisible();

    boolean isValueVisible();
}
