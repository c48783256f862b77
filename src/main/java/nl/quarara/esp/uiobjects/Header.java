package nl.quarara.esp.uiobjects;

import java.io.Serializable;

/**
 * A label within a wigwam component that can be rendered as 
 * Raw HTML (h1-h6).
 */
public class Header extends UIObject implements Serializable {
	private static final long serialVersionUID = -2432098269616139461L;
	protected static final String tag = "header";

	public static final String TYPE_SCREEN_NAME = "screen_name";
	public static final String TYPE_SUB_SCREEN_NAME = "sub_screen_name";

	
	public Header(String labelCode, String type, String name) {
		super(labelCode, type, name);
	}

	public Header(String labelCode, String type) {
		super(labelCode, type);
	}
		
	public Header() {
		super();
	}
	
	/**
	 * @return the tag for this uiobject
	 */
	public String getTag() {
		return tag;
	}

}
