/*
 * Abstract subtype of MaintenancePanelMaintenanceExtension that only forwards its panel, label and
 * icon to the base constructor.
 */
package nl.quarara.esp.uiobjects;

public abstract class MaintenancePanelMaintenanceExtensionForSelection extends MaintenancePanelMaintenanceExtension
{
	public MaintenancePanelMaintenanceExtensionForSelection(MaintenancePanel panel, String label, String icon)
	{
		super(panel,label,icon);
	}
}
