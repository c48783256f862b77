/*
 * Holds the metadata of one field: its type name and Java class, length and fractional digits,
 * default value, display flags, validators and selectable options. The five constructors chain
 * from fewest to most arguments. Each one delegates to the next shorter constructor before setting
 * its own extra fields, so any field a constructor does not take keeps its Java default of null, 0
 * or false. The hidden, read-only and mandatory flags are strings rather than booleans, so one
 * value can apply to create, to update or to both. The is...ForCreate and is...ForUpdate queries
 * decode those strings.
 */
package nl.quarara.vegas.meta.impl;

import nl.quarara.vegas.input.InputOption;
import nl.quarara.vegas.input.Validator;
import nl.quarara.vegas.meta.FieldMeta;

public class FieldMetaImpl extends MetaImpl implements FieldMeta {
	private static final long serialVersionUID = -3894394113752063986L;
	private String type;
	private Class classType;
	private int length;
	private int digits;
	private String defaultValue;
	/**
	 * The recognised values are "true", "only for create" and "only for update"; any other value,
	 * including null, means not hidden. The readOnly and mandatory fields use the same set of
	 * values.
	 */
	private String hidden;
	private String readOnly;
	private String mandatory;
	/**
	 * The recognised values are "upper" and "lower"; any other value, including null, leaves both
	 * case queries false.
	 */
	private String _case;
	private boolean supressFormat;
	private boolean numbersOnly;
	/**
	 * Both arrays keep the references passed in, so later changes to the caller's array show
	 * through here. They stay null when the nine-argument constructor is used.
	 */
	private Validator[] inputValidators;
	private InputOption[] inputOptions;

	public FieldMetaImpl(String name, String textKey, String textKeyShort, String textKeyDescription, String type, Class classType, int length, int digits, String defaultValue) {
		super(name, textKey, textKeyShort, textKeyDescription);

		this.type = type;
		this.classType = classType;
		this.length = length;
		this.digits = digits;
		this.defaultValue = defaultValue;
	}

	public FieldMetaImpl(String name, String textKey, String textKeyShort, String textKeyDescription, String type, Class classType, int length, int digits, String defaultValue, Validator[] validators, InputOption[] options) {
		this(name, textKey, textKeyShort, textKeyDescription, type, classType, length, digits, defaultValue);

		inputValidators = validators;
		inputOptions = options;
	}

	public FieldMetaImpl(String name, String textKey, String textKeyShort, String textKeyDescription, String type, Class classType, int length, int digits, String defaultValue, String hidden, String readOnly, String mandatory, String _case, Validator[] validators, InputOption[] options) {
		this(name, textKey, textKeyShort, textKeyDescription, type, classType, length, digits, defaultValue, validators, options);
		this.hidden = hidden;
		this.readOnly = readOnly;
		this.mandatory = mandatory;
		this._case = _case;
	}

	/**
	 * Each longer constructor adds one boolean on top of the previous one, so the sixteen-argument
	 * form leaves numbersOnly false and only the seventeen-argument form sets it.
	 */
	public FieldMetaImpl(String name, String textKey, String textKeyShort, String textKeyDescription, String type, Class classType, int length, int digits, String defaultValue, String hidden, String readOnly, String mandatory, String _case, boolean supressFormat, Validator[] validators, InputOption[] options) {
		this(name, textKey, textKeyShort, textKeyDescription, type, classType, length, digits, defaultValue, hidden, readOnly, mandatory, _case, validators, options);
		this.supressFormat = supressFormat;
	}

	public FieldMetaImpl(String name, String textKey, String textKeyShort, String textKeyDescription, String type, Class classType, int length, int digits, String defaultValue, String hidden, String readOnly, String mandatory, String _case, boolean supressFormat, boolean numbersOnly, Validator[] validators, InputOption[] options) {
		this(name, textKey, textKeyShort, textKeyDescription, type, classType, length, digits, defaultValue, hidden, readOnly, mandatory, _case, supressFormat, validators, options);
		this.numbersOnly = numbersOnly;
	}

	public String getType() {
		return type;
	}

	public Class getClassType() {
		return classType;
	}

	public Validator[] getInputValidators() {
		return inputValidators;
	}

	/**
	 * Returns the same value as getLength because both read the length field, so setLength changes
	 * both.
	 */
	public int getFieldLength() {
		return length;
	}

	/**
	 * Returns the same value as getDigits, since both read the digits field.
	 */
	public int getFractionalDigits() {
		return digits;
	}

	public InputOption[] getInputOptions() {
		return inputOptions;
	}

	public int getDigits() {
		return digits;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Setters exist only for type, class, length, digits, validators, options and the two
	 * booleans; the flag strings, the case and the default value are fixed by the constructor.
	 */
	public void setClassType(Class classType) {
		this.classType = classType;
	}

	public void setDigits(int digits) {
		this.digits = digits;
	}

	public void setInputOptions(InputOption[] options) {
		this.inputOptions = options;
	}

	public void setInputValidators(Validator[] validators) {
		this.inputValidators = validators;
	}


	public void setLength(int length) {
		this.length = length;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNumbersOnly(boolean numbersOnly) {
		this.numbersOnly = numbersOnly;
	}

	public void setSupressFormat(boolean supressFormat) {
		this.supressFormat = supressFormat;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Only the exact string "true" counts here, so a create-only or update-only value makes this
	 * false while the matching ForCreate or ForUpdate query returns true.
	 */
	public boolean isHidden() {
		return "true".equals(hidden);
	}

	/**
	 * Example: hidden = "only for create" gives isHidden false, isHiddenForCreate true and
	 * isHiddenForUpdate false, while hidden = "true" makes all three true.
	 */
	public boolean isHiddenForCreate() {
		return "true".equals(hidden) || "only for create".equals(hidden);
	}

	public boolean isHiddenForUpdate() {
		return "true".equals(hidden) || "only for update".equals(hidden);
	}

	public boolean isMandatory() {
		return "true".equals(mandatory);
	}

	public boolean isMandatoryForCreate() {
		return "true".equals(mandatory) || "only for create".equals(mandatory);
	}

	public boolean isMandatoryForUpdate() {
		return "true".equals(mandatory) || "only for update".equals(mandatory);
	}

	public boolean isReadonly() {
		return "true".equals(readOnly);
	}

	public boolean isReadonlyForCreate() {
		return "true".equals(readOnly) || "only for create".equals(readOnly);
	}

	public boolean isReadonlyForUpdate() {
		return "true".equals(readOnly) || "only for update".equals(readOnly);
	}

	/**
	 * Matching is exact and case-sensitive, so a value of "UPPER" sets neither case query.
	 */
	public boolean isUpperCaseOnly() {
		return "upper".equals(_case);
	}

	public boolean isLowerCaseOnly() {
		return "lower".equals(_case);
	}

	public boolean isSupressFormat() {
		return supressFormat;
	}

	public boolean isNumbersOnly() {
		return numbersOnly;
	}
}
