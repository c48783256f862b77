package nl.quarara.esp.uiobjects;

/**
 * UserMessageException represents general message to be shown to user by client. 
 * Do not use this element to show long messages to users.
 */
public class UserMessageException extends Exception implements ThrowableUserMessage {

    private static final long serialVersionUID = -7894870657357544716L;

    /**
     * Construct UserMessageException with the specified text
     * message.
     * 
     * @param message the message string displayed to the user.
     */
    public UserMessageException(String message) {
        super(message);
    }

}
