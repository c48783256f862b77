package nl.quarara.esp.uiobjects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.util.ChangeNotifier;

/** 
 * The Action class represents an action
 */
public class Action extends MnemonicCompoment implements Cloneable, ChangeNotifier {
	private static final long serialVersionUID = 1L;
	/** the XML tag this class returns */
	public static final String tag = "action";

	/** the data type of the payload is text */
	public static final String TYPE_TEXT = "text";
	/** the data type of the payload is a number */
	public static final String TYPE_NUMBER = "number";
	/** the data type of the payload is a boolean */
	public static final String TYPE_BOOLEAN = "boolean";
	/** the data type of the payload is a link */
	public static final String TYPE_LINK = "link";

	protected Map attributes;

	// tags and attributes
	public static final String PAGE = "page";
	public static final String ACTION = "action";
	public static final String ATTRIBUTE_TRANSFER_PAYLOAD = "transferPayload";
	public static final String ATTRIBUTE_ICON = "icon";
	public static final String ATTRIBUTE_DEFAULT = "defaction";
	public static final String ATTRIBUTE_RETAIN_SCREEN_MESSAGES_ON_EXECUTION = "retainScreenMessages";
	public static final String ATTRIBUTE_WIDTH = "width";
	public static final String ATTRIBUTE_HEIGHT = "height";
	public static final String ATTRIBUTE_CSS_CLASS = "class";
	public static final String ATTRIBUTE_INTERVAL = "interval";
	public static final String ATTRIBUTE_JAVASCRIPTINSTRUCTION = "javascript-instruction";
	private static final String ATTRIBUTE_RESET_FOCUS = "resetFocus";

	public boolean validationEnabled = false;
	
	/**
	 * Subclasses can override this method to execute custom code.
	 * <p>
	 * Subclasses should be mindfull of the handling of input from other visual components.
	 * Usually the data delivered from those objects on a user interface are the input data for
	 * the action.
	 * 
	 * @param dataObject the page (or pagelet) on which the executed action resides.
	 * @return <tt>true</tt> if input components were present in the data delivered by the
	 *         page data ojbect from the user interface.
	 * @throws Exception
	 */
	public boolean execute(DataObject dataObject) throws Exception {return false;};
	
