package nl.quarara.esp.servlet;

import java.util.Locale;

import nl.quarara.esp.language.TranslationHelperImpl;
import nl.quarara.esp.util.TranslationHelper;

/**
 * Manager for the thread local {@link TranslationHelper} storage.
 * 
 * @see TranslationHelper
 */
public class ESPTranslationContext
{
  /**
   * Thread local storage for the translation helper
   */
	private static InheritableThreadLocal itl = new InheritableThreadLocal(){
	  protected synchronized Object initialValue()
	  {
	  	return TranslationHelperImpl.getInstance();
	  }
	};

	/**
	 * Return the TranslationHelper associated with the current thread.
	 * 
	 * @return the TranslationHelper storage from the thread local object.
	 */
	public static TranslationHelper getTranslationHelper()
	{
		return (TranslationHelper)itl.get();
	}

  /**
   * @return the locale used in the current thread.
   */
	public static Locale getLocale()
	{
		return ((TranslationHelper)itl.get()).getLocale();
	}
	
	/**
	 * Stores a TranslationHelper instance as the current storage available for this thread.
	 */
	protected static void setTranslationHelper(TranslationHelper helper)
	{
		itl.set(helper);
	}

}
