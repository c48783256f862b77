package nl.quarara.esp.uiobjects;

/**
 * This interface can be implemented to do something with the row and context actions after their creation.
 */
public interface TableRowMethod {
  public void postprocesCreatedRow(TableRow row, ContextAction[] actions) throws Exception;
}
