/*
 * Reads database settings from the jsql_config.properties resource through PropertiesHelper. It
 * tells callers which JDBC driver is configured and builds a schema prefix from db_schema. The
 * static driver and prefix fields, when non-null, take precedence over the file.
 */
package nl.quarara.vegas.persistence;

import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

import nl.quarara.util.PropertiesHelper;

public class Settings implements Serializable {



    private static final long serialVersionUID = 8584753211923752432L;


    private static String driver,prefix;



    /**
     * True only on an exact match of the driver class name, so a missing property gives false.
     */
    public static boolean isMySQLDriver() {
        return "com.mysql.jdbc.Driver".equals(getJDBCDriver());
    }

    /**
     * True when the configured driver equals either of the two listed class names.
     */
    public static boolean isAS400Driver() {
        String driver = getJDBCDriver();

        return    ("com.ibm.as400.access.AS400JDBCDriver".equals(driver))
               || ("com.ibm.db2.jdbc.app.DB2Driver".equals(driver));
    }



    /** The JDBC driver class name from the db_jdbcDriver property, or null. */
    private static String getJDBCDriver() {

       // A non-null driver field wins over the properties file.
       return   driver != null ? driver
                               : getProperties().getProperty("db_jdbcDriver", null);
    }





    /**
     * Loads the file afresh on every call. An IOException is rethrown unchecked with only its
     * message, so callers need no throws clause.
     */
    public static Properties getProperties() {
       try {
           return PropertiesHelper.getProperties("jsql_config.properties");
       }
       catch (IOException ex) {
         throw new RuntimeException(ex.getMessage());
       }
    }



    /** The db_schema property followed by a dot, or an empty string when no schema is set. */
    public static String getPrefix() {

       // A set prefix field is returned exactly as stored, with no dot added.
       if (prefix != null) return Settings.prefix;

       String prefix = getProperties().getProperty("db_schema", null);

       // Whitespace-only values count as unset. Otherwise the untrimmed value gets a dot, so LIB
       // becomes LIB. and "LIB " becomes "LIB .".
       return prefix == null || prefix.trim().length() == 0 ? ""
                                                                  : new StringBuffer().append(prefix).append(".").toString();
    }

}
