/*
 * A cancel-type action that closes the window it was built with, passing the current data object.
 * Its result is false when both a page id and a method are set, and true otherwise.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;

/**
 * Action that closes a window.<br/>
 */
public class CloseWindowAction extends Action {

  private static final long serialVersionUID = 9031215272487634560L;

  public final static String NAME = "CLOSE";

  public final static String TYPE_CANCEL = "cancel";

  private Window window;


  /**
   * @param anyWindow
   * @param page
   * @param description
   */
  public CloseWindowAction(Window anyWindow, String page, String description) {
    super("close", TYPE_CANCEL, NAME, page, description);
    window = anyWindow;
  }

  /**
   * @param anyWindow
   */
  public CloseWindowAction(Window anyWindow) {
    super("close", TYPE_CANCEL, NAME, null, null);
    // Only this constructor turns off removing screen messages when the action runs.
    setRemoveScreenMessagesOnExecution(false);
    window = anyWindow;
  }


  public boolean execute(DataObject dataObject) {
    window.closeWindow(dataObject);

    // The window is already closed at this point, whatever the result.
    if (getPageid() != null && getMethod() != null) return false;
    return true;
  }
}
