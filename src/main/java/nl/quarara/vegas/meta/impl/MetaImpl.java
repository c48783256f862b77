/*
 * Base for every metadata type, holding a name and three text keys for the full label, a short
 * label and a description. Subclasses pass all four through the protected constructor, and each
 * one can be replaced later through its setter.
 */
package nl.quarara.vegas.meta.impl;

import nl.quarara.vegas.meta.Meta;

public abstract class MetaImpl implements Meta {
	/**
	 * Text keys are stored exactly as given, with no lookup or check here.
	 */
	private String textKey;
	private String textKeyShort;
	private String textKeyDescription;

	private String name;

	protected MetaImpl(String _name, String _textKey, String _textKeyShort, String _textKeyDescription) {
		this.name = _name;
		this.textKey = _textKey;
		this.textKeyShort = _textKeyShort;
		this.textKeyDescription = _textKeyDescription;
	}

	public String getName() {
		return name;
	}

	public String getTextKey() {
		return textKey;
	}

	public String getTextKeyDescription() {
		return textKeyDescription;
	}

	public String getTextKeyShort() {
		return textKeyShort;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTextKey(String textKey) {
		this.textKey = textKey;
	}

	public void setTextKeyDescription(String textKeyDescription) {
		this.textKeyDescription = textKeyDescription;
	}

	public void setTextKeyShort(String textKeyShort) {
		this.textKeyShort = textKeyShort;
	}
}
