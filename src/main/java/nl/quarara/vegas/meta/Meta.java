package nl.quarara.vegas.meta;

import java.io.Serializable;

/**
 * Provides meta information on an entity or a field.
 */
public interface Meta extends Serializable {
	/**
	 * Gets the text key used for gui purposes
	 *
	 * @return
	 */
	String getTextKey();

	/**
	 * Gets the text key used for gui purposes
	 *
	 * @return
	 */
	String getTextKeyShort();

	/**
	 * Gets the text key used for gui purposes
	 *
	 * @return
	 */
	String getTextKeyDescription();
}
