/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): designates a database.
 */
package nl.quarara.jsql;

import java.io.Serializable;

public class DBData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int dbId;

    private DBData(int dbId) {
        this.dbId = dbId;
    }

    /** The database configured in jsql_config.properties; one for every application. */
    public static DBData getDefaultDBData(String application) {
        return new DBData(0);
    }

    public int getDBId() {
        return dbId;
    }
}