	/**
	 * Copies the stored objects to the data object when payload transfer is enabled
	 * and executes the action.
	 * @param pageData the page (or pagalet) on which the executed action resides.
	 * @return true if input components were present in the data delivered by the
	 *         page data ojbect from the user interface.
	 * @throws Exception
	 */	
	public boolean executeNow(DataObject pageData) throws Exception {
		if (getTransferPayload()) {
			Map payload = getObjectMap();
			Set keys = payload.keySet();
			Iterator i = keys.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				pageData.setAttribute(key, payload.get(key));
			}		
		}
		return execute(pageData);
	}
	
	/**
	 * Creates an action.
	 */
	public Action() {
		setDefaults();
	}

	/**
	 * Creates an action with the specified label.
	 * @param label  text to be displayed
	 */
	public Action(String label) {
		super(label);
		super.setName(label);
		setDefaults();
	}

	/**
	 * Creates an action with the specified label, adapter class and method.
	 * @param label text to be displayed.
	 * @param adapter the adapter class.
	 * @param method the method of the adapter class.
	 */
 
	public Action(String label, Class adapter, String method) {
		super(label);
		super.setName(label);
		setAdapter(adapter.getName());
		setMethod(method);
		setDefaults();
	}

	/**
	 * Creates an action with the specified label and adapter class.
	 * @param label text to be displayed.
	 * @param adapter the adapter class.
	 */
	public Action(String label,  Class adapter) {
		super(label);
		super.setName("");
		setAdapter(adapter.getName());
	    setDefaults();
	}
	
	/**
	 * Creates an action with the specified adapter class and method.
	 * @param adapter the adapter class.
	 * @param method the method of the adapter class.
	 */
	public Action(Class adapter, String method) {
		super("");
		super.setName("");
		setAdapter(adapter.getName());
		setMethod(method);
		setDefaults();
	}	
	
	/**
	 * Creates an action with the specified adapter instance and method.
	 * @param adapter the adapter instance.
	 * @param method the method of the adapter class.
	 */
	public Action(Adapter adapter, String method) {
		super("");
		super.setName("");
		setAdapter(adapter.getClass().getName());
		setMethod(method);
	    setDefaults();
	}	
	
	/**
	 * Creates an action with the specified label, adapter instance and method.
	 * @param label text to be displayed.
	 * @param adapter the adapter instance.
	 * @param method the method of the adapter class.
	 */	
	public Action(String label, Adapter adapter, String method) {
		super(label);
		super.setName(label);
		setAdapter(adapter.getClass().getName());
		setMethod(method);
	    setDefaults();
	}

	/**
	 * Creates a downloadaction with the specified label. The adapter and method
	 * should provide a downloadFile() method.
	 * @param label text to be displayed.
	 * @param adapter the adapter instance.
	 * @param method the method of the adapter -- should have a downloadFile() method
	 * 		
	 */	
	public Action(String label, Adapter adapter, String method, boolean isDownloadAction) {
		super(label);
		super.setName(label);
		setAdapter(adapter.getClass().getName());
		setMethod(method);
	    setIsDownloadAction(isDownloadAction);
	    setDefaults();
	}	
	
	/**
	 * Creates an action of the specified type with the specified label.
	 * @param label text to be displayed.
	 * @param type data type of the payload. Possible values are TYPE_TEXT, TYPE_NUMBER, TYPE_BOOLEAN and TYPE_LINK
	 */
	public Action(String label, String type) {
		super(label, type);
		super.setName(label);
		setDefaults();
	}

	/**
	 * Creates an action of the specified type with a label and a name.
	 * @param label text to be displayed
	 * @param type data type of the payload. Possible values are TYPE_TEXT, TYPE_NUMBER, TYPE_BOOLEAN and TYPE_LINK
	 * @param name the name of the action. The name should be unique for an action that is in the same page.
	 */
	public Action(String label, String type, String name) {
		super(label, type, name);
		setDefaults();
	}

	/**
	 * Creates an action of the specified type with a label, a name, a page and an action.
	 * @param label text to be displayed
	 * @param type data type of the payload. Possible values are TYPE_TEXT, TYPE_NUMBER, TYPE_BOOLEAN and TYPE_LINK
	 * @param name the name of the action. Should be unique for an action that is in the same page.
	 * @param page the page
	 * @param action the method of the (specified) page
	 */
	public Action(String label, String type, String name, String page, String action) {
		super(label, type, name);
		if (page != null) addChildElement(PAGE, page);
		if (action != null) addChildElement(ACTION, action);
		setDefaults();
	}
	
	/** called by all construactors */
	private void setDefaults() {
		setDefault(false);
		setTransferPayload(true);
	}

	/**
	 * Sets the icon of the action.
	 * @param icon the icon of the action.
	 * @return the action with icon.
	 */
	public Action setIcon(String icon) {
		setAttribute(ATTRIBUTE_ICON, icon);
		notifyChangeListeners();
		return this;
	}

	/**
	 * Returns the icon of the action.
	 * @return the icon of the action as String.
	 */
	public String getIcon() {
		return getAttribute(ATTRIBUTE_ICON);
	}
	
	/**
	 * Sets an action to be default.
	 * @param isDefault true if the action should be default, else false.
	 * @return returns the Action with default set.
	 */
	public Action setDefault(boolean isDefault) {
		if(!(isDefault?"true":"false").equals(getAttribute(ATTRIBUTE_DEFAULT))) {
			notifyChangeListeners();
			setAttribute(ATTRIBUTE_DEFAULT, isDefault?"true":"false");
		}
		return this;
	}
	
	/**
	 * Enables or disables the action.
	 * @param enabled true if the action should be enabled, false if the action should be disabled
	 * @return the action with enabled set.
	 */
	public Action setEnabled(boolean enabled) {
		return (Action) setDisabled(!enabled);
	}
	
	/**
	 * @see #setEnabled(boolean)
	 * @return true if the action is enabled, else false.
	 */
	public boolean getEnabled() {
		return !isDisabled();
	}
	
	/** 
	 * Disables or enables the action and notifies the change listeners when the state changes.
	 */
	public UIObject setDisabled(boolean disable) {
		if (disable != isDisabled()) {
			notifyChangeListeners();
			return super.setDisabled(disable);
		}
		return this;
	}

	
	/**
	 * Sets validation for this action.
	 * @param b
	 * @return the action on which the validation is set.
	 */
	public Action setValidationEnabled(boolean b) {
		validationEnabled = b;
		return this;
	}
	
	/**
	 * @see #setValidationEnabled(boolean b)
	 * @return true if the validation is enabled, else false.
	 */
	public boolean isValidationEnabled() {
		return validationEnabled;
	}


	
	/**
	 * Sets the action to transfer the payload to the client. 
	 * <p>
	 * The default value is 'true'.
	 * 
	 * @param enabled  true if the payload must be transfered to the client 
	 * false if the payload must not be transfered to the client
	 * @return the action with payload transfer set
	 */
	public Action setTransferPayload(boolean enabled) {
			setAttribute(ATTRIBUTE_TRANSFER_PAYLOAD, enabled?"true":"false");
			return this;
	}

	/**
	 * @see #setTransferPayload(boolean enabled)
	 * @return true if the payload is transfered to the client, else false.
	 */
	public boolean getTransferPayload() {
		String attr = getAttribute(ATTRIBUTE_TRANSFER_PAYLOAD);
		if (attr == null) return true;
		return attr.equals("true");
	}

	/**
	 * Sets the page of the action.
	 * @param page the page of the action.
	 * @return the action with page.
	 */
	public Action setPage(String page) {
		setChildElement(PAGE, page);
		return this;
	}

	/**
	 * Sets the adapter class of the action
	 * @param adapter the adapter class name
	 * @return the action with adapter class set
	 */
	public Action setAdapter(String adapter) {
		setChildElement(PAGE, adapter);
		return this;
	}

	/**
	 * Sets the method of the page or the adapter class. The method that will 
	 * be used should not have any parameters.
	 * @param action the action to set
	 * @return the action with action set
	 */
	public Action setAction(String action) {
		notifyChangeListeners();		
		setChildElement(ACTION, action);
		return this;
	}

	/**
	 * Sets the method of the page or the adapter class. The method that will 
	 * be used should not have any parameters.
	 * @param method the method of the adapter class.
	 * @return the action with method set.
	 */
	public Action setMethod(String method) {
		notifyChangeListeners();	
		setChildElement(ACTION, method);
		return this;
	}

	/**
	 * Attaches a window to be displayed before the action is executed.
	 * @param window the window that will be displayed.
	 * @return the action with window attached.
	 */
	public Action setWindow(Window window) {
		notifyChangeListeners();	
		setUIObject(window, true, false);
		return this;
	}

	/**
	 * Displays a message before actually executing this action. 
	 * @param message the message to be displayed
	 * @return the action with message attached.
	 */
	public Action setMessage(Message message) {	
		notifyChangeListeners();
		String type = message.getType();
		if ( ! ("confirm".equals(type) || "prompt".equals(type) || "alert".equals(type) || "error".equals(type)) )
			throw new IllegalArgumentException("Illegal message type: "+type+"! Message should be one of the following types: " +
					"Message.TYPE_CONFIRM, Message.TYPE_PROMPT, Message.TYPE_ALERT, Message.TYPE_ERROR");
			
		addUIObject(message);
		return this;
	}
	
	/**
	 * Displays a confirmation before actually executing this action. 
	 * @param message the message to be displayed
	 * @return the action with message attached.
	 */
	public Action setConfirmationMessage(String message) {
		notifyChangeListeners();		
		addUIObject(new Message(message, "confirm"));
		return this;
	}
	
	/**
	 * Displays a confirmation before actually executing this action. 
	 * @param message the message to be displayed
	 * @return the action with message attached
	 */
	public Action setConfirmationMessage(String message, Object params, boolean translate) {
		notifyChangeListeners();		
		addUIObject(new Message(message, params, translate).setMessageType("confirm"));
		return this;
	}
	
	/**
	 * Displays a prompt before actually executing this action.  
	 * @param message the message to be displayed
	 * @return the action with prompt attached
	 */
	public Action setPromptMessage(String message) {
		notifyChangeListeners();		
		addUIObject(new Message(message, "prompt"));
		return this;
	}

	/**
	 * Displays a prompt before actually executing this action.  
	 * @param message the message to be displayed
	 * @return the action with prompt attached
	 */
	public Action setPromptMessage(String message, Object params, boolean translate) {
		notifyChangeListeners();		
		addUIObject(new Message(message, params, translate).setMessageType("prompt"));
		return this;
	}
	
	/**
	 * Displays a warning before actually executing this action.  
	 * @param message the message to be displayed
	 * @return the action with message attached.
	 */
	public Action setAlertMessage(String message) {
		notifyChangeListeners();		
		addUIObject(new Message(message, "alert"));
		return this;
	}
	
	/**
	 * Displays a warning before actually executing this action.  
	 * @param message the message to be displayed
	 * @return the action with message attached.
	 */
	public Action setAlertMessage(String message, Object params, boolean translate) {
		notifyChangeListeners();
		addUIObject(new Message(message, params, translate).setMessageType("alert"));
		return this;
	}
	
	/**
	 * Displays an error before actually executing this action.  
	 * @param message the message to be displayed
	 * @return the action with message attached.
	 */
	public Action setErrorMessage(String message) {
		notifyChangeListeners();
		addUIObject(new Message(message, "error"));
		return this;
	}
	
	/**
	 * Displays an error before actually executing this action.  
	 * @param message the message to be displayed
	 * @return the action with message attached.
	 */
	public Action setErrorMessage(String message, Object params, boolean translate) {
		notifyChangeListeners();
		addUIObject(new Message(message, params, translate).setMessageType("error"));
		return this;
	}
	
	/**
	 * Puts a key -> value pair in a Map for storing data on this action. 
	 * <p>
	 * When payload transfer is enabled, the stored pairs are copied to the
	 * data object when the action is executed.
	 * @param key the key of the pair
	 * @param attribute the value of the pair
	 * @return the action with a pair attached
	 */
	public Action putObject (Object key, Object attribute) {
		if (attributes == null) attributes = new HashMap();
		attributes.put(key, attribute);
		return this; 
	}

	/**
	 * Returns the object belonging to the specified key from the internal
	 * <code>Map</code> storing data on this action.
	 * @param key
	 * @return the object as Object, belonging to the specified key
	 */
	public Object getObject (Object key) {
		if (attributes == null) return null;
		return attributes.get(key); 
	}

	/**
	 * Returns the internal Map storing data on this action.
	 * @return the internal Map
	 */
	public Map getObjectMap () {
		if (attributes == null) attributes = new HashMap();
		return attributes; 
	}	
	
	/**
	 * Returns the tag for this object
	 * @return the tag for this object as String
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * Gets the page.
	 * @return the page as String
	 */
	public String getPageid() {
		return getChildElement(PAGE);
	}

	/**
	 * Gets the action
	 * @return the action as String
	 */
	public String getActionid() {
		return getChildElement(ACTION);
	}

	/**
	 * Gets the method
	 * @return the method as String
	 */
	public String getMethod() {
		return getChildElement(ACTION);
	}

	/**
	 * No longer supported; always throws. Use {@link #getSimilarAction()} instead.
	 */
	public Action getCopy() throws Exception {
		throw new IllegalArgumentException("Do NOT use copy anymore.. use getSimilarAction");
	}

	/**
	 * Returns a clone of this action without its ID, with a copy of the stored objects.
	 */
	public Action getSimilarAction() throws Exception {
		Action copy = (Action)cloneDataWithoutID((UIObject)super.clone());
		if (attributes != null) {
			copy.attributes = new HashMap(attributes);
		}
		return copy;
	}

	/**
	 * Tells whether the messages on the screen are removed when the action is executed.
	 * @return true if the screen messages are removed on execution, else false.
	 */	
	public boolean getRemoveScreenMessagesOnExecution() {
		return getAttribute(ATTRIBUTE_RETAIN_SCREEN_MESSAGES_ON_EXECUTION) == null;
	}

	
	
	public void setRemoveScreenMessagesOnExecution(boolean removeMessages) {
		setAttribute(ATTRIBUTE_RETAIN_SCREEN_MESSAGES_ON_EXECUTION, (removeMessages?null:"true"));
	}
	
	/**
	 * Sets if the action is a downloadaction or not
	 */
	public Action setIsDownloadAction(boolean download){
		setChildElement("download", String.valueOf(download));
		return this;
	}
	
	/**
	 * Returns if the action is a downloadaction or not
	 */
	public boolean isDownloadAction(){
		return "true".equals(getChildElement("download"));
	}
	
	/**
	 * Sets the given height for UIObjects which use this action. 
	 * @param height
	 * @return the Action 
	 */
	public Action setHeight(int height) {
		setAttribute(ATTRIBUTE_HEIGHT, String.valueOf(height));
		return this;		
	}
	
	/**
	 * Sets the given height for which it must be displayed. 
	 * @param height
	 */
	public void setHeight(String height) {
		setAttribute(ATTRIBUTE_HEIGHT, height);		
	}
	
	/**
	 * Sets the given width for which it must be displayed.
	 * @param width
	 * @return the Action
	 */
	public Action setWidth(int width) {
		setAttribute(ATTRIBUTE_WIDTH, String.valueOf(width));
		return this;
	}

	/**
	 * Sets the given width for which it must be displayed.
	 * @param width
	 */
	public void setWidth(String width) {
		setAttribute(ATTRIBUTE_WIDTH, width);		
	}
	
	/**
	 * Returns the CSS class of this UIObject.
	 * @return The CSS class.
	 */
	public String getCSSClass() {
		return getAttribute(ATTRIBUTE_CSS_CLASS);
	}

	/**
	 * Sets the given style sheet class for which to display the UIObject with.
	 * @param cssClass
	 */
	public void setCSSClass(String cssClass) {
		setAttribute(ATTRIBUTE_CSS_CLASS, cssClass);
	}

	/**
	 * Gets the time during which it should execute the action.
	 * @return the timeToExecute
	 */
	public int getTimeToExecute() {
		String interval = getAttribute(ATTRIBUTE_INTERVAL);
		if (interval != null) {
			return Integer.parseInt(interval);
		}
		return 0;
	}
	/**
	 * Sets the time during which it should execute the action.
	 * @param timeToExecute the timeToExecute to set
	 */
	public Action setTimeToExecute(int timeToExecute) {
		setAttribute(ATTRIBUTE_INTERVAL, String.valueOf(timeToExecute));
		return this;
	}
	
	/**
	 * @return true if the action is for the client only. If true, the action should be executed 
	 * on the client only, so nothing will happen after that on the server.
	 */
	public boolean isJavaScriptAction() {
		return getAttribute(ATTRIBUTE_JAVASCRIPTINSTRUCTION) != null;
	}
	
	
	public String getJavaScriptInstruction() {
		return getAttribute(ATTRIBUTE_JAVASCRIPTINSTRUCTION);	
	}
	
	public Action setJavaScriptInstruction(String javaScriptInstruction) {
		setAttribute(ATTRIBUTE_JAVASCRIPTINSTRUCTION, javaScriptInstruction );
		return this;
	}

	/**
	 * Sets whether the default reset-focus functionality is disabled or not.
	 * @param resetFocus false if you want to disable the reset-focus functionality, true otherwise.
	 * @return the Action on which the reset-focus functionality can be set.
	 */
	public Action setResetFocus(boolean resetFocus) {
		setAttribute(ATTRIBUTE_RESET_FOCUS, (resetFocus?null:"false"));
		return this;
	}
	
	/**
	 * Tells whether the reset-focus functionality is disabled or not.
	 * @return false if the default reset-focus functionality is disabled, true otherwise.
	 */
	public boolean getResetFocus() {
		return !"false".equals(getAttribute(ATTRIBUTE_RESET_FOCUS));
	}
}
