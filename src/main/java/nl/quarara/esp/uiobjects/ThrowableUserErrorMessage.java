package nl.quarara.esp.uiobjects;

/**
 * Interface to specify a UserMessage that is able to express an error.
 *
 */
public interface ThrowableUserErrorMessage extends ThrowableUserMessage {}
