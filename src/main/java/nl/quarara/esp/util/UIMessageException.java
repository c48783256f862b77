/*
 * Checked exception that carries a UI Message for callers to retrieve.
 */
package nl.quarara.esp.util;

import nl.quarara.esp.uiobjects.Message;

public class UIMessageException extends Exception {

	private static final long serialVersionUID = 5684756722586316059L;

	Message message;


	public UIMessageException(Message message) {
		// The exception text is fixed; the specific content travels only in the message field.
		super("ESP UIObject message");
		this.message = message;
	}


	/**
	 * This method returns the contained UIMessage.
	 *
	 * @return message
	 */
	public Message getContainedUIMessage() {
		return message;
	}
}
