package nl.quarara.esp.uiobjects;

/**
 * <code>UserConfirmationMessage</code> represents a confirmation message to be
 * shown by client.
 * 
 */
public class UserConfirmationMessage extends Exception implements ThrowableUserConfirmationMessage {

	private static final long serialVersionUID = -7227359775893363142L;

	/**
	 * Construct UserConfirmationMessage with the specified text
	 * message.
	 * 
	 * @param message the message string displayed to the user.
	 */
	public UserConfirmationMessage(String message) {
		super(message);
	}

}
