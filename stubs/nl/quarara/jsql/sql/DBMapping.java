/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): the JDBC types of the generated code's Java types.
 */
package nl.quarara.jsql.sql;

import java.sql.Types;

public class DBMapping {

    public int getJDBCTypeFor(String javaTypeName) {
        switch (javaTypeName) {
            case "String": return Types.VARCHAR;
            case "int": return Types.INTEGER;
            case "boolean": return Types.BOOLEAN;
            default: throw new IllegalArgumentException("No JDBC type for " + javaTypeName);
        }
    }
}
