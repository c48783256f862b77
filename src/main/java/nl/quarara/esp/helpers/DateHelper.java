package nl.quarara.esp.helpers;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Conversions of dates and times.
 */
public abstract class DateHelper
{
	/**
	 * Converts a day-month-year string ("dd-MM-yyyy" with any separators, or
	 * "ddMMyyyy") to a date.
	 * 
	 * @return the date, or null when the string is no such date
	 */
	public static java.sql.Date getDMJToSQLDate(String dmj)
	{
		String[] parts = dmj.trim().split("\\D+");
		if (parts.length == 1 && parts[0].length() == 8)
		{
			parts = new String[] { parts[0].substring(0, 2), parts[0].substring(2, 4), parts[0].substring(4) };
		}
		try
		{
			return parts.length == 3 ? java.sql.Date.valueOf(parts[2] + "-" + parts[1] + "-" + parts[0]) : null;
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	public static String getDate(java.sql.Date date, Locale locale)
	{
		return DateFormat.getDateInstance(DateFormat.DEFAULT, locale).format(date);
	}

	public static String getTime(java.sql.Time time, Locale locale)
	{
		return DateFormat.getTimeInstance(DateFormat.DEFAULT, locale).format(time);
	}
}
