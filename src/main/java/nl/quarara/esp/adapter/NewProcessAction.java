/*
 * Provides an Action whose constructors all pass their arguments straight to Action's, with no
 * further state of its own. The only added behaviour is in execute(), which resets the data
 * object's process id and then runs the inherited action.
 */
package nl.quarara.esp.adapter;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;

/*
 * Action that clears the current process id before it is executed.
 */
public class NewProcessAction extends Action {
  private static final long serialVersionUID = -5568374274234326200L;

  public NewProcessAction() {
    super();
  }

  public NewProcessAction(String label) {
    super(label);
  }

  public NewProcessAction(String label, String javaScript) {
    super(label, javaScript);
  }

  public NewProcessAction(String label, String javaScript, String role) {
    super(label, javaScript, role);
  }

  /**
   * Takes the label from the adapter class's text code and targets its "main" method.
   */
  public NewProcessAction(Class page) {
    super(Adapter.extractAdapterTextCode(page), page, "main");
  }

  public NewProcessAction(String label, Class page) {
    super(label, page, "main");
  }

  public NewProcessAction(String label, Class page, String method) {
    super(label, page, method);
  }

  public NewProcessAction(String label, String javaScript, String role,
      String page, String method) {
    super(label, javaScript, role, page, method);
  }

  public NewProcessAction(Class adapter, String method) {
    super(adapter, method);
  }

  public NewProcessAction(Adapter adapter, String method) {
    super(adapter, method);

  }

  public NewProcessAction(String label, Adapter adapter, String method) {
    super(label, adapter, method);
  }

  /**
   * Passes the page class as its name so that Action's string-based constructor can be used.
   */
  public NewProcessAction(String label, String javaScript, String role,
      Class page, String method) {
    super(label, javaScript, role, page.getName(), method);
  }

  /**
   * Sets the process id to -1 before the inherited execute runs, so the target method never sees
   * the previous process. Any exception is printed and reported as false instead of reaching the
   * caller.
   */
  public boolean execute(DataObject dataObject) {
    dataObject.setCurrentProcessId(-1);
    try {
      return super.execute(dataObject);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
}
