/*
 * Abstract holder of a label and an icon, both fixed in the constructor and only read afterwards.
 */
package nl.quarara.esp.uiobjects;

public abstract class MaintenancePanelUpdateExtension
{
	private String label;
	private String icon;

	public MaintenancePanelUpdateExtension(String label, String icon)
	{
		this.label = label;
		this.icon = icon;
	}

	public String getLabel()
	{
		return label;
	}

	public String getIcon()
	{
		return icon;
	}
}
