/*
 * Switches a user's screen settings between the user's own stored values and a shared default set,
 * after the user confirms. Running the action only queues a confirmation window. The anonymous
 * inner action does the work once the user confirms: it sets the settings store's user list,
 * toggles the outer action's label and icon, destroys the active processes and reapplies the
 * stored skin. Subclasses supply the two user names through the abstract getters.
 */
package nl.quarara.esp.uiobjects;

import java.util.Vector;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HTMLDataObject;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.vegas.SettingsStore;

/**
 * UserSettingsManagementAction
 *
 * It is used in conjunction with application settings where
 * the storing/returning of the user's values are handled automatically. It 
 * offers the possibility to store/return the default values.
 *
 */
public abstract class UserSettingsManagementAction extends Action {
    
    public UserSettingsManagementAction() {
        super("work-with-default-screen-settings");
    }

    /**
     * Reads the configured default page and action and passes them to the confirmation action.
     * Returns true as soon as the window has been added, before the user has answered.
     */
    public boolean execute(DataObject dataObject) throws  Exception {
        Configuration conf = ESPSessionContext.getConfiguration();
        String page = conf.getDefaultPage();
        String action = conf.getDefaultAction();
        Window win = new ConfirmationWindow(
                                getLabel(), 
                                "msg-confirmation-work-with-default-screen-settings", 
                                new Action(null, null, null, page, action) {
                    private static final long serialVersionUID = 1L;
                    public boolean execute( DataObject dataObject) throws Exception { 
                        SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
                        
                        String defaultUserName = UserSettingsManagementAction.this.getDefaultUserName();
                        // If the store's current user is already the default user, defaults are
                        // active, so the action switches back to user values and lists the user's
                        // name before the default name. Otherwise only the default user is set,
                        // and the tick icon marks that defaults are on.
                        boolean storeUserValues = defaultUserName.equals(settingsStore.getUser());
                        if (storeUserValues) {
                            UserSettingsManagementAction.this.setIcon(null);
                            UserSettingsManagementAction.this.setLabel("work-with-default-screen-settings");
                            settingsStore.setUsers(new String[]{UserSettingsManagementAction.this.getUserName(), defaultUserName});
                        } else {
                            UserSettingsManagementAction.this.setIcon("tick.png");
                            UserSettingsManagementAction.this.setLabel("work-with-user-screen-settings");
                            settingsStore.setUsers(new String[]{defaultUserName});
                        }

                        // Processes are taken from the end of the vector and destroyed one at a
                        // time. The loop runs until the vector reports empty.
                        Vector processes = dataObject.getActiveProcesses().elements();
                        while (!processes.isEmpty()) {
                            Adapter process = (Adapter) processes.lastElement();
                            process.destroyAdapter(dataObject);
                        }

                        // Change skin if available in user settings
                        if (settingsStore != null ) {
                            String skin = settingsStore.getValue("LookAndFeel", "SK", true);
                            // The skin is applied only when the stored value is non-blank and
                            // differs from the session's esp_skin. It is then changed both on this
                            // data object and through the static HTMLDataObject call.
                            if (skin != null && skin.trim().length() > 0 && !skin.equals(dataObject.getSessionAttribute("esp_skin"))) {
                                dataObject.changeSkin(skin);
                                HTMLDataObject.changeSkins(skin);
                            }
                        }

                        return false;
            }}, (short) 600);
        dataObject.addUIObject(win);
        return true;
    }
    
    protected abstract String getUserName();

    /**
     * This name is compared with the store's current user to decide which way the switch goes.
     * When switching to defaults, it becomes the only user in the list.
     */
    protected abstract String getDefaultUserName();

}
