/*
 * Subclass of SimpleDateFormat whose format, parse and two setters lock the same instance monitor.
 * One shared formatter can then serve several threads without their calls interleaving on its
 * internal calendar.
 */
package unique.packagename.util;

import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * {@link SimpleDateFormat} that may be shared between threads (every use is synchronized) and
 * that does not depend on the device locale (digits and names are always those of Locale.US).
 */
public class SafeSimpleDateFormat extends SimpleDateFormat {

	/**
	 * Needed because the superclass is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public SafeSimpleDateFormat(String pattern) {
		// With Locale.US, month and day names are formatted and parsed only in their English form.
		super(pattern, Locale.US);
	}

	@Override
	public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		return super.format(date, toAppendTo, pos);
	}

	@Override
	public synchronized Date parse(String text, ParsePosition pos) {
		return super.parse(text, pos);
	}

	@Override
	public synchronized void setTimeZone(TimeZone zone) {
		super.setTimeZone(zone);
	}

	@Override
	public synchronized void setDateFormatSymbols(DateFormatSymbols newFormatSymbols) {
		super.setDateFormatSymbols(newFormatSymbols);
	}
}
