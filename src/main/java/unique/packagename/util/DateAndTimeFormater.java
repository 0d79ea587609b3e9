/*
 * Converts Dates to display strings for list rows and parses date strings received as text. The
 * formatters build a locale-aware DateFormat on each call. Some replace the day with a localized
 * today or yesterday label when the date falls on the current or previous calendar day. Failures
 * while formatting turn into the placeholder "date". Parsing picks one of four regex and pattern
 * pairs whose regex matches the whole input, then parses with SafeSimpleDateFormat in the
 * requested time zone. The combined formatters call the date and time formatters separately and
 * join their results with a space or a newline.
 */
package unique.packagename.util;

import android.content.Context;

import com.beeptool.beeptool.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DateAndTimeFormater {
	
	private static final String LIST_ROW_DURATION_FORMAT = "%s:%s:%s";

	private static final String LIST_ROW_DATE_AND_TIME_FORMAT = "%s %s";
	private static final String LIST_ROW_DATE_AND_TIME_FORMAT_TWO_LINES = "%s\n%s";
	private static final String LIST_ROW_DATE_AND_TIME_FORMAT_SINGLE_LINE = "%s %s";	
	
	/**
	 * Each pair holds a regex that must match the entire input and the SimpleDateFormat pattern
	 * used when it does; parseToDate tries the pairs in the order main, other, old, HTTP.
	 */
	public static final String[] dateFormatMain = new String[] {
		"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "yyyy-MM-dd HH:mm:ss"
	};
	
	public static final String[] dateFormatOther = new String[] {
		"\\d{2}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "yy-MM-dd HH:mm:ss"
	};
	
	public static final String[] dateFormatOld = new String[] {
		"\\d{2}/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\w{2}", "MM/dd/yyyy hh:mm:ss a"	
	};
	
	public static final String[] dateFormatHttpDate = new String[] {
		"\\w{3}, \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d \\w{3}", "EEE, dd MMM yyyy HH:mm:ss zzz"
	};

	private static Locale provideCurrentLocale(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// This overwrites the configuration locale read just above, so every formatter here uses
		// the JVM default locale.
		locale = Locale.getDefault();
		return locale;
	}

	private static String getTodayStringResource(Context context) {
		return context.getResources().getString(R.string.date_today);
	}

	/**
	 * Splits a count of seconds into h:mm:ss, with the hours neither padded nor capped: 3725 gives
	 * 1, 2 and 5, printed as "1:02:05", and 90000 gives "25:00:00".
	 */
	public static String formatTimeAsListRow(final int seconds) {
		String timeString;
		final int hours = seconds / 3600;
		final int minutes = (seconds % 3600) / 60;
		final int secs = (seconds % 3600) % 60;
		
		String minutesString = String.valueOf(minutes);
		String secondsString = String.valueOf(secs);

		if (minutes < 10) {
			minutesString = "0" + minutesString;
		}
		if (secs < 10) {
			secondsString = "0" + secondsString;
		}
		
		timeString = String.format(LIST_ROW_DURATION_FORMAT, hours, minutesString, secondsString);
		return timeString;
	}

	public static String formatDateDayAsListRow(final Context context, final Date date) {
		final DateFormat dateFormat = DateFormat.getDateInstance(SimpleDateFormat.SHORT, provideCurrentLocale(context));

		String dateString;

		// For today only the localized label is returned; the short date appears only for other
		// days.
		final boolean isToday = isToday(date);
		if (isToday) {
			dateString = getTodayStringResource(context);
		} else {
			try {
				dateString = dateFormat.format(date);
			} catch (final Throwable e) {
				dateString = catchDateParseExc(context, date, e);
			}
		}

		return dateString;
	}

	public static String formatDateDayMedium(final Context context, final Date date) {
		
		final DateFormat dateFormat = DateFormat.getDateInstance(SimpleDateFormat.MEDIUM, provideCurrentLocale(context));

		String dateString;
		try {
			dateString = dateFormat.format(date);
		} catch (final Throwable e) {
			dateString = catchDateParseExc(context, date, e);
		}
		return dateString;
	}

	public static String formatDateTimeAsListRow(final Context context, final Date date) {
		final DateFormat timeFormat = DateFormat.getTimeInstance(SimpleDateFormat.SHORT, provideCurrentLocale(context));
		timeFormat.setTimeZone(TimeZone.getDefault());

		String timeString;
		try {
			timeString = timeFormat.format(date);
		} catch (final Throwable e) {
			timeString = catchDateParseExc(context, date, e);
		}

		return timeString;
	}
	
	/**
	 * Today shows the time of day, yesterday shows the fixed English word "yesterday", and any
	 * other day shows the short date in the default time zone.
	 */
	public static String formatDateAsDateOrTime(Context context, Date date) {
		DateFormat dateFormat = DateFormat.getDateInstance(SimpleDateFormat.SHORT, provideCurrentLocale(context));
		dateFormat.setTimeZone(TimeZone.getDefault());
		
		String dateString;
		
		boolean isToday = DateAndTimeFormater.isToday(date);
		if (isToday) {
			dateString = dateToAMPMformat(date);
		} else {
			boolean isYesterday = isYesterday(date);
			if(isYesterday) {
				dateString = "yesterday";
			} else {
				try {
					dateString = dateFormat.format(date); 
				} catch(Throwable e) {
					dateString = catchDateParseExc(context, date, e);
				}
			}
		}
		
		return dateString;
	}
	
	private static String dateToAMPMformat(Date date) {
		// HH is the 24-hour field, and the AM/PM marker is appended after it, using the default
		// locale.
		DateFormat ampmFormat = new SimpleDateFormat("HH:mm a");
		return ampmFormat.format(date);
	}
	
	/**
	 * Compares year and day-of-year with a calendar moved back one day, so month and year
	 * boundaries work: on the first day of a year, the last day of the previous year counts. A
	 * null date gives false.
	 */
	private static boolean isYesterday(Date date) {
		boolean isYesterday = true;
		
		Date serverDate = Calendar.getInstance().getTime();
		
		if((date == null) || (serverDate == null)) {
			isYesterday = false; 
		} else {
			Calendar yesterdayCal = Calendar.getInstance();
			yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);
			
			Calendar dateCal = Calendar.getInstance();
			dateCal.setTime(date);
			
			isYesterday = ((yesterdayCal.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR))
							&& (yesterdayCal.get(Calendar.DAY_OF_YEAR) == dateCal.get(Calendar.DAY_OF_YEAR)));
		}
		
		return isYesterday;
	}

	/**
	 * Fallback for every formatting failure: it returns the fixed placeholder "date" whatever the
	 * input or throwable, and the toString result is not used.
	 */
	private static String catchDateParseExc(Context context, final Date date, final Throwable t) {
		if (date != null) {
			date.toString();
		}
		final String dateString = "date";
		return dateString;
	}

	public static String formatDateAsDateAndTime(final Context context, final Date date) {
		final String datePart = DateAndTimeFormater.formatDateDayAsListRow(context, date);
		final String timePart = DateAndTimeFormater.formatDateTimeAsListRow(context, date);

		String dateAndTimeString;

		// formatDateDayAsListRow already replaces today's date with the today label, so for today
		// only the time is shown rather than the label followed by the time.
		if (isToday(date)) {
			dateAndTimeString = timePart;
		} else {
			dateAndTimeString = String.format(LIST_ROW_DATE_AND_TIME_FORMAT, datePart, timePart);
		}

		return dateAndTimeString;
	}

	public static String formatDateAsDateAndTimeTwoLines(final Context context, final Date date) {
		final String datePart = DateAndTimeFormater.formatDateDayAsListRow(context, date);
		final String timePart = DateAndTimeFormater.formatDateTimeAsListRow(context, date);

		final String dateAndTimeString = String.format(LIST_ROW_DATE_AND_TIME_FORMAT_TWO_LINES, datePart, timePart);

		return dateAndTimeString;
	}

	/**
	 * A null date gives false; otherwise the calendar day is compared in the default time zone.
	 */
	public static boolean isToday(Date serverDate) {
		Date today = Calendar.getInstance().getTime();
		
		if((serverDate == null) || (today == null)) {
			return false;
		} else {
			return compareDatesByDate(serverDate, today);
		}
	}
	
	/**
	 * Uses the deprecated Date getters, which read the default time zone, so two instants on the
	 * same UTC day can still compare unequal; a null argument throws NullPointerException.
	 */
	public static boolean compareDatesByDate(Date date1, Date date2) {
		return (date1.getYear() == date2.getYear()) && 
			   (date1.getMonth() == date2.getMonth()) && 
			   (date1.getDate() == date2.getDate());
	}
	
	public static Date parseToDateFromUTC(String destDate) throws ParseException {
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		return parseToDate(destDate, timeZone);
	}
	
	/**
	 * Each regex is compiled on every call and must match the whole string. Text shaped like
	 * yyyy-MM-dd HH:mm:ss takes the first pair and yy-MM-dd HH:mm:ss the second, because the
	 * second regex needs a dash after two digits. Anything matching none of the four throws
	 * ParseException at offset 0.
	 */
	public static Date parseToDate(String destDate, TimeZone timeZone) throws ParseException {
		Date safeDate;
		
		if(Pattern.compile(dateFormatMain[0]).matcher(destDate).matches()) {
			safeDate = DateAndTimeFormater.parseDateByFormat(destDate, dateFormatMain[1], timeZone);
		} else if(Pattern.compile(dateFormatOther[0]).matcher(destDate).matches()) {
			safeDate = DateAndTimeFormater.parseDateByFormat(destDate, dateFormatOther[1], timeZone);
		} else if(Pattern.compile(dateFormatOld[0]).matcher(destDate).matches()) {
			safeDate = DateAndTimeFormater.parseDateByFormat(destDate, dateFormatOld[1], timeZone);
		} else if(Pattern.compile(dateFormatHttpDate[0]).matcher(destDate).matches()) {
			safeDate = DateAndTimeFormater.parseDateByFormat(destDate, dateFormatHttpDate[1], timeZone);
		} else {
			throw new ParseException("Error parsing date: " + destDate, 0);
		}
		
		return safeDate;
	}
	
	public static Date parseDateByFormatFromUTC(String destDate, String format) throws ParseException {
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		return parseDateByFormat(destDate, format, timeZone);
	}

	/**
	 * Parse the date from a string, using a given format and a TimeZone.
	 * Format samples:
	 * yyyy-MM-dd HH:mm:ss - 2013-12-01 12:00:00
	 * EEE, dd MMM yyyy HH:mm:ss zzz - Sun, 01 Dec 2013 12:00:00 PST
	 *
	 * @return return date from string
	 */
	public static Date parseDateByFormat(String destDate, String format, TimeZone timeZone) throws ParseException {
		SafeSimpleDateFormat dateFormat = new SafeSimpleDateFormat(format);
		dateFormat.setTimeZone(timeZone);
		// The fresh Date is always replaced by the result of parse.
		Date safeDate = new Date();
		safeDate = dateFormat.parse(destDate);

		return safeDate;
	}
	
	/**
	 * Uses the medium date style, unlike the list-row variants, and always includes the date, even
	 * for today.
	 */
	public static String formatDateAsDateAndTimeSingleLine(Context context, Date date) {
		String datePart = DateAndTimeFormater.formatDateDayMedium(context, date);
		String timePart = DateAndTimeFormater.formatDateTimeAsListRow(context, date);

		String dateAndTimeString = String.format(LIST_ROW_DATE_AND_TIME_FORMAT_SINGLE_LINE, datePart, timePart);

		return dateAndTimeString;
	}

	/**
	 * Like formatDateAsDateOrTime, but today and yesterday become localized labels instead of a
	 * time and the English word.
	 */
	public static String formatDateAsDateOrTimeTodayYesterday(Context context, Date date) {
		DateFormat dateFormat;
		String dateString;
		
		boolean isToday = isToday(date);
		
		if (isToday) {
			dateString = context.getString(R.string.date_today);
		} else if (isYesterday(date))
		{
			dateString = context.getString(R.string.yesterday);
		} else {
			try {
				dateFormat = DateFormat.getDateInstance(SimpleDateFormat.SHORT, provideCurrentLocale(context));
				dateFormat.setTimeZone(TimeZone.getDefault());
				dateString = dateFormat.format(date);
			} catch(Throwable e) {
				dateString = catchDateParseExc(context, date, e);
			}
		}
		return dateString;
	}

	/**
	 * Calendar.add clamps an out-of-range day, so adding one year to 29 February lands on 28
	 * February; a negative count moves backwards.
	 */
	public static Date appendDateYears(Date date, int years)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.YEAR, years);
		return cal.getTime();
	}
	
	public static Date appendDateDays(Date date, int day)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, day);
		return cal.getTime();
	}

	/**
	 * With Calendar.add, HOUR shifts by whole hours and carries into the date, so 25 hours moves
	 * one day and one hour forward.
	 */
	public static Date appendDateHours(Date date, int hours)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.HOUR, hours);
		return cal.getTime();
	}
}
