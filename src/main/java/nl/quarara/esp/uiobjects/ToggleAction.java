package nl.quarara.esp.uiobjects;

/**
 * Container for a toggle action object
 * <p>
 * The toggle action is a component which can be used in a <code>Pane</code> to alter the
 * state of the <code>Pane</code> or application. Contrary to a regular button a ToggleButton has two states
 * that can be manipulated.
 * </p>
 */
public class ToggleAction extends Action {
	
	private static final long serialVersionUID = 6916608883459014580L;
	public static final String tag = "toggle-action";
	/**
	 * The selected state of the toggle button	
	 */
	public static final String ATTRIBUTE_SELECTED 	= "selected";
	/**
	  * The (x) position of the component in pixels. The value is not outputted 
	  * if undefined 
	  */
	public static final String ATTRIBUTE_LEFT	 	= "left";
	 /**
	  * The (varying (x)) width of the component in pixels. The value is not outputted if
	  * undefined 
	  */
	public static final String ATTRIBUTE_WIDTH	 	= "width";
	/**
	 * Creates a new ready to use toggle action
	 * The ToggleAction has no label yet
	 */
	public ToggleAction() {
		super();
	}
	/**
	 * Creates a ToggleAction
	 * @param label the visual/audible representation of the ToggleAction
	 */
	public ToggleAction(String label) {
		super(label);
	}
	public ToggleAction(String label, String type) {
		super(label, type);
	}
	public ToggleAction(String label, String type, String name) {
		super(label, type, name);
	}
	public ToggleAction(String label, String type, String name, String page, String action) {
	    this(label, type, name);
		setAdapter(page);
		setMethod(action);
	}
	

	public String getTag() {
		return tag;
	}
	public boolean isSelected() {
		return "true".equals(getAttribute(ATTRIBUTE_SELECTED));
	}
	public void setSelected(boolean selected) {
		setAttribute(ATTRIBUTE_SELECTED, selected ? "true":null);
	}
	public void setLeft(String left) {
		setAttribute(ATTRIBUTE_LEFT, left);
	}
	public void setWidth(String width) {
		setAttribute(ATTRIBUTE_WIDTH, width);
	}
	public String getLeft() {
		return getAttribute(ATTRIBUTE_LEFT);
	}
	public String getWidth() {
		return getAttribute(ATTRIBUTE_WIDTH);
	}
}
