package nl.quarara.esp.uiobjects;

import nl.quarara.esp.adapter.Adapter;

/**
 * A RedirectAction object 
 * to redirect to a new session with a new screen
 *<em>Purpose:</em><br> 
 *Will Redirect to a new session and a new screen.
 *<p>
 */

public class RedirectAction extends Action
{
	/** Serialver UID for java objects. */
	private static final long serialVersionUID = -1413580740334860809L;
	private int processId = -1;
	public static final String tag = "redirectAction";
	
	/**
	 * sets the redirect action and it's processId
	 * @param page String name of page to go to
	 * @param action String name of method( no parameters)
	 * @param processId int with the processId
	 */
	public RedirectAction(String page, String action, int processId)
	{
		super("");
		setAdapter(page);//destination page
		setMethod(action);// destination method
		this.processId = processId;
	}

	/**
	 * creates the RedirectAction object
	 * @param page String name of page to go to
	 * @param action String name of method
	 */
	public RedirectAction(String page, String action)
	{
		super("");
		setAdapter(page);
		setMethod(action);
	}

	/**
	 * creates the RedirectAction object but uses the Adapter Object instead 
	 * of the full class name, makes it a lot easier!
	 * @param adapter
	 * @param action
	 */
	public RedirectAction(Adapter adapter, String action)
	{
		super("");
		setAdapter(adapter.getClass().getName());
		setMethod(action);
	}

	/*
	 *@see nl.quarara.esp.uiobjects.UIObject#getTag()
	 */
	public String getTag()
	{
		return tag;
	}
	
	/**
	 * gets the process_id for the redirected session
	 * @return int id
	 */
	public int getProcessId(){
		return processId;
	}

}
