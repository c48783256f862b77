package nl.quarara.esp.helpers;

import javax.servlet.http.Cookie;

import nl.quarara.esp.dataobject.DataObject;

/**
 * Reads and writes cookies of the client, once cookie use is switched on for the session.
 */
public abstract class CookieHelper
{
	private static final String USE_COOKIES = "esp_use_cookies";

	public static void setUseCookies(boolean useCookies, DataObject dataObject)
	{
		dataObject.setSessionAttribute(USE_COOKIES, Boolean.valueOf(useCookies));
	}

	private static boolean useCookies(DataObject dataObject)
	{
		return Boolean.TRUE.equals(dataObject.getSessionAttribute(USE_COOKIES));
	}

	/**
	 * @return the value of the client's cookie, or null
	 */
	public static String getCookie(String name, DataObject dataObject)
	{
		Cookie cookie = useCookies(dataObject) ? dataObject.getCookieFromClient(name) : null;
		return cookie == null ? null : cookie.getValue();
	}

	public static void setCookie(String name, String value, DataObject dataObject, int maxAge)
	{
		if (useCookies(dataObject))
		{
			Cookie cookie = new Cookie(name, value);
			cookie.setMaxAge(maxAge);
			dataObject.setCookieInClient(cookie);
		}
	}
}
