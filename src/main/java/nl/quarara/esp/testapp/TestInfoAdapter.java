/*
 * Supplies the information screen with the logged-in user from the session attribute under
 * LoginAdapter.USER_ATTRIBUTE, plus a fixed application name and version "1.0".
 */
package nl.quarara.esp.testapp;

import nl.quarara.esp.adapter.InfoAdapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.ESPSessionContext;

/**
 * The test application's information screen.
 */
public class TestInfoAdapter extends InfoAdapter {

    private static final long serialVersionUID = 1L;

    public TestInfoAdapter(DataObject dataObject) {
        super(dataObject);
    }

    /**
     * The user id itself is the description, so both show the same text, or null when the session
     * has no user attribute.
     */
    protected String getUserDescription() {
        return getUserId();
    }

    protected String getUserId() {
        return (String) ESPSessionContext.getSessionAttribute(LoginAdapter.USER_ATTRIBUTE);
    }

    protected String getApplicatonVersion() {
        return "1.0";
    }

    protected String getApplicatonName() {
        return "ESP test application";
    }
}
