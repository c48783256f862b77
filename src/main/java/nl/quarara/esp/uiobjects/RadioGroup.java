package nl.quarara.esp.uiobjects;

import java.util.Iterator;
import java.util.Map;

/**
 * A RadioGroup object
 *<em>Purpose:</em><br> 
 * allows to select only one button in a list of buttons
 *
 *<em>Notes:</em><br> 
 *Will only answer with the value of the selected button
 *<p>
 */

public class RadioGroup extends UIObject
{
	/** Serialver UID for java objects. */
	private static final long serialVersionUID = 5429342982268035094L;
	private String _selectedValue;// where the selected value will be stored...
	private transient boolean isReadOnly = false;
	protected static final String tag = "radio-group";

	protected static final String LIST_HORIZONTAL = "list_horizontal";

	/**
	 * starts a new RadioGroup, gives it a label
	 * @param label
	 */
	public RadioGroup(String label)
	{
		super.setLabel(label);
		setName("rg" + getId());
	}
	
	/**
	 * starts a new RadioGroup, gives it a label and a name
	 * @param label
	 * @param name 
	 */
	public RadioGroup(String label, String name)
	{
		super.setLabel(label);
		setName(name == null ? "rg" + getId() : name);
	}

	/*
	 *@see nl.quarara.esp.uiobjects.UIObject#getTag()
	 */
	public String getTag()
	{
		return tag;
	}

	/**
	 * adds a RadioButton object to the group
	 * @param radioButton
	 */
	public void add(RadioButton radioButton)
	{
		radioButton.setReadonly(isReadOnly);
		addUIObject(radioButton);
	}

	/**
	 * updates the selected value of the radiogroup from the request parameters
	 *@param x_parameterMap
	 */
	protected void updateField(Map x_parameterMap)
	{
		String[] values = (String[]) x_parameterMap.get(getName());
		if (values != null && values.length > 0)
		{
			setSelectedValue(values[0]);
		}
	}

	/**
	 * gets the _selectedValue
	 * @return String _selectedValue
	 */
	public String getSelectedValue()
	{
		return _selectedValue;
	}

	/**
	 * sets the _selectedValue, will check the button with that value
	 * @param string set new value
	 */
	public void setSelectedValue(String string)
	{
		_selectedValue = string;
		checkRadioButton(_selectedValue);
	}

	/**
	 * allows to turn the whole RadioButton list to readonly
	 * @param isReadOnly
	 */
	public void setReadonly(boolean isReadOnly)
	{
		this.isReadOnly = isReadOnly;
		for (Iterator it = getUIObjects().iterator(); it.hasNext();)
		{
			RadioButton rb = (RadioButton) it.next();
			rb.setReadonly(isReadOnly);
		}
	}

	/**
	 * Function to determine the list to readonly value 
	 * @return boolean
	 */
	public boolean isReadonly()
	{
		return isReadOnly;
	}

	/**
	 * Function to change the selected RadioButton
	 * @param value
	 */
	protected void checkRadioButton(String value)
	{
		for (Iterator it = getUIObjects().iterator(); it.hasNext();)
		{
			RadioButton rb = (RadioButton) it.next();
			rb.setChecked(rb.getValue().equals(value));
		}
	}

	/**
	 * if horizontal is true then the Options will be displayed in 1 line
	 * @param horizontal
	 */
	public void listOptionsHorizontal(boolean horizontal)
	{
		if (horizontal)
		{
			setAttribute(LIST_HORIZONTAL, "true");
		}
		else
			setAttribute(LIST_HORIZONTAL, null);
	}

	/**
	 * Returns true if the options must be listed horizontal. Otherwise, false.
	 * @return true if the options must be listed horizontal. Otherwise, false.
	 */
	public boolean listOptionsHorizontal()
	{
		return "true".equals(this.getAttribute(LIST_HORIZONTAL));
	}
}
