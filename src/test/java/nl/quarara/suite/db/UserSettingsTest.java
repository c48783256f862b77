/*
 * Runs against the H2 database configured for jsql. JUnit makes a new instance per test, so each
 * test tags its rows with its own System.nanoTime prefix and deletes them in finally. The first
 * test drives UserSettings: defaults written for a default user, an override, a long value split
 * into sequence-numbered rows, a context switch, and removal back to the defaults. The second
 * inserts rows directly, then runs a filter in a mixed SQL/Java syntax, a grouped free query and a
 * bulk update. The last shows that a stale object can be refreshed and saved after another copy
 * changed its row.
 */
package nl.quarara.suite.db;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import nl.quarara.jsql.DBData;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.Query;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.jsql.UserSettings;
import nl.quarara.vegas.Setting;

import org.junit.Test;

/** The settings store and the queries of the user settings table, on the H2 database of jsql_config.properties. */
public class UserSettingsTest {

    private final String run = "t" + System.nanoTime();
    private final UserSettingsTableManager manager = UserSettingsTableManagerFactory.getInstance();

    @Test
    public void storeKeepsSplitsAndRemovesValuesOfAUserWithTheDefaultUserBehind() throws Exception {
        String user = run + "u", defaultUser = run + "d", longValue = "x".repeat(2500) + "end";
        // The store starts with only the default user, so the next three writes become that user's
        // rows.
        UserSettings store = new UserSettings(DBData.getDefaultDBData(""), new String[] { defaultUser }, "app");
        try {
            store.setValue("10", "table", "NR");
            store.setValue("default filter", "table", "TF", "filter", null);
            store.setValue("dark", "LookAndFeel", "SK", true);

            // From here writes go to the first user while reads fall back to the later one: NR
            // still reads "10" from the default user until it is overridden.
            store.setUsers(new String[] { user, defaultUser });
            assertEquals("10", store.getValue("table", "NR"));
            store.setValue("25", "table", "NR");
            assertEquals("25", store.getValue("table", "NR"));
            // 2503 characters, stored as three rows numbered 0 to 2 (as the next check shows) and
            // joined again on read.
            store.setValue(longValue, "table", "TF", "filter", null);
            assertEquals(longValue, store.getValue("table", "TF", "filter", null));
            assertEquals(Arrays.asList(0, 1, 2), sequenceNumbers("user == '" + user + "' && type == 'TF'"));
            List<String> settings = new ArrayList<>();
            for (Object setting : store.getSettings("table", "TF")) {
                settings.add(((Setting) setting).getUser() + "=" + ((Setting) setting).getValue().length());
            }
            // One entry per user in the order given to setUsers, each with the joined value: the
            // user's 2503 characters, then the 14 characters of "default filter".
            assertEquals(Arrays.asList(user + "=" + longValue.length(), defaultUser + "=14"), settings);

            // In another context the value written with the extra true argument still reads back,
            // while the plain NR value reads as an empty string.
            store.setContext("other");
            assertEquals("dark", store.getValue("LookAndFeel", "SK", true));
            assertEquals("", store.getValue("table", "NR"));
            store.setContext("app");

            // Removal deletes only the current user's rows, split rows included, and reads fall
            // back to the default user's values.
            store.remove("table", "NR");
            store.remove("table", "TF");
            assertEquals("10", store.getValue("table", "NR"));
            assertEquals("default filter", store.getValue("table", "TF", "filter", null));
            assertEquals(Arrays.asList(), sequenceNumbers("user == '" + user + "'"));
        } finally {
            // Cleanup by user name, since every row this test makes belongs to one of the two
            // run-prefixed users.
            manager.generalDelete("user IN ('" + user + "', '" + defaultUser + "')");
        }
    }

