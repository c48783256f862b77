package nl.quarara.esp.helpers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Feast days (Dutch public holidays) of a year.
 */
public abstract class CalendarHelper
{
	/**
	 * @param cal a day of the year; its time of day is kept in the keys
	 * @return the feast days of the year of cal: dates (with the time of day of cal) to text codes
	 */
	public static Map getFeastDays(Calendar cal)
	{
		Map days = new HashMap();
		put(days, cal, Calendar.JANUARY, 1, "esp-newyearsday");
		int kingsDay = day(cal, Calendar.APRIL, 27).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 26 : 27;
		put(days, cal, Calendar.APRIL, kingsDay, "esp-kingsday");
		put(days, cal, Calendar.MAY, 5, "esp-liberationday");
		put(days, cal, Calendar.DECEMBER, 25, "esp-christmasday");
		put(days, cal, Calendar.DECEMBER, 26, "esp-boxingday");

		// Easter Sunday (anonymous Gregorian algorithm); the other days count from it
		int y = cal.get(Calendar.YEAR);
		int a = y % 19, b = y / 100, c = y % 100;
		int h = (19 * a + b - b / 4 - (b - (b + 8) / 25 + 1) / 3 + 15) % 30;
		int l = (32 + 2 * (b % 4) + 2 * (c / 4) - h - c % 4) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		int month = (h + l - 7 * m + 114) / 31 - 1;
		int day = (h + l - 7 * m + 114) % 31 + 1;
		put(days, cal, month, day - 2, "esp-goodfriday");
		put(days, cal, month, day, "esp-easter");
		put(days, cal, month, day + 1, "esp-eastermonday");
		put(days, cal, month, day + 39, "esp-ascensionday");
		put(days, cal, month, day + 49, "esp-whitsun");
		put(days, cal, month, day + 50, "esp-whitmonday");
		return days;
	}

	private static Calendar day(Calendar cal, int month, int day)
	{
		Calendar result = (Calendar) cal.clone();
		result.setLenient(true);
		result.set(Calendar.MONTH, month);
		result.set(Calendar.DAY_OF_MONTH, day);
		return result;
	}

	private static void put(Map days, Calendar cal, int month, int day, String textCode)
	{
		days.put(day(cal, month, day).getTime(), textCode);
	}
}
