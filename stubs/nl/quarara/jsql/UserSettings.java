/*
 * Stand-in for nl.quarara.jsql.UserSettings (maker's persistence library): the settings store of a session, kept in
 * the UserSettings table through the generated nl.quarara.suite.db classes.
 */
package nl.quarara.jsql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.suite.db.UserSettingsTable;
import nl.quarara.suite.db.UserSettingsTableDataBean;
import nl.quarara.suite.db.UserSettingsTableManager;
import nl.quarara.suite.db.UserSettingsTableManagerFactory;
import nl.quarara.vegas.Setting;
import nl.quarara.vegas.SettingsStore;

/**
 * The settings of the users in a context. The first user is the one whose settings are stored and removed; the
 * users after it are fallback layers (e.g. a default user) read when the first has no setting of its own.
 * <p>
 * ESP calls the methods, whatever the interface's parameter names say, as getValue(function, type[, key1[, key2[,
 * key3]]][, ignoreContext]), setValue(value, function, type[, key1[, key2[, key3]]][, ignoreContext]), remove(...)
 * and getSettings(...) like getValue. getValue and setValue address one setting (keys left out are null); remove and
 * getSettings address all settings below the given keys. With ignoreContext the settings hold for every context.
 * getValue gives "" when there is no setting. A value longer than the value column is stored over rows numbered by
 * sequenceNumber.
 */
public class UserSettings implements SettingsStore {

    private static final long serialVersionUID = 1L;

    /** The width of the value column. */
    private static final int CHUNK = 1000;

    private static final String[] KEYS = { "function", "type", "key1", "key2", "key3" };

    private static final Comparator<String> TEXT = Comparator.nullsFirst(Comparator.naturalOrder());

    private static final Comparator<Setting> ORDER = Comparator.comparing(Setting::getFunction, TEXT)
            .thenComparing(Setting::getType, TEXT).thenComparing(Setting::getKey1, TEXT)
            .thenComparing(Setting::getKey2, TEXT).thenComparing(Setting::getKey3, TEXT);

    private final DBData dbd;
    private String[] users;
    private String context;

    public UserSettings(DBData dbd, String[] users, String context) {
        this.dbd = dbd;
        this.users = users;
        this.context = context;
    }

    public ConnectionProvider getConnectionProvider() {
        return DBPersistenceManager.getConnectionProvider(dbd);
    }

    public void setUsers(String[] users) { this.users = users; }
    public void setContext(String context) { this.context = context; }
    public String[] getUsers() { return users; }
    public String getUser() { return users[0]; }
    public String getContext() { return context; }

    public void remove(boolean ignoreContext) throws Exception { delete(ignoreContext); }
    public void remove(String function, boolean ignoreContext) throws Exception { delete(ignoreContext, function); }
    public void remove(String function, String type, boolean ignoreContext) throws Exception { delete(ignoreContext, function, type); }
    public void remove(String function, String type, String key1, boolean ignoreContext) throws Exception { delete(ignoreContext, function, type, key1); }
    public void remove(String function, String type, String key1, String key2, boolean ignoreContext) throws Exception { delete(ignoreContext, function, type, key1, key2); }
    public void remove(String function, String type, String key1, String key2, String key3, boolean ignoreContext) throws Exception { delete(ignoreContext, function, type, key1, key2, key3); }
    public void remove() throws Exception { delete(false); }
    public void remove(String function) throws Exception { delete(false, function); }
    public void remove(String function, String type) throws Exception { delete(false, function, type); }
    public void remove(String function, String type, String key1) throws Exception { delete(false, function, type, key1); }
    public void remove(String function, String type, String key1, String key2) throws Exception { delete(false, function, type, key1, key2); }
    public void remove(String function, String type, String key1, String key2, String key3) throws Exception { delete(false, function, type, key1, key2, key3); }

    public void setValue(String value, String function, String type, boolean ignoreContext) throws Exception { store(value, ignoreContext, function, type); }
    public void setValue(String value, String function, String type, String key1, boolean ignoreContext) throws Exception { store(value, ignoreContext, function, type, key1); }
    public void setValue(String value, String function, String type, String key1, String key2, boolean ignoreContext) throws Exception { store(value, ignoreContext, function, type, key1, key2); }
    public void setValue(String value, String function, String type, String key1, String key2, String key3, boolean ignoreContext) throws Exception { store(value, ignoreContext, function, type, key1, key2, key3); }
    public void setValue(String value, String function, String type) throws Exception { store(value, false, function, type); }
    public void setValue(String value, String function, String type, String key1) throws Exception { store(value, false, function, type, key1); }
    public void setValue(String value, String function, String type, String key1, String key2) throws Exception { store(value, false, function, type, key1, key2); }
    public void setValue(String value, String function, String type, String key1, String key2, String key3) throws Exception { store(value, false, function, type, key1, key2, key3); }

    public String getValue(String function, String type, boolean ignoreContext) throws Exception { return value(ignoreContext, function, type); }
    public String getValue(String function, String type, String key1, boolean ignoreContext) throws Exception { return value(ignoreContext, function, type, key1); }
    public String getValue(String function, String type, String key1, String key2, boolean ignoreContext) throws Exception { return value(ignoreContext, function, type, key1, key2); }
    public String getValue(String function, String type, String key1, String key2, String key3, boolean ignoreContext) throws Exception { return value(ignoreContext, function, type, key1, key2, key3); }
    public String getValue(String function, String type) throws Exception { return value(false, function, type); }
    public String getValue(String function, String type, String key1) throws Exception { return value(false, function, type, key1); }
    public String getValue(String function, String type, String key1, String key2) throws Exception { return value(false, function, type, key1, key2); }
    public String getValue(String function, String type, String key1, String key2, String key3) throws Exception { return value(false, function, type, key1, key2, key3); }

