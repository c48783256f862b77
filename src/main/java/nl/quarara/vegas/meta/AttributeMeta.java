package nl.quarara.vegas.meta;

/**
 * Provides meta information on an object attribute.
 */
public interface AttributeMeta extends Meta {
	/**
	 * Returns the name of the attribute
	 *
	 * @return
	 */
	String getName();
}
