package style;

import app.form3.Span;

/**
 * 表单显示样式的来源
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
