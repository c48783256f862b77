package nl.quarara.vegas.meta;

import nl.quarara.vegas.input.InputOption;
import nl.quarara.vegas.input.Validator;

/**
 * Provides meta information on a single-valued attribute.
 */
public interface FieldMeta extends AttributeMeta {

	/**
	 * Field types
	 */
	String TYPE_TEXT = "text";
	String TYPE_PASSWORD = "password";
	String TYPE_DATE = "date";
	String TYPE_TIME = "time";
	String TYPE_TIMESTAMP = "timestamp";
	String TYPE_NUMBER = "number";
	String TYPE_DECIMAL = "decimal";
	String TYPE_BOOLEAN = "boolean";
	String TYPE_OBJECT = "object";


	/**
	 * Gets field type
	 *
	 * @return
	 */
	String getType();

	/**
	 * Gets the java class type. Useful when working with java code.
	 *
	 * @return
	 */
	Class getClassType();

	/**
	 * Gets the input validators for the field
	 *
	 * @return
	 */
	Validator[] getInputValidators();

	/**
	 * Gets the field length for this object
	 *
	 * @return
	 */
	int getFieldLength();

	/**
	 * Gets the number of fractional digits for this object
	 *
	 * @return
	 */
	int getFractionalDigits();

	/**
	 * Returns possible input options for this field.
	 * An empty array means no input options. In this case a text field will usually be used.
	 *
	 * @return
	 */
	InputOption[] getInputOptions();

	/**
	 * Returns the default value for the field
	 *
	 * @return
	 */
	String getDefaultValue();

	/**
	 * Returns the hidden flag for the field.
	 * true -> hidden, false -> visable
	 *
	 * @return
	 */
	boolean isHidden();

	/**
	 * Returns the hidden for create flag for the field.
	 * true -> hidden, false -> visable
	 *
	 * @return
	 */
	boolean isHiddenForCreate();

	/**
	 * Returns the hidden for update flag for the field.
	 * true -> hidden, false -> visable
	 *
	 * @return
	 */
	boolean isHiddenForUpdate();

	/**
	 * Gets mandatory flag for the field
	 * true -> mandatory, false -> not mandatory
	 *
	 * @return
	 */
	boolean isMandatory();

	/**
	 * Gets mandatory for create flag for the field
	 * true -> mandatory, false -> not mandatory
	 *
	 * @return
	 */
	boolean isMandatoryForCreate();

	/**
	 * Gets mandatory for update flag for the field
	 * true -> mandatory, false -> not mandatory
	 *
	 * @return
	 */
	boolean isMandatoryForUpdate();

	/**
	 * Gets readonly flag for the field
	 * true -> read only, false -> not read only
	 *
	 * @return
	 */
	boolean isReadonly();

	/**
	 * Gets readonly  for creation flag for the field
	 * true -> read only, false -> not read only
	 *
	 * @return
	 */
	boolean isReadonlyForCreate();

	/**
	 * Gets readonly for update flag for the field
	 * true -> read only, false -> not read only
	 *
	 * @return
	 */
	boolean isReadonlyForUpdate();

	/**
	 * Gets uppercase only flag
	 *
	 * @return
	 */
	boolean isUpperCaseOnly();

	/**
	 * Gets lowercase only flag
	 *
	 * @return
	 */
	boolean isLowerCaseOnly();

	/**
	 * Flag that indicates to supress formatting of null values.
	 * By default the fields leading and trailing space/zeros will be supressed to make it readable.
	 * Setting this flag will prevent this.
	 *
	 * @return
	 */
	boolean isSupressFormat();

	/**
	 * Indicates that a field can only contain numbers
	 *
	 * @return
	 */
	boolean isNumbersOnly();
}
