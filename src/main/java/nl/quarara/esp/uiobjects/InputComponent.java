package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.validators.impl.CharacterEncodingValidator;
import nl.quarara.vegas.input.Validator;
import nl.quarara.vegas.meta.AttributeMeta;
import nl.quarara.vegas.meta.FieldMeta;
import nl.quarara.vegas.meta.ObjectMeta;
import nl.quarara.vegas.meta.ObjectRelationMeta;

public abstract class InputComponent extends UIObject
{

	//	Tag attributes and values
	protected static final String TRUE = String.valueOf(true);
	public static final String ATTRIBUTE_VALUE = "value";
	public static final String ATTRIBUTE_MANDATORY = "mandatory";
	public static final String ATTRIBUTE_INVALID = "invalid";
	public static final String ATTRIBUTE_READONLY = "readonly";
	public static final String ATTRIBUTE_LENGTH = "length";
	public static final String ATTRIBUTE_FOCUS = "focus";
	public static final String ATTRIBUTE_BACKGROUND_IMAGE = "background-image";	
	public static final String ATTRIBUTE_BACKGROUND_COLOR = "background-color";	
	public static final String ATTRIBUTE_COLOR = "color";	
	public static final String ATTRIBUTE_DRAGABLE = "dragable";	
	public static final String ATTRIBUTE_RESIZABLE = "resizable";	

	//	Default values
	private static final Collection emptyCollection = new ArrayList();

	//	Creates an input component for the create situation.
	public static InputComponent getInputComponentForCreate(FieldMeta meta)
	{
		// For create, a field is mandatory if either mandatory flag is set. It stays editable only
		// if neither readonly flag is set.
		return getInputComponent(meta, meta.isMandatory() || meta.isMandatoryForCreate(), !meta.isReadonly() && !meta.isReadonlyForCreate());
	}

	//	Creates an input component for the update situation.
	public static InputComponent getInputComponentForUpdate(FieldMeta meta)
	{
		return getInputComponent(meta, meta.isMandatory() || meta.isMandatoryForUpdate(), !meta.isReadonly() && !meta.isReadonlyForUpdate());
	}

	//	Creates an input component for the given field meta.
	public static InputComponent getInputComponent(FieldMeta meta)
	{
		return getInputComponent(meta, meta.isMandatory(), !meta.isReadonly());
	}

	//	Creates a non-mandatory, editable input component for the given relation meta.
	public static InputComponent getInputComponent(ObjectRelationMeta meta) throws Exception
	{
		return getInputComponent(meta, false, true);
	}

	public static InputComponent getInputComponent(ObjectMeta meta, String attributeName) throws Exception
	{
		return getInputComponent(meta, attributeName, false, true);
	}

	public static InputComponent getInputComponent(ObjectRelationMeta meta, boolean mandatory, boolean editable) throws Exception
	{
		ODBQueryReferenceField field;
		field = new ODBQueryReferenceField(meta);
		setEditable(field, editable);
		setMandatory(field, mandatory);
		return field;
	}

	public static InputComponent getInputComponent(ObjectMeta meta, String attributeName, boolean mandatory, boolean editable) throws Exception
	{
		AttributeMeta attributeMeta = meta.getAttribute(attributeName);
		// Dispatches on the attribute kind. An unknown key and an unsupported meta subclass raise
		// different messages.
		if (attributeMeta instanceof FieldMeta)
			return getInputComponent((FieldMeta) attributeMeta, mandatory, editable);
		else if (attributeMeta instanceof ObjectRelationMeta)
			return getInputComponent((ObjectRelationMeta) attributeMeta, mandatory, editable);
		else if (attributeMeta == null)
			throw new Exception("ObjectMeta " + meta.getClass().getName() + " does not contain AttributeMeta with key " + attributeName);
		else
			throw new Exception("InputMeta.getInputComponent(ObjectMeta meta, String  attributeName, boolean mandatory, boolean editable)  can not create InputComponent with AttributeMeta subclass " + attributeMeta.getClass().getName() + "! ");
	}

