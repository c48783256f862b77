package nl.quarara.vegas.input;

public interface InputOption {
	/**
	 * Returns the text key to be used for presentation
	 *
	 * @return
	 */
	String getTextKey();

	/**
	 * Returns the value of the option
	 *
	 * @return
	 */
	String getValue();
}
