/*
 * Tracks a visibility flag for each child of the panel, stored as a string attribute on the panel
 * itself under the key panel id, child id and "visible" joined by underscores. Children are added
 * through the typed add overloads, which can also set the flag. show, hide and updateField write
 * the flag, and isVisable reads it back.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Map;

import nl.quarara.esp.layout.ESPGridLayout;

/**
 * The <code>TogglePanel</code> holds <code>UIObject</code>s whose visibility can be toggled individually.
 *
 */
public class TogglePanel
	extends UIObject
{
	private static final long serialVersionUID = -2185375050396924736L;
	protected static final String tag = "toggle-panel";
	
	public static final String ATTRIBUTE_VISIBLE = "visible";
	
	public TogglePanel()
	{
		super(tag);
	}
	
	public String getTag()
	{
		return tag;
	}
	
	public void show(UIObject uiObject) {
		setVisable(uiObject, true);
	}

	public void hide(UIObject uiObject) {
		setVisable(uiObject, false);
	}
	
	public void add(FieldGroup uiObject) {
		addUIObject(uiObject);
	}
	
	public void add(Table uiObject) {
		addUIObject(uiObject);
	}

	public void add(ESPGridLayout uiObject) {
		addUIObject(uiObject);
	}
	
	/**
	 * Adds the child first and then stores its flag.
	 */
	public void add(FieldGroup uiObject, boolean visable) {
		addUIObject(uiObject);
		setVisable(uiObject, visable);
	}

	public void add(Table uiObject, boolean visable) {
		addUIObject(uiObject);
		setVisable(uiObject, visable);
	}
	
	public void add(ESPGridLayout uiObject, boolean visable) {
		addUIObject(uiObject);
		setVisable(uiObject, visable);
	}
	
	/**
	 * For a panel with id "p1" and a child "t2", this stores "true" or "false" under
	 * "p1_t2_visible".
	 */
	private void setVisable(UIObject uiObject, boolean state
		)
	{
	   setAttribute(getId() + "_"+ uiObject.getId()+"_" + ATTRIBUTE_VISIBLE, String.valueOf(state));
	}
	
	public boolean isVisable(UIObject uiObject
		)
	{
	   // Any value other than exactly "true" reads as hidden.
	   return "true".equals(getAttribute(getId() + "_"+ uiObject.getId()+"_" + ATTRIBUTE_VISIBLE));
	}
	
	 public void updateField(Map parameterMap) {
	     ArrayList objects = getUIObjects();
	     for (int i = 0; i < objects.size(); i++) {
	         UIObject uiObject = (UIObject) objects.get(i);
	         // Only the first value is used. A missing key or any value other than "true" or
	         // "false" leaves the flag unchanged.
	         String[] param = (String[]) parameterMap.get(getId()+"_"+uiObject.getId()+"_"+ATTRIBUTE_VISIBLE);
	         if (param != null && param.length > 0) {
	        	 if ("true".equals(param[0])) {
	        		 setVisable(uiObject, true);
	        	 } else if ("false".equals(param[0])) {
	        		 setVisable(uiObject, false);
	        	 }
	         }
	     }
	 }
}
