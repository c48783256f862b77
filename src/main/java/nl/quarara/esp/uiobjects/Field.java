package nl.quarara.esp.uiobjects;

import java.util.Map;

import nl.quarara.vegas.meta.FieldMeta;

/**
 * <p>
 * Field: single input field
 * </p>
 * <p>
 * Use this function for single input fields.
 * <li>All constructors are optimized to set simple field-properties.
 * <li>Additional properties and methods are available.
 * <li>Or you can use FieldMeta in combination with a ESPMetaDataSource
 * <p>
 */

public class Field extends InputComponent
{
	/**
	 * Generated
	 */
	private static final long serialVersionUID = 3473200708788658965L;

	/** Indicate this UIObject's XML Tag */
	protected static final String tag = "field";//$NON-NLS-1$

	/** Field type upper-case. */
	public final static String TYPE_UPPER = "upper";

	/** Field type lower-case. */
	public final static String TYPE_LOWER = "lower";

	/** Field type text. */
	public final static String TYPE_TEXT = "text";

	/** Field type number. */
	public final static String TYPE_NUMBER = "number";

	/** Field type decimal */
	public static final String TYPE_DECIMAL = "decimal";

	/** Field type boolean. */
	public final static String TYPE_BOOLEAN = "boolean";

	/** Field type radio. */
	public final static String TYPE_RADIO = "radio";

	/** Field type password. */
	public final static String TYPE_PASSWORD = "password";

	/** Field type date */
	public final static String TYPE_DATE = "date";

	/** Field type time. */
	public final static String TYPE_TIME = "time";

	/** Field type timestamp */
	public final static String TYPE_TIMESTAMP = "timestamp";

	/** Field type file: Uploads a file to the server. */
	public final static String TYPE_FILE = "file";

	/** Indicate the max-chars attribute of this field. */
	public static final String ATTRIBUTE_MAXCHAR = "maxchars"; //$NON-NLS-1$
	
	/** the help id or the prompt code */
	public static final String ATTRIBUTE_HELPTEXT = "help-id";
	
	/** to Avoid word-wraps */
	public static final String ATTRIBUTE_NOWRAP = "nowrap";
	
	/** Align right for number fields **/
	public static final String ATTRIBUTE_TEXT_ALIGN = "text-align";

	/**
	 * Constructor Field where the type is taken from {@link FieldMeta#getType()}.
	 * The following attibutes are set based on {@link FieldMeta}: <br>
	 * <ul>
	 * <li>{@link #setLabel(String)} with {@link FieldMeta#getTextKey()}
	 * <li>{@link #setType(String)} with {@link FieldMeta#getType()}
	 * <li>{@link #setName(String)} with {@link FieldMeta#getName()}
	 * <li>{@link #setLength(int)} with {@link FieldMeta#getFieldLength()}, at most 50
	 * <li>{@link #setMaxLength(int)} with {@link FieldMeta#getFieldLength()} and so
	 * 
	 * @param meta
	 */
	public Field(FieldMeta meta)
	{
		// Delegates to the three-argument constructor first, so a null meta type becomes TYPE_TEXT
		// and the field starts writable before the meta properties are applied.
		this(meta.getTextKey(), meta.getType(), meta.getName());
		super.setCommonMetaProperties(meta);
		// The visible width is capped at 50 while maxchars keeps the full length. For example, a
		// field length of 120 gives length 50 and maxchars 120.
		setLength(Math.min(50, meta.getFieldLength()));
		setMaxLength(meta.getFieldLength());
		// A null default leaves the value as the chained constructors left it.
		if (meta.getDefaultValue() != null)
		{
			setValueAsString(meta.getDefaultValue());
		}
		addValidators(meta.getInputValidators());

		// Check if we need to correct the type
		if (TYPE_TEXT.equals(meta.getType()))
		{
			if (meta.isNumbersOnly())
			{
				setType(Field.TYPE_NUMBER);
			}
			else if (meta.isUpperCaseOnly())
			{
				setType(Field.TYPE_UPPER);
			}
			else if (meta.isLowerCaseOnly())
			{
				setType(Field.TYPE_LOWER);
			}
		}
	}

