package nl.quarara.esp.adapter;

/**
 * Exception for errors in process sequences.
 */

public class ProcessSequenceException extends Exception {
  private static final long serialVersionUID = 8055715728458675348L;

  public ProcessSequenceException(String s) {
    super(s);
  }
}
