package nl.quarara.esp.uiobjects;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.esp.servlet.ESPSessionContext;

/**
 * A Screen is the outmost UIObject. 
 * All screendata is in the screen-Object.
 *<em>Purpose:</em><br> 
 * Contains the data for one rendered screen.
 *
 *<em>Description:</em><br> 
 *Contains a screen id that can be increased to obtain a new sid.
 *Also contains an application identifying string.
 *<p>
 */

public class Screen extends UIObject
{
	/** Serialver UID for java objects. */
	private static final long serialVersionUID = 8500840825952174708L;
	/**
	 * Request parameters holding client-side screen state, copied into esp instructions by
	 * updateFields.
	 */
	private static final String[] stateKeys = {"content-area_scrollTop","content-area_scrollLeft","esp_workBench_height","esp_focus"};

	public static final String ENCODING_MULTI = "multipart/form-data";
	public static final String ENCODING_APP = "application/x-www-form-urlencoded";

	protected static final String tag = "screen";

	/**
	 * The attribute name holding the encoding of the screen.
	 * Set to ENCODING_MULTI for a multipart screen.
	 *
	 */
	public static final String MULTIPART = "multipart";

	/**
	 * The attribute name to set the 'method' (POST or GET) on a screen.
	 *
	 */
	public static final String METHOD = "method";

	/**
	 * "POST"
	 *
	 */
	public static final String METHOD_POST = "POST";
	/**
	 * "GET"
	 *
	 */
	public static final String METHOD_GET = "GET";
	
	// modification state of the screen content and its window collection
	public boolean screenContentModified;
	public boolean windowCollectionChanged;
	public boolean nonWindowCollectionChanged;
	
	public int screenId;
    public int frameId;

	private ESPInstructionSet esp;
	
	private boolean resumed; 

	/** Constructs a Screen object.
	 * The application ID string given is set on the AppString object with id 'Application_String'.
	 * @param appString
	 */
	public Screen(String appString)
	{

		// Defaults to a url-encoded GET form; setMultipartScreen switches both encoding and
		// method, since file upload needs multipart POST.
		setAttribute(MULTIPART, ENCODING_APP);
		setMethod(METHOD_GET);
		if(appString != null)addUIObject(new AppString(appString, "Application_String"));
	}

	
	public void setApplicationIdentifyingString(String appString){
		AppString ps = null;
		if(uiObjects != null)
		for(int i = 0; i < uiObjects.size(); i++){
			if(uiObjects.get(i) instanceof AppString){
				ps = (AppString)uiObjects.get(i);
				break;	
			}
		}
		// A null or blank string removes the first AppString found; any other string replaces it
		// only when the text differs.
		if(appString == null || appString.trim().length() == 0){
			if(ps != null)removeUIObject(ps, false);
		}else{
			if(ps == null || !appString.equals(ps.getString())){
				setUIObject(new AppString(appString, "Application_String"), true, true);
			}
		}
		
	}
	
	public void clearESPInstructions(){
		if(esp != null)esp.clearInstructions();
	}
	
	/* (non-Javadoc)
	 * @see nl.quarara.esp.uiobjects.UIObject#addUIObject(nl.quarara.esp.uiobjects.UIObject)
	 */
	public void addObject(UIObject object)
	{
		if(object == null)return;
		updateModificationState(object);
		super.addUIObject(object);
	}

    private void updateModificationState(UIObject object){
        if (object instanceof Window){
            windowCollectionChanged = true;
        }else 
        {
            nonWindowCollectionChanged = true;
            // these do not change the screen content
            if (object instanceof MenuBar
             || object instanceof TaskBar
             || object instanceof ESPInstructionSet
             || object instanceof Message
             || object instanceof HelpContext) return;
             screenContentModified = true;
        }	    
    }
    
    public void setObject( UIObject object){
        if (object == null)return;
        // Only an object whose id is not yet among the children changes the flags; replacing an
        // existing id leaves them untouched.
        if (getUIOBjectById( object.getId(), false ) == null) updateModificationState(object);
        super.setUIObject( object, true, false);
    }
    
	/* (non-Javadoc)
	 * @see nl.quarara.esp.uiobjects.UIObject#removeUIObject(nl.quarara.esp.uiobjects.UIObject)
	 */
	public void removeUIObject(UIObject object, boolean X_RECURSIVELY)
	{
		if(object == null)return;
		// Flags are updated only when an object with the same id is found among the children.
		if (getUIOBjectById( object.getId(), false ) != null) updateModificationState(object);
		super.removeUIObject(object, X_RECURSIVELY);
	}
	// true if something has changed in the Window Collection
	public boolean getWindowCollectionChanged(){
		return windowCollectionChanged;
	}

