package nl.quarara.suite.db;

/** The UserSettingsTableManagerFactory is used to access Userssettings table records. */

public class UserSettingsTableManagerFactory {
    /**
     * Returns an implementation of UserSettingsTableManager.
     *
     * @return UserSettingsTableManager
     */

    public static nl.quarara.suite.db.UserSettingsTableManager getInstance() {
             return nl.quarara.suite.db.impl.UserSettingsTableManager_Impl.getInstance();
    }

    /**
     * Returns an implementation of UserSettingsTableManager
     * for a given dbd defintion.
     * This method offers the possibility to work with more
     * than one database using the same class
     *
     * @return UserSettingsTableManager
     * @param dbd data base definition.
     */
    public static nl.quarara.suite.db.UserSettingsTableManager getInstance(nl.quarara.jsql.DBData dbd) {
             return nl.quarara.suite.db.impl.UserSettingsTableManager_Impl.getInstance(dbd);
    }
}
