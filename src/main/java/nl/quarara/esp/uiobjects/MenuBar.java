/*
 * A menu bar that tracks a version number so the client can keep a cached copy. Every structural
 * change goes through stateChanged, which bumps the version and clears the empty flag. updateField
 * compares the client's reported cached id with the current id and version; on a match it sets
 * empty, so getUIObjects returns null and no children are sent. getAttributes publishes version
 * and empty to the client, and a Decorator, if one is set, is applied lazily once per version.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.esp.util.ChangeListener;
import nl.quarara.esp.util.Decorator;

public class MenuBar extends UIObject implements ChangeListener
{
  private static final long serialVersionUID = 1L;

  private static final String EMPTY = "empty";

  private static final String VERSION = "version";

  private static final String ENABLED = "enabled";

  /**
   * Incremented on each change; combined with the id it names one cached state, e.g. id "mb" at
   * version 3 is "mb_3".
   */
  private int version;

  /**
   * True only while the client's cached copy matches the current version.
   */
  private boolean empty;

  private Decorator decorator;

  /**
   * Version last decorated; -1 never matches a version counted up from 0, so decoration runs on
   * the first read.
   */
  private int decorateVersion = -1;

  protected static final String tag = "menu-bar";

  public void addAction(Action action)
  {
    stateChanged();
    action.setAttribute("menu-item", String.valueOf(true));
    this.addUIObject(action);
  }

  public void addMenu(Menu menu)
  {
    stateChanged();
    addUIObject(menu);
  }

  public void insertBefore(Menu newMenu, Menu refMenu)
  {
    stateChanged();
    insertChildBefore(newMenu, refMenu);
  }

  public void insertAfter(Menu newMenu, Menu refMenu)
  {
    stateChanged();
    insertChildAfter(newMenu, refMenu);
  }

  public void replaceMenu(Menu newMenu, Menu oldMenu)
  {
    stateChanged();
    replaceUIObject(oldMenu, newMenu);
  }

  public void removeMenu(Menu menu)
  {
    stateChanged();
    removeUIObject(menu, false);
  }

  public String getTag()
  {
    return tag;
  }

  /**
   * Example: id "mb" at version 3 matches a parameter "mb_3"; any other value clears empty so the
   * content is sent. Unlike MainBar, this override does not call the inherited updateField.
   */
  protected void updateField(Map parameterMap)
  {
    // the client already has this version cached, so no content needs to be sent
    if ((getId() + "_" + version)
        .equals(getParameter(parameterMap, "esp_cachedMenuBarId")))
    {
      empty = true;
    }
    else
    {
      empty = false;
    }
  }

  public ArrayList getUIObjects()
  {
    // Decorates the whole tree (recursive flag true) at most once per version, so repeated reads
    // do not redecorate.
    if (decorator != null && decorateVersion != version)
    {
      super.decorate(decorator, true);
      decorateVersion = version;
    }
    // Returning null when empty hides the children the client already has cached.
    return empty ? null : super.getUIObjects();
  }

  public void stateChanged()
  {
    // The new version no longer matches the client's cache, so the content must be sent again.
    version++;
    empty = false;
  }

  public HashMap getAttributes()
  {
    // Refreshed on every read so the client sees the current version; a non-empty bar sets null
    // for empty rather than "false".
    setAttribute(VERSION, String.valueOf(version));
    setAttribute(EMPTY, empty ? "true" : null);
    return super.getAttributes();
  }

  public void removeAllChildUIObjects()
  {
    stateChanged();
    super.removeAllChildUIObjects();
  }

  public void removeUIObject(UIObject object, boolean recursively)
  {
    stateChanged();
    super.removeUIObject(object, recursively);
  }

  public void removeUIObjects(Class cls, boolean recursively)
  {
    stateChanged();
    super.removeUIObjects(cls, recursively);
  }

  public void removeUIObjects(Class cls, String name, boolean recursively)
  {
    stateChanged();
    super.removeUIObjects(cls, name, recursively);
  }

  public void setAttributes(HashMap attributes)
  {
    stateChanged();
    super.setAttributes(attributes);
  }

  public int getVersion()
  {
    return version;
  }

  public boolean isEmpty()
  {
    return empty;
  }

  /**
   * Overridden with an empty body, so bulk field updates leave the bar untouched.
   */
  public void updateFields(Map parameterMap)
  {
  }

  public void setEnabled(boolean enabled)
  {
    // Pushes the flag to each direct Menu and Action child; other children are left as they are.
    ArrayList menus = getUIObjects();
    Iterator iterator = menus.iterator();
    while (iterator.hasNext())
    {
      Object object = iterator.next();
      if (object instanceof Menu)
      {
        Menu menu = (Menu) object;
        menu.setEnabled(enabled);
      }
      else
        if (object instanceof Action)
        {
          Action action = (Action) object;
          action.setEnabled(enabled);
        }
    }
    // Recorded and versioned after the children, so a cached client copy is invalidated.
    setAttribute(ENABLED, new String(String.valueOf(enabled)));
    stateChanged();
  }

  public boolean getEnabled()
  {
    // A missing attribute counts as enabled; only "false" disables.
    return !"false".equals(getAttribute(ENABLED));
  }

  public Decorator getDecorator()
  {
    return decorator;
  }

  public void setDecorator(Decorator decorator)
  {
    this.decorator = decorator;
    // Reset to -1 so the new decorator is applied on the next getUIObjects call, even without a
    // version change.
    this.decorateVersion = -1;
    this.setModified();
  }

}
