/*
 * Holds the text and background color strings for a cell's value column.
 */
package app.form3;

// 值列样式
public class CellStyle {

    private String textColor;       // 文字颜色
    private String backColor;       // 背景色

    /**
     * Text color starts as #FF666666, and the background stays null until it is set.
     */
    public CellStyle() {
        this.textColor = "#FF666666";
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }
}
