/*
 * Checked exception that carries only a message, for when a requested adapter cannot be found.
 */
package nl.quarara.esp.adapter;

public class AdapterNotFoundException extends Exception {

	/**
	 * Unique ID.
	 */
	private static final long serialVersionUID = -5502171973563749473L;

	public AdapterNotFoundException(String message) {
		super(message);
	}

}
