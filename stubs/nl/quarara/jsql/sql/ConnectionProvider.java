/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): hands out the connections of one database.
 */
package nl.quarara.jsql.sql;

import nl.quarara.jsql.DBData;

public interface ConnectionProvider {

    DBConnection getConnection() throws Exception;

    void returnConnection(DBConnection connection);

    DBMapping getDBMapping();

    /** The schema followed by a dot, or "". */
    String getPrefix();

    DBData getDBData();
}
