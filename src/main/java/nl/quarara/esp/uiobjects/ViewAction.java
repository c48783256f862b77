/*
 * Opens a window where the user picks a skin from the configured list. Pressing OK applies the
 * chosen skin and, when a settings store exists, saves it under LookAndFeel/SK. The window first
 * shows the stored user setting if one is present, and otherwise the session attribute esp_skin.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.vegas.SettingsStore;

public class ViewAction extends Action {
  private static final long serialVersionUID = -4729959101911589944L;

  public ViewAction()  {
    super("skin");
  }

  public boolean execute(DataObject dataObject) throws Exception {
    Window win = new Window();
    win.setLabel("skin");
    
    String skin = (String) ESPSessionContext.getSessionAttribute("esp_skin");
    SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
    // If reading the stored skin fails, the error is printed and the session skin is kept. A blank
    // stored value is ignored in the same way.
    if (settingsStore != null) {
        try {
            String storedSkin = settingsStore.getValue("LookAndFeel", "SK", true);
            if (storedSkin != null  && storedSkin.trim().length() > 0) {
                skin = storedSkin;
            }
        } catch (Exception e) {
            // Just use the session skin if there was a problem returning the user setting.
            e.printStackTrace();
        }
    }
    
    Configuration conf = dataObject.getConfiguration();
    String[] skins = conf.getSkins();
    FieldGroup fieldGroup = new FieldGroup(null, 200, -1);
    // Each skin name serves as both the option label and the option value. The help id is
    // suppressed by returning null.
    final ComboBox box = new ComboBox("skin", skins, skins, null) {
        private static final long serialVersionUID = 1L;
        public String getHelpId() {
        	return null;
        }
    };
    // If the current skin is not among the configured skins, no option is preselected here.
    Option option = box.getOptionByValue(skin);
    if(option !=null)
      box.setSelectedOption(option);

    fieldGroup.setLabelWidth(120);
    fieldGroup.add(box);
    win.addUIObject(fieldGroup);

    FloatBar floatBar = new FloatBar();
    floatBar.addAction(new Action("OK"){
		private static final long serialVersionUID = 1L;
		public boolean execute(DataObject dataObject) throws Exception {
            Object oldSkin = ESPSessionContext.getSessionAttribute("esp_skin");
            // Nothing is changed or saved when the selection equals the session skin, but the
            // window is closed in either case.
            if (!box.getSelectedOptionValue().equals(oldSkin)) {
                String skin = box.getValue();
	            dataObject.changeSkin(skin);
                SettingsStore store = ESPSessionContext.getSettingsStore();
                if (store != null) {
                    store.setValue(skin, "LookAndFeel", "SK", true);
                }
	        }
	        win.closeWindow(dataObject);
	        return true;
	    }
    }.setDefault(true));

    floatBar.alignment(2);
    floatBar.addAction(new CloseWindowAction(win));
    win.addUIObject(floatBar);

    win.setLeft("34%");
    win.setTop("30%");
    win.setHeight(80);    

    dataObject.addUIObject(win);
    return true;
  }
}
