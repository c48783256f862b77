/*
 * Abstract update extension whose update method receives a collection as the selection, with a
 * confirmation header kept alongside the label and icon that are passed to the base class.
 */
package nl.quarara.esp.uiobjects;

import java.util.Collection;

public abstract class MaintenancePanelUpdateExtensionForSelection extends MaintenancePanelUpdateExtension
{
	String confirmationHeader;
	public MaintenancePanelUpdateExtensionForSelection(String label, String icon, String confirmationHeader)
	{
		super(label,icon);
		this.confirmationHeader = confirmationHeader;
	}

	public abstract void update(Collection selection) throws Exception;

	public String getConfirmationHeader()
	{
		return confirmationHeader;
	}
}