	/**
	 * Constructor Field. <br>
	 * This constructor is to be used for the UIXML2UIObject renderer.
	 */
	public Field()
	{
		// Unlike the labelled constructors, this one sets neither readonly nor type, so the
		// renderer must supply both.
		super();
	}

	/**
	 * Constructor Field.
	 * 
	 * @see nl.quarara.esp.uiobjects.InputComponent#InputComponent(String)
	 * @param label
	 *            the label
	 */
	public Field(String label)
	{
		super(label);
		setReadonly(false); //default to writable
	}

	/**
	 * Constructor Field. When the <code>type</code> is <code>null</code>, {@link #TYPE_TEXT} is
	 * used.
	 * 
	 * @param label
	 *            the label
	 * @param type
	 *            the type
	 * @see nl.quarara.esp.uiobjects.InputComponent#InputComponent(String)
	 * @see #TYPE_UPPER
	 * @see #TYPE_LOWER
	 * @see #TYPE_TEXT
	 * @see #TYPE_NUMBER
	 * @see #TYPE_BOOLEAN
	 * @see #TYPE_RADIO
	 * @see #TYPE_PASSWORD
	 * @see #TYPE_DATE
	 * @see #TYPE_TIME
	 * @see #TYPE_TIMESTAMP
	 * @see #TYPE_FILE
	 */
	public Field(String label, String type)
	{
		this(label);
		// A null type falls back to text, which also clears text-align through setType.
		final String _type = type != null ? type : Field.TYPE_TEXT;
		setType(_type);
	}

	/**
	 * Constructor Field. When the <code>type</code> is <code>null</code>, {@link #TYPE_TEXT} is
	 * used.
	 * 
	 * @param label
	 *            the label of the field.
	 * @param type
	 *            the type of the field.
	 * @param name
	 *            the name of the field.
	 * @see nl.quarara.esp.uiobjects.InputComponent#InputComponent(String)
	 * @see #TYPE_UPPER
	 * @see #TYPE_LOWER
	 * @see #TYPE_TEXT
	 * @see #TYPE_NUMBER
	 * @see #TYPE_BOOLEAN
	 * @see #TYPE_RADIO
	 * @see #TYPE_PASSWORD
	 * @see #TYPE_DATE
	 * @see #TYPE_TIME
	 * @see #TYPE_TIMESTAMP
	 * @see #TYPE_FILE
	 */
	public Field(String label, String type, String name)
	{
		this(label, type);
		setName(name);
	}

	/**
	 * Constructor Field. When the <code>type</code> is <code>null</code>, {@link #TYPE_TEXT} is
	 * used.
	 * 
	 * @param label
	 *            the label of the field.
	 * @param type
	 *            the type of the field.
	 * @param name
	 *            the name of the field.
	 * @param value
	 *            the value of the field.
	 * @see nl.quarara.esp.uiobjects.InputComponent#InputComponent(String)
	 * @see #TYPE_UPPER
	 * @see #TYPE_LOWER
	 * @see #TYPE_TEXT
	 * @see #TYPE_NUMBER
	 * @see #TYPE_BOOLEAN
	 * @see #TYPE_RADIO
	 * @see #TYPE_PASSWORD
	 * @see #TYPE_DATE
	 * @see #TYPE_TIME
	 * @see #TYPE_TIMESTAMP
	 * @see #TYPE_FILE
	 */
	public Field(String label, String type, String name, String value)
	{
		this(label, type, name);
		setValue(value);
	}

	/**
	 * Constructor Field. When the <code>type</code> is <code>null</code>, {@link #TYPE_TEXT} is
	 * used.
	 * 
	 * @param label
	 *            the label of the field.
	 * @param type
	 *            the type of the field.
	 * @param name
	 *            the name of the field.
	 * @param value
	 *            the value of the field.
	 * @param length
	 *            the length of the field.
	 * @see nl.quarara.esp.uiobjects.InputComponent#InputComponent(String)
	 * @see #TYPE_UPPER
	 * @see #TYPE_LOWER
	 * @see #TYPE_TEXT
	 * @see #TYPE_NUMBER
	 * @see #TYPE_BOOLEAN
	 * @see #TYPE_RADIO
	 * @see #TYPE_PASSWORD
	 * @see #TYPE_DATE
	 * @see #TYPE_TIME
	 * @see #TYPE_TIMESTAMP
	 * @see #TYPE_FILE
	 * @see #setMaxLength(int)
	 */
	public Field(String label, String type, String name, String value, String length)
	{
		this(label, type, name, value);
		// The string is stored as given without parsing, so a non-numeric or null length passes
		// straight into the attribute.
		setAttribute("length", length);
	}

