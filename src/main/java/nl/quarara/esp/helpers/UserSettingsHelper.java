package nl.quarara.esp.helpers;

import java.util.Collection;

import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.UserSettings;
import nl.quarara.suite.db.UserSettingsQuery;
import nl.quarara.suite.db.UserSettingsTable;
import nl.quarara.vegas.Setting;
import nl.quarara.vegas.SettingsStore;

/**
 * Helper class for maintaining user-settings. Supports both user-settings and generic-user-settings.
 * 
 *
 */
public abstract class UserSettingsHelper
{
        /**
         * Gets the settings for the key. If there is no setting, <code>null</code> is returned.
         * 
         * @param function String key
         * @param type String key
         * @param key String key
         * @return Setting
         * @throws Exception
         */
        public static Setting getSetting(String function, String type, String key) throws Exception
        {
                String[] keys = splitInKey1AndKey2(key);
                Collection settings = ESPSessionContext.getSettingsStore().getSettings(function, type, keys[0], keys[1]);
                if (settings.size() == 0)
                        return null;
                else
                        return ((Setting) settings.iterator().next());
        }

        private static String[] splitInKey1AndKey2(String key)
        {
                String[] keys = { key, null };
                if (key.length() > 35)
                {
                        keys[0] = key.substring(0, 35);
                        keys[1] = key.substring(35);
                }
                return keys;
        }

        /**
         * Stores the value and sets the correct user-type of the setting.
         * When the <code>setting</code> has the user-type 'generic' than the generic user-type is set for the generic setting.
         * 
         * @param setting Setting
         * @param function String key
         * @param type String key
         * @param key String key
         * @param value String value
         * @throws Exception
         */
        public static void store(Setting setting, String function, String type, String key, String value) throws Exception
        {
                String[] keys = splitInKey1AndKey2(key);
                String[] sUsers = null;

                SettingsStore store = ESPSessionContext.getSettingsStore();
                if (setting != null)
                {
                        sUsers = store.getUsers();
                        store.setUsers(new String[] { setting.getUser() });
                }
                ESPSessionContext.getSettingsStore().setValue(value, function, type, keys[0], keys[1]);
                if (sUsers != null)
                        store.setUsers(sUsers);

                if (setting != null)
                        setGenericUserType(setting);
        }

        /**
         * Gets the table UserSettings for the given setting and sets the user-type to generic.
         * 
         * @param setting Setting
         * @throws Exception
         */
        private static void setGenericUserType(Setting setting) throws Exception
        {
                if ("G".equals(setting.getUserType()))
                {
                        UserSettingsTable userSettingsTable = getUserSettingTable(setting);
                        if (userSettingsTable != null)
                                userSettingsTable.setUserType("G");
                }
        }

        /**
         * Gets the UserSettingsTable for the given setting. If not found <code>null</code> is returned.
         * 
         * @param setting Setting
         * @return UserSettingsTable
         * @throws Exception
         */
        private static UserSettingsTable getUserSettingTable(Setting setting) throws Exception
        {
                StringBuffer buffer = new StringBuffer();
                appendWhere(buffer, "user", setting.getUser());
                appendWhere(buffer, "context", setting.getContext());
                appendWhere(buffer, "function", setting.getFunction());
                appendWhere(buffer, "type", setting.getType());
                appendWhere(buffer, "key1", setting.getKey1());
                appendWhere(buffer, "key2", setting.getKey2());
                appendWhere(buffer, "key3", setting.getKey3());

                DBData dbData = ((UserSettings)ESPSessionContext.getSettingsStore()).getConnectionProvider().getDBData();
                Collection settings = new UserSettingsQuery(buffer.toString(), dbData).fetchData(null, null, null, 1);
                if (settings.size() == 0)
                        return null;
                else
                        return (UserSettingsTable) settings.iterator().next();
        }

        /**
         * Helper method for getUserSettingTable().
         * 
         * @param buffer StringBuffer
         * @param key String
         * @param value String
         */
        private static void appendWhere(StringBuffer buffer, String key, String value)
        {
                if (buffer.length() > 0) buffer.append(" AND "); //$NON-NLS-1$
                buffer.append(key);
                if (value == null)
                        buffer.append(" IS NULL "); //$NON-NLS-1$
                else
                {
                        buffer.append(" = '"); //$NON-NLS-1$
                        // Escape quotes so the value stays a single SQL literal
                        buffer.append(value.replace("'", "''"));
                        buffer.append("'"); //$NON-NLS-1$
                }
        }

}
