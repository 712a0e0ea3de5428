/*
 * Text holder whose string form prefers the display text and falls back to the raw text when that
 * is empty.
 */
package display;

import android.text.TextUtils;

public class DisplayText {
	private String displayText;
	private String rawText;

	@Override
	public String toString() {
		if (TextUtils.isEmpty(displayText)) {
			return rawText;
		}
		return displayText;
	}
}
