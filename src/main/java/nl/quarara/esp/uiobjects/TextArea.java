package nl.quarara.esp.uiobjects;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Container for a text area which can either hold one line or many lines of text.
 * The value can be exchanged URL encoded via <code>getEncodedValue()</code> and <code>setDecodedValue()</code>.
 * @see InputComponent
 */
public class TextArea extends InputComponent {
	private static final long serialVersionUID = -6727845738504654487L;
	protected static final String tag 				= "text-area";
	
	public static final String ATTRIBUTE_LENGTH		= "length";
	public static final String ATTRIBUTE_HEIGHT		= "height";
	public static final String ATTRIBUTE_OPTIONS	= "options";
	public static final String ATTRIBUTE_READONLY   = "readonly";
	public static final String ATTRIBUTE_DISABLED   = "disabled";
	public static final String ATTRIBUTE_CSS_CLASS  = "class";
	
	public static final String TYPE_RTF = "rtf";
	public static final String TYPE_PLAIN = "plain";
    public static final String TYPE_AUTOMATIC = "automatic";
	
	private int maxLength = 0;
	private static String DFLTENCNAME = "UTF-8";
	
	/**
	 * Creates a ready to use TextArea. You still have to set the label of the TextArea
	 */
	public TextArea()
	{
		super();
	}

	/**
	 * Creates a TextArea with the given label.
	 * @param label The label of the TextArea
	 */
	public TextArea(String label)
	{
		super(label);
	}
	
	/**
	 * Creates a TextArea with the given label and type.
	 * @param label The label of the TextArea
	 * @param type The type of the TextArea
	 */
	public TextArea(String label, String type)
    {
        super(label,type);
    }
	
	/**
	 * Creates a TextArea with the given label, type and name.
	 * @param label The label of the TextArea
	 * @param type The type of the TextArea
	 * @param name The name of the TextArea
	 */
	public TextArea(String label, String type, String name)
    {
        super(label,type, name);
    }
	
	/**
	 * Creates a TextArea with an initial value.
	 * @param value The initial value to be presented
	 */
	public TextArea(String label, String type, String name, String value)
	{
		this(label, type, name);
		setValueAsString(value);
	}
	
	/**
	 * Creates a TextArea with an initial value and a length.
	 * @param value The initial value to be presented
	 * @param length The length of the text area widget
	 */
	public TextArea(String label, String type, String name, String value, int length)
	{
		this(label, type, name, value);
		setLength(length);
	}
	
	/**
	* Set the height of the component (in pixels)
	*/
	public void setHeight(int height)
	{
		setAttribute(TextArea.ATTRIBUTE_HEIGHT, String.valueOf(height));
	}
	
    public String getTag() {
        return tag;
    }
    /**
     * Check if the String object named parameter <code>id</code> is received in the request.
     * <p>
     * If the Field is not readOnly the first value from the parameter is assigned as the value.
     * If the field was not modified before, <code>modified</code> is reset to <code>false</code>.
     * </p>
     */

	public void updateField(Map parameterMap) {
		// Read-only fields ignore request input entirely, so a posted value can never replace the
		// current one.
		if(readOnly) {
			return;
		}

		// The parameter map holds String arrays. Only the first value is used; any further values
		// for the same id are ignored. A missing id leaves the value untouched.
		String values[] = (String[]) parameterMap.get(getId());
		if(values != null ) {
			if(modified) {
				setValueAsString(values[0]);
			} else {
				setValueAsString(values[0]);
				modified = false;
			}		
		}
	}
	
	/**
	 * Counts only the text after the first newline, including any later lines. With "ab\ncdef"
	 * that is "cdef", length 4. With no newline, indexOf gives -1, so the whole value counts. The
	 * length only grows past defaultSize; a shorter non-null value keeps the current length.
	 */
	public void pack(int defaultSize) {
		
		if (getValue() != null) {
			if (getValue().substring(getValue().indexOf("\n") + 1).length()>defaultSize) {
				this.setLength(getValue().substring(getValue().indexOf("\n") + 1).length());
			}
		} else {
			setLength(defaultSize);
		}
	}
	
	public void pack() {
		if (getValue() != null) {
			this.setLength(getValue().length());
		}
	}
	
	/**
	 * Sets the length attribute to the raw string as given, without parsing or checking it as a
	 * number.
	 */
	public InputComponent setLengthAsString(String length) {
		setAttribute(ATTRIBUTE_LENGTH, length);
		return this; // allows chaining method calls
	}
	
	public InputComponent setLength(int length) {
		setAttribute(ATTRIBUTE_LENGTH, String.valueOf(length));
		return this; // allows chaining method calls
	}

	   /**
	    * Writes the attribute in both cases, so it always matches the readOnly flag that
	    * updateField checks.
	    */
	   public void setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;
			if (readOnly) {
				setAttribute(ATTRIBUTE_READONLY,"true");
			} else {
				setAttribute(ATTRIBUTE_READONLY,"false");
			}
	    }

	   
	   /**
	    * Sets the maximum number of chars that can be inputted in this TextArea<br>
	    * If the maximum is not 0, the length of the value is checked in <code>validate()</code><br>
	    */
	    public void setMaxLength(int maxLength)
	    {
	    	this.maxLength = maxLength; 
	    }

	    /**
	     * Length is counted in Java chars, after the inherited validators have passed.
	     */
	    public void validate() throws Exception
	    {
		    super.validate();
		    if (maxLength == 0)
		    	return;
		    if (getValue().length() > maxLength) {
		    	throw new UserErrorMessage("msg-data-truncation");
		    }
	    }
	    
	    /**
	     * Trims before encoding, so leading and trailing whitespace is lost. Spaces inside become
	     * '+'.
	     */
	    public String getEncodedValue() throws Exception 
		{
			return URLEncoder.encode(getValue().trim(), DFLTENCNAME);	
		}

		/**
		 * Decoding turns '+' back into a space and throws IllegalArgumentException on a malformed
		 * %-escape.
		 */
		public void setDecodedValue(String value) throws Exception 
		{
			setValueAsString( URLDecoder.decode(value.trim(), DFLTENCNAME) );	
		}
		public void setCSSClass(String cssClass) {
			setAttribute(ATTRIBUTE_CSS_CLASS, cssClass);
		}
		public String getCSSClass() {
			return getAttribute(ATTRIBUTE_CSS_CLASS);
		}
		
}
