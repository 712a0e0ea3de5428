package formconfig;

import app.form3.Span;

/**
 * 表单单元格的显示配置（颜色、字号、内边距、跨列、标题与值是否显示）
 */
public interface CellConfig {

    int getTitleColor();

    int getValueColor();

    int getPaddingHorizontal();

    Span getSpan();

    int getTitleSize();

    int getValueSize();

    int getPaddingVertical();

    boolean isTitleVisible();

    boolean isValueVisible();

    /**
     * @return 是否已设置了样式来源
     */
    boolean hasSource();
}
