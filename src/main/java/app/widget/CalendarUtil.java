/*
 * Static utility class that cannot be subclassed, exposing one entry point that takes a date
 * listener and a start date.
 */
package app.widget;

import com.lorvetec.common.view.CalendarList;

import java.util.Date;

public final class CalendarUtil {

	// No-op.
	public static void applyDate(CalendarList.OnDateSelectedListener listener, Date fromDate) {
	}
}
