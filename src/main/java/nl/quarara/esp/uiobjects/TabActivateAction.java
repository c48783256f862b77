/*
 * Action that, when executed, makes its assigned tab the active tab of its tabbed panel,
 * optionally running a wrapped action first.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;

public class TabActivateAction extends Action {
  private static final long serialVersionUID = -5945620735046700307L;
  private Tab assignedTab;
  private TabbedPanel tabbedPanel;
  
  public static final String ACTIVATE_ACTION_NAME = "activateAction";

  private Action action = null;

  public TabActivateAction(Tab tab, TabbedPanel tabbedPanel) {
    this.assignedTab = tab;
    this.tabbedPanel = tabbedPanel;
    setName(ACTIVATE_ACTION_NAME);
    setRemoveScreenMessagesOnExecution(false);
  }
  
  /**
   * Unlike the two-argument constructor, this one clears screen messages on execution and enables
   * validation, for use when a real action runs on tab switch.
   */
  public TabActivateAction(Tab tab, TabbedPanel tabbedPanel, Action action) {
    this.action = action;
    this.assignedTab = tab;
    this.tabbedPanel = tabbedPanel;
    setName(ACTIVATE_ACTION_NAME);
    setRemoveScreenMessagesOnExecution(true);
    setValidationEnabled(true);
  }
  
  public boolean execute(DataObject object) throws Exception {
    if ( this.action != null ) {
    	// The wrapped action's return value is ignored; if it throws, the exception propagates and
    	// the tab switch below does not happen.
    	this.action.execute(object);
    }
    tabbedPanel.setActiveTab(assignedTab);
    return true;
  }
}
