package nl.quarara.esp.uiobjects;

/**
 * An interface that may be implemented by Field UIObjects that contain formatted values.
 * It provides a method that makes it possible to get the formatted ID of the field value.
 */
public interface FormattedField {

	/**
	 * Get the value of the Field formatted by the formatter of the field.
	 * @return The formattedId.
	 */
	public abstract String getFormattedId() throws Exception;
}