	/**
	 * Constructor Field. When the <code>type</code> is <code>null</code>, {@link #TYPE_TEXT} is
	 * used.
	 * 
	 * @param label
	 *            the label of the field.
	 * @param type
	 *            the type of the field.
	 * @param name
	 *            the name of the field.
	 * @param value
	 *            the value of the field.
	 * @param length
	 *            the length of the field.
	 * @see nl.quarara.esp.uiobjects.InputComponent#InputComponent(String)
	 * @see #TYPE_UPPER
	 * @see #TYPE_LOWER
	 * @see #TYPE_TEXT
	 * @see #TYPE_NUMBER
	 * @see #TYPE_BOOLEAN
	 * @see #TYPE_RADIO
	 * @see #TYPE_PASSWORD
	 * @see #TYPE_DATE
	 * @see #TYPE_TIME
	 * @see #TYPE_TIMESTAMP
	 * @see #TYPE_FILE
	 * @see #setMaxLength(int)
	 */
	public Field(String label, String type, String name, String value, int length)
	{
		this(label, type, name, value);
		setLength(length);
	}

	/**
	 * Set the value of the Field
	 * 
	 * @param value
	 *            the value
	 * @return Returns the Field itself, so other methods can be invoked on it.
	 */
	public Field setValue(String value)
	{
		this.setValueAsString(value);
		return this;
	}

	/**
	 * Set maxlength of input (does not set visible maxlength)! <br>
	 * <p>
	 * To limit the field, visually: <br>
	 * Use {@link #setLength(int)}
	 * 
	 * @param length
	 *            the maxlength
	 * @return Returns the Field itself, so other methods can be invoked on it.
	 */
	public Field setMaxLength(int length)
	{
		// Only the maxchars attribute changes; the visible length attribute is untouched.
		this.setAttribute(ATTRIBUTE_MAXCHAR, String.valueOf(length));
		return this;
	}

	/**
	 * Get the maxlength of the filed
	 * 
	 * @return the maxlength
	 */
	public String getMaxLength()
	{
		return getAttribute(ATTRIBUTE_MAXCHAR);
	}
	
	/**
	 * Set to Avoid word-wraps
	 * @param nowrap true to avoid word wrapping
	 */
	public Field setNoWrap(boolean nowrap)
	{
		this.setAttribute(ATTRIBUTE_NOWRAP, String.valueOf(nowrap));
		return this;
	}

	/**
	 * Hide this field
	 */
	public void hide()
	{
		setHidden(true);
	}

	/**
	 * Add validator to this field
	 * 
	 * @param validator
	 *            FieldValidator
	 * @return Returns the Field itself, so other methods can be invoked on it.
	 */
	public Field addFieldValidator(FieldValidator validator)
	{
		this.addUIObject(validator);
		return this;
	}

	/**
	 * @see nl.quarara.esp.uiobjects.UIObject#getTag()
	 */
	public String getTag()
	{
		return tag;
	}

	/**
	 * @see InputComponent#updateField(java.util.Map)
	 */
	@Override
	public void updateField(Map parameterMap)
	{
		// Parameters are looked up by id and must be String arrays, or the cast throws
		// ClassCastException. Only the first array element is used as the value.
		String[] values = (String[]) parameterMap.get(this.getId());

		// When an "updates" entry is present, boolean fields are handled like any other field: a
		// missing parameter leaves the current value unchanged.
		if (parameterMap.get("updates") != null)
		{
			if (values != null && values.length > 0)
			{
				setValue(values[0]);
			}
		}
		else
		{
			if (Field.TYPE_BOOLEAN.equals(getType()))
			{
				// Otherwise, a boolean field with a missing parameter, or with any first value
				// other than exactly "true", is set to "false".
				if (values != null && values.length > 0 && "true".equals(values[0]))
				{
					setValue(String.valueOf(true));
				}
				else
				{
					setValue(String.valueOf(false));
				}
			}
			else
			{
				if (values != null && values.length > 0)
				{
					setValue(values[0]);
				}
			}
		}
		// The submitted values are also copied under the field name, replacing any existing entry,
		// so later lookups by name find them. This happens only when a name is set and a parameter
		// was present.
		if (getName() != null && values != null)
		{
			parameterMap.put(getName(), values);
		}
	}
	
