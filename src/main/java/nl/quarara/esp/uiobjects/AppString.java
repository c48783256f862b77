package nl.quarara.esp.uiobjects;

/** 
 * The text can be set via 'setString' and retrieved via 'getString'.
 */
public class AppString extends UIObject {
	private static final long serialVersionUID = 8136837327890432978L;
	/** The name of the text */
	public static final String NAME = "Application_String"; 
	/**the name of the attribute */
	public static final String ATTRIBUTE_APPSTRING = "application";
	private final String tag = "appString";

	/**
	 * Creates an AppString with a text.
	 * @param appString the text of the AppString.
	 * @param name the name of the AppStrings
	 */
	public AppString(String appString,String name) {
		super(null,null,name); 
		setAttribute(ATTRIBUTE_APPSTRING,appString); 
	}

	/**
	 * Sets or changes the text in the AppString.
	 * @param app the text to put in the AppString.
	 */
	public void setString(String app) { 
		setAttribute(ATTRIBUTE_APPSTRING,app);  
	}


	/**
	 * Retrieves the text in the appString.
	 * @return the text in the appString as String.
	 */
	public String getString() { 
		return getDataContainer().getAttributeValue(ATTRIBUTE_APPSTRING,""); 
	}

	/**
	 * Returns the tag of this object.
	 * @return the tag of this object as String.
	 */
	public String getTag(){
	   return tag;
	}
}
