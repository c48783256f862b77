/*
 * Holds a time of day as a string field value. setValue converts a Time through
 * InternationalisationHelper, and getValueAsTime parses it back; blank text maps to null in both
 * directions. Every constructor ends in init, which fixes the length and maximum length at 10 and
 * adds the time validator.
 */
package nl.quarara.esp.uiobjects;

import java.sql.Time;

import nl.quarara.esp.helpers.InternationalisationHelper;
import nl.quarara.esp.validators.impl.TimeValidator;
import nl.quarara.vegas.meta.FieldMeta;

public class TimeField extends Field {

	private static final long serialVersionUID = 1688075287786416439L;
	/**
	 * One validator instance, created at class load, is added to every TimeField.
	 */
	private static TimeValidator timeValidator = new TimeValidator();

	public TimeField(FieldMeta meta) {
		this (meta.getTextKey(), meta.getName());
		super.setCommonMetaProperties(meta);	
		addValidators(meta.getInputValidators());
	}

	
	/**
	 * Creates a size dependend Field.
	 * You still have to set the Name and Text of the Field
	 */
	public TimeField(String label) {
		super(label, "time");
		init();
	}

	public TimeField(String label, String name) {
		super(label, "time", name);
		init();		
	}

	public TimeField(String label, String name, String value) {
		super(label, "time", name, value);
		init();
	}
	
	public void setValue(Time time) {
		if (time!=null) {
		super.setValue(timeToString(time));
	} else {
		super.setValue("");
	}
	}
	


	public Time getValueAsTime() {
		
			return  stringToTime(getValue());
		
		
	}

	private Time stringToTime(String timeAsString) {
	// Null, empty or whitespace-only text, such as the empty string written by setValue(null),
	// yields null instead of being parsed.
	if(timeAsString==null || timeAsString.trim().length()==0) {
	    return null;
	}
	    return InternationalisationHelper.convertToTime(timeAsString);
	}

	private String timeToString (Time time) {
	return InternationalisationHelper.convert(time);
	}
	


	protected void init() {
		setLength(10);
		setMaxLength(10);
		addTimeValidator();
			
	}
	protected void addTimeValidator() {
		addValidator(timeValidator);
	}
}
