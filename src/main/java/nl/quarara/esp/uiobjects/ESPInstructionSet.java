package nl.quarara.esp.uiobjects;

/**
 * <p>
 * ESPInstructionSet: instructionset for ESP Client-side processing
 * </p>
 * <p>
 * This is a GLOBAL object, you only need 1 per basepage!
 * </p>
 * <p>
 * Use this function to control the clientside processing of ESP objects.
 * </p>
 * <p>
 * Allows "setInstruction, getInstruction and getInstruction(default)
 */
public class ESPInstructionSet extends UIObject
{
	/**
	 * Generated serial
	 */
	private static final long serialVersionUID = -3055713875870435180L;

	/** Indicate this UIObject's XML Tag */
	protected static final String tag = "esp";//$NON-NLS-1$

	/**
	 * Set instruction - set value per tag
	 *
	 * @param instruction the instruction
	 * @param value the value
	 */
	public void setInstruction(String instruction, String value)
	{
		setChildElement(instruction, value);
	}

	/**
	 * Get instruction - get value per tag
	 *
	 * @param instruction the instruction
	 * @return the instruction
	 */
	public String getInstruction(String instruction)
	{
		return getChildElement(instruction);
	}

	/**
	 * Get instruction - get value per tag, or default.
	 *
	 * @param instruction the instruction
	 * @param defaultValue the default value
	 * @return the instruction
	 */
	public String getInstruction(String instruction, String defaultValue)
	{
		return getDataContainer().getChildElementValue(instruction, defaultValue);
	}

	/**
	 * @see nl.quarara.esp.uiobjects.UIObject#getTag()
	 */
	public String getTag()
	{
		return tag;
	}

	/**
	 * Clear tags
	 */
	public void clearInstructions()
	{
		getDataContainer().getElements().clear();
	}
}
