package nl.quarara.esp.uiobjects;

/**
 * FloatBar specializes the ButtonBar in order to render the behavior that it should float its
 * content to the left, right or center.
 */
public class FloatBar extends ButtonBar {

	private static final long serialVersionUID = 1760845294255499256L;

	public final static String LEFT_VALUE  = "left";
	public final static String RIGHT_VALUE = "right";
	
	public final static int LEFT   = 0;
	public final static int RIGHT  = 1;
	public final static int CENTER = 2;
	
	public static String ORIENTATION = "orientation";
	
	/**
	 * Extra attribute which specifies the maximum number of buttons to be shown next to each
	 * other in one tpl-row. When the maximum is reached, a new row is created automatically. 
	 */
	public static String MAX_BUTTONS_PER_ROW = "maxbuttonsperrow";
	
	protected static final String tag = "float-bar";

	/**
	 * Construct a FloatBar component with default settings (float:left).
	 */
	public FloatBar() {
		setAttribute(ORIENTATION, LEFT_VALUE);
		setEnabled(true);
	}
	
	/**
	 * Construct FloatBar component and explicitly set its alignment.
	 * @param position Set position attribute, this can be one of the predefined values 'left' or 'right'.
	 */
	public FloatBar(String position) {
		this();
		setAttribute(ORIENTATION, position);	
	}

	/**
	 * Get the related tag-name.
	 * @see nl.quarara.esp.uiobjects.UIObject#getTag()
	 */
	public String getTag() {
		return (tag);
	}
	
	/**
	 * Set the alignment of the buttonbar.
	 * @param orientation One of: 
	 * <li><code>LEFT</code> (default)
	 * <li><code>RIGHT</code>
	 * <li><code>CENTER</code>.
	 */
	public void alignment(int orientation) {
		String ori = LEFT_VALUE;
		
		switch(orientation) {
			case RIGHT:
				ori = RIGHT_VALUE;
			break;
			case CENTER:
				ori = "center";
				break;
		}
		setAttribute(ORIENTATION, ori);
	}
	
	/**
	 * Set the maximum number of buttons in one row.
	 * @param buttonsPerRow Maximum number of buttons; zero or less means unlimited.
	 */
	public void setMaximumButtonsPerRow(int buttonsPerRow) {
		setAttribute(MAX_BUTTONS_PER_ROW, buttonsPerRow <= 0 ? null : String.valueOf(buttonsPerRow));
	}
	
	/**
	 * Retrieve the maximum number of buttons in one row (default is unlimited).
	 * @return Maximum number of buttons.
	 */
	public int getMaximumButtonsPerRow() {
		String v = getAttribute(MAX_BUTTONS_PER_ROW);
		return v == null ? Integer.MAX_VALUE : Integer.parseInt(v);
	}
	
	/**
	 * @see nl.quarara.esp.uiobjects.UIObject#isModified()
	 */
	public boolean isModified() {
		// Check if own attributes modified
		if (super.isModified()) {
			return (true);
		}
		// Check if any buttons are modified
		if (uiObjects != null) {
			for (int i = 0; i < uiObjects.size(); i++) {
				if (((UIObject) uiObjects.get(i)).isModified()) {
					return (true);
				}
			}
		}
		return (false);
	}
}
