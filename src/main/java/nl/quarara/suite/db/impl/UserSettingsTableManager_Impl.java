/*
 * Reads and writes rows of the USERSETTINGS table of one database, turning Query filters into SQL
 * through the attribute-to-column map of PersistenceMetaDataUserSettingsTable. getInstance keeps
 * one manager per database id. Reads go through select, which copies the rows into a disconnected
 * CachedRowSet before returning the connection. Writes go through executeUpdate. Key lookups build
 * an equality filter over the eight key parts in getKeyQuery, finders wrap each row in
 * UserSettingsTable_Impl, and the XML methods turn the found objects into UserSettingsTable
 * elements under a UserSettingsTableCollection root.
 */
package nl.quarara.suite.db.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import nl.quarara.jsql.DBConfig;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.Manager_Impl;
import nl.quarara.jsql.Query;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.jsql.exception.FinderException;
import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.jsql.sql.PersistenceMetaData;
import nl.quarara.suite.db.UserSettingsTable;
import nl.quarara.suite.db.UserSettingsTableDataBean;
import nl.quarara.suite.db.UserSettingsTableManager;
import nl.quarara.suite.db.UserSettingsTablePK;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * The implementation class for UserSettingsTableManager.
 *
 */
public class UserSettingsTableManager_Impl
implements UserSettingsTableManager, Manager_Impl
{

  private static final PersistenceMetaData
    pmd = PersistenceMetaDataUserSettingsTable.getInstance();

  /**
   * Element names for the XML output, in the same order as the values array in
   * getDocumentFragmentArrayList; reordering one without the other puts values under the wrong
   * names.
   */
  private static final String[]
    attributes = { "user", "context", "function", "type", "key1", "key2", "key3", "value", "sequenceNumber", "userType", "userEdit" };

  /**
   * Database id to manager; guarded only by the synchronized getInstance.
   */
  private static final HashMap
    instances = new HashMap();

  protected DBData
    dbd;

  protected UserSettingsTableManager_Impl(DBData _dbd)
  {
    dbd = _dbd;
  }

  public static UserSettingsTableManager getInstance()
  {
    return getInstance(DBData.getDefaultDBData(""));
  }

  /**
   * Two DBData objects with the same getDBId share one manager, which keeps the DBData it was
   * first created with. Synchronization makes concurrent first calls create a single manager.
   */
  public static synchronized UserSettingsTableManager getInstance(DBData dbd)
  {
    UserSettingsTableManager manager = (UserSettingsTableManager) instances.get(new Integer(dbd.getDBId()));

    if (manager == null)
    {
      manager = new UserSettingsTableManager_Impl(dbd);
      instances.put(new Integer(dbd.getDBId()), manager);
    }

    return manager;
  }

  public DBData getDBData()
  {
    return dbd;
  }

  public Class getBoClass()
  {
    return UserSettingsTable.class;
  }

  public UserSettingsTable create(String user, String context, String function, String type, String key1, String key2, String key3, int sequenceNumber)
    throws Exception
  {
    // The object is saved right away, so the returned object already has its row.
    UserSettingsTable_Impl bo = new UserSettingsTable_Impl(dbd, user, context, function, type, key1, key2, key3, sequenceNumber);

    bo.save();
    return bo;
  }

  public UserSettingsTable create(UserSettingsTableDataBean bean)
    throws Exception
  {
    UserSettingsTable_Impl bo = new UserSettingsTable_Impl(dbd, bean);

    bo.save();
    return bo;
  }

  public void add(UserSettingsTableDataBean bean)
    throws Exception
  {
    create(bean);
  }

  public UserSettingsTable findOrCreate(UserSettingsTablePK key)
    throws Exception
  {
    // Only the FinderException that getResultSet throws for a missing row leads to creating a row
    // from the eight key parts; any other failure propagates.
    try
    {
      return findByPrimaryKey(key);
    }
    catch (FinderException e)
    {
      return create(key.getUser(), key.getContext(), key.getFunction(), key.getType(), key.getKey1(), key.getKey2(), key.getKey3(), key.getSequenceNumber());
    }
  }

  public UserSettingsTable findByPrimaryKey(UserSettingsTablePK key)
    throws Exception
  {
    return new UserSettingsTable_Impl(dbd, getResultSet(key));
  }

  public void removeByPrimaryKey(UserSettingsTablePK key)
    throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    ArrayList args = new ArrayList();

    // The key query is cacheable, so the statement is prepared with the cacheable flag too; toSQL
    // fills args with the parameter values in placeholder order.
    executeUpdate(provider, "DELETE FROM " + getTable(provider) + getKeyQuery(key).toSQL(pmd, provider, args), args, true);
  }

  /**
   * Returns the row of the key, positioned on it.
   *
   * @throws FinderException when there is no such row
   */
  public ResultSet getResultSet(UserSettingsTablePK key)
    throws Exception
  {
    // Asks for at most one row, since a key identifies a single row.
    ResultSet rs = select(getKeyQuery(key), 1);

    if (!rs.next())
    {
      throw new FinderException("UserSettingsTable not found");
    }

    return rs;
  }

  public int generalUpdate(String setSql, String filter)
    throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    ArrayList args = new ArrayList();
    // The attribute names in setSql become column names through pmd, and its values go into args
    // first; the filter's toSQL call below appends after them, so the values line up with the
    // placeholders of SET before those of the filter.
    String set = Query.translate(setSql, attribute -> pmd.getFieldName(attribute, provider), null, args);

    // Returns the number of rows changed.
    return executeUpdate(provider, "UPDATE " + getTable(provider) + " SET " + set + QueryFactory.create(filter).toSQL(pmd, provider, args), args, false);
  }

  public int generalDelete(String filter)
    throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    ArrayList args = new ArrayList();

    // Returns the number of rows deleted.
    return executeUpdate(provider, "DELETE FROM " + getTable(provider) + QueryFactory.create(filter).toSQL(pmd, provider, args), args, false);
  }

  public UserSettingsTable getFirstObject(Query query)
    throws Exception
  {
    ResultSet rs = select(query, 1);

    // No match gives null instead of the FinderException of findByPrimaryKey.
    return rs.next() ? new UserSettingsTable_Impl(dbd, rs) : null;
  }

  public Collection getCollection(Query query)
    throws Exception
  {
    // The query's own limit is used; a limit of 0 means no limit for JDBC's setMaxRows.
    ResultSet rs = select(query, query.getMaxObjects());
    ArrayList list = new ArrayList();

    while (rs.next())
    {
      list.add(new UserSettingsTable_Impl(dbd, rs));
    }

    return list;
  }

  public Document getDocument(Query query)
    throws Exception
  {
    Document document = createDocument();

    // The fragment's children end up as the children of the collection root element.
    document.getDocumentElement().appendChild(getDocumentFragment(document, query));
    return document;
  }

  public DocumentFragment getDocumentFragment(Query query)
    throws Exception
  {
    return getDocumentFragment(createDocument(), query);
  }

  /**
   * Returns one fragment for each object.
   */
  public ArrayList getDocumentFragmentArrayList(Query query)
    throws Exception
  {
    // This document only creates nodes; the returned fragments are not attached to it.
    Document document = createDocument();
    ArrayList list = new ArrayList();

    for (Iterator iterator = getCollection(query).iterator(); iterator.hasNext();)
    {
      UserSettingsTableDataBean bean = ((UserSettingsTable) iterator.next()).getDataBean();
      // Indexed in step with attributes; the int and boolean are boxed, so they always yield an
      // element, e.g. sequence number 3 gives a sequenceNumber element with text 3.
      Object[] values = { bean.getUser(), bean.getContext(), bean.getFunction(), bean.getType(), bean.getKey1(), bean.getKey2(), bean.getKey3(),
                          bean.getValue(), new Integer(bean.getSequenceNumber()), bean.getUserType(), new Boolean(bean.getUserEdit()) };
      DocumentFragment fragment = document.createDocumentFragment();
      Node element = fragment.appendChild(document.createElement("UserSettingsTable"));

      for (int i = 0; i < attributes.length; i++)
      {
        // A null value produces no element, so a missing element stands for null.
        if (values[i] != null)
        {
          element.appendChild(document.createElement(attributes[i])).appendChild(document.createTextNode(values[i].toString()));
        }
      }
      list.add(fragment);
    }

    return list;
  }

  private DocumentFragment getDocumentFragment(Document document, Query query)
    throws Exception
  {
    DocumentFragment all = document.createDocumentFragment();

    for (Iterator iterator = getDocumentFragmentArrayList(query).iterator(); iterator.hasNext();)
    {
      // The fragments belong to another Document, and DOM refuses to append nodes from a different
      // document, so each one is deep-copied into this one first.
      all.appendChild(document.importNode((Node) iterator.next(), true));
    }

    return all;
  }

  private Document createDocument()
  {
    // No namespace and no document type; only the root element is created.
    return DBConfig.getDOMImplementation().createDocument(null, "UserSettingsTableCollection", null);
  }

  private ConnectionProvider getConnectionProvider()
  {
    return DBPersistenceManager.getConnectionProvider(dbd);
  }

  private String getTable(ConnectionProvider provider)
  {
    // The provider's prefix is prepended without a separator, e.g. "X_" gives "X_USERSETTINGS".
    return provider.getPrefix() + pmd.getTableName(provider);
  }

  /**
   * Query for the row of the key; a null key part matches NULL.
   */
  private Query getKeyQuery(UserSettingsTablePK key)
  {
    Object[] values = { key.getUser(), key.getContext(), key.getFunction(), key.getType(), key.getKey1(), key.getKey2(), key.getKey3(),
                        new Integer(key.getSequenceNumber()) };
    String[] names = { "user", "context", "function", "type", "key1", "key2", "key3", "sequenceNumber" };
    StringBuffer filter = new StringBuffer();
    HashMap parameters = new HashMap();

    for (int i = 0; i < names.length; i++)
    {
      // A null part is compared with null instead of bound; e.g. user "u", context null and all
      // other parts set give "user == ?user && context == null && function == ?function && ...".
      filter.append(i == 0 ? "" : " && ").append(names[i]).append(values[i] == null ? " == null" : " == ?" + names[i]);
      // Null parts go into the map too, though their filter term has no placeholder.
      parameters.put(names[i], values[i]);
    }

    Query query = QueryFactory.create(filter.toString());

    query.setParameters(parameters);
    // Marked cacheable, so select and removeByPrimaryKey prepare it with the cacheable flag.
    query.setCacheable(true);
    return query;
  }

  /**
   * Returns the rows of the query (at most max, 0: all), read into a disconnected result set.
   */
  private ResultSet select(Query query, int max)
    throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    ArrayList args = new ArrayList();
    String sql = "SELECT * FROM " + getTable(provider) + query.toSQL(pmd, provider, args);
    DBConnection dbc = provider.getConnection();
    PreparedStatement prep = null;

    try
    {
      prep = Query.prepare(dbc, sql, args, query.isCacheable());
      // A max of 0 sets no limit on the number of rows.
      prep.setMaxRows(max);

      CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
      ResultSet rs = prep.executeQuery();

      // Copying the rows into the disconnected set keeps them readable after the statement and
      // connection are released below.
      rows.populate(rs);
      rs.close();
      return rows;
    }
    finally
    {
      // Only statements prepared without the cacheable flag are closed here.
      if (prep != null && !query.isCacheable())
      {
        prep.close();
      }
      // The connection goes back to the provider in every case, also when preparing or executing
      // fails.
      provider.returnConnection(dbc);
    }
  }

  /**
   * Same preparation and release rules as select; returns the row count of the update.
   */
  private int executeUpdate(ConnectionProvider provider, String sql, ArrayList args, boolean cacheable)
    throws Exception
  {
    DBConnection dbc = provider.getConnection();
    PreparedStatement prep = null;

    try
    {
      prep = Query.prepare(dbc, sql, args, cacheable);
      return prep.executeUpdate();
    }
    finally
    {
      if (prep != null && !cacheable)
      {
        prep.close();
      }
      provider.returnConnection(dbc);
    }
  }
}
