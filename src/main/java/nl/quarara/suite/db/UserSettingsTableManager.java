/*
 * Defines the operations that create, find, update, delete and query user settings records.
 * Records are created from key values or from a data bean, looked up by UserSettingsTablePK, or
 * selected with a Query that UserSettingsQuery prepares and passes to getCollection.
 */
package nl.quarara.suite.db;

import java.util.ArrayList;

/**
 * Superclass for all manager classes to handle UserSettings table objects.
 */
public interface UserSettingsTableManager {
  public UserSettingsTable create( java.lang.String user , java.lang.String context , java.lang.String function , java.lang.String type , java.lang.String key1 , java.lang.String key2 , java.lang.String key3 , int sequenceNumber ) throws Exception ;
  public UserSettingsTable create( UserSettingsTableDataBean userSettingsTableDataBean ) throws Exception ;
  public UserSettingsTable findOrCreate(nl.quarara.suite.db.UserSettingsTablePK primaryKey) throws Exception;
	/**
	 * The bulk operations take raw SQL fragments and return an int.
	 */
	public int generalUpdate(String setSql,String filter) throws Exception;
	public int generalDelete(String filter) throws Exception;

  public void add( nl.quarara.suite.db.UserSettingsTableDataBean userSettingsTableDataBean ) throws Exception ;
  public UserSettingsTable findByPrimaryKey(nl.quarara.suite.db.UserSettingsTablePK primaryKey) throws Exception;  
  public void removeByPrimaryKey(nl.quarara.suite.db.UserSettingsTablePK primaryKey ) throws Exception;  
  /**
   * These four methods take the same kind of Query but return the result in different forms: a
   * single record, a collection, or DOM nodes.
   */
  public UserSettingsTable getFirstObject(nl.quarara.jsql.Query query) throws Exception;
  public java.util.Collection getCollection(nl.quarara.jsql.Query query) throws Exception;
  public org.w3c.dom.Document getDocument(nl.quarara.jsql.Query query) throws Exception;
  public org.w3c.dom.DocumentFragment getDocumentFragment(nl.quarara.jsql.Query query) throws Exception;   
  public ArrayList getDocumentFragmentArrayList(nl.quarara.jsql.Query query) throws Exception;
}
