/*
 * Maps the attribute names of the user settings objects to the columns of the USERSETTINGS table
 * for the SQL built by UserSettingsTableManager_Impl. A single shared instance is served by
 * getInstance.
 */
package nl.quarara.suite.db.impl;

import java.util.HashMap;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.PersistenceMetaData;

/**
 * The table and column names of UserSettingsTable.
 * The schema is nl/quarara/suite/db/UserSettings.sql.
 *
 */
public class PersistenceMetaDataUserSettingsTable
implements PersistenceMetaData
{

  private static final PersistenceMetaDataUserSettingsTable
    instance = new PersistenceMetaDataUserSettingsTable();

  /**
   * Each entry pairs an attribute name with its column; the map is filled once by the static block
   * below.
   */
  private static final HashMap
    fieldNames = new HashMap();

  static
  {
    fieldNames.put("user", "US_USER");
    fieldNames.put("context", "US_CONTEXT");
    fieldNames.put("function", "US_FUNCTION");
    fieldNames.put("type", "US_TYPE");
    fieldNames.put("key1", "US_KEY1");
    fieldNames.put("key2", "US_KEY2");
    fieldNames.put("key3", "US_KEY3");
    fieldNames.put("value", "US_VALUE");
    fieldNames.put("sequenceNumber", "US_SEQUENCE_NUMBER");
    fieldNames.put("userType", "US_USER_TYPE");
    fieldNames.put("userEdit", "US_USER_EDIT");
  }

  public static PersistenceMetaData getInstance()
  {
    return instance;
  }

  public String getTableName(ConnectionProvider provider)
  {
    // The same name for every connection provider; the manager prepends the provider's prefix.
    return "USERSETTINGS";
  }

  public String getFieldName(String attribute, ConnectionProvider provider)
  {
    // An attribute that is not in the map gives null.
    return (String) fieldNames.get(attribute);
  }
}
