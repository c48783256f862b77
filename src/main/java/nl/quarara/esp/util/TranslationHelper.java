package nl.quarara.esp.util;

import java.io.Serializable;
import java.util.Locale;

public interface TranslationHelper extends Serializable {

	public Locale getLocale();


	/**
	 * Translates the key to a locale specific text, without substituting
	 * variables.
	 *
	 * @param key the key
	 * @return the translation
	 */
	public String translate(String key);


	/**
	 * Translates the key to a locale specific text with capitals, without
	 * substituting variables.
	*
	 * @param key the key
	 * @return the translation
	 */
	public String translateFirstToUpper(String key);


	/**
	 * Translates the key to a locale specific text and capitalisizes every first
	 * letter of the sentence.
	 *
	 * @param key the key
	 * @param value the variable to be substituted
	 *
	 */
	public String translate(String key, Object value, boolean toUpper);


	/**
	 * Translates the key to a locale specific text with a String to be substituted
	 * as a variable.
	 *
	 * @param key the key
	 * @param value the variable to be substituted
	 *
	 */
	public String translate(String key, Object value);


	/**
	 * Translates the key to a locale specific text and capitalisizes every first
	 * letter of the sentence.
	 *
	 * @param key the key
	 * @param values the array of variables to be substituted
	 *
	 */
	public String translate(String key, Object[] values, boolean toUpper);


	/**
	 * Translates the key to a locale specific text with a array of variables
	 * substituted.
	 *
	 * @param key the key
	 * @param values the array of variables to be substituted
	 *
	 */
	public String translate(String key, Object[] values);

}
