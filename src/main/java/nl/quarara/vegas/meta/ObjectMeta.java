package nl.quarara.vegas.meta;

/**
 * Provides meta information on an entity.
 */
public interface ObjectMeta extends Meta {
	/**
	 * Gets the keynames of the entity.
	 *
	 * @return
	 */
	String[] getKeyNames();

	/**
	 * Returns the name of the field containing the name (description) of the entity.
	 *
	 * @return
	 */
	String getNameField();

	/**
	 * Returns the name of the field containing the description of the entity.
	 *
	 * @return
	 */
	String getDescriptionField();

	/**
	 * Gets the attributes for this object
	 *
	 * @return
	 */
	AttributeMeta[] getAttributes();

	/**
	 * Returns the java class type to use for this meta object if a Java mapping is intended.
	 *
	 * @return
	 */
	Class getClassType();

	/**
	 * Returns an attribute of the meta object.
	 * @param attributeName
	 * @return
	 */
	AttributeMeta getAttribute(String attributeName);
}
