package nl.quarara.esp.testapp;

import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.uiobjects.UserSettingsManagementAction;

/**
 * Switches the test application's screens between the user's own and the default settings.
 */
public class SettingsManagementAction extends UserSettingsManagementAction {

    private static final long serialVersionUID = 1L;

    protected String getUserName() {
        return (String) ESPSessionContext.getSessionAttribute(LoginAdapter.USER_ATTRIBUTE);
    }

    protected String getDefaultUserName() {
        return LoginAdapter.DEFAULT_USER;
    }
}
