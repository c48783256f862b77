/*
 * Panel marked with the headerPanel class and a forced border; both constructors run initialize
 * after super so neither path skips it.
 */
package nl.quarara.esp.uiobjects;

public class HeaderPanel extends Panel
{
	private static final long serialVersionUID = 4957069912773572630L;
	private static final String HEADERPANEL = "headerPanel";
	
	public HeaderPanel()
	{
		super();
		initialize();
	}

	public HeaderPanel(String label)
	{
		super(label);
		initialize();
	}

	private void initialize()
	{
		setAttribute("class", HEADERPANEL);
		setForceBorder(true);
	}
}
