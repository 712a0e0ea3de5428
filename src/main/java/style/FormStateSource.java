package style;

import app.form3.Span;

/**
 * 表单显示样式的来源：Form.setState 设置后，表单各单元格按它绘制
 */
public interface FormStateSource {

    boolean isApplied();

    boolean isErrorVisible();

    boolean isValueIconVisible();

    int getTitleColor();

    int getValueColor();

    int getPaddingHorizontal();

    Span getSpan();

    int getTitleSize();

    int getValueSize();

    int getPaddingVertical();

    int getHeight();

    boolean isEnabled();

    int getBottomSpace();

    boolean isTitleVisible();

    boolean isValueVisible();
}
