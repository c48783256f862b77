package nl.quarara.esp.uiobjects;

/**
 * Marker interface for a message that can be thrown to the user
 *
 */
public interface ThrowableUserMessage {
}
