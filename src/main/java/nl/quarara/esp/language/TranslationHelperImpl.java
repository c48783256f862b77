/*
 * Supplies translations in the current user's locale: each method reads the locale from
 * ESPUserContext at call time and delegates to LanguageHelper, so the helper keeps no per-user
 * state of its own.
 */
package nl.quarara.esp.language;

import java.io.Serializable;
import java.util.Locale;

import nl.quarara.esp.servlet.ESPUserContext;
import nl.quarara.esp.util.TranslationHelper;

public class TranslationHelperImpl implements TranslationHelper, Serializable {

	private static final long serialVersionUID = -8228858882276798937L;

	private static TranslationHelper helper;

	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public static TranslationHelper getInstance() {
		if (helper == null) {
			helper = new TranslationHelperImpl();
		}
		return helper;
	}

	@Override
	public Locale getLocale() {
		return ESPUserContext.getLocale();
	}

	@Override
	public String translate(String text) {
		return LanguageHelper.getString(text, ESPUserContext.getLocale());
	}

	@Override
	public String translateFirstToUpper(String text) {
		text = LanguageHelper.getString(text, ESPUserContext.getLocale());
		// Skips null or empty translations, which have no first character to change.
		if (text != null && text.length() > 0) {
			// Only the first character changes, so a translation of "open files" comes back as
			// "Open files".
			return Character.toUpperCase(text.charAt(0)) + text.substring(1);
		}
		return text;
	}

	@Override
	public String translate(String template, Object obj, boolean translateParameters) {
		return LanguageHelper.getString(template, obj, ESPUserContext.getLocale(), translateParameters);
	}

	@Override
	public String translate(String template, Object obj) {
		return LanguageHelper.getString(template, obj, ESPUserContext.getLocale());
	}

	@Override
	public String translate(String template, Object[] obj, boolean translateParameters) {
		return LanguageHelper.getString(template, obj, ESPUserContext.getLocale(), translateParameters);
	}

	@Override
	public String translate(String template, Object[] obj) {
		return LanguageHelper.getString(template, obj, ESPUserContext.getLocale());
	}

}
