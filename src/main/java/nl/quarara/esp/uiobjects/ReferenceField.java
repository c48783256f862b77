package nl.quarara.esp.uiobjects;

import nl.quarara.jeelog.Log;

/**
 * This UI Class is a ReferenceField.
 *<em>Purpose:</em>
 * Server UIObject Class with a reference object (id, display value and description)
 * and one or more Actions that 'do' something with the field.
 *
 *<em>Notes:</em><br> 
 *normal use is <code>addAction(Action action);</code>
 *<p>
 */

public class ReferenceField extends Field
{
	/** Serialver UID for java objects. */
	private static final long serialVersionUID = 4615803043152460273L;

	protected static final String tag = "reference-field";

	public static final String ATTRIBUTE_DESCRIPTION = "description";
	/** Indicates whether the description must be shown. Default is 'true'*/
	public static final String ATTRIBUTE_SHOWDESC = "showdesc";
	public static final String ATTRIBUTE_DESCSIZE = "descsize";
	public static final String ATTRIBUTE_SELECTONLY = "selectonly";
	public static final String ATTRIBUTE_SHOWACTION = "showaction";

	private long objectId;
	private String description;


	/**
	 * creates a ReferenceField with a label
	 * @param label
	 */
	public ReferenceField(String label)
	{
		super(label);
		showDescription(true);
		setHidden(false);
		showAction(true);
		setType("text");
		setSelectableOnly(false);
	}
	/**
	 * creates a ReferenceField with a label and type
	 * @param label
	 * @param type
	 */
	public ReferenceField(String label, String type)
	{
		super(label, type);
		showDescription(true);
		setHidden(false);
		showAction(true);
		setSelectableOnly(false);
	}
	/**
	 * Creates a referenceField with a label, type and name
	 *@param label
	 *@param type
	 *@param name
	 */
	public ReferenceField(String label, String type, String name)
	{
		super(label, type, name);
		showDescription(true);
		setHidden(false);
		showAction(true);
		setSelectableOnly(false);
	}

	/**
	 * Constructor with label, type, name, Value and the length of the field
	 * @param label
	 * @param type
	 * @param name
	 * @param value
	 * @param length
	 */
	public ReferenceField(
		String label,
		String type,
		String name,
		String value,
		String length)
	{
		super(label, type, name, value);
		try
		{
			int l = Integer.parseInt(length);
			setLength(l);
		}
		catch (NumberFormatException e)
		{
			Log.error(e);
		}

		showDescription(true);
		setHidden(false);
		showAction(true);
		setSelectableOnly(false);
	}

	/**
	 * Constructor with label, type, name, Value and the length of the field as an integer
	 * @param label
	 * @param type
	 * @param name
	 * @param value
	 * @param length
	 */
	public ReferenceField(
		String label,
		String type,
		String name,
		String value,
		int length)
	{
		super(label, type, name, value);
		setLength(length);
		showDescription(true);
		setHidden(false);
		showAction(true);
		setSelectableOnly(false);
	}
	
	/**
	 * creates an empty ReferenceField
	 */
	public ReferenceField()
	{
		super();
		showDescription(true);
		setHidden(false);
		showAction(true);
		setType("text");
		setSelectableOnly(false);
	}

	/*
	 *@see nl.quarara.esp.uiobjects.UIObject#getTag()
	 */
	public String getTag()
	{
		return tag;
	}

	/**
	 * Attach an action to the ReferenceField, replacing an existing one.
	 * 
	 * @param action
	 */
	public void setAction(Action action)
	{
		setUIObject(action,true, true);
	}
	public void addAction(Action action)
	{
		addUIObject(action);
	}
	
	/**
	 * Set the values of the ReferenceObject (id, displayed value, description).
	 * 
	 * @param objectId
	 * @param displayValue
	 * @param description
	 */
	public void setReferenceObject(
		long objectId,
		String displayValue,
		String description)
	{
		setObjectId(objectId);
		setValue(displayValue);
		setDescription(description);
	}

	/**
	 * Indicates whether the ReferenceField must be used to select a value only.
	 * Default is false.
	 *
	 */
	public void setSelectableOnly(boolean selectable)
	{
		setAttribute(ATTRIBUTE_SELECTONLY, String.valueOf(selectable));
	}

	/**
	 * @param objectId
	 */
	protected void setObjectId(long objectId)
	{
		this.objectId = objectId;
	}

	/**
	 * @return the object id
	 */
	public long getObjectId()
	{
		return objectId;
	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Set the description; when the description is not shown it is used as tooltip.
	 * 
	 * @param description
	 */
	public void setDescription(String description)
	{
		this.description = description;
		setAttribute(ATTRIBUTE_DESCRIPTION, description);
		if(Boolean.toString(false).equals(getAttribute(ATTRIBUTE_SHOWDESC))){
			setTooltip(description);		
		}
	}
	/**
	 * if showDescription is true then the description field will be shown
	 * @param showDescription
	 */
	public void showDescription(boolean showDescription)
	{
		setAttribute(ATTRIBUTE_SHOWDESC, String.valueOf(showDescription));
	}

	/**
	 * sets the length of the description string
	 * @param length
	 */
	public void setDescriptionLength(String length){
		setAttribute(ATTRIBUTE_DESCSIZE, length);
	}
	/**
	 * sets the length of the description string, a negative length removes it
	 * @param length
	 */
	public void setDescriptionLength(int length){
		setAttribute(ATTRIBUTE_DESCSIZE, length < 0 ? null : String.valueOf(length));
	}
	/**
	 * @param showAction
	 */
	public void showAction(boolean showAction)
	{
		setAttribute(ATTRIBUTE_SHOWACTION, String.valueOf(showAction));
	}

	/* (non-Javadoc)
	 * @see nl.quarara.esp.uiobjects.Field#setReadonly(boolean)
	 */
	public void setReadonly(boolean isReadonly)
	{
		super.setReadonly(isReadonly);
		showAction(! isReadonly);
	}
	
	/* (non-Javadoc)
	 * @see nl.quarara.esp.uiobjects.Field#setType(java.lang.String)
	 */
	public void setType(String type)
	{
		super.setType(type);
		if("number".equals(type) || "decimal".equals(type)){
			setAttribute("text-align", null);
		}
	}
	
	public boolean isModified()
	{
		if(super.isModified())return true;
		if(uiObjects != null)
		for(int i = 0; i < uiObjects.size();i++)
		{
			if(((UIObject)uiObjects.get(i)).isModified())return true;
		}
		return false;
	}

}
