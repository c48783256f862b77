package nl.quarara.esp.language;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPUserContext;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.jeelog.Log;

/**
 * Provide easy access to resource bundle based text for the current user's
 * locale. All the ESPLabels and ESPMessages need to get translated.
 *<P>
 * A resource bundle family usually consists of a default resource bundle and a
 * variety of resource bundles, one for each specific locale supported. The
 * string name of the bundle is called a base name (for example: Text, Text_en,
 * Text_it, Text_en_US).
 * <p>
 * The base name is added in front of the rest to create a package name and file
 * name. A single underscore character separates each part. The extension of a
 * resource bundle is ".properties".
 * <p>
 * It's also possible to translate individual parameters (they also are keys to
 * resources). By passing boolean "translateParameters".
 * <p>
 * Order of priority to search for resources: 1) custom translaters 2)
 * resources of the application (configured text codes path) 3) resources added
 * with addBasePath 4) resources of ESP. Remarks: Files are searched using ESPs
 * ClassLoader.
 * 
 * 
 * @see java.lang.Class
 * @see java.util.Locale
 * @see java.util.PropertyResourceBundle
 * @see Translater
 * 
 */

public final class LanguageHelper {
	/**
	 * The ESP texts, resolved through this class's ClassLoader and always searched last.
	 */
	private final static String BASENAME = "language-support/Texts";

	/**
	 * List of all used basepaths as sorted on order of search
	 */
	private final static ArrayList basePaths = new ArrayList(1);

	/**
	 * Cache where all used Maps are kept for later reuse.
	 */
	private static Map translationMappings = new HashMap(1);

	/**
	 * Separator used to denote different levels in filenames. This to make
	 * splitting filenames to determine paths easier between operating systems.
	 */
	private static String fileSeparator = System.getProperty("file.separator");

	/**
	 * Operating system dependent line separator
	 */
	private static String lineSeparator = System.getProperty("line.separator");

	/**
	 * The default locale is used when no specific locale is given for a user.
	 * Updated through "getLanguageMapping" whenever such is properly used by
	 * application developer
	 */
	private static Locale defaultlocale = ESPUserContext.getLocale();

	/**
	 * Shared formatter; protect every usage of this formatter with a
	 * synchronized(formatter){}
	 */
	static MessageFormat formatter = new MessageFormat("");

	/**
	 * Used in debugging to write out all missing senteces of your application
	 */
	static FileWriter writer = null;

	/**
	 * Only write keys to file once multiple request for same key might come at
	 * same time
	 */
	static ArrayList writtenKeys = new ArrayList();

	/**
	 * In debugging, missing sentences are added to the resources
	 */
	static boolean debug = Log.debug();

	/**
	 * When set, it is consulted before any resource bundle.
	 */
	static Translater translater;

	static {
		basePaths.add(BASENAME);
	}

	/**
	 * Add the path+basename of another resource bundle set. For example a
	 * project specific resource bundle (project/lang/SOL_nl.properties)
	 * 
	 * @param basePath
	 */
	public static synchronized void addBasePath(String basePath) {
		// Null or blank paths are ignored. Paths are trimmed before the duplicate check, so " a "
		// and "a" count as the same.
		if (basePath == null)
			return;
		basePath = basePath.trim();
		if (basePath.length() == 0)
			return;

		// Check if not allready added
		for (int i = 0; i < basePaths.size(); i++) {
			if (basePath.equals(basePaths.get(i))) {
				// Already added
				return;
			}
		}

		// Inserting at index 0 searches later-added paths before earlier ones. BASENAME, added in
		// the static block, always stays last.
		basePaths.add(0, basePath);
	}

	/**
	 * Return the translation for the given key
	 * 
	 * @param key
	 * @return
	 */
	public static String getString(String key) {
		// Uses the locale last stored by getLanguageMapping or setDefaultlocale.
		return getString(key, defaultlocale);
	}

	/**
	 * Return the translation for the given key for specified locale and use
	 * parameter to replace placeholders in template
	 * 
	 * @param templateKey
	 * @param parameter
	 * @param locale
	 * @return
	 */
	public static String getString(String templateKey, Object parameter, Locale locale) {
		// A single parameter is wrapped in a one-element array, and parameters are translated by
		// default.
		return getString(templateKey, new Object[] { parameter }, locale, true);
	}

	/**
	 * Return the translation for the given key for specified locale and use
	 * parameter to replace placeholders in template<br>
	 * If any of the parameters is a key and it needs to be translated an
	 * instance of the parameters needs to get translated.
	 * 
	 * @param templateKey
	 * @param parameter
	 * @param locale
	 * @param translateParameters
	 * @return
	 */
	public static String getString(String templateKey, Object parameter, Locale locale, boolean translateParameters) {
		return getString(templateKey, new Object[] { parameter }, locale, translateParameters);
	}

