/*
 * Keeps an ordered list of tabs, which are also added as child UI objects, and marks exactly the
 * active one by setting its "active" attribute to "true" and every other tab's to "false". Adding
 * a tab swaps any activate action inside it for the given one, bound to this panel, so executing
 * that action calls setActiveTab. The active tab can be read by reference, by 1-based number or by
 * scanning attributes for its name, while setActiveTab(int) and getTab(int) take 0-based indexes.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class TabbedPanel extends UIObject {

  private static final long serialVersionUID = -8211388405716300085L;
  /**
   * Insertion order is tab order; index 0 is the first tab.
   */
  protected List tabCollection = new ArrayList();
  protected Tab activeTab;
  protected static final String tag = "tabbed-panel";
  

  private static final String ACTIVATE = "active";
  public static final String ATTRIBUTE_WIDTH = "width";
  public static final String ATTRIBUTE_HEIGHT = "height";

  /**
   * Constructor
   */
  public TabbedPanel() {
    super(tag);
  }

  public String getTag() {
    return tag;
  }
  

  public void add(Tab tab) {
    if (!tabCollection.contains(tab))
      add(tab, new TabActivateAction(tab, this));
  }

  public void add(Tab tab, TabActivateAction activateAction) {
    if (!tabCollection.contains(tab)) {
      tabCollection.add(tab);
      // activate first tab
      setActiveTab((Tab) tabCollection.get(0));

      // Asks the tab to drop its existing TabActivateAction children before adding the new one;
      // the class is resolved once and cached in tabActivateActionClass.
      tab.removeUIObjects((tabActivateActionClass != null) ? tabActivateActionClass : (tabActivateActionClass = classForName("nl.quarara.esp.uiobjects.TabActivateAction")), false);
      tab.add(activateAction);
      addUIObject(tab);
    }
  }
  
  /**
   * Filled lazily by the first add or remove that needs it.
   */
  static Class tabActivateActionClass;

  /**
   * Getter for activeTab field
   * 
   * @return active Tab_object
   */
  public Tab getActiveTab() {
    return activeTab;
  }

  /**
   * Getter for nummer van activeTab field
   * 
   * @return int van actieve tab
   */
  public int getActiveTabNumber() {
    // 1-based: with the second tab active this returns 2; when activeTab is null or not in the
    // list, indexOf gives -1 so the result is 0.
    return tabCollection.indexOf(activeTab) + 1;
  }

  public void remove(Tab tab) {
    if (tabCollection.contains(tab))
      remove(tab, new TabActivateAction(tab, this));
  }
  public void remove(Tab tab, TabActivateAction activateAction) {
    if (tabCollection.contains(tab)) {
      // Removing the active tab leaves activeTab pointing at the removed tab.
      tabCollection.remove(tab);
      tab.removeUIObjects((tabActivateActionClass != null) ? tabActivateActionClass : (tabActivateActionClass = classForName("nl.quarara.esp.uiobjects.TabActivateAction")), false);
      removeUIObject(tab, false);
    }
  }

  /**
   * Getter for Tab_object from tabCollection
   * 
   * @param tabNumber Integer indicating which Tab_object
   * @return Tab_object from tabCollection
   */
  public Tab getTab(int tabNumber) {
    // 0-based index; an out-of-range number throws IndexOutOfBoundsException.
    return (Tab) tabCollection.get(tabNumber);
  }

  public Tab getTab(String id) {

    for (int i = 0; i < tabCollection.size(); i++) {
      Tab tab = (Tab) tabCollection.get(i);
      if (tab.getId().equals(id)) {
        return tab;
      }
    }

    // Niet gevonden
    return null;
  }

  /**
   * Setter for Tab_object in activeTab field
   * 
   * @param tab Instance of Tab_object
   */
  public void setActiveTab(Tab tab) {
    // If the tab is not in the list, activeTab is still set but every listed tab gets "false".
    activeTab = tab;

    ListIterator iter = tabCollection.listIterator();
    while (iter.hasNext()) {
      Tab iterTab = (Tab) iter.next();

      // Activeer de geselecteerte tab en deactiveer de andere tabs
      if (iterTab == activeTab) {
        iterTab.setAttribute(ACTIVATE, String.valueOf(true));
      } else {
        iterTab.setAttribute(ACTIVATE, String.valueOf(false));
      }
    }
  }

  public void setActiveTab(int numberOfTab) {
    Tab tab = (Tab) tabCollection.get(numberOfTab);
    setActiveTab(tab);
  }

  public String getActiveTabName() {
    // Returns the empty string when no tab is marked active; if several were marked, the last one
    // in list order wins.
    String activeTabName = "";

    ListIterator iter = tabCollection.listIterator();
    String strActive = null;
    Tab iterTab = null;
    while (iter.hasNext()) {
      iterTab = (Tab) iter.next();
      strActive = iterTab.getAttribute(ACTIVATE);
      if (strActive != null && strActive.equals(String.valueOf(true)))
        activeTabName = iterTab.getName();
    }
    return activeTabName;
  }

  public int getNumberOfTabs() {
    return tabCollection.size();
  }

  public void setActiveTabByName(String name) {
    ListIterator iter = tabCollection.listIterator();
    Tab iterTab = null;
    while (iter.hasNext()) {
      iterTab = (Tab) iter.next();
      // The first tab with a matching name becomes active; with no match the active tab stays
      // unchanged.
      if (iterTab.getName() != null && iterTab.getName().equals(name)) {
        setActiveTab(iterTab);
        break;
      }
    }
  }

  public boolean isModified() {
    if (super.isModified())
      return true;

    // Only direct children (the tabs and any other added UI objects) are checked here; deeper
    // nesting depends on each child's own isModified.
    if (uiObjects != null) {
      for (int i = 0; i < uiObjects.size(); i++) {
        if (((UIObject) uiObjects.get(i)).isModified())
          return true;
      }
    }
    
    return false;    
  }
  
  public void setWidth(int width) {
    // A negative value clears the attribute by passing null; e.g. 300 becomes "300px".
    setAttribute(ATTRIBUTE_WIDTH, width < 0 ? null : String.valueOf(width) + "px");
  }

  public void setWidth(String width) {
    setAttribute(ATTRIBUTE_WIDTH, width);
  }

  public void setHeight(int width) {
    setAttribute(ATTRIBUTE_HEIGHT, width < 0 ? null : String.valueOf(width) + "px");
  }

  public void setHeight(String height) {
    setAttribute(ATTRIBUTE_HEIGHT, height);
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      // Turns the checked ClassNotFoundException into an unchecked error that keeps it as the
      // cause.
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }
}
