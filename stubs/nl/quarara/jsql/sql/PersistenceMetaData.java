/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): the table and column names of a business object.
 */
package nl.quarara.jsql.sql;

public interface PersistenceMetaData {

    String getTableName(ConnectionProvider provider);

    /** The column of the attribute, or null when the business object has no such attribute. */
    String getFieldName(String attribute, ConnectionProvider provider);
}
