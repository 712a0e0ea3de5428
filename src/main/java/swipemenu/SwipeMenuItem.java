package swipemenu;

/**
 * Values for one swipe menu button; they are only read here.
 */
public class SwipeMenuItem {
	private String text;
	private int backgroundColor;
	private int textColor;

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