	/**
	 * Return the translation for the given key for the default locale of this
	 * server and use parameter to replace placeholders in template<br>
	 * If any of the parameters is a key and it needs to be translated an
	 * instance of the parameters needs to get translated.
	 * 
	 * @param templateKey
	 * @param parameter
	 * @param translateParameters
	 * @return
	 */
	public static String getString(String templateKey, Object parameter, boolean translateParameters) {
		// Uses the JVM default locale, not the stored defaultlocale.
		return getString(templateKey, new Object[] { parameter }, Locale.getDefault(), translateParameters);
	}

	/**
	 * Return the translation for the given key for specified locale and use
	 * parameter to replace placeholders in template
	 * 
	 * @param templateKey
	 * @param parameters
	 * @param locale
	 * @return
	 */
	public static String getString(String templateKey, Object[] parameters, Locale locale) {
		return getString(templateKey, parameters, locale, true);
	}

	/**
	 * Return the translation for the given key for the current server default
	 * locale and use parameter to replace placeholders in template.<br>
	 * If any of the parameters is a key and it needs to be translated an
	 * instance of the parameters needs to get translated.
	 * 
	 * @param templateKey
	 * @param parameters
	 * @return
	 */
	public static String getString(String templateKey, Object[] parameters) {
		return getString(templateKey, parameters, Locale.getDefault(), true);
	}

	/**
	 * Get localized label for given key using default applications texts
	 * 
	 * @param key
	 * @param locale
	 * @return
	 */
	public static String getString(String key, Locale locale) {
		if (key == null)
			return null;

		// Determine texts path
		String baseName = null;
		// Without a session configuration or a configured text codes path, baseName stays null and
		// the application step is skipped.
		Configuration config = (Configuration) ESPSessionContext.getSessionAttribute("esp_config");
		if (config != null)
			if ((baseName = config.getTextCodesPath()) != null)
				baseName = config.getTextCodesPath();

		return getString(key, null, false, locale, baseName);
	}

	/**
	 * Return the translation for the given key for specified locale and use
	 * parameter to replace placeholders in template and localize any parameter
	 * passed.
	 * 
	 * @param key
	 * @param parameters
	 * @param translateParameters
	 * @param locale
	 * @return
	 */
	public static String getString(String key, Object[] parameters, Locale locale, boolean translateParameters) {
		if (key == null)
			return null;

		// Determine texts path
		String baseName = null;
		Configuration config = (Configuration) ESPSessionContext.getSessionAttribute("esp_config");
		if (config != null)
			if ((baseName = config.getTextCodesPath()) != null)
				baseName = config.getTextCodesPath();

		return getString(key, parameters, translateParameters, locale, baseName);
	}

	/**
	 * Return the translation for the given key for specified locale and use
	 * parameter to replace placeholders in template and localize any parameter
	 * passed.
	 * 
	 * @param key
	 * @param parameters
	 * @param translateParameters
	 * @param locale
	 * @param baseName
	 *            Basename relative to ClassLoader path for app specific texts
	 * @return
	 */
	private static String getString(String key, Object[] parameters, boolean translateParameters, Locale locale,
			String baseName) {
		if (key == null)
			return null;
		String translation = null;

		// search aplication for latest entry
		for (int i = -2; i < basePaths.size(); i++) {
			if (i < 0) {
				if (i == -2) {
					if (translater != null)
						translation = translater.translate(key, parameters, translateParameters, locale);
					else
						continue;
				} else {
					if (baseName == null) {
						continue;
					}
					// Application specific property
					translation = getTranslatedCode(baseName, locale, key);
				}
			} else {
				translation = getTranslatedCode((String) basePaths.get(i), locale, key);
			}

			// A translater result also goes through the formatting below whenever parameters are
			// given.
			if (translation != null) {
				// Without parameters the template is returned untouched: placeholders stay and no
				// capitalization is applied.
				if (parameters != null) {
					// Translate all parameters if necessary
					Object[] parms = parameters;

					// localize all parameters and try to replace it with real
					// label
					if (translateParameters) {
						parms = new Object[parameters.length];
						for (int x = 0; x < parameters.length; x++) {
							// Each parameter is looked up as a key with no parameters of its own.
							// An unknown one comes back as its own text, and a null parameter
							// becomes the key "null".
							parms[x] = getString(String.valueOf(parameters[x]), null, false, locale, baseName);
						}
					}
					// If the pattern cannot be applied or formatted, the error is logged and the
					// raw template is returned.
					try {
						// Substitute parameters into string
						synchronized (formatter) {
							formatter.setLocale(locale);
							formatter.applyPattern(translation);
							translation = formatter.format(parms);
						}
						translation = firstToUpper(translation);
					} catch (Exception e) {
						Log.error(e);
					}
				}
				return translation;
			}
		}

		if (debug) {
			addToResources(key, baseName);
			Log.error("Template key '" + key + "' not found for locale '" + locale.toString() + "'");
		}

		// A missing key is returned as-is, so callers always get non-null text for a non-null key.
		return key;
	}

