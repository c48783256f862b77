package nl.quarara.esp.uiobjects;

import java.util.ArrayList;

public class Tab extends UIObject {
  private static final long serialVersionUID = 5220259025352960784L;
  protected static final String tag = "tab";
  public static String ATTRIBUTE_ICON = "icon";
  public static String ATTRIBUTE_BACKGROUND_COLOR = "bgcolor";
  public static String ATTRIBUTE_HIDDEN = "hidden";

  /**
   * Constructor for Tab
   * 
   * @param label Title of Tab-element
   */
  public Tab(String label) {
    super(label);
  }

  /**
   * Getter for active field
   * 
   * @return Boolean telling if Tab-element is active or not
   */
  public boolean isActive() {
    String attrActive = getAttribute("active");
    boolean active = false;
    if (attrActive != null) {
      active = String.valueOf(true).equals(attrActive);
    }

    return active;
  }


  /**
   * Sets the icon to the tab. 
   * @param icon String name of the iconcode
   * @return this Tab. 
   */
  public Tab setIcon(String icon) {
    setAttribute(ATTRIBUTE_ICON, icon);
    
    return this;
  }


  /**
   * Gets the icon tot the tab. 
   * @return icon.
   */
  public String getIcon() {    
    return getAttribute(ATTRIBUTE_ICON);
  }

  /**
   * Sets the background color of the tab. 
   * @param bgcolor background color
   * @return this Tab. 
   */
  public Tab setBackgroundColor(String bgcolor) {
    setAttribute(ATTRIBUTE_BACKGROUND_COLOR, bgcolor);
    
    return this;
  }


  /**
   * Gets the background color of the tab. 
   * @return background color.
   */
  public String getBackgroundColor() {    
    return getAttribute(ATTRIBUTE_BACKGROUND_COLOR);
  }

  public void add(FieldGroup fg) {
    addUIObject(fg);
  }

  public void add(Table table) {
    addUIObject(table);
  }

  public void add(FloatBar floatBar) {
    addUIObject(floatBar);
  }

  public void add(Action action) {
    addUIObject(action);
  }

  public void add(CheckBox checkbox) {
    addUIObject(checkbox);
  }

  public void add(TabbedPanel tabbedPanel) {
    addUIObject(tabbedPanel);
  }

  public void add(Panel panel) {
    addUIObject(panel);
  }

  public void add(AbsoluteLayout layout) {
    addUIObject(layout);
  }

  public void add(MaintenancePanel panel) {
    addUIObject(panel);
  }

  public String getTag() {
    return tag;
  }

  static Class tabActivateActionClass;

  public void removeAllChildUIObjects() {
    ArrayList activationactions = getUIObjects((tabActivateActionClass != null) ? tabActivateActionClass : (tabActivateActionClass = classForName("nl.quarara.esp.uiobjects.TabActivateAction")), false);
    for (int i = 0; i < activationactions.size(); i++) {
      removeUIObject((TabActivateAction)activationactions.get(i), false);
    }
    super.removeAllChildUIObjects();
    for (int i = 0; i < activationactions.size(); i++) {
      add((TabActivateAction)activationactions.get(i));
    }
  }

  public void setHidden(boolean hidden) {
    setAttribute(ATTRIBUTE_HIDDEN, hidden ? "true" : null);
  }

  public boolean isHidden() {
    return getAttribute(ATTRIBUTE_HIDDEN) != null;
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }
}
