package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;

/**
 * A dialog box popup which contains a message and optionally a header and an action.
 * 
 * The using screen/action can determine the answer of the user by using the constant
 * ANSWER as the datatarget in the buttons.
 */
public class Dialog
	extends UIObject
{
	private static final long serialVersionUID = -6248387546012147991L;
	private static final String tag = "dialog";
	
	/** If no specific data target is set on the buttons then the answer will be placed in a dataobject key defined by this constant*/
	public static final String ANSWER = "esp_dialogAnswer";
	/** Add this attribute to set the icon of the dialog */
	public static final String ATTRIBUTE_ICON = "icon";
	
	/** 
	 * Creates a new dialog box
	 * @param message A message that gives the user information about what to do
	 */
	public Dialog(Message message) {
		super("");
		setUIObject(message, true, false);
	}

	/** 
	 * Creates a new dialog box
	 * @param message A message that gives the user information about what to do
	 * @param header A header that is above the message
	 */
	public Dialog(Message message, Header header) {
		this(message);
		setUIObject(header, true, false);
	}
	
	/** 
	 * Creates a new dialog box
	 * @param message A message that gives the user information about what to do
	 * @param footer A footer that is under the message
	 */
	public Dialog(Message message, Action footer) {
		this(message);
		setUIObject(footer, true, false);
	}
	
	/** 
	 * Creates a new dialog box
	 * @param message A message that gives the user information about what to do
	 * @param header A header that is above the message
	 * @param footer A footer that is under the message
	 */
	public Dialog(Message message, Header header, Action footer) {
		this(message, header);
		setUIObject(footer, true, false);
	}

	
	public String getTag()
	{
		return tag;
	}
	
	/**
	 * In the screen/action of the dialog the answer can be obtained from the dataobject.
	 */
	public String getAnswer( DataObject dataObject )
	{
		return dataObject.getDialogAnswer();
	}
	
	/**
	 * Sets the icon displayed on the dialog screen.
	 * @param image The image url
	 */
	public void setIcon(String image) {
		setAttribute(ATTRIBUTE_ICON, image);
	}
		
}
