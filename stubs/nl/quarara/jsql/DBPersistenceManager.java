/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): the connection providers of the databases. The
 * database is the one jsql_config.properties names (db_jdbcDriver, db_url, db_user, db_password, db_schema); a
 * system property db_url takes the place of the file's.
 */
package nl.quarara.jsql;

import java.sql.DriverManager;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.jsql.sql.DBMapping;
import nl.quarara.vegas.persistence.Settings;

public final class DBPersistenceManager {

    private static final Map<Integer, ConnectionProvider> PROVIDERS = new HashMap<>();

    private DBPersistenceManager() {
    }

    public static synchronized ConnectionProvider getConnectionProvider(DBData dbd) {
        return PROVIDERS.computeIfAbsent(dbd.getDBId(), id -> new Pool(dbd));
    }

    /** A stored object. This stand-in keeps no object cache: every query reads the database. */
    public static void cache(BusinessObject_Impl bo) {
    }

    /** An object no longer stored (see cache). */
    public static void removeFromCache(BusinessObject_Impl bo) {
    }

    /** Keeps returned connections for reuse. */
    private static final class Pool implements ConnectionProvider {

        private final DBData dbd;
        private final DBMapping mapping = new DBMapping();
        private final Deque<DBConnection> idle = new ArrayDeque<>();

        Pool(DBData dbd) {
            this.dbd = dbd;
        }

        public synchronized DBConnection getConnection() throws Exception {
            if (!idle.isEmpty()) return idle.pop();
            Properties p = Settings.getProperties();
            Class.forName(p.getProperty("db_jdbcDriver"));
            return new DBConnection(DriverManager.getConnection(System.getProperty("db_url", p.getProperty("db_url")),
                    p.getProperty("db_user"), p.getProperty("db_password")));
        }

        public synchronized void returnConnection(DBConnection connection) {
            idle.push(connection);
        }

        public DBMapping getDBMapping() {
            return mapping;
        }

        public String getPrefix() {
            return Settings.getPrefix();
        }

        public DBData getDBData() {
            return dbd;
        }
    }
}