	public void resetWindowCollectionChanged(){
		windowCollectionChanged = false;
	}
	
	public boolean getNonWindowCollectionChanged(){
		return nonWindowCollectionChanged;
	}

	public void resetNonWindowCollectionChanged(){
		nonWindowCollectionChanged = false;
	}
	
	public boolean getScreenContentModified(){
		return screenContentModified;
	}
	
	public void resetScreenContentModified(){
		screenContentModified = false;
	}
	
	
    public ESPInstructionSet getESPInstructionSet(){
        return esp;
    }
	public void setESPInstruction(String key, String value)
	{
		// The instruction set is resolved once per screen, under the session key built from
		// frameId, e.g. frameId 3 gives "esp-instruction-set-3". frameId must therefore be set
		// before the first instruction.
		if(esp == null)
		{
			// the instruction set is kept in the session per frame
			esp = (ESPInstructionSet)ESPSessionContext.getSessionAttribute("esp-instruction-set-"+frameId);
			if(esp == null)
			{
				esp = new ESPInstructionSet();
				ESPSessionContext.setSessionAttribute("esp-instruction-set-"+frameId, esp);
			}
		// Added to the screen only on first resolution, so later instructions reuse the same
		// child.
		setObject(esp);
		}
		esp.setInstruction(key, value);
	}


	/*
	 *@see nl.quarara.esp.uiobjects.UIObject#getTag()
	 */
	public String getTag()
	{
		return tag;
	}

	/**
	 * Function to get the current screen-identifier, ie "Id"_"Number"
	 *@return String
	 */
	public String getSid()
	{
		return  getId() + "_" + screenId;
	}

     /** Function to get a new screen-identifier, the screen number is increased first.
      * returns a unique id for a returned screen IE "Id"_"Number"
      * @return String
      */
     public String getNewSid()
     {    
       // Pre-increment: with id "main" and screenId 4 this returns "main_5" and leaves screenId at
       // 5, while getSid keeps returning the current value.
       return getId() + "_" + ++screenId;
     }

	/**
	 * Make this Screen a multipart screen, ie one that is capable of sending files.
	 *
	 */
	public void setMultipartScreen()
	{
		setAttribute(MULTIPART, ENCODING_MULTI);
		setMethod(METHOD_POST);

	}

	/**
	 * Returns true if the Screen is a multipart Screen. Otherwise, false.
	 *
	 */
	public boolean isMultipartScreen()
	{
		// The null check covers screens whose attributes were cleared.
		return getAttribute(MULTIPART) != null && getAttribute(MULTIPART).equals(ENCODING_MULTI);
	}

	/**
	 * Set the method attribute (GET or POST). Preferred values are METHOD_XXX.
	 * 
	 * @param method
	 */
	public void setMethod(String method)
	{
		setAttribute(METHOD, method);
	}

	/**
	 * Creates a clone containing the same data, frame id and esp instruction set
	 * @return a clone of this screen
	 */
	public Screen getClone(String appString)
	{
		// A null appString becomes "" so the constructor still adds an AppString child.
		Screen clone = new Screen(appString == null ? "" : appString);
		clone.setFrameId(frameId);
		super.cloneDataWithID(clone);
		clone.setEsp(this.esp);
		return clone;
	}

	public void setEsp(ESPInstructionSet esp)
	{
		this.esp = esp;
	}

	/**
	 * Updates the fields from the request parameters and stores the screen state values as esp instructions.
	 *@param x_parameterMap
	 */
    public void updateFields(Map x_parameterMap) throws Exception
    {
        super.updateFields(x_parameterMap);
        
		String[] V;
		for (int i = 0; i < stateKeys.length; i++)
		{
			V = (String[]) x_parameterMap.get(stateKeys[i]);
			if(V != null){
				// A present but empty or blank parameter is stored as "0"; an absent parameter
				// stores no instruction.
				setESPInstruction(stateKeys[i], (V.length > 0 && V[0] != null && V[0].trim().length() > 0 ? V[0]:"0"));				
			}
		}

    }

    public void clear(){
    	removeAllChildUIObjects();
    	// This also drops the encoding and method attributes set by the constructor.
    	if(hasAttributes())getAttributes().clear();
    	if(hasElements())getElements().clear();
    }
    
	/* (non-Javadoc)
	 * @see nl.quarara.esp.uiobjects.UIObject#isModified()
	 */
	public boolean isModified()
	{
		// screenContentModified is not considered here, so setScreenContentModified alone does not
		// make the screen report modified.
		return windowCollectionChanged || nonWindowCollectionChanged;
	}