	/**
	 * Returns a Map containing the resourcebundle set for use in JSTL tags.
	 * 
	 * @param locale
	 * @return Map containing resourcebundle data with toString() value as keys
	 */
	public static Map getLanguageMapping(Locale locale) {
		return getLanguageMapping(BASENAME, locale);
	}

	/**
	 * Returns a Map containing the resourcebundle set for use in JSTL tags.
	 * 
	 * @param baseName
	 *            Basename relative to ClassLoader path for app specific texts
	 * @param locale
	 * @return Map containing resourcebundle data with toString() value as keys
	 */
	public static synchronized Map getLanguageMapping(String baseName, Locale locale) {
		// Returns null for a null locale, which getTranslatedCode treats as a missing key.
		if (locale == null)
			return null;

		// Save used locale as default until someone changes it
		defaultlocale = locale;

		// Check if mapping is build already
		Map languageMappings = (Map) translationMappings.get(baseName);
		// Cache is keyed first by base name, then by locale.
		if (languageMappings == null) {
			languageMappings = new HashMap(4);
			translationMappings.put(baseName, languageMappings);
		}

		if (!languageMappings.containsKey(locale)) {
			// Mapping not yet build, do it
			try {
				// Getting the bundle used GetString finds files in default
				// language.
				// To fix this after calling GetBoundle we set the default
				// locale to nothing
				// leaving us the current locale to work with.
				Locale defaultLocale = Locale.getDefault();

				// With the JVM default set to the root locale, getBundle falls back to the base
				// bundle, not to the server's default-language bundle. The finally block restores
				// the default even when loading fails.
				Locale.setDefault(new Locale(""));
				ResourceBundle bundle;
				try {
					// Load the bundle through the ClassLoader of this class
					bundle = ResourceBundle.getBundle(baseName, locale, LanguageHelper.class.getClassLoader());
				} finally {
					// Restore default locale for rest of system
					Locale.setDefault(defaultLocale);
				}

				// getKeys includes keys of parent bundles, so the map also holds fallback values
				// from the less specific files.
				languageMappings.put(locale, getMap(bundle));
			} catch (MissingResourceException e) {
				Log.error("MissingResourceException: " + e.getMessage());
			}
		}

		return (Map) languageMappings.get(locale);
	}

	private static String getTranslatedCode(String path, Locale locale, String textKey) {
		Map map = getLanguageMapping(path, locale);
		if (map != null)
			return (String) map.get(textKey);
		else
			return null;
	}

	/**
	 * Transfer a resourcebundle into a Map.
	 * 
	 * @param bundle
	 * @return
	 */
	private static Map getMap(ResourceBundle bundle) {
		Enumeration defaultlist;

		defaultlist = bundle.getKeys();

		Map map = new HashMap();
		while (defaultlist.hasMoreElements()) {
			String key = (String) defaultlist.nextElement();
			// Values are stored as the bundle's objects; getTranslatedCode casts them to String.
			map.put(key, bundle.getObject(key));
		}
		return map;
	}

	/**
	 * Translates label and tooltip of object in current s locale and it's
	 * childs (if applicable). <br>
	 * This code replaces normal label with translated one for specified Locale
	 * is necessary.
	 * 
	 * @param object
	 * @param clientLocale
	 */
	public static void translate(UIObject object, Locale clientLocale) {
		if (clientLocale == null)
			return;

		// Determine texts path
		String baseName = null;
		Configuration config = (Configuration) ESPSessionContext.getSessionAttribute("esp_config");
		if (config != null)
			if ((baseName = config.getTextCodesPath()) != null)
				baseName = config.getTextCodesPath();

		translate(object, clientLocale, baseName);
	}

