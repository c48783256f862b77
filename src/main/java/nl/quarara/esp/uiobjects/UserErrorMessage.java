package nl.quarara.esp.uiobjects;

/**
 * <code>UserErrorMessage</code> represents a message to be shown by
 * client.
 * 
 */
public class UserErrorMessage extends Exception implements ThrowableUserErrorMessage {

	private static final long serialVersionUID = -2893625421173982139L;

	/**
	 * Construct UserErrorMessage with the specified text
	 * message.
	 * 
	 * @param message the message string displayed to the user.
	 */
	public UserErrorMessage(String message) {
		super(message);
	}

}
