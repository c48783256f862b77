/*
 * Pairs an option's value with the text key for its label; both are set once in the constructor
 * and only read afterwards.
 */
package nl.quarara.vegas.input.impl;

import nl.quarara.vegas.input.InputOption;

public class InputOptionImpl implements InputOption {
	private String value;
	private String textKey;

	public InputOptionImpl(String value, String textKey) {
		this.value = value;
		this.textKey = textKey;
	}

	public String getTextKey() {
		return textKey;
	}

	public String getValue() {
		return value;
	}
}
