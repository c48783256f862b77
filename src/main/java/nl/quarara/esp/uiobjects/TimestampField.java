/*
 * Holds a timestamp as a string field value, converting with InternationalisationHelper in both
 * directions, and treats blank text as no timestamp. Each constructor runs init, which sizes the
 * field to the timestamp output pattern and adds the timestamp validator. The meta constructor
 * then applies the common meta properties, the name and the meta's validators.
 */
package nl.quarara.esp.uiobjects;

import java.sql.Timestamp;

import nl.quarara.esp.helpers.InternationalisationHelper;
import nl.quarara.esp.validators.impl.TimestampValidator;
import nl.quarara.vegas.meta.FieldMeta;

public class TimestampField extends Field {

	private static final long serialVersionUID = -434250956767881646L;
	private static TimestampValidator timestampValidator = new TimestampValidator();
	/**
	 * Computed once at class load from the pattern's character count, so every instance gets the
	 * same length and maximum length. For example, a pattern 19 characters long gives 19 for both.
	 */
	private static int length = InternationalisationHelper.getOutputPatternForTimestamp().length();


	public TimestampField(FieldMeta meta) {
		this (meta.getTextKey());
		super.setCommonMetaProperties(meta);
		setName(meta.getName());
		addValidators(meta.getInputValidators());
	}

	
	/**
	 * Creates a size dependend Field.
	 * You still have to set the Name and Text of the Field
	 */
	public TimestampField(String label) {
		super(label, "time");
		init();
	}

	public TimestampField(String label, String name) {
		super(label, "time", name);
		init();		
	}

	public TimestampField(String label, String name, String value) {
		super(label, "time", name, value);
		init();
	}
	
	public void setValue(Timestamp time) {
		if (time!=null) {
		super.setValue(timeStampToString(time));
	} else {
		super.setValue("");
	}
	}
	


	public Timestamp getValueAsTimestamp() {
		
			return  stringToTimestamp(getValue());
		
		
	}

	private Timestamp stringToTimestamp(String timestampAsString) {
	// Blank or null text, including the empty string that setValue(null) stores, returns null
	// rather than reaching the converter.
	if(timestampAsString==null || timestampAsString.trim().length()==0) {
	    return null;
	}
	    return InternationalisationHelper.convertToTimeStamp(timestampAsString);
	}

	private String timeStampToString (Timestamp timestamp) {
	return InternationalisationHelper.convert(timestamp);
	}
		

	
	protected void init() {
		setLength(length);
		setMaxLength(length);
		addTimeValidator();
			
	}
	protected void addTimeValidator() {
		addValidator(timestampValidator);
	}
}
