package nl.quarara.esp.servlet;

import javax.servlet.http.HttpSession;

import nl.quarara.vegas.SettingsStore;

/**
 * Manages user scoped session attributes. The session scoped attribute store
 * uses thread local concept to ensure each session is an instance and that they
 * are thread safe.
 */
public class ESPSessionContext
{
  private static final String SETTINGS_STORE = "vgsttngsstr";

  /**
   * ThreadLocal class for storing a session using the thread local concept.
   */
  private static class ESPThreadLocalSessionContext extends InheritableThreadLocal
  {
    public void setSession(HttpSession session)
    {
      set(session);
    }

    public HttpSession getSession()
    {
      return (HttpSession) get();
    }
  }

  /**
   * Thread local holder of the session
   */
  private static ESPThreadLocalSessionContext espSessionContext = new ESPThreadLocalSessionContext();

  /**
   * Set's the user's HttpSession object that's used with this context.
   * 
   * @param session The HttpSession for this user
   */
  public static void setSession(HttpSession session)
  {
    espSessionContext.setSession(session);
  }

  /**
   * Returns the unique session id for this session context.
   */
  public static String getSessionId()
  {
    HttpSession session = espSessionContext.getSession();
    return session == null ? null : session.getId();
  }

  /**
   * Get an attribute within user's HttpSession.
   */
  public static Object getSessionAttribute(String key)
  {
    HttpSession session = espSessionContext.getSession();
    return session == null ? null : session.getAttribute(key);
  }

  /**
   * Set an attribute within the user's HttpSession.
   */
  public static void setSessionAttribute(String key, Object value)
  {
    espSessionContext.getSession().setAttribute(key, value);
  }

  /**
   * Remove an attribute from user's HttpSession.
   */
  public static void removeSessionAttribute(String key)
  {
    HttpSession session = espSessionContext.getSession();
    if (session != null)
    {
      try
      {
        session.removeAttribute(key);
      }
      catch (IllegalStateException e)
      {
        // no-op
      }
    }
  }

  /**
   * Method to store the rebuilt settings store in the session
   */
  public static void setSettingStore(SettingsStore store){
    setSessionAttribute(SETTINGS_STORE, store);
  }

  /**
   * Method to retrieve the rebuild settings store 
   */
  public static SettingsStore getSettingsStore(){
    return (SettingsStore) getSessionAttribute(SETTINGS_STORE);
  }
  
  /**
   * Method to retrieve the configuration that contains all the required settings
   */
  public static Configuration getConfiguration()
  {
    return (Configuration) getSessionAttribute("esp_config");
  }  
}
