package nl.quarara.esp.uiobjects;

import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.jeelog.Log;

public class ButtonBar extends UIObject {

  private static final long serialVersionUID = -5078456676328260302L;
  protected static final String tag = "button-bar";

  /**
   * Add an action on a button bar.
   * @param action the action to be added
   */
  public void addAction(Action action) {
    addUIObject(action);
  }

  public void add(ESPGridLayout gridLayout) {
    addUIObject(gridLayout);
  }

  /**
   * Add a togglable action on a button bar.
   * @param action the action to be added
   */
  public void addToggleAction(ToggleAction action) {
    addUIObject(action);
  }

  /**
   * Set an action on a button bar.
   * If an action is already exesting with the same name it will be updated with the new info.
   * @param action the action to be added
   */
  public void setAction(Action action) {
    setUIObject(action, true, true);
  }

  /**
   * Enable or disable all actions in the button bar.
   * @param enable if true the actions will be enable when false disabled.
   */
  public void enableActions(boolean enable) {
    enableActions(null, enable);
  }

  /**
   * Enable or disable all actions matching the given name in the button bar.
   * @param name if null all actions will be enabled, otherwise only the matching action will be enabled.
   * @param enable if true the actions will be enable when false disabled.
   */
  public void enableActions(String name, boolean enable) {
    enableActions(name, enable, true);
  }

  public ButtonBar setEnabled(boolean b) {
    return (ButtonBar)setDisabled(!b);
  }

  public boolean isEnabled() {
    return !isDisabled();
  }

  /**
   * Get the action identified by the given name.
   * @param name the name of the action to be retrieved.
   */
  public Action getAction(String name) {
    return getAction(name, false);
  }

  /**
   * Refresh the action.
   * If the action is already defend in the button bar it will be replaced.
   * Otherwise the action will be added to the button bar.
   * @param action the action to be refreshed.
   */
  public void refreshAction (Action action) {
    //Enable all actions by default
    refreshAction( action, true );
  }

  /**
   * Refresh the action.
   * If the action is already defend in the button bar it will be replaced.
   * Otherwise the action will be added to the button bar.
   * @param action the action to be refreshed.
   */
  public void refreshAction (Action action, boolean enableAction) {
    try {
      Action oldAction = getAction(action.getName());
      if ( oldAction == null ) {
        //Add action
        addAction(action);
      } else {
        //Replace action
        replaceUIObject(oldAction, action);
      }
    } catch (Exception e) {
      if (Log.debug())
        Log.debug("Error during refresh of buttonbar action"+action.getName()+". Error="+e.getMessage());
    }
    //Now enable or disable the action.
    action.setEnabled(enableAction);
  }

  /**
   * Remove the indicated action from the button bar.
   * @param actionName name of the action to remove.
   * @return true if the uiobject is removed, false if not.
   */
  public boolean removeAction (String actionName) {
    try {
      Action removeAction = getAction(actionName);
      if ( removeAction == null ) return false;
      removeUIObject(removeAction, false);
      return true;
    } catch (Exception e) {
      if (Log.debug())
        Log.debug("Error during refresh of buttonbar action"+actionName+". Error="+e.getMessage());
      return false;
    }
  }

  /* (non-Javadoc)
   * @see nl.quarara.esp.uiobjects.UIObject#getTag()
   */
  public String getTag() {
    return tag;
  }
}
