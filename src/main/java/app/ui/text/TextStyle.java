/*
 * Holds text appearance settings that are set once through a constructor and have no setters.
 * TextViewFactory reads them when it styles views.
 */
package app.ui.text;

import android.graphics.Color;
import android.view.Gravity;

public class TextStyle {

    /**
     * The title and value defaults hold identical settings but are separate instances: size 16,
     * black, left and vertically centred, not bold.
     */
    public final static TextStyle DEFAULT_TITLE_STYLE = new TextStyle(16, Color.BLACK, Gravity.LEFT | Gravity.CENTER_VERTICAL, false);
    public final static TextStyle DEFAULT_VALUE_STYLE = new TextStyle(16, Color.BLACK, Gravity.LEFT | Gravity.CENTER_VERTICAL, false);

    private float textSize;
    private int textColor;
    private int gravity;
    private boolean bold;
    private int backgroundColor;
    private int padding;

    public TextStyle (int textSize, int textColor, int gravity, boolean bold) {
        // The short form fills both backgroundColor and padding with -1. That backgroundColor is
        // what applyStyle passes to setBackgroundColor.
        this(textSize, textColor, gravity, bold, -1, -1);
    }

    public TextStyle (float textSize, int textColor, int gravity, boolean bold, int backgroundColor, int padding) {
        this.textSize = textSize;
        this.gravity = gravity;
        this.textColor = textColor;
        this.bold = bold;
        this.backgroundColor = backgroundColor;
        this.padding = padding;
    }

    public int getBackgroundColor () {
        return backgroundColor;
    }

    public int getGravity () {
        return gravity;
    }

    public int getTextColor () {
        return textColor;
    }

    public float getTextSize () {
        return textSize;
    }

    public boolean isBold () {
        return bold;
    }

}
