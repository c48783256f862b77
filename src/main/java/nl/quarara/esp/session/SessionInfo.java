/*
 * Holds a user's login details and session start time, for display.
 */
package nl.quarara.esp.session;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpSession;

/**
 * SessionInfo bevat de inloggegevens van een HttpSession op het ESP-systeem
 */
public class SessionInfo implements Serializable
{
	private static final long serialVersionUID = 3076743953513144041L;

	private String userId;
	private String userName;
	/**
	 * Set when the object is created, which is taken as the session's start.
	 */
	private Date startDate = new Date();
	private Locale locale;
	/**
	 * Transient, so after deserialization getSession returns null while the other fields survive.
	 */
	private transient HttpSession session;
	private boolean current;
	
	public SessionInfo(String userId, String userName, HttpSession session, Locale locale)
	{
		this.userId = userId;
		this.userName = userName;
		this.session = session;
		this.locale = locale;
	}
	
	public String getUserId() { return userId; }

	public String getUserName() { return userName; }
	
	public Date getStartDate() { return startDate; }

	public String getFormattedStartDate() {
		// Medium date style with long time style, formatted for the locale given at construction.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, locale).format(startDate);
	}
	
	public HttpSession getSession() { return session; }

	public boolean getCurrent() {
		return current;
	}
	
	public void setCurrent(boolean current) {
		this.current = current;
	}
}