    public Collection getSettings(String function, String type, boolean ignoreContext) throws Exception { return settings(false, ignoreContext, function, type); }
    public Collection getSettings(String function, String type, String key1, boolean ignoreContext) throws Exception { return settings(false, ignoreContext, function, type, key1); }
    public Collection getSettings(String function, String type, String key1, String key2, boolean ignoreContext) throws Exception { return settings(false, ignoreContext, function, type, key1, key2); }
    public Collection getSettings(String function, String type, String key1, String key2, String key3, boolean ignoreContext) throws Exception { return settings(false, ignoreContext, function, type, key1, key2, key3); }
    public Collection getSettings(String function, String type) throws Exception { return settings(false, false, function, type); }
    public Collection getSettings(String function, String type, String key1) throws Exception { return settings(false, false, function, type, key1); }
    public Collection getSettings(String function, String type, String key1, String key2) throws Exception { return settings(false, false, function, type, key1, key2); }
    public Collection getSettings(String function, String type, String key1, String key2, String key3) throws Exception { return settings(false, false, function, type, key1, key2, key3); }

    private String value(boolean ignoreContext, String... keys) throws Exception {
        List<Setting> settings = settings(true, ignoreContext, keys);
        return settings.isEmpty() ? "" : settings.get(0).getValue();
    }

    /** The settings of all users, by keys and within the same keys by user layer, their rows joined. */
    private List<Setting> settings(boolean exact, boolean ignoreContext, String... keys) throws Exception {
        Map<List<String>, StoredSetting> settings = new LinkedHashMap<>();
        for (Object bo : manager().getCollection(QueryFactory.create(filter(users, exact, ignoreContext, keys), "sequenceNumber"))) {
            UserSettingsTableDataBean row = ((UserSettingsTable) bo).getDataBean();
            settings.computeIfAbsent(Arrays.asList(row.getUser(), row.getFunction(), row.getType(), row.getKey1(), row.getKey2(),
                    row.getKey3()), k -> new StoredSetting(row)).value.append(row.getValue() == null ? "" : row.getValue());
        }
        List<Setting> list = new ArrayList<>(settings.values());
        list.sort(ORDER.thenComparing(setting -> Arrays.asList(users).indexOf(setting.getUser())));
        return list;
    }

    /** Replaces the first user's setting, keeping its user type and edit flag; null removes it. */
    private void store(String value, boolean ignoreContext, String... keys) throws Exception {
        String filter = filter(new String[] { getUser() }, true, ignoreContext, keys);
        UserSettingsTable first = manager().getFirstObject(QueryFactory.create(filter + " && sequenceNumber == 0"));
        UserSettingsTableDataBean bean = first == null ? new UserSettingsTableDataBean() : first.getDataBean();
        manager().generalDelete(filter);
        String[] k = Arrays.copyOf(keys, KEYS.length);
        bean.setUser(getUser());
        bean.setContext(ignoreContext ? null : context);
        bean.setFunction(k[0]);
        bean.setType(k[1]);
        bean.setKey1(k[2]);
        bean.setKey2(k[3]);
        bean.setKey3(k[4]);
        for (int i = 0; value != null && (i == 0 || i < value.length()); i += CHUNK) {
            bean.setSequenceNumber(i / CHUNK);
            bean.setValue(value.substring(i, Math.min(i + CHUNK, value.length())));
            manager().create(bean);
        }
    }

    private void delete(boolean ignoreContext, String... keys) throws Exception {
        manager().generalDelete(filter(new String[] { getUser() }, false, ignoreContext, keys));
    }

    /** The rows of the users in the context with the keys; exact: the keys left out are null, else any. */
    private String filter(String[] forUsers, boolean exact, boolean ignoreContext, String[] keys) {
        StringBuilder filter = new StringBuilder("user IN (");
        for (int i = 0; i < forUsers.length; i++) {
            filter.append(i > 0 ? ", " : "").append(literal(forUsers[i]));
        }
        filter.append(") && context").append(equal(ignoreContext ? null : context));
        for (int i = 0; i < KEYS.length; i++) {
            if (exact || i < keys.length) filter.append(" && ").append(KEYS[i]).append(equal(i < keys.length ? keys[i] : null));
        }
        return filter.toString();
    }

    private static String equal(String value) {
        return value == null ? " == null" : " == " + literal(value);
    }

    private static String literal(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    private UserSettingsTableManager manager() {
        return UserSettingsTableManagerFactory.getInstance(dbd);
    }

    /** One setting of one user, its rows' values joined. */
    private static final class StoredSetting implements Setting {

        private static final long serialVersionUID = 1L;

        private final UserSettingsTableDataBean row;
        private final StringBuilder value = new StringBuilder();

        StoredSetting(UserSettingsTableDataBean row) {
            this.row = row;
        }

        public String getUser() { return row.getUser(); }
        public String getContext() { return row.getContext(); }
        public String getFunction() { return row.getFunction(); }
        public String getKey1() { return row.getKey1(); }
        public String getKey2() { return row.getKey2(); }
        public String getKey3() { return row.getKey3(); }
        public String getType() { return row.getType(); }
        public String getValue() { return value.toString(); }
        public String getUserType() { return row.getUserType(); }
        public boolean getUserEdit() { return row.getUserEdit(); }
    }
}
