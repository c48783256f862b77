package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Map;

import nl.quarara.esp.adapter.Adapter;

public class TaskBar extends ButtonBar {


  private static final long serialVersionUID = -1124558396182664624L;
  protected static final String tag = "task-bar";


  /**
   * Constructor
   */
  public TaskBar() {
    super();
  }


  public String getTag() {
    return tag;
  }


  /**
   * Activate the Taskbutton of the current process of the adapter
   * 
   * @param adapter Adapter
   */
  public void activateTaskButton(Adapter adapter) {
    // lets get all toggle actions; the one named ESPProcessId is selected
    ArrayList tasks = getUIObjects(new ArrayList(), "toggle-action", null, false);
    for (int i = 0; i < tasks.size(); i++) {
      TaskBarAction tba = (TaskBarAction) tasks.get(i);
      if (tba.getName().equals(adapter.getESPProcessId())) {
        tba.setSelected(true);
      } else {
        tba.setSelected(false);
      }
    }
  }


  /**
   * Sets the fields which belong to this object using the values from the parameter map
   * 
   * @param parameterMap Map containing the HTTP parameters of a request
   */
  public void updateFields(Map parameterMap) {
    // Do nothing: buttons and actions can't have values so there is nothing to update
  }
  

  /**
   * Sets the state of all contained buttons to either enabled or disabled
   * 
   * @param enabled true = button enabled
   */
  public ButtonBar setEnabled(boolean enabled) {
    // lets get all toggle actions
    ArrayList tasks = getUIObjects(new ArrayList(), "toggle-action", null, false);
    for (int i = 0; i < tasks.size(); i++) {
      Action task = (Action) tasks.get(i);
      task.setEnabled(enabled);
    }
    return this;
  }


  /**
   * Set if the taskbar is hidden or not
   * 
   * @param isHidden
   */
  public void setHidden(boolean isHidden) {
    if ( isHidden != isHidden() ) {
      setAttribute("hidden", String.valueOf(isHidden));
    }
  }


  /**
   * Get if the taskbar is hidden
   * 
   * @return the ishidden
   */
  public boolean isHidden() {
    return "true".equals(getAttribute("hidden"));
  }
}