	public void resetModified(){
		windowCollectionChanged=false;
		nonWindowCollectionChanged=false;
		// All three flags are cleared before the inherited state.
		screenContentModified=false;
		super.resetModified();
	}

	/**
	 * Counts the direct children before and after removal, so the modification flags are only set
	 * when something was actually removed.
	 */
	public void removeUIObjects(Class uiObjectClass, String id, boolean x_RECURSIVELY){
		int preSize = getUIObjects().size();
		super.removeUIObjects(uiObjectClass, id, x_RECURSIVELY);
		if(preSize > getUIObjects().size()){
			if(windowClass == null){windowClass = loadClass("nl.quarara.esp.uiobjects.Window");}
			// Mirrors updateModificationState: any removal flags one collection, and only types
			// other than Message, Window, MenuBar, TaskBar, ESPInstructionSet and HelpContext also
			// mark the screen content modified.
			if(windowClass.isAssignableFrom(uiObjectClass))windowCollectionChanged = true; else nonWindowCollectionChanged = true;
			if(messageClass == null){messageClass = loadClass("nl.quarara.esp.uiobjects.Message");}
			if(messageClass.isAssignableFrom(uiObjectClass))return;
			if(windowClass == null){windowClass = loadClass("nl.quarara.esp.uiobjects.Window");}
			if(windowClass.isAssignableFrom(uiObjectClass))return;
			if(menuBarClass == null){menuBarClass = loadClass("nl.quarara.esp.uiobjects.MenuBar");}
			if(menuBarClass.isAssignableFrom(uiObjectClass))return;
			if(taskBarClass == null){taskBarClass = loadClass("nl.quarara.esp.uiobjects.TaskBar");}
			if(taskBarClass.isAssignableFrom(uiObjectClass))return;
			if(espInstructionSetClass == null){espInstructionSetClass = loadClass("nl.quarara.esp.uiobjects.ESPInstructionSet");}
			if(espInstructionSetClass.isAssignableFrom(uiObjectClass))return;
			if(helpContextClass == null){helpContextClass = loadClass("nl.quarara.esp.uiobjects.HelpContext");}
			if(helpContextClass.isAssignableFrom(uiObjectClass))return;
			screenContentModified = true;
		}else{
			super.removeUIObjects(uiObjectClass, id, x_RECURSIVELY);
		}

	}

	public void validateAll() throws UserMessageCollection, Exception{
		if(windowClass == null){windowClass = loadClass("nl.quarara.esp.uiobjects.Window");}
		Collection windows = getUIObjects(windowClass, false);
		// When the screen holds windows only they are validated; otherwise the inherited
		// validation runs.
		if(!windows.isEmpty()){
			for(Iterator iterator = windows.iterator(); iterator.hasNext();){
				Window window = (Window)iterator.next();
				window.validateAll();
			}
		}else{
			super.validateAll();
		}
	}

	/**
	 * @return Returns the frameId.
	 */
	public int getFrameId()
	{
		return frameId;
	}
	/**
	 * @param espFrameId The frameId to set.
	 */
	public void setFrameId(int espFrameId)
	{
		frameId = espFrameId;
	}
	
	public void setResumed(){
		resumed = true;
	}
	
	public boolean isResumed(){
		return resumed;
	}

	public void resetResumed(){
		resumed = false;
	}
	
	public MainBar getMainBar(){
		if(mainBarClass == null){mainBarClass = loadClass("nl.quarara.esp.uiobjects.MainBar");}
		return (MainBar)getFirstUIObject(mainBarClass, null, false);
		
	}
	public MenuBar getMenuBar(){
		if(menuBarClass == null){menuBarClass = loadClass("nl.quarara.esp.uiobjects.MenuBar");}
		return (MenuBar)getFirstUIObject(menuBarClass, null, false);
	}

	public TaskBar getTaskBar(){
		if(taskBarClass == null){taskBarClass = loadClass("nl.quarara.esp.uiobjects.TaskBar");}
		return (TaskBar)getFirstUIObject(taskBarClass, null, false);
	}
	
	public void setScreenContentModified()
	{
		screenContentModified = true;
	}
	/**
	 * Class references are loaded on first use and shared by all screens, since they are static.
	 */
	private static Class messageClass;
	private static Class windowClass;
	private static Class menuBarClass;
	private static Class taskBarClass;
	private static Class espInstructionSetClass;
	private static Class helpContextClass;
	private static Class mainBarClass;
}
