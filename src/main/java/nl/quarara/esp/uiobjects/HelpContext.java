package nl.quarara.esp.uiobjects;

import java.util.Locale;

public class HelpContext extends UIObject
{
	private static final long serialVersionUID = -8705338062469237614L;
	protected static final String tag = "help-context";
	public static final String ATTRIBUTE_PROCESS = "help-process";
	public static final String ATTRIBUTE_LOCALE = "help-locale";
	public static final String ATTRIBUTE_APPLICATION = "help-appl";
	public static final String ATTRIBUTE_PREFIX = "help-prefix";

	
	/**
	 * Sets the locale for this helpContext.
	 * Required for setting language specific values and for determining the file location if no file location is specified.
	 * @param aLocale
	 */
	public void setHelpLocale(Locale aLocale)
	{
		// Locale.toString joins language and country with an underscore, so Locale.US is stored as
		// "en_US". A null locale throws a NullPointerException here.
		setAttribute(ATTRIBUTE_LOCALE, (aLocale.toString()));		
	}
	
	
	/**
	 *Returns the locale string for the locale of this HelpContext
	 * returns "default" if no locale is set
	 * @return the locale string
	 */
	public String getHelpLocaleString()
	{
		String localeStr = getAttribute(ATTRIBUTE_LOCALE);
		// When no locale is set, the literal "default" is returned, so callers building a path
		// always get a segment.
		if (localeStr == null)
			return "default";
		else 
			return localeStr;
	}
	
	/**
	 * Sets the process name for this help context.
	 * Required for setting the help context specific value.
	 * @param processName
	 */
	public void setHelpProcess(String processName)
	{
		setAttribute(ATTRIBUTE_PROCESS, processName);
	}
	
	
	/**
	 * checks if a help process name is set for this help context
	 */	
	public boolean isHelpProcessNull()
	{
		// getHelpProcess maps an unset process to "", so this is the only way to tell "not set"
		// from an empty name.
		return (getAttribute(ATTRIBUTE_PROCESS) == null);

	}
	
	/**
	 * Returns the help context process name.
	 */
	public String getHelpProcess()
	{
		String helpProccessStr = getAttribute(ATTRIBUTE_PROCESS);
		// Never returns null; an unset process comes back as an empty string.
		if (helpProccessStr == null)
			return "";
		else 
			return helpProccessStr;
	}
	
	/**
	 * Set the application name.
	 * If an application its help files use prerequires its own directory.
	 * Note that if you set a prefix the application name may be part of that prefix.<br>
	 * This is meant to create an separated location for the help files of this component, 
	 * for example "AGB".<br>
	 * If this directory is part of the fullpath of your help files the name of that directory is 
	 * the applicationName.
	 * @param applicationName
	 */
	public void setApplicationName(String applicationName)
	{
		setAttribute(ATTRIBUTE_APPLICATION, applicationName);
	}

	/**
	 * Returns the application name.
	 * If no  application is set it will return an empty string.
	 * @return the application name
	 */
	public String getApplicationName()
	{
		String applicationName = getAttribute(ATTRIBUTE_APPLICATION);
		// An unset application name comes back as "", so it can be joined into a path without a
		// null check.
		if (applicationName == null)
			return "";
		else
			return applicationName;
	}
	
	/**
	 * Sets the helpfile prefix.
	 * The help-file prefix is a string that always will be omitted before the help procces name during the render proces.<br>
	 * So the prefix can be defined as "fixed" text in the html file from where the end-user con choose his/her preference 
	 * (namely process context) by selecting the help gadged.<br>
	 * This prefix can contain the application name (which also can be set), but the applicationname will not automatical be added
	 * to the prefix. 
	 * Unless if you use a loader this will represent the full path to the parent directory of the help file.<br>
	 * example: when using a wigwam this will the com/ibs/...../ path in your src or RESOURCE path.
	 * @param prefix
	 */
	public void setPrefix(String prefix)
	{
		setAttribute(ATTRIBUTE_PREFIX, prefix);
	}
	
	/**
	 * The prefix can be set for adding a directory to the helpfile path.
	 * The path of the help files, that could not be found, is build by the
	 * HelpProcess name (set by the developer of the component), the locale 
	 * (set by the developer), the prefix (set by enduser) and optional the applicationname (set by enduser).
	 * @return the prefix
	 */
	public String getPrefix()
	{
		// Unlike the other getters, this passes null through when no prefix was set.
		return getAttribute(ATTRIBUTE_PREFIX);
	}
	
	public String getTag()
	{
		return tag;
	}
}
