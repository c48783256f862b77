package nl.quarara.esp.testapp;

import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.uiobjects.UserSettingsManagementAction;
import nl.quarara.vegas.SettingsStore;

/**
 * Switches the test application's screens between the user's own and the default settings.
 */
public class SettingsManagementAction extends UserSettingsManagementAction {

    private static final long serialVersionUID = 1L;

    /** Shows the mode the session's settings store is in. */
    public SettingsManagementAction() {
        SettingsStore store = ESPSessionContext.getSettingsStore();
        if (store != null && getDefaultUserName().equals(store.getUser())) {
            setIcon("tick.png");
            setLabel("work-with-user-screen-settings");
        }
    }

    protected String getUserName() {
        return (String) ESPSessionContext.getSessionAttribute(LoginAdapter.USER_ATTRIBUTE);
    }

    protected String getDefaultUserName() {
        return LoginAdapter.DEFAULT_USER;
    }
}
