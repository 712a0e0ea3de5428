package formstyle;

import app.form3.Span;

import style.FormStateSource;

/**
 * A form look set up field by field, e.g. the read-only style of point-query results; handed to
 * Form.setState. Colours stay unset and labels and values stay visible.
 */
public class FormState implements FormStateSource {

    private boolean editable = true;
    private boolean showDivider = true;
    private int itemHeight;
    private int labelTextSize;
    private int valueTextSize;
    private int verticalPadding;
    private Span horizontalSpan;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setLabelTextSize(int labelTextSize) {
        this.labelTextSize = labelTextSize;
    }

    public void setValueTextSize(int valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    public void setHorizontalSpan(Span horizontalSpan) {
        this.horizontalSpan = horizontalSpan;
    }

    @Override
    public boolean isApplied() {
        return true;
    }

    @Override
    public boolean isErrorVisible() {
        return editable;
    }

    @Override
    public boolean isValueIconVisible() {
        return editable;
    }

    @Override
    public int getHeight() {
        return itemHeight;
    }

    @Override
    public boolean isEnabled() {
        return editable;
    }

    @Override
    public int getBottomSpace() {
        return 0;
    }

    @Override
    public int getTitleColor() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getValueColor() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getPaddingHorizontal() {
        return 0;
    }

    @Override
    public Span getSpan() {
        return horizontalSpan;
    }

    @Override
    public int getTitleSize() {
        return labelTextSize;
    }

    @Override
    public int getValueSize() {
        return valueTextSize;
    }

    @Override
    public int getPaddingVertical() {
        return verticalPadding;
    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }

    @Override
    public boolean isValueVisible() {
        return true;
    }
}
