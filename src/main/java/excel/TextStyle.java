/*
 * Bundles text size, color, gravity, bold flag, indent and spacing for drawing table text. Three
 * shared default styles all use size 16, opaque black and centered gravity.
 */
package excel;

import android.view.Gravity;

public class TextStyle {
    private float textSize; /*文字大小*/
    private int gravity;
    private int color;
    private boolean bold;
    private int indent;
    private int spacing;
    public final static TextStyle DEFAULT_TITLE_STYLE =
            new TextStyle(16, 0xff000000, Gravity.CENTER, false, 0xffeaeff0);

    public final static TextStyle DEFAULT_VALUE_STYLE =
            new TextStyle(16, 0xff000000, Gravity.CENTER, false);
    public final static TextStyle DEFAULT_LABEL_STYLE =
            new TextStyle(16, 0xff000000, Gravity.CENTER, false);

    /**
     * Delegates with -1 for both indent and spacing; the int size is widened to float.
     */
    public TextStyle(int textSize, int color, int gravity, boolean bold) {
        this(textSize, color,gravity, bold, -1, -1);
    }

    /**
     * The fifth argument becomes indent, and spacing is set to -1.
     */
    public TextStyle(int textSize, int color, int gravity, boolean bold, int indent) {
        this(textSize, color,gravity, bold, indent, -1);
    }

    public TextStyle(float textSize, int color, int gravity, boolean bold, int indent, int spacing) {
        this.textSize = textSize;
        this.gravity = gravity;
        this.color = color;
        this.bold = bold;
        this.indent = indent;
        this.spacing = spacing;
    }

    public int getIndent() {
        return indent;
    }

    public int getGravity() {
        return gravity;
    }

    public int getColor() {
        return color;
    }

    public float getTextSize() {
        return textSize;
    }
}
