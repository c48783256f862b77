/*
 * Checks that UserSettingsHelper finds a generic setting stored for the default user, and that
 * storing it again updates that same row. The session is a dynamic proxy over a HashMap and the
 * UserSettings store is set on ESPSessionContext. The rows of both generated users are deleted
 * afterwards.
 */
package nl.quarara.esp.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.jsql.UserSettings;
import nl.quarara.suite.db.UserSettingsTableManagerFactory;
import nl.quarara.vegas.Setting;

import org.junit.Test;

/** UserSettingsHelper on the session's settings store, on the H2 database of jsql_config.properties. */
public class UserSettingsHelperTest {

    @Test
    public void readsAndStoresOneGenericSettingOfTheDefaultUser() throws Exception {
        // Names built from nanoTime keep runs apart in a shared database, and the finally block
        // deletes exactly these two users.
        String run = "h" + System.nanoTime(), user = run + "u", defaultUser = run + "d";
        // The setValue call below stores this name as its first 35 characters plus the rest, so
        // the lookup by the full name has to join both parts.
        String name = "a filter whose name is longer than thirty-five characters";
        Map<Object, Object> attributes = new HashMap<>();
        // The proxy answers getAttribute and setAttribute from the map and returns null for every
        // other HttpSession method.
        ESPSessionContext.setSession((HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
                (proxy, method, args) -> method.getName().equals("getAttribute") ? attributes.get(args[0])
                        : method.getName().equals("setAttribute") ? attributes.put(args[0], args[1]) : null));
        UserSettings store = new UserSettings(DBData.getDefaultDBData(""), new String[] { defaultUser }, "app");
        ESPSessionContext.setSettingStore(store);
        try {
            store.setValue("old", "table", "TF", name.substring(0, 35), name.substring(35));
            // The user type G is set on the stored row through the table manager; only after that
            // is the store's user list widened to the user and the default user.
            UserSettingsTableManagerFactory.getInstance().getFirstObject(QueryFactory.create("user == '" + defaultUser + "'")).setUserType("G");
            store.setUsers(new String[] { user, defaultUser });

            Setting setting = UserSettingsHelper.getSetting("table", "TF", name);
            // The user comes first in the store's list, yet the setting found is the default
            // user's G row.
            assertEquals(defaultUser + " old G", setting.getUser() + " " + setting.getValue() + " " + setting.getUserType());
            UserSettingsHelper.store(setting, "table", "TF", name, "new");

            assertArrayEquals(new String[] { user, defaultUser }, store.getUsers());
            setting = UserSettingsHelper.getSetting("table", "TF", name);
            // The default user's row now has the new value, and no row was made for the user.
            assertEquals(defaultUser + " new G", setting.getUser() + " " + setting.getValue() + " " + setting.getUserType());
        } finally {
            UserSettingsTableManagerFactory.getInstance().generalDelete("user IN ('" + user + "', '" + defaultUser + "')");
            // Clearing the proxy session keeps it out of later tests in the same run.
            ESPSessionContext.setSession(null);
        }
    }
}
