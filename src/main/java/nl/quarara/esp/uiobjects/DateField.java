package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.util.Date;

import nl.quarara.esp.helpers.InternationalisationHelper;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.vegas.input.Validator;
import nl.quarara.vegas.meta.FieldMeta;

/**
* Field for date input. Defines a textfield for manual date entry.
*
* The date format is taken from the internationalisation helper class.
*/
public class DateField
    extends Field {

	private static final long serialVersionUID = 7526583091409351620L;

	/**
	 * Creates a date field with label taken from meta
	 * @param meta field meta object
	 */
	public DateField(FieldMeta meta) {	
		// Delegating to the name constructor runs init first, so the date validator is added
		// before the validators from meta.
		this(meta.getTextKey());
		addValidators(meta.getInputValidators());
	}
	
    /**
     * Constuctor; creates a date field
     * @param name  the label of the field
     */
    public DateField(String name) {
        super(name, "date");
        init();
    }

    /**
	 * Constuctor; creates a date field
	 * @param name  the label of the field
	 * @param hashKey  the keyword used to store the result in DataObject
	 */
	public DateField(String name, String hashKey) {
	    super(name, "date", hashKey);
	    init();
	}

    /**
     * Constuctor; creates a date field
     * @param name  the label of the field
     * @param hashKey  the keyword used to store the result in DataObject
     * @param value  the value that is initially set
     */
    public DateField(String name, String hashKey, String value) {
        super(name, "date", hashKey, value, 10);
        init();
    }

    /**
     * Constuctor; creates a date field
     * @param name  the label of the field
     * @param hashKey  the keyword used to store the result in DataObject
     * @param value  the value that is initially set
     * @param length - the size (number or characters) for displaying the value
     */
    public DateField(String name, String hashKey, String value, int length) {
        super(name, "date", hashKey, value, length);
        init();
    }

    /**
     * Constuctor; creates a date field
     * @param name  the label of the field
     * @param hashKey  the keyword used to store the result in DataObject
     * @param value  the value that is initially set
     * @param length - the size (number or characters) for displaying the value
     */
    public DateField(String name, String hashKey, String value, String length) {
        super(name, "date", hashKey, value, length);
        init();
    }
    

	/**
	 * Sets the date value of the field
	 * @param date The date
	 */
	public void setValue(Date date) {
		if (date != null ) {
			super.setValue(dateToString(date)); 
		} else {
			// A null date clears the field to an empty string, which getValueAsDate maps back to
			// null.
			super.setValue("");
		}
	}

	/**
	 * Gets the value of the datefield as java.util.Date
	 * @return Value as date
	 */
	public Date getValueAsDate() {
		return stringToDate(getValue());
	}
	
	private Date stringToDate(String s)
	{
		// Null, empty and whitespace-only text yield null without calling the helper, so a cleared
		// field reads back as no date.
		if (s==null || s.trim().length()==0) {
			return null;
		}
		return InternationalisationHelper.convertToDate(s);
	}

	private String dateToString(Date d)
	{
		return InternationalisationHelper.convertToSimple(d);
	}
	
	protected void init() {
		// init runs after the superclass constructor, so display and maximum length are always 10,
		// replacing any length passed to the constructors.
		setLength(10);
	    setMaxLength(10);
	    addDateValidator();
	}
	
    protected void addDateValidator() {
        addValidator(new InternalDateValidator());
    }
    /**
     * Internal date validator class.
     */  
    private class InternalDateValidator implements Validator, java.io.Serializable {
        private static final long serialVersionUID = -3683223642784122312L;

        public void validate(String value, String textKey)
        throws Exception {
            // if value is not empty but cannot be converted to a date then show error message
        	if( value != null && value.trim().length() > 0 && getValueAsDate() == null ) {        		
        		String errMsg = ESPTranslationContext.getTranslationHelper().translate("tmp-invalid-date",
					new String[] { getTranslatedAndQuotedLabel(), InternationalisationHelper.getDateFormatMask() }, false);
        		throw new UserErrorMessage(errMsg);
			}
        }
    }
}
