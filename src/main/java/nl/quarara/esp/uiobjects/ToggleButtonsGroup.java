package nl.quarara.esp.uiobjects;

/**
 * The ToggleButtonGroup acts like a logical grouping of ToggleAction objects.
 *
 */
public class ToggleButtonsGroup extends UIObject{
	
	private static final long serialVersionUID = -3339798604726220382L;
	public static final String tag = "toggle-group";

	public String getTag() {
		return tag;
	}

}
