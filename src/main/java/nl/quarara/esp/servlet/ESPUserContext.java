package nl.quarara.esp.servlet;

import java.util.Locale;

/**
 * Holds the locale of the current user for the current thread (set per request
 * by ESPConversation).
 */
public class ESPUserContext
{
  /**
   * Thread local holder of the locale
   */
  private static InheritableThreadLocal espUserLocale = new InheritableThreadLocal();

  /**
   * @return the locale of the current user; the default locale when none is set.
   */
  public static Locale getLocale()
  {
    Locale locale = (Locale) espUserLocale.get();
    return locale == null ? Locale.getDefault() : locale;
  }

  /**
   * Set's the locale of the current user.
   */
  public static void setLocale(Locale locale)
  {
    espUserLocale.set(locale);
  }
}
