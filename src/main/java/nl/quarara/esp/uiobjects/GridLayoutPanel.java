package nl.quarara.esp.uiobjects;

import nl.quarara.esp.layout.ESPGridLayout;

/**
 * Panel that lays out its content with a grid layout.
 */
public class GridLayoutPanel extends UIObject {

	private static final long serialVersionUID = 3231888888211726480L;
	protected static final String tag = "panel";
	public static final String ATTRIBUTE_FORCE_BORDER = "force-border";
	
	private ESPGridLayout layout = new ESPGridLayout();
	
	/**
	 * Construct an empty Panel.
	 */
	public GridLayoutPanel() {
		addUIObject(layout);
	}
	
	/**
	 * Construct a empty Panel with the specified title.
	 * @param label The title of the panel.
	 */
	public GridLayoutPanel(String label) {
		super(label);
		addUIObject(layout);
	}
	
	public GridLayoutPanel setForceBorder(boolean forceBorder) {
		setAttribute(ATTRIBUTE_FORCE_BORDER, String.valueOf(forceBorder));
		return this;
	}
	
	public boolean getForceBorder() {
		return getAttributeAsBoolean(ATTRIBUTE_FORCE_BORDER);
	}
	
	public ESPGridLayout getGridLayout() {
		return layout;
	}

	/**
	 * Returns the xml tag that holds the panel. 
	 * @return The tag (panel).
	 */
	public String getTag() {
		return (tag);
	}

	/**
	 * Retrieve the current panel height.
	 * @return Panel height (in pixels).
	 */
	public int getHeight() {
		String height = getAttribute("height");
		return height == null ? 0 : Integer.parseInt(height);
	}

	/**
	 * Set the height of the panel in pixels.
	 * @param height The height in pixels.
	 */
	public void setHeight(int height) {
		setAttribute("height", String.valueOf(height));
	}

	/**
	 * Retrieve the current panel width.
	 * @return Panel width (in pixels).
	 */
	public int getWidth() {
		String width = getAttribute("width");
		return width == null ? 0 : Integer.parseInt(width);
	}

	/**
	 * Set the width of the panel in pixels.
	 * @param width The width in pixels.
	 */
	public void setWidth(int width) {
		setAttribute("width", String.valueOf(width));
	}

	/**
	 * Retrieve the current panel background color
	 * @return Background color.
	 */
	public String getBackgroundColor() {
		return getAttribute("background-color");
	}

	/**
	 * Set the background color of the panel
	 * @param backgroundColor The background color of the panel.
	 *        This is a string that specifies a color such as 'red' or '#FF0000'.
	 */
	public void setBackgroundColor(String backgroundColor) {
		setAttribute("background-color", backgroundColor);
	}
	
	public String getCSSClass() {
		return getAttribute("class");
	}

	public void setCSSClass(String cssClass) {
		setAttribute("class", cssClass);
	}
	
	public boolean isHidden() {
		return "true".equals(getAttribute("hidden"));
	}
	
    public void setHidden(boolean hidden) {
        setAttribute("hidden", String.valueOf(hidden));
    }
}