	//	Creates the input component matching the type of the field meta.
	public static InputComponent getInputComponent(FieldMeta meta, boolean mandatory, boolean editable)
	{
		InputComponent ic = null;
		// Input options take precedence over the type, so any field with options becomes a
		// ComboBox.
		if (meta.getInputOptions() != null)
		{
			ic = new ComboBox(meta);
		}
		else
		{
			if ("password".equals(meta.getType()) || "text".equals(meta.getType()))
				ic = new Field(meta);
			else if ("boolean".equals(meta.getType()))
				ic = new CheckBox(meta);
			else if ("number".equals(meta.getType()))
				ic = new NumberField(meta);
			else if ("decimal".equals(meta.getType()))
				ic = new DecimalField(meta);
			else if ("date".equals(meta.getType()))
				ic = new DateSelectionField(meta);
			else if ("time".equals(meta.getType()))
				ic = new TimeField(meta);
			else if ("timestamp".equals(meta.getType()))
				ic = new TimestampField(meta);
		}
		// An unrecognised type leaves ic null, and that null is returned without applying any
		// flags.
		if (ic != null)
		{
			// Readonly is changed only when the requested editability conflicts with the meta.
			// Otherwise the component keeps the state it was built with.
			if (editable == meta.isReadonly())
				ic.setReadonly(!editable);
			if (mandatory != meta.isMandatory()){
			}
			ic.setMandatory(mandatory);
		}
		return ic;
	}

	/**
	 * Only ever switches readonly on; editable true leaves the component unchanged.
	 */
	private static void setEditable(InputComponent inputComponent, boolean editable)
	{
		if (editable == false)
			inputComponent.setReadonly(true);
	}

	/**
	 * Only ever switches mandatory on; false leaves any earlier setting.
	 */
	private static void setMandatory(InputComponent inputComponent, boolean mandatory)
	{
		if (mandatory)
			inputComponent.setMandatory(true);
	}

	/**
	 * Constructs a new Field.
	 */
	public InputComponent()
	{
		super();
		initialise();
	}

	/**
	 * Constructs a new Field.
	 * 
	 * @param labelcode - The label code that is associated with this object.
	 */
	public InputComponent(String labelcode)
	{
		super(labelcode);
		initialise();
	}

	/**
	 * Construct an bject with a label and type
	 * @param labelcode the labelcode
	 * @param type the data type for this UIObject
	 */
	public InputComponent(String labelcode, String type)
	{
		super(labelcode, type);
		initialise();
	}

	/**
	 * Construct an bject with a label and type and name
	 * @param labelcode the labelcode
	 * @param type the data type for this UIObject
	 * @param name the instancename for this UIObject
	 */
	public InputComponent(String labelcode, String type, String name)
	{
		super(labelcode, type, name);
		initialise();
	}

	// Instance members
	boolean readOnly = false;
	protected ArrayList validators;
	
	private boolean renderParent;	
	protected void initialise()
	{
		// Every component starts with the configured character encoding validator. addValidator
		// ignores a null.
		addValidator(ESPSessionContext.getConfiguration().getCharacterEncodingValidator());
	}

	/**
	 * @param messages the list of messages
	 */
	protected void validate(ArrayList messages)
	{
		// The mark is cleared first so a field that failed before loses it once it passes or is
		// hidden.
		removeInvalidTag();
		if (isHidden())
			return;
		try
		{
			super.validate(messages);
			validate();
		}
		catch (Exception e)
		{
			setInvalidTag();
			// The failure is collected instead of thrown, so one pass reports every invalid
			// component.
			messages.add(e);
		}
	}

	/**
	 * Validates the value for this Field. If it fails, it throws an 
	 * exception.
	 * @exception Exception validation exception
	 */
	public void validate() throws Exception
	{
		if (isHidden())
			return;

		//	Validate if empty
		if (isMandatory() && (getValue() == null || getValue().trim().length() == 0))
		{
			// A missing label selects a message key that does not name the field.
			if(getLabel() == null){
				throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate("tmp-empty-mandatory", getLabel(), false));
			}else{
				throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate("tmp-empty-mandatory-field", getLabel(), false));
			}
		} else if(!isMandatory() && ((getValue()==null) || (getValue().trim().length()==0))) {
			//	the content of none mandatory fields does not need to be validated.
			return;
		}
