package nl.quarara.vegas;

/**
 * Setting business logic interface
 * 
 * @see Settings
 * 
 */
public interface Setting extends java.io.Serializable {
	/**
	 * Returns the user to whom this setting applies.
	 * 
	 * @return the user to whom this setting applies, or "ALL".
	 */
	String getUser();

	/**
	 * Returns the context within which this setting applies.
	 * 
	 * @return the context within which this setting applies, of "ALL".
	 */
	String getContext();

	/**
	 * Returns the function to which this setting applies.
	 * 
	 * @return the function to which this setting applies, of "ALL".
	 */
	String getFunction();

	/**
	 * Returns the 1st (generic) key for the given setting.
	 * 
	 * @return the 1st (generic) key for the given setting.
	 */
	String getKey1();

	/**
	 * Returns the 2nd (generic) key for the given setting.
	 * 
	 * @return the 2nd (generic) key for the given setting.
	 */
	String getKey2();

	/**
	 * Returns the 3rd (generic) key for the given setting.
	 * 
	 * @return the 3rd (generic) key for the given setting.
	 */
	String getKey3();

	/**
	 * Returns the type qualifier of the setting.
	 * 
	 * @return the type qualifier for this setting. May, but needn't have a
	 *         predefined value as given by a <code>SettingsStore.TYPE_XXX</code>
	 *         constant
	 */
	String getType();

	/**
	 * Returns the value for the setting.
	 * 
	 * @return the value for the setting.
	 */
	String getValue();

	/**
	 * Returns the user type for the setting.
	 * 
	 * @return the user type for the setting.
	 */
	String getUserType();

	/**
	 * Returns the user edit flag for the setting.
	 * 
	 * @return the user edit flag for the setting.
	 */
	boolean getUserEdit();
}
