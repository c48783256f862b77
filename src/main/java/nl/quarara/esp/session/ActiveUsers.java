/*
 * Keeps one static registry of logged-in sessions, keyed by session id, plus a global flag that
 * blocks new logins. addUser records a session, removeUser and removeSession drop one, and
 * getSessions returns the live entries while marking the caller's own session as current and
 * pruning invalidated ones.
 */
package nl.quarara.esp.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HttpDataObject;

/**
 * Houdt de ingelogde sessions bij
 */
public class ActiveUsers {

	public static synchronized void addUser(String userId, String userName, DataObject dataObject)
			throws Exception {
		if (allLoginsBlocked) {
			throw new Exception("esp-label-all-logins-blocked");
		}
		HttpSession session = null;
		int i = 0;
		HttpServletRequest request = ((HttpDataObject) dataObject).getRequest();
		// With i++ < 10 the body runs at most ten times: the calls where i is 1 to 4 use
		// getSession(), and those where i is 5 to 10 use getSession(true).
		while ((session == null || session.getId() == null) && i++ < 10) {
			session = i < 5 ? request.getSession() : request.getSession(true);
		}
		
		SessionInfo info = new SessionInfo(userId, userName, session, dataObject.getLocale());
		// A second addUser for the same session id replaces the earlier entry.
		sessions.put(session.getId(), info);
	}
	
	public static synchronized void removeUser(DataObject dataObject) {
		removeSession(((HttpDataObject) dataObject).getRequest().getSession());
	}

	/**
	 * Verwijderd een gebruiker uit <code>sessions</code>
	 * @param session De sessie van de gebruiker
	 */
	public static synchronized void removeSession(HttpSession session) {
		sessions.remove(session.getId());
	}
	
	public static synchronized List getSessions(DataObject dataObject) {
		String current = ((HttpDataObject) dataObject).getRequest().getSession().getId();
		List deletelist = new ArrayList();
		List list = new ArrayList(sessions.size());
		Iterator iterator = sessions.keySet().iterator();
		while (iterator.hasNext()) {
			String sessionId = (String) iterator.next();
			SessionInfo sessionInfo = (SessionInfo) sessions.get(sessionId);
			if (sessionInfo == null)
				continue;
			HttpSession session = sessionInfo.getSession();
			// Flags the caller's own entry, so the adapter can show it and disable finishing it.
			if (current.equals(session.getId()))
				sessionInfo.setCurrent(true);
			else
				sessionInfo.setCurrent(false);
			// Dead sessions are gathered and removed after the loop, because removing them from
			// the map mid-iteration would break this key-set iterator.
			try {
				// een invalidated sessie gooit hier een IllegalStateException
				session.getAttribute("dummy"); // attribute bestaat ook niet...
			} catch (IllegalStateException e) {
				deletelist.add(sessionId);
				continue;
			}
			list.add(sessionInfo);
		}
		iterator = deletelist.iterator();
		while (iterator.hasNext()) {
			String sessionId = (String) iterator.next();
			sessions.remove(sessionId);
		}
		return list;
	}
	
	/**
	 * Shared by all callers and guarded by the class lock in the synchronized methods.
	 */
	private static Map sessions = new HashMap();
	private static boolean allLoginsBlocked = false;
	public static boolean isAllLoginsBlocked() { return allLoginsBlocked; }
	public static void setAllLoginsBlocked(boolean allLoginsBlocked) { ActiveUsers.allLoginsBlocked = allLoginsBlocked; }
}
