package nl.quarara.esp.uiobjects;

import java.math.BigDecimal;
import java.sql.Time;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import nl.quarara.esp.helpers.DateHelper;
import nl.quarara.esp.helpers.InternationalisationHelper;

/**
 * The usage of this class is for output only. The text may be selected and
 * copied to another field but may not be changed
 */
public class OutputField extends Field {

	private static final long serialVersionUID = 3913307867374275321L;
	protected final static String TAG = "output-field";

	public OutputField(String label, String type, String value, int length) {
		super(label, type == null ? "text" : type);
		setValue(value);
		if (length >= 0)
			setLength(length);
		setName((label == null || label.trim().length() <= 0) ? getTag() : label);
        super.setReadonly(true);
	}

	/**
	 * Output fields are always read-only.
	 */
	public boolean getReadonly() {
		return true;
	}

	public OutputField(String type, String value, int length) {
		this(null, type, value, length);
	}

	/**
	 * An empty or missing size means no length is set.
	 */
	public OutputField(String label, String type, String value, String size) {
		this(label, type, value, (size == null || size.trim().length() == 0) ? -1 : Integer.parseInt(size));
	}

	public OutputField(String type, String value, String size) {
		this(null, type, value, size);
	}

    public OutputField(String label, java.util.Date date, Locale locale) {
        this(label, "text", DateHelper.getDate(new java.sql.Date(date.getTime()), locale), 15);
    }

    public OutputField(String label, java.sql.Date date, Locale locale) {
        this(label, "text", DateHelper.getDate(date, locale), 15);
    }

    public OutputField(String label, Time time, Locale locale) {
        this(label, "text", DateHelper.getTime(time, locale), 15);
    }

	public OutputField(String value, String size) {
		this("text", value, size);
	}

	public OutputField(Date date, String size) {
		this("text", dateToString(date), size);
	}

	public OutputField(String value, int length) {
		this("text", value, length);
	}

	public OutputField(Boolean value) {
		this("boolean", value == null ? "" : String.valueOf(value.booleanValue()), 5);
	}

	public OutputField(boolean value) {
		this("boolean", String.valueOf(value), 5);
	}

	public OutputField(Date date, int length) {
		this("text", dateToString(date), length);
	}

	public OutputField(int value, int length) {
		this("decimal", String.valueOf(value), length);
	}

	public OutputField(int value) {
		this("decimal", String.valueOf(value), 25);
	}

	public OutputField(BigDecimal value, int length) {
		this("decimal", String.valueOf(value), length);
	}

	public OutputField(BigDecimal value) {
		this("decimal", String.valueOf(value), 25);
	}

   /**
     * Construct an <code>OutputField</code> for a double value.
     * <p>
     * The <code>formatterMask</code> parameter should indicate what format should
     * be used for the double value. The same format strings can be used as the Java
     * function <code>java.text.DecimalFormat</code> whose parameters can be used
     * with the form "#,##0.00".
     *
     * @param value          double value to display
     * @param size           number of spaces used for the entry
     * @param formatterMask  mask to parse double value into
     */
	public OutputField(double value, int size, String formatterMask) {
		this("decimal", null, size);
		DecimalFormat format = new DecimalFormat(formatterMask);
		setValue(format.format(value));
	}

	public OutputField(double value, String formatterMask) {
		this("decimal", null, 25);
		DecimalFormat format = new DecimalFormat(formatterMask);
		setValue(format.format(value));
	}

    /**
     * Construct an <code>OutputField</code> for a double value.
     * <p>
     * The <code>formatterMask</code> parameter should indicate what format should
     * be used for the double value. It is applied as a localized pattern of
     * <code>java.text.DecimalFormat</code> for the given locale.
     *
     * @param value          double value to display
     * @param formatterMask  mask to parse double value into
     * @param locale         locale of the number format
     */
    public OutputField(double value, String formatterMask, Locale locale) {
        this("decimal", null, 25);
        DecimalFormat format = (DecimalFormat)DecimalFormat.getInstance(locale);
        format.applyLocalizedPattern(formatterMask);
        setValue(format.format(value));
    }

    
	public OutputField(String value) {
		this("text", value, 25);
	}

	public OutputField(Object object) {
		this(String.valueOf(object));
	}

	/**
	 * The type is ignored; the object is shown as text.
	 */
	public OutputField(Object object, String type) {
		this(String.valueOf(object));
	}

	public void setValue(Date date) {
		if (date != null) {
			super.setValue(dateToString(date));
		} else {
			super.setValue("");
		}
	}

	public void setValue(int value) {
		this.setValue("" + value);
	}

	public void setValue(double value) {
		this.setValue("" + value);
	}

	public void setValue(float value) {
		this.setValue("" + value);
	}

	public void setValue(BigDecimal value) {
		super.setValue(value.toString());
	}

	/**
	 * Returns the tagname of the object.
	 * 
	 * @return tagname
	 */
	public String getTag() {
		return TAG;
	}

	public void updateField(Map parameterMap) {
		// do nothing
	}

	/*
	 * Convert date to output format
	 */
	private static String dateToString(Date d) {
		return InternationalisationHelper.convertToOutput(d);
	}
}
