/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): a JDBC connection with its prepared statements kept
 * by key (the most recently used ones).
 */
package nl.quarara.jsql.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DBConnection {

    private static final int STATEMENTS = 64;

    private final Connection connection;

    private final Map<String, PreparedStatement> statements = new LinkedHashMap<String, PreparedStatement>(16, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        protected boolean removeEldestEntry(Map.Entry<String, PreparedStatement> eldest) {
            if (size() <= STATEMENTS) return false;
            try {
                eldest.getValue().close();
            } catch (SQLException e) {
                // a statement that does not close is gone all the same
            }
            return true;
        }
    };

    public DBConnection(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /** The statement kept under the key, or null. */
    public PreparedStatement getPreparedStatement(String key) {
        return statements.get(key);
    }

    /** Prepares the statement and keeps it under the key. */
    public PreparedStatement getPreparedStatement(String key, String sql) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        statements.put(key, statement);
        return statement;
    }
}
