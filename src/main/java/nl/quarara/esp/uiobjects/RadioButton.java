package nl.quarara.esp.uiobjects;

/**
 * A RadioButton object
 *<em>Purpose:</em><br> 
 * allows to select one at choice at a time
 *
 *<em>Description:</em><br> 
 *has some properties:
 *checked, readOnly and value, value is sent to the client
 *<p>
 */

public class RadioButton extends MnemonicCompoment
{
	/** Serialver UID for java objects. */
	private static final long serialVersionUID = -5130990727344918117L;

	protected static final String tag = "radio-button";

	public static final String ATTRIBUTE_CHECKED = "checked";
	public static final String ATTRIBUTE_READONLY = "readonly";


	/**
	 * creates the RadioButton object
	 * @param label
	 * @param value
	 */
	public RadioButton(String label, String value)
	{
		super(label);
		setValue(value);
		setChecked(false);
		setReadonly(false);
	}
	
	/**
	 * Function to set the actual value
	 * @param value
	 */
	public void setValue(String value)
	{
		setAttribute("value", value);
	}
	/**
	 * gets the actual value
	 * @return String value
	 */
	public String getValue()
	{
		return getAttribute("value");
	}
	
	/**
	 * Sets the checked value
	 * @param checked
	 */
	public RadioButton setChecked(boolean checked)
	{
		setAttribute(ATTRIBUTE_CHECKED, String.valueOf(checked));
		return this;
	}
	
	/**
	 * returns the checked value
	 * @return boolean
	 */
	public boolean getChecked()
	{
		String checked = getAttribute(ATTRIBUTE_CHECKED);
		if(checked == null)
			return false;
		return checked.equals(String.valueOf(true));
	}
	/**
	 * Function to set the actual value to readonly
	 * @param isReadonly
	 */
	public void setReadonly(boolean isReadonly)
	{
		setAttribute(ATTRIBUTE_READONLY, String.valueOf(isReadonly));
	}
	
	/**
	 * Function to add an Action 
	 * @param action
	 */
	public void add(Action action)
	{
		addUIObject(action);
	}
	
	/**
	 * returns the readonly value
	 * @return boolean
	 */
	public boolean getReadonly()
	{
		String readonly =  getAttribute(ATTRIBUTE_READONLY);
		if(readonly == null)
			return false;
		return readonly.equals(String.valueOf(true));
	}
	
	/*
	 *@see nl.quarara.esp.uiobjects.UIObject#getTag()
	 */
	public String getTag()
	{
		return tag;
	}

}
