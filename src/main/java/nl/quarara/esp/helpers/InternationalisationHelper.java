package nl.quarara.esp.helpers;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.quarara.esp.servlet.ESPUserContext;

/**
 * Converts dates, times and timestamps from and to the text of input fields in
 * the user's locale. A date is entered in the full format of the locale's date
 * mask (e.g. "dd-MM-yyyy") or compact as "ddMMyyyy"; a time as "HH:mm:ss" or
 * "HH:mm"; a timestamp as date mask + " HH:mm:ss". Conversions of invalid text
 * return null.
 */
public abstract class InternationalisationHelper
{
	private static final String COMPACT_DATE = "ddMMyyyy";

	private static final String TIME = "HH:mm:ss";

	/**
	 * @return the date pattern of the user's locale, each field at full width (e.g. "dd-MM-yyyy")
	 */
	public static String getDateFormatMask()
	{
		String pattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, ESPUserContext.getLocale())).toPattern();
		return pattern.replaceAll("y+", "yyyy").replaceAll("d+", "dd").replaceAll("M+", "MM");
	}

	public static String getOutputPatternForTimestamp()
	{
		return getDateFormatMask() + " " + TIME;
	}

	public static Date convertToDate(String text)
	{
		Date date = parse(text, getDateFormatMask());
		return date != null ? date : parse(text, COMPACT_DATE);
	}

	public static Time convertToTime(String text)
	{
		Date time = parse(text, TIME);
		if (time == null)
		{
			time = parse(text, "HH:mm");
		}
		return time == null ? null : new Time(time.getTime());
	}

	public static Timestamp convertToTimeStamp(String text)
	{
		Date timestamp = parse(text, getOutputPatternForTimestamp());
		return timestamp == null ? null : new Timestamp(timestamp.getTime());
	}

	public static String convertToSimple(Date date)
	{
		return format(date, getDateFormatMask());
	}

	public static String convertToOutput(Date date)
	{
		return format(date, getDateFormatMask());
	}

	public static String convert(Time time)
	{
		return format(time, TIME);
	}

	public static String convert(Timestamp timestamp)
	{
		return format(timestamp, getOutputPatternForTimestamp());
	}

	private static String format(Date date, String pattern)
	{
		return date == null ? "" : new SimpleDateFormat(pattern, ESPUserContext.getLocale()).format(date);
	}

	/**
	 * Parses the whole text, which must have the width of the pattern, strictly.
	 */
	private static Date parse(String text, String pattern)
	{
		if (text == null || text.length() != pattern.length())
		{
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, ESPUserContext.getLocale());
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		return position.getIndex() == text.length() ? date : null;
	}
}
