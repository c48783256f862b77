/*
 * Abstract update extension whose update method acts on one object, with a confirmation message
 * kept alongside the label and icon that are passed to the base class.
 */
package nl.quarara.esp.uiobjects;

public abstract class MaintenancePanelUpdateExtensionForObject extends MaintenancePanelUpdateExtension
{
  String confirmationMessage;
  public MaintenancePanelUpdateExtensionForObject(String label, String icon, String confirmationMessage)
  {
    super(label,icon);
    this.confirmationMessage = confirmationMessage;
  }

  public abstract void update(Object activeObject) throws Exception;

  public String getConfirmationMessage()
  {
    return confirmationMessage;
  }
}
