package nl.quarara.esp.util;

/**
 * Thrown by an adapter to end the request with all messages removed.
 */
public class ClearMessagesException extends Exception {

  private static final long serialVersionUID = 1L;

}
