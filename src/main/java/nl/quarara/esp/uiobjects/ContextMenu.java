package nl.quarara.esp.uiobjects;

/**
* Use this if you like to create your own ContextMenu. No intelligence is built in, attach eventhandlers yourself.
* @see ContextAction
*/
public class ContextMenu extends UIObject
{
	private static final long serialVersionUID = 3150227879083091882L;
	public static final String tag = "context-menu";
	public static final String ATTRIBUTE_CONTEXTMENU_UNIQUE = "contextmenu-unique";
	public static final String ATTRIBUTE_HIDDEN = "hidden";
	
	public String getTag()
	{
		return tag;
	}
	
	/**
	 * Add a contextacton
	 * @param contextAction
	 * @return this
	 */
	public ContextMenu addContextMenuItem(ContextAction contextAction)
	{
		addUIObject(contextAction);
		return this;
	}
	
	/**
	 * Adds a separator to the contextmenu
	 * @param separator New separator
	 * @return this
	 */
	public ContextMenu addContextMenuItem(Separator separator)
	{
		addUIObject(separator);
		return this;
	}
	
	/**
	 * Add a contextacton
	 * @param contextAction
	 * @return this
	 */
	public ContextMenu addContextMenuItem(int index, ContextAction contextAction)
	{
		addUIObject(index, contextAction);
		return this;
	}
	
	/**
	 * Adds a separator to the contextmenu
	 * @param separator New separator
	 * @return this
	 */
	public ContextMenu addContextMenuItem(int index, Separator separator)
	{
		addUIObject(index, separator);
		return this;
	}
	
	/**
	 * Removes a contextaction from the ContextMenu
	 * @param contextAction Action to be removed
	 * @return this
	 */
	public ContextMenu removeContextMenuItem(ContextAction contextAction)
	{
		removeUIObject(contextAction, false);
		return this;
	}

	/**
	 * Removes a separator from the ContextMenu
	 * @param separator Separator to be removed
	 * @return this
	 */
	public ContextMenu removeContextMenuItem(Separator separator)
	{
		removeUIObject(separator, false);
		return this;
	}

	/**
	 * Checks if the contextmenu or one of its subobjects is modified 
	 * and should therefore be updated
	 * 
	 * @return true if modified
	 */
	public boolean isModified() {
		
		if (super.isModified()) {
			return true;
		}
		
		if (uiObjects != null) {
			for (int i = 0; i < uiObjects.size(); i++) {
				if (((UIObject) uiObjects.get(i)).isModified()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/** 
	 * By default this is false, but if you like to have just one ContextMenu rendered on a given page,
	 * then you may use the client ESP for that.
	 */
	public void setUnique(boolean b)
	{
		setAttribute(ATTRIBUTE_CONTEXTMENU_UNIQUE, String.valueOf(b) );
	}
	
	public boolean getUnique()
	{
		String b = getAttribute(ATTRIBUTE_CONTEXTMENU_UNIQUE);
		return "true".equals(b);
	}public void setHidden(boolean b)
	{
		setAttribute(ATTRIBUTE_HIDDEN, String.valueOf(b) );
	}public boolean isHidden()
	{
		String b = getAttribute(ATTRIBUTE_HIDDEN);
		return "true".equals(b);
	}
	

	
}
