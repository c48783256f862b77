package nl.quarara.esp.uiobjects;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;

/**
* Use this in conjunction with a contextmenu, to specify which parts of the UI should display the contextaction. 
*
* A ContextAction should contain an own Adapter and methodcall (@see super).
* When executed, the id of the contexted UIObject is read from the DataObject and the matching UIObject is looked up on the screen.
* @see ContextAction#TARGET_TABLE_ROW
*/
public class ContextAction extends Action
{
	private static final long serialVersionUID = -3637969262357914809L;
	private UIObject contextedUIObject;
	/** Should be used in conjunction with a contextmenu. A table row will be the context. */
	public final static int TARGET_TABLE_ROW = 1;
	/** Should be used in conjunction with a contextmenu. A table header will be the context. */
	public final static int TARGET_TABLE_HEADER = 2;
	/** Should be used in conjunction with a contextmenu. Table will be the context. */
	public final static int TARGET_TABLE = 3;
	public final static int ABSOLUTE_LAYOUT = 4;
	/** Used in rendering */
	public static final String CONTEXTED_OBJECT_ID = "espContextedObjectId";
	/** Used by the client */
	public static final String TARGET = "target";
	
    /**
     * Creates a new ContextAction
     * @param label  the name of the label that is used to identify the button
     */
    public ContextAction(String label) {
        super(label);
    }
	
	public ContextAction(String label, int target) 
		throws Exception 
	{
		super(label);
		setContextTarget(target);
	}
	
	/** @param onlyFirst ignored */
	public ContextAction(String label, int target, boolean onlyFirst) 
	throws Exception 
	{
		super(label);
		setContextTarget(target);
	}
	
	/**
	 * Creates a contextaction.
	 * @param label Label visible in the menu
	 * @param adapter Adapter class to execute
	 * @param method Method to execute in the execute
	 */
	public ContextAction(String label, Class adapter, String method) {
		super(label, adapter, method);
	}
	
	/**
	 * Creates a contextaction.
	 * @param label Label visible in the menu
	 * @param adapter Adapter object to execute
	 * @param method Method to execute in the execute
	 */
	public ContextAction(String label, Adapter adapter, String method) {
		super(label, adapter, method);
	}
	/** Sets the target one of the TARGET_TABLE_ROW etc as defined above.
	 *  Should be used in conjunction with a contextmenu.
	 *  @see ContextAction#TARGET_TABLE_ROW
	 *  @see ContextAction#TARGET_TABLE_HEADER
	 *  @see ContextAction#TARGET_TABLE
	 */	
	public ContextAction setContextTarget(int target)
		throws Exception
	{
		switch ( target )
		{
		case TARGET_TABLE_ROW:
			setAttribute(TARGET, "table-row");
			break;
		case TARGET_TABLE_HEADER:
			setAttribute(TARGET, "table-header");
			break;
		case TARGET_TABLE:
			setAttribute(TARGET, "table");
			break;
		case ABSOLUTE_LAYOUT:
			setAttribute(TARGET, "absolute-layout");
			break;
		default:
		throw new IllegalArgumentException("Invalid target set");
		}
		return this;
	}
	
	public int getContextTarget()
		throws Exception 
	{
		String target = getAttribute(TARGET);
		if ( "table-row".equals(target) )
				return TARGET_TABLE_ROW;
		if ( "table-header".equals(target) )
			return TARGET_TABLE_HEADER;
		if ( "table".equals(target) )
			return TARGET_TABLE;
		if ( "absolute-layout".equals(target) )
			return ABSOLUTE_LAYOUT;
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Gets the UIObject that has been set as the context in the current application. Use carefully!
	 * @return a UIObject that was the context in the application.
	 */
	public UIObject getContextedUIObject()
	{
		return contextedUIObject;
	}
	
	/** Determines the contexted UIObject and then executes the action.
	 *  @return the result of executing the action.
	 */	 
	public boolean executeNow(DataObject dataObject)
		throws Exception
	{
		String id = dataObject.getString(CONTEXTED_OBJECT_ID, "na");
		if ( ! id.equals("na")  )
		{
			contextedUIObject = dataObject.getScreen().getUIOBjectById(id);
		}
		return super.executeNow(dataObject);
	}
}