	/**
	 * Set maxlength of input
	 * <p>
	 * @param len the maxlength
	 *
	 * @return Returns the Field itself, so other methods can be invoked on it.
	 */
	public Field setMaxLengthAsString(String len)
	{
		setAttribute(ATTRIBUTE_MAXCHAR,len);
		return this;
	}
	/**
	 * Set length of visual input, visually<br>
	 * <p>
	 * To limit the overall length of the input (server-side): <br>
	 * Use {@link #setMaxLength(int)}
	 *
	 * @param len the length of the field.
	 *
	 * @return Returns the Field itself, so other methods can be invoked on it.
	 */
	public Field setLength(String len)
	{
		this.setAttribute("length",len);
		return this;
	}
	/**
	 * protected checker
	 * @return true if empty, false otherwise
	 */
	protected boolean isEmpty()
	{
		// A value made only of whitespace counts as empty.
		return (getValue() == null || getValue().trim().length() == 0);
	}

	/**
	 * Override default setType of InputComponent: align right for number fields
	 */
	public void setType(String type)
	{
		// The parent type is set first. The text-align attribute is then recalculated on every
		// call: number and decimal get right alignment, and every other type clears it to null.
		// Any text-align set earlier by hand is overwritten.
		super.setType(type);
		if (Field.TYPE_NUMBER.equals(type) || Field.TYPE_DECIMAL.equals(type))
		{
			setAttribute(Field.ATTRIBUTE_TEXT_ALIGN ,"right");
		}
		else
		{
			setAttribute(Field.ATTRIBUTE_TEXT_ALIGN ,null);			
		}
	}
	
	/**
	 * Size the field based on contents, if filled<br>
	 * <p>
	 * overrule default size
	 * @param defaultSize the default size of the field (if empty)
	 */
	public void pack(int defaultSize)
	{
		// A null value leaves the length unchanged. For example, with defaultSize 5, the value
		// "abcdefgh" gives length 8, while "abc" or an empty string gives 5.
		if (getValue() != null)
		{
			if (getValue().length()>defaultSize)
			{
				setLength(getValue().length());
			}
			else
			{
				setLength(defaultSize);
			}
		}
	}
	
	/**
	 * Size the field based on contents, if filled<br>
	 */
	public void pack()
	{
		// An empty value sets the length to 0; a null value leaves it unchanged.
		if (getValue() != null)
		{
			setLength(getValue().length());
		}
	}	

	/**
	 * Set length of visual input<br>
	 *
	 * To limit the overall length of the input: <br>
	 * Use {@link #setMaxLength(int)}
	 * <p>
	 * @param len the length of the field.
	 *
	 * @return Returns the Field itself, so other methods can be invoked on it.
	 */
	public Field setLengthAsString(String len)
	{
		// This writes the same "length" attribute as setLength(String).
		setAttribute("length",len);
		return this;
	}
	
	/**
	 * Set length of visual input<br>
	 *
	 * To limit the overall length of the input: <br>
	 * Use {@link #setMaxLength(int)}
	 * <p>
	 * @param len the length of the field.
	 *
	 * @return Returns the Field itself, so other methods can be invoked on it.
	 */
	public Field setLength(int len)
	{
		setAttribute("length", String.valueOf(len));
		return this;
	}

	/**
	 * Get visual width of label. Returns 0 when not set.
	 * @return int width in units
	 */
	public int getLabelWidth()
	{
		String lablewidth = getAttribute("label-width");
		
		// A stored value that is not an integer makes parseInt throw NumberFormatException.
		return lablewidth == null ? 0 : Integer.parseInt(lablewidth);		
	}

	/**
	 * Set width of label <br>
	 * @param width the width of the label in units
	 */
	public Field setLabelWidth(int width)
	{
		setAttribute("label-width", String.valueOf(width));
		return this;
	}	
	

}