    @Test
    public void queriesInTheMixedFormReturnTheirRows() throws Exception {
        // user, type, key1, key2, sequenceNumber
        String[][] rows = { { "a", "TF", "k_1", null, "0" }, { "a", "TF", "k_2", "x", "0" }, { "b", "CT", "k_3", "y", "0" },
                { "b", "TF", "k2", null, "0" }, { "a", "TF", "k_1", null, "1" }, { "a", "NR", "k_5", null, "0" } };
        for (String[] row : rows) {
            UserSettingsTableDataBean bean = new UserSettingsTableDataBean();
            bean.setUser(row[0]);
            bean.setContext(run);
            bean.setFunction("table");
            bean.setType(row[1]);
            bean.setKey1(row[2]);
            bean.setKey2(row[3]);
            bean.setSequenceNumber(Integer.parseInt(row[4]));
            manager.create(bean);
        }
        try {
            Query query = QueryFactory.create("context = '" + run + "' AND sequenceNumber == 0", "user descending , key1");
            // Mixes =, ==, AND, &&, ! and IN. With sequence number 0 there are five rows. The type
            // test drops a/k_5. "user is b or key2 is null" drops a/k_2 (key2 x). The k2 test
            // drops b/k2. The LIKE keeps k_1 and k_3, and without the ESCAPE the underscore would
            // match any single character. Sorted by user descending, that leaves b/k_3, a/k_1. The
            // ?who parameter binds to "b".
            query.setFilter("context = '" + run + "' AND sequenceNumber == 0 AND  ( type IN ('TF','CT') ) && ( user == ?who || key2 == null )"
                    + " && ! ( key1 == 'k2' ) && key1 LIKE 'k\\_%' ESCAPE '\\'");
            HashMap parameters = new HashMap();
            parameters.put("who", "b");
            parameters.put("context", run);
            query.setParameters(parameters);
            List<String> found = new ArrayList<>();
            for (Iterator i = manager.getCollection(query).iterator(); i.hasNext();) {
                UserSettingsTable bo = (UserSettingsTable) i.next();
                found.add(bo.getUser() + "/" + bo.getKey1());
            }
            assertEquals(Arrays.asList("b/k_3", "a/k_1"), found);

            // No sequence filter, so all six rows count. User a has four rows whose sequence
            // numbers are 0, 0, 1 and 0, summing to 1. User b has two rows summing to 0. Counts
            // and sums come back as BigDecimal, and the context parameter from the same map binds
            // ?context.
            FreeQuery totals = QueryFactory.createFreeQuery(UserSettingsTable.class,
                    "SELECT user, COUNT(*), SUM(sequenceNumber) FROM UserSettingsTable WHERE context == ?context GROUP BY user ORDER BY user");
            totals.setParameters(parameters);
            Object[][] result = totals.getResultArray();
            assertEquals(Arrays.asList("a", new BigDecimal(4), new BigDecimal(1)), Arrays.asList(result[0]));
            assertEquals(Arrays.asList("b", new BigDecimal(2), new BigDecimal(0)), Arrays.asList(result[1]));

            // Returns the number of changed rows: b's two rows, the k2 row among them.
            assertEquals(2, manager.generalUpdate("userType = 'G'", "context == '" + run + "' && user == 'b'"));
            assertEquals("G", manager.getFirstObject(QueryFactory.create("context == '" + run + "' && key1 == 'k2'")).getUserType());
        } finally {
            // The delete count also checks that this run created exactly the six rows.
            assertEquals(rows.length, manager.generalDelete("context = '" + run + "'"));
        }
    }

    @Test
    public void aRefreshedSettingChangedByAnotherUserCanBeSavedAgain() throws Exception {
        UserSettingsTableDataBean bean = new UserSettingsTableDataBean();
        bean.setUser(run + "r");
        bean.setContext(run);
        bean.setFunction("table");
        bean.setType("NR");
        manager.create(bean);
        try {
            Query query = QueryFactory.create("user == '" + run + "r'");
            UserSettingsTable mine = manager.getFirstObject(query);
            mine.setValue("10");
            // A second copy of the same row changes it to 20 after mine wrote 10, which leaves
            // mine stale.
            manager.getFirstObject(query).setValue("20");
            // Reloads mine from the database; after that its write of 30 goes through, and a new
            // fetch sees it, as the last check shows.
            mine.refreshData();
            assertEquals("20", mine.getValue());
            mine.setValue("30");
            assertEquals("30", manager.getFirstObject(query).getValue());
        } finally {
            manager.generalDelete("user == '" + run + "r'");
        }
    }

    /**
     * Sequence numbers of the rows matching a filter, in ascending order; an empty list when none
     * match.
     */
    private List<Integer> sequenceNumbers(String filter) throws Exception {
        List<Integer> numbers = new ArrayList<>();
        for (Object bo : manager.getCollection(QueryFactory.create(filter, "sequenceNumber"))) {
            numbers.add(((UserSettingsTable) bo).getSequenceNumber());
        }
        return numbers;
    }
}
