/*
 * A menu component that holds MenuItems and Separators as children and both receives and raises
 * change notifications. Every mutating method calls stateChanged, which forwards to
 * notifyChangeListeners, before performing the change. The overrides of the removal methods and
 * setAttributes extend this to the inherited API, so listeners hear of changes however they are
 * made. The add methods return this for chaining.
 */
package nl.quarara.esp.uiobjects;

import java.util.HashMap;

import nl.quarara.esp.util.ChangeListener;
import nl.quarara.esp.util.ChangeNotifier;

public class Menu extends MnemonicCompoment implements ChangeListener, ChangeNotifier
{
	private static final long serialVersionUID = -549125053377429518L;

	private static final String tag = "menu";
	private static final String ENABLED = "enabled";

	/**
	 * Passes the "menu" tag string to the single-argument superclass constructor.
	 */
	public Menu()
	{
		super(tag);
	}
	
	public Menu(String label)
	{
		super(label); 
	}
	
	public Menu(String label, String type)
	{
		super(label,type); 
	}
	
	public Menu(String label, String type, String name, String icon)
	{
		super(label,type,name);
		// Uses Action's icon attribute key, so menus and actions store the icon under the same
		// name.
		setAttribute(Action.ATTRIBUTE_ICON, icon);
	}
	
	public Menu addMenuItem(Action action)
	{
		// Wraps the action in a MenuItem and delegates, which raises the change notification.
		this.addMenuItem(new MenuItem(action));
		return this;
	}

	public Menu addMenuItem(MenuItem menuItem)
	{
		stateChanged();
		addUIObject(menuItem);
		return this;
	}

	public Menu addMenuItem(String label, Class adapter, String method)
	{
		// The delegated add already notifies, so with the extra call here listeners hear this
		// change twice.
		this.addMenuItem(new Action(label, adapter, method));
		stateChanged();
		return this;
	}

	public Menu addMenuItem(String label, Class adapter)
	{
		this.addMenuItem(new Action(label, adapter));
		stateChanged();
		return this;
	}

	public Menu addMenuItem(Separator separator)
	{
		stateChanged();
		addUIObject(separator);
		return this;
	}
	
	public void insertBefore(MenuItem newMenuItem, MenuItem refMenuItem)
	{
		stateChanged();
		insertChildBefore(newMenuItem, refMenuItem);
	}

	public void insertAfter(MenuItem newMenuItem, MenuItem refMenuItem)
	{
		stateChanged();
		insertChildAfter(newMenuItem, refMenuItem);
	}

	public void insertBefore(MenuItem newMenuItem, Separator separator)
	{
		stateChanged();
		insertChildBefore(newMenuItem, separator);
	}

	public void insertAfter(MenuItem newMenuItem, Separator separator)
	{
		stateChanged();
		insertChildAfter(newMenuItem, separator);
	}

	public void replaceMenuItem(MenuItem newMenuItem, MenuItem oldMenuItem)
	{
		stateChanged();
		replaceUIObject(oldMenuItem, newMenuItem);
	}

	public void removeMenuItem(MenuItem menuItem)
	{
		stateChanged();
		removeUIObject(menuItem, false);
	}

	public void removeMenuItem(Separator separator)
	{
		stateChanged();
		removeUIObject(separator, false);
	}

	public Menu addSeparator(Separator separator)
	{
		stateChanged();
		addUIObject(separator);
		return this;
	}

	public Menu setEnabled(boolean enabled)
	{
		// Only a real change writes and notifies; an absent attribute equals neither "true" nor
		// "false", so the first call always writes.
		if(!(enabled?"true":"false").equals(getAttribute(ENABLED))) {
			stateChanged();
			setAttribute(ENABLED, enabled?"true":"false");
		}
		return this;
	}

	public String getTag()
	{
		return tag;
	}

	/**
	 * Serves both as the ChangeListener callback and as the internal hook, forwarding both to this
	 * menu's own listeners.
	 */
	public void stateChanged()
	{
		super.notifyChangeListeners();
	}

	/**
	 * Overrides the inherited removals so that changes made through the base API also notify.
	 */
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

	/**
	 * Bulk attribute replacement notifies as well.
	 */
	public void setAttributes(HashMap attributes)
	{
		stateChanged();
		super.setAttributes(attributes);
	}
}
