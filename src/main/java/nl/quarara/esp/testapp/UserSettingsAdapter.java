/*
 * Points the inherited user-settings administration at the database that DBData.getDefaultDBData
 * returns for LoginAdapter.APPLICATION; the base adapter does the rest.
 */
package nl.quarara.esp.testapp;

import nl.quarara.esp.adapter.AbstractUserSettingsAdapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.jsql.DBData;

/**
 * The test application's administration of the user settings.
 */
public class UserSettingsAdapter extends AbstractUserSettingsAdapter {

    private static final long serialVersionUID = 1L;

    /**
     * Only hands the data object to the base constructor, which may throw.
     */
    public UserSettingsAdapter(DataObject dataObject) throws Exception {
        super(dataObject);
    }

    protected DBData getDBData() {
        return DBData.getDefaultDBData(LoginAdapter.APPLICATION);
    }
}
