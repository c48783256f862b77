/*
 * Base for pluggable maintenance actions that carry a label and an icon and operate on a
 * MaintenancePanel. Subclasses implement enter to take over the panel, using the protected helpers
 * to clear it and add their own UI objects, and call exit to reload it. The public methods forward
 * the selection, confirmation tables and standard actions from the panel.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;

public abstract class MaintenancePanelMaintenanceExtension
{
	private MaintenancePanel  panel;
	private String            label;
	private String            icon;
	
	public MaintenancePanelMaintenanceExtension(MaintenancePanel panel, String label, String icon)
	{
		this.panel = panel;
		this.label = label;
		this.icon  = icon;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public String getIcon()
	{
		return icon;
	}

	/**
	 * Starts the extension; it works on the panel passed to the constructor.
	 */
	public abstract void enter() throws Exception;
	
	/**
	 * Hands the panel back by reloading it after the extension has changed its content.
	 */
	protected void exit() throws Exception
	{
		panel.reload();
	}
	
	protected void clearPanel()
	{
		// Removes every child of the panel so the extension can build its own view in its place.
		panel.removeAllChildUIObjects();
	}
	
	protected void addUIObjectToPanel(UIObject uiObject)
	{
		panel.addUIObject(uiObject);
	}
	
	protected Object getActiveObject()
	{
		return panel.getActiveObject();
	}
	
	public ArrayList getSelectedObjects() throws Exception
	{
		return panel.getSelectedObjects();
	}
	
	public AbstractTable getConfirmationTable(boolean editable) throws Exception
	{
		return panel.getConfirmationTable(editable);
	}
	
	public AbstractTable getConfirmationTable(boolean editable, int length) throws Exception
	{
		return panel.getConfirmationTable(editable, length);
	}
	
	public void undoSelections() throws Exception
	{
		panel.undoSelections();
	}
	
	public Action getBackAction()
	{
		return panel.getBackAction();
	}
	
	public Action getCloseAction()
	{
		return panel.getCloseAction();
	}
	
	public Action getCancelAction()
	{
		return panel.getCancelAction();
	}
}
