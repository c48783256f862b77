package nl.quarara.esp.uiobjects;

/**
 * Interface to specify a UserMessage that is able to express a confirmation
 *
 */
public interface ThrowableUserConfirmationMessage extends ThrowableUserMessage {}
