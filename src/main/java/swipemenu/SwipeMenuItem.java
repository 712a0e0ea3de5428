package swipemenu;

/**
 * Values for one swipe menu button: its text and colours.
 */
public class SwipeMenuItem {
	private String text;
	private int backgroundColor;
	private int textColor;

	public SwipeMenuItem(String text, int backgroundColor, int textColor) {
		this.text = text;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public String getText() {
		return text;
	}

	public int getTextColor() {
		return textColor;
	}
}
