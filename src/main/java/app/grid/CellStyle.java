/*
 * Visual settings for one cell: fill and stroke colors, text color, text size, boldness, gravity,
 * line count, spacing and a maximum scale. Two factories give preset styles. copy duplicates most
 * fields into a new object, so changes to the copy do not reach the source.
 */
package app.grid;

import android.view.Gravity;

public class CellStyle {
    /**
     * Color constants are Android packed ARGB ints, each with a full alpha byte.
     */
    public static final int CELL_TEXT_DEFAULTE_COLOR = 0xff555555;
    public static final int CELL_SINGLE_TEXT_DEFAULTE_COLOR = 0xff3C763D;

    public static final int CELL_FILL_COLOR_NORMAL = 0xffffffff;
    public static final int CELL_FILL_COLOR_RN = 0xfff4f5f9;
    public static final int CELL_FILL_COLOR_ERROR = 0xffffffff;

    public static final int CELL_STORKE_COLOR_NORMAL = 0xffcccccc;
    public static final int CELL_STORKE_COLOR_RN = 0xffd9d9d9;
    public static final int CELL_STORKE_COLOR_ERROR = 0xffdc0000;
    
    /**
     * Sets text size 16, max scale 100 and exactly one line. All other fields keep their defaults,
     * including centered gravity.
     */
    public static CellStyle createSingleLine() {
        CellStyle style = new CellStyle();
        style.textSize = 16;
        style.setMaxScale(100);
        style.setLineCount(1);
        return style;
    }

    /**
     * Uses the same size and scale as the single-line preset, but text sits at the end edge and is
     * vertically centered. The line count stays at its default of 1.
     */
    public static CellStyle createRightAligned() {
        CellStyle style = new CellStyle();
        style.textSize = 16;
        style.setMaxScale(100);
        style.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        return style;
    }

    /**
     * strokeColor, spacing and scale are not copied, so the new style keeps the defaults for those
     * fields.
     */
    public CellStyle copy() {
        CellStyle style = new CellStyle();
        style.fillColor = fillColor;
        style.bold = bold;
        style.textColor = textColor;
        style.textSize = textSize;
        style.gravity = gravity;
        style.lineSpacing = lineSpacing;
        style.maxScale = maxScale;
        style.lineCount = lineCount;
       style.margin = margin;
        return style;
    }

    private final int defaultWidth = 242;
    private final int defaultHeight = 8;
    private int spacing = 15;
    private int lineCount = 1;
    private double scale = 122.47826086956522;
    private int fillColor = CELL_FILL_COLOR_NORMAL;
    private int strokeColor = CELL_STORKE_COLOR_NORMAL;
    private boolean bold = false;
    private int textColor = CELL_TEXT_DEFAULTE_COLOR;
    private float textSize = 16;
    private int margin;
    private int gravity = Gravity.CENTER;
    private float lineSpacing = 25;
    private float maxScale = 100f;

    public int getFillColor() {
        return fillColor;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getMargin() {
        return margin;
    }

    public int getTextColor() {
        return textColor;
    }
    public int getGravity() { return gravity; }
    public float getTextSize() {
        return textSize;
    }
    /**
     * maxScale is stored as a float but returned truncated, so 99.9 reads as 99.
     */
    public int getMaxScale() { return (int) maxScale; }
    public boolean isBold(){
        return bold;
    }
    public void setLineSpacing(float sps) {
        this.lineSpacing = sps;
    }
    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * The NamedCell and SimpleCell constructors call this on the style they receive. A style
     * object shared by several cells therefore changes for all of them.
     */
    public void setMaxScale(float max) {
        this.maxScale = max;
    }
}
