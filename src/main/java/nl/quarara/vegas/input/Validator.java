package nl.quarara.vegas.input;

import java.io.Serializable;

public interface Validator extends Serializable {
	/**
	 * Validates a field based on a presentation input value.
	 *
	 * @param value         The input value to be validated.
	 * @param inputValue    The presentation input value.
	 * @throws Exception Is thrown if validation fails.
	 */
	void validate(String value, String inputValue) throws Exception;
}