//		Do not validate when readonly.
		if (validators != null && !readOnly)
		{
			//	Validate content and possible conversion to appropriate Object.
			for (int i = 0; i < validators.size(); i++)
				((Validator) validators.get(i)).validate(getValue(), getLabel());
		}
	}

	/**
	 * @return the value for this element
	 */
	public String getValue()
	{
		String value = getChildElement(ATTRIBUTE_VALUE);
		// Never null; a missing child element reads as "".
		return (value == null) ? "" : value;
	}

	/**
	 * Clear the value for this element
	 */
	public void setValue()
	{
		setValueAsString("");
	}

	/**
	 * Sets a the values for this element
	 * @param value a value
	 */
	public void setValueAsString(String value)
	{
		String oldValue = getValue();
		if (value != null)
		{
			setChildElement(ATTRIBUTE_VALUE, value);
			setAttribute(ATTRIBUTE_VALUE, value);
		}
		// A null value stores nothing, yet counts as a change here, because getValue never returns
		// null.
		if (oldValue == null ? value != null : !oldValue.equals(value))
		{
			try
			{
				// Listener failures are wrapped so this setter needs no checked exception.
				notifyListeners("onChange");
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Sets whether input is mandatory.
	 *
	 * @param mandatory new value
	 */
	public InputComponent setMandatory(boolean mandatory)
	{
		setAttribute(ATTRIBUTE_MANDATORY, String.valueOf(mandatory));
		return this;
	}

	/**
	 * Sets request focus for input
	 *
	 * @param focus new value
	 */
	public void requestFocus(boolean focus)
	{
		setAttribute(ATTRIBUTE_FOCUS, String.valueOf(focus));
	}

	/**
	 * Returns whether this input is marked invalid.
	 * @return true if the invalid tag is set
	 */
	public boolean isInvalid()
	{
		return getAttribute(ATTRIBUTE_INVALID) != null;
	}

	/**
	 * Marks the input as invalid.
	 */
	public void setInvalidTag()
	{
		setAttribute(ATTRIBUTE_INVALID, "true");
	}

	/**
	 * Removes the invalid mark from the input.
	 */
	public void removeInvalidTag(){
		setAttribute(ATTRIBUTE_INVALID, null);
	}
	
	/**
	 * Gets the value of mandatory.
	 *
	 * @return the value of mandatory
	 */
	public boolean isMandatory()
	{
		// Only the exact string "true" counts as mandatory.
		return (getAttribute(ATTRIBUTE_MANDATORY) != null && getAttribute(ATTRIBUTE_MANDATORY).equals(String.valueOf(true)));
	}

	/**
	 * Sets the value of readonly.
	 *
	 * @param isReadonly new value
	 */
	public void setReadonly(boolean isReadonly)
	{
		// The field caches the state, so the attribute is written only on a real change. validate
		// reads the field, and getReadonly reads the attribute.
		if(readOnly == isReadonly){
			return;
		}
		readOnly = isReadonly;
		setAttribute(ATTRIBUTE_READONLY, String.valueOf(isReadonly));
	}

	/**
	 * Gets the value of readonly.
	 *
	 * @return the value of readonly
	 */
	public boolean getReadonly()
	{
		// False until setReadonly(true) has written the attribute.
		return TRUE.equals(getAttribute(ATTRIBUTE_READONLY));
	}

	/**
	 * @return a copy of the validators of this field
	 */
	public Collection getValidators()
	{
		// Returns a copy, so changes to the result do not alter this field's validators.
		if (validators == null)
			return emptyCollection;
		else
			return new ArrayList(validators);
	}

	/**
	 * Adds all the given validators to this field.
	 * @param validators The validator set for this field.
	 */
	public void addValidators(Validator validators[])
	{
		if (validators == null)
			return;
		if (this.validators == null)
			this.validators = new ArrayList();
		for (int i = 0; i < validators.length; i++)
		{
			this.validators.add(validators[i]);
		}
	}

	/**
	 * Adds a validator to this field.
	 * @param validator The validator to add.
	 */
	public void addValidator(Validator validator)
	{
		if (validator == null)
			return;
		if (validators == null)
			validators = new ArrayList();
		validators.add(validator);
	}
	
	/**
	 * removes a validator from this field.
	 * @param validator The validator to remove.
	 */
	public void removeValidator(Validator validator)
	{
	if (this.validators == null)
		this.validators = new ArrayList();
	this.validators.remove(validator);
	}

	/**
	 * Gets the tag for an inputComponent.
	 *
	 * @return the tag
	 */
	public String getTag()
	{
		return null;
	}

	/**
	 * Updates this field from the request parameters.
	 * @param parameterMap the request parameter Map
	 */
	public void updateField(Map parameterMap) throws Exception
	{
		super.updateField(parameterMap);
	}
	
	protected void validateCharacterEncodingUserInput(String string) throws Exception
	{
		if(string != null)
		{
			if(string.length() > 0)
			{
				// Only the first CharacterEncodingValidator found is run; the break stops after it
				// passes.
				if((validators != null) && (validators.size() > 0))
				{
					for (int i = 0; i < validators.size(); i++)
					{
						if (validators.get(i) instanceof CharacterEncodingValidator)
						{
							try
							{
								((CharacterEncodingValidator)validators.get(i)).validate(string, getLabel());
								break;
							}
							catch (UserErrorMessage e)
							{
								// The field is marked invalid before the error propagates, so the
								// mark survives even if the caller catches it.
								setInvalidTag();
								throw e;
							}
						}
					}
				}
			}
		}
	}
	
	public void setCharacterEncodingValidator(CharacterEncodingValidator validator)
	{
		if((validators != null))
			for (int i = 0; i < validators.size(); i++)
				if (validators.get(i) instanceof CharacterEncodingValidator)
					validators.remove(i--);
		addValidator(validator);
	}

	public void updateFields(Map parameterMap) throws Exception
	{
		super.updateFields(parameterMap);

		// The encoding check runs only after a modification, and only for text, password, untyped
		// fields or a TextArea.
		if(isModified())
			if((getType() == null) || ("text".equals(getType())) || ("password".equals(getType())) || this instanceof TextArea)
				validateCharacterEncodingUserInput(getValue());
	}
	
	public void addOnClickListener(EventListener listener){
		subscribeTo(listener, "onClick");
	}

	public void addOnDoubleClickListener(EventListener listener){
		subscribeTo(listener, "onDblClick");
	}

	public void addOnMouseDownListener(EventListener listener){
		subscribeTo(listener, "onMouseDown");
	}
	
	public void addOnMouseOutListener(EventListener listener){
		subscribeTo(listener, "onMouseOut");
	}
	
	public void addOnMouseOverListener(EventListener listener){
		subscribeTo(listener, "onMouseOver");
	}

	public void addOnMouseMoveListener(EventListener listener){
		subscribeTo(listener, "onMouseMove");
	}

	public void addOnMouseUpListener(EventListener listener){
		subscribeTo(listener, "onMouseUp");
	}

	public void addOnKeyPressListener(EventListener listener){
		subscribeTo(listener, "onKeyPress");
	}

	public void addOnKeyDownListener(EventListener listener){
		subscribeTo(listener, "onKeyDown");
	}

	public void addOnKeyUpListener(EventListener listener){
		subscribeTo(listener, "onKeyUp");
	}
	
	public void addOnChangeListener(EventListener listener){
		subscribeTo(listener, "onChange");
	}
	
	public InputComponent setBackGroundImage(String image){
		setAttribute(ATTRIBUTE_BACKGROUND_IMAGE, image);
		return this;
	}

	public InputComponent setBackGroundColor(String color){
		setAttribute(ATTRIBUTE_BACKGROUND_COLOR, color);
		return this;
	}

	public InputComponent setColor(String color){
		setAttribute(ATTRIBUTE_COLOR, color);
		return this;
	}
	
	public void setHidden(boolean isHidden)
	{
		if(isHidden != isHidden())
		{
			// Changing visibility or the label flags that the parent must re-render. resetModified
			// clears the flag.
			renderParent = true;
			setAttribute("hidden", String.valueOf(isHidden));
		}
	}
	
	public boolean isHidden()
	{
		return "true".equals(getAttribute("hidden"));
	}
	
	public void resetModified()
	{
		if(renderParent)
		{
			renderParent = false;
		}
		super.resetModified();
	}
	
	public UIObject setLabel(String languageCode)
	{
		// Null-safe comparison; the label is only set, and the parent flagged, when the code
		// actually changes.
		if(languageCode == null ? getLanguageCode() != null : !languageCode.equals(getLanguageCode()))
		{
			renderParent = true;
			super.setLabel(languageCode);
		}
		return this;
	}

	protected boolean renderParent()
	{
		return renderParent;
	}

	public InputComponent setDragable(boolean dragable)
	{
		setAttribute(ATTRIBUTE_DRAGABLE, String.valueOf(dragable));
		return this;
	}
	
	public InputComponent setResizable(boolean resizable)
	{
		setAttribute(ATTRIBUTE_RESIZABLE, String.valueOf(resizable));
		return this;
	}
	
	public void setCommonMetaProperties(FieldMeta meta)
	{
		if(meta.isReadonly())
		{
			setReadonly();
		}
		// Meta flags can only switch hidden and mandatory on here, never off.
		if(meta.isHidden())
		{
			setHidden(meta.isHidden());
		}
		if(meta.isMandatory())
		{
			setMandatory(meta.isMandatory());
		}
	}
}