	/**
	 * Translates label and tooltip of object in current s locale and it's
	 * childs (if applicable). <br>
	 * This code replaces normal label with translated one for specified Locale
	 * is necessary.
	 * 
	 * @param object
	 * @param clientLocale
	 * @param baseName
	 *            Basename relative to ClassLoader path for app specific texts
	 */
	public static void translate(UIObject object, Locale clientLocale, String baseName) {
		if (clientLocale == null)
			return;

		// An object already in the requested locale is not translated again, but its children are
		// still visited.
		if (!clientLocale.equals(object.getLocale())) {
			if (object.getLanguageCode() != null) {
				String label = getString(object.getLanguageCode(), object.getLanguageParameters(), object
						.getTranslateParameters(), clientLocale, baseName);

				// Capitalize first character of label.
				// It is possible that label is Dutch, which will then have
				// changed into
				// a smaller first character. This looks odd to the user.
				label = firstToUpper(label);
				object.setTranslatedLabel(label);
			}

			if (object.getTooltipcode() != null)
				object.setTooltip(firstToUpper(getString(object.getTooltipcode(), null, false, clientLocale, baseName)));

			object.setLocale(clientLocale);
		}

		// Lets translate children
		if (object.hasUIObjects()) {
			for (int x = 0; x < object.getUIObjects().size(); x++) {
				// Recurses through the whole tree with the same locale and base name.
				translate((UIObject) object.getUIObjects().get(x), clientLocale, baseName);
			}
		}

	}

	/**
	 * Return locale that is used as default locale when language label
	 * translations are done without specifying a locale.
	 * 
	 * @return
	 */
	public static Locale getDefaultlocale() {
		return defaultlocale;
	}

	/**
	 * Set locale that is used as default locale when language label
	 * translations are done without specifying a locale.
	 * 
	 * @param defaultlocale
	 */
	public static void setDefaultlocale(Locale defaultlocale) {
		LanguageHelper.defaultlocale = defaultlocale;
	}

	protected void finalize() throws Throwable {
		if (writer != null) {
			writer.flush();
			writer.close();
		}
		// Call the superclass finalize method
		super.finalize();
	}

	/**
	 * If debugging place missing resources in file in application's path
	 * 
	 * @param key
	 * @param baseName
	 */
	private static void addToResources(String key, String baseName) {
		// In debug mode create file for all missing keywords
		if (key != null && key.trim().length() > 0 && baseName != null && baseName.trim().length() > 0) {
			if (writer == null) {
				// Save file in same directory as default application resource
				// bundle
				ClassLoader loader = LanguageHelper.class.getClassLoader();
				// Walks up the parent class loaders until a writable file has been opened next to
				// the resource.
				while (writer == null && loader != null) {
					String path = "";
					URL url = loader.getResource(baseName);

					// baseName is string from config which might already have
					// language extension.
					// Normal property files don't
					if (url == null) {
						url = loader.getResource(baseName + ".properties");
					}

					if (url != null) {
						// substring(1) drops the leading slash of the URL path. For example
						// "/C:/app/classes/Texts.properties" becomes
						// "C:/app/classes/Texts.properties", whose parent is "C:/app/classes".
						File base = new File(URLDecoder.decode(url.getPath()).substring(1));
						path = base.getParent();

						File file = new File(path + fileSeparator + "MissingLanguageCodes.txt");
						try {
							// FileWriter without append truncates an existing file, so each run
							// starts a new list under a dated header.
							file.createNewFile();
							if (file.canWrite()) {
								writer = new FileWriter(file);

								Calendar cal = Calendar.getInstance();
								SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
								writer.write("Missing tags on:" + format.format(cal.getTime()) + lineSeparator);
							}
						} catch (IOException e) {
						}
					}
					// Moves to the parent loader only while no file could be opened. Once a writer
					// exists it is reused for later keys.
					if (writer == null)
						loader = loader.getParent();
				}
			}
			try {
				// writtenKeys keeps each missing key from being written more than once while the
				// class stays loaded.
				if (writer != null && key != null && key.length() > 0 && !writtenKeys.contains(key)) {
					// Each line is written as "key=", ready to receive a value.
					writer.write(key + "=" + lineSeparator);
					writtenKeys.add(key);
					writer.flush();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Make first character upper case. When names of variables in code are
	 * underlined they might have a letter lowered.
	 * 
	 * @param text
	 * @return
	 */
	private static String firstToUpper(String text) {
		// Capitalize first character of label.
		// It is possible that label is Dutch, which will then have changed into
		// a smaller first character. This looks odd to the user.
		if (text == null || text.length() == 0 || Character.isUpperCase(text.charAt(0))) {
			return text;
		} else if (text.length() == 1) {
			return String.valueOf(Character.toUpperCase(text.charAt(0)));
		} else {
			return Character.toUpperCase(text.charAt(0)) + text.substring(1);
		}
	}

	/**
	 * Passing null removes the custom step, so lookups start at the application texts.
	 */
	public static void setTranslater(Translater translater) {
		LanguageHelper.translater = translater;
	}
}
