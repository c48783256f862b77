/*
 * Maps one row of a user-settings table to a Java object, with the row's primary key spread over
 * seven string fields and a sequence number. The object loads its fields from a ResultSet. It
 * writes changes back with INSERT or UPDATE statements that are cached per connection. Each setter
 * marks the object dirty and, through autoUpdate, saves at once unless updates are held, deferred
 * to an AtomicDBTransaction, or the value did not change. currentDBImage keeps the column values
 * last known to be in the database, and the UPDATE's WHERE clause must match them, so a row
 * changed elsewhere is detected. transactionImage keeps a snapshot that rollback restores; the
 * object receives commit and rollback as a transaction listener.
 */
package nl.quarara.suite.db.impl;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import nl.quarara.jeelog.Log;
import nl.quarara.jsql.AtomicDBTransaction;
import nl.quarara.jsql.BusinessObject_Impl;
import nl.quarara.jsql.DBConfig;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.DBTransactionListener;
import nl.quarara.jsql.exception.CreateException;
import nl.quarara.jsql.exception.DeletedException;
import nl.quarara.jsql.exception.FinderException;
import nl.quarara.jsql.exception.InvalidStateException;
import nl.quarara.jsql.exception.JSQLException;
import nl.quarara.jsql.exception.UpdateException;
import nl.quarara.jsql.impl.ArrayListImpl;
import nl.quarara.jsql.sql.AttributeAccessor;
import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.jsql.sql.DBMapping;
import nl.quarara.jsql.sql.PersistenceMetaData;
import nl.quarara.suite.db.UserSettingsTable;
import nl.quarara.suite.db.UserSettingsTableDataBean;
import nl.quarara.suite.db.UserSettingsTablePK;

import org.w3c.dom.DOMImplementation;

/**
 * The implementation class for UserSettingsTable.
 *
 */
public class UserSettingsTable_Impl
implements UserSettingsTable, BusinessObject_Impl, DBTransactionListener
{

  /**
   * Application name handed to DBData.getDefaultDBData by the no-argument constructor to choose
   * the database.
   */
  private static final String
    APPLICATION = "";

  /**
   * Supplies the table name and the per-provider column names used in every SQL statement and
   * every ResultSet read.
   */
  private static final PersistenceMetaData
    pmd = PersistenceMetaDataUserSettingsTable.getInstance();

  private static final AttributeAccessor
    generalAccessor = new AttributeAccessor();

  protected static final boolean
    verbose = Log.debug();

  protected static final DOMImplementation
    domImplementation = DBConfig.getDOMImplementation();

  /**
   * Constant switch checked last in autoUpdate(); while true, a change saves at once unless it is
   * deferred or held.
   */
  protected static final boolean
    autoUpdate = true;

  /**
   * When false, addCachedRelationObject returns its argument without storing it, so
   * relationalCache stays null.
   */
  protected static final boolean
    cacheRelations = DBConfig.getCacheObjectRelations();

  /**
   * When true and the provider is an AtomicDBTransaction, deferUpdate() registers the object with
   * the transaction instead of letting setters save immediately.
   */
  protected static final boolean
    deferUpdates = DBConfig.getDeferUpdates();

  /**
   * Set once deferUpdate() has registered this object with the transaction. It is cleared by save,
   * commit, rollback and by delete when it joins a transaction. While set, assureStorage does not
   * force an insert.
   */
  protected boolean
    updateDefered;

  /**
   * While true, autoUpdate() marks the object dirty but does not save; set() uses it so many field
   * changes produce one save.
   */
  protected boolean
    holdUpdate;

  /**
   * Set by preSet and autoUpdate and cleared after a successful INSERT or UPDATE; save() issues an
   * UPDATE for a stored object only while this is true.
   */
  protected boolean
    dirty;

  /**
   * True when the row exists in the database, either loaded from a ResultSet or inserted. save()
   * chooses INSERT or UPDATE on it, and the key getters force an insert while it is false.
   */
  protected boolean
    stored;

  /**
   * Once true, autoUpdate and save throw InvalidStateException and delete() returns at once;
   * rollback can restore it from the transaction snapshot.
   */
  protected boolean
    deleted;

  /**
   * Guards against adding this object as a transaction listener twice; reset by commit and
   * rollback so the next transaction registers it again.
   */
  protected boolean
    participatingInTransaction;

  /**
   * Cached hash, where 0 means not yet computed. Because it is computed once from the key fields,
   * later key changes do not alter it.
   */
  protected int
    hashCode;

  /**
   * Maps a relation name to the related object or list cached for it; cleared on rollback and not
   * serialized.
   */
  protected transient HashMap
    relationalCache;

  /**
   * Snapshot of currentDBImage plus the stored and deleted flags, taken when the object first gets
   * a DB image under an AtomicDBTransaction and refreshed on commit; rollback restores from it.
   */
  private TransactionImage
    transactionImage;

  /**
   * Column values as last read or written. The UPDATE binds them in its WHERE clause, so the
   * statement only succeeds if the row still holds them.
   */
  private DBImage
    currentDBImage;

  /**
   * Identifies the database; used to look up the connection provider and the id compared in equals
   * and mixed into hashCode.
   */
  protected DBData
    dbd;

  //############################################
  // Table fields
  //############################################
  protected String
    user;

  protected String
    context;

  protected String
    function;

  protected String
    type;

  protected String
    key1;

  protected String
    key2;

  protected String
    key3;

  protected String
    value;

  /**
   * Last component of the primary key; initializeTheImplementationClass sets it to 0.
   */
  protected int
    sequenceNumber;

  /**
   * Defaults to "U", and setUserType turns a null argument into "U" as well.
   */
  protected String
    userType;

  /**
   * Defaults to true for objects not loaded from the database.
   */
  protected boolean
    userEdit;

  //############################################

  /**
   * Constructor.
   *
   * @throws Exception
   */
  protected UserSettingsTable_Impl()
    throws Exception
  {
    // Uses the default database for this class's application name.
    this(DBData.getDefaultDBData(UserSettingsTable_Impl.APPLICATION));
  }

  /**
   * Constructor.
   *
   * @param _dbd - Databasespecification; contains the database-id
   * @throws Exception
   */
  protected UserSettingsTable_Impl(DBData _dbd)
    throws Exception
  {
    dbd = _dbd;
    // Applies the column defaults; all key fields and value stay null, and stored stays false.
    initializeTheImplementationClass();
  }

  /**
   * Constructor.
   *
   * @param _dbd <code>DBData</code> - Databasespecification; contains the database-id
   * @throws Exception
   */
  protected UserSettingsTable_Impl(DBData _dbd,
                                   String _user,
                                   String _context,
                                   String _function,
                                   String _type,
                                   String _key1,
                                   String _key2,
                                   String _key3,
                                   int _sequenceNumber)
    throws Exception
  {
    dbd = _dbd;
    // Defaults are set first, then the key fields; value stays null. Because stored is false, the
    // first call to a key getter inserts the row through assureStorage unless the update is
    // deferred.
    initializeTheImplementationClass();

    user = _user;
    context = _context;
    function = _function;
    type = _type;
    key1 = _key1;
    key2 = _key2;
    key3 = _key3;
    sequenceNumber = _sequenceNumber;
  }

  /**
   * Constructor.
   *
   * @param _dbd - Databasespecification; contains the database-id
   * @param bean - databean with information used to instantiate this object with
   * @throws Exception
   */
  protected UserSettingsTable_Impl(DBData _dbd, UserSettingsTableDataBean bean)
    throws Exception
  {
    dbd = _dbd;

    // Compares the exact class name, so a subclass of the data bean is rejected too.
    if (!bean.getClass().getName().equals("nl.quarara.suite.db.UserSettingsTableDataBean"))
    {
      throw new IllegalArgumentException("JSQL: Tried to instantiate UserSettingsTable with "
                                         + bean.getClass().getName()
                                         + "!! Use nl.quarara.suite.db.UserSettingsTableDataBean instead !");
    }

    // Defaults are applied here but then overwritten by every field copied from the bean below.
    initializeTheImplementationClass();

    user = bean.getUser();
    context = bean.getContext();
    function = bean.getFunction();
    type = bean.getType();
    key1 = bean.getKey1();
    key2 = bean.getKey2();
    key3 = bean.getKey3();

    value = bean.getValue();
    sequenceNumber = bean.getSequenceNumber();
    userType = bean.getUserType();
    userEdit = bean.getUserEdit();
  }

  /**
   * Constructor.
   *
   * @param _dbd - Databasespecification; contains the database-id
   * @param rs
   *
   */
  public UserSettingsTable_Impl(DBData _dbd, ResultSet rs)
    throws Exception
  {
    dbd = _dbd;
    // currentDBImage is not filled here; preSet creates it from these values on the first change,
    // before any field is overwritten.
    loadData(rs);
    stored = true;
  }

  public void loadData(ResultSet rs)
    throws Exception
  {
    // Resets the defaults, then reads every column by its provider-specific name. The ResultSet
    // constructor calls this method, and so does refreshData.
    initializeTheImplementationClass();

    ConnectionProvider provider = getConnectionProvider();

    user = rs.getString(pmd.getFieldName("user", provider));
    context = rs.getString(pmd.getFieldName("context", provider));
    function = rs.getString(pmd.getFieldName("function", provider));
    type = rs.getString(pmd.getFieldName("type", provider));
    key1 = rs.getString(pmd.getFieldName("key1", provider));
    key2 = rs.getString(pmd.getFieldName("key2", provider));
    key3 = rs.getString(pmd.getFieldName("key3", provider));

    value = rs.getString(pmd.getFieldName("value", provider));
    // Per JDBC, getInt returns 0 and getBoolean returns false when the column is SQL NULL.
    sequenceNumber = rs.getInt(pmd.getFieldName("sequenceNumber", provider));
    userType = rs.getString(pmd.getFieldName("userType", provider));
    userEdit = rs.getBoolean(pmd.getFieldName("userEdit", provider));
  }

  protected ConnectionProvider getConnectionProvider()
    throws Exception
  {
    // Each call asks the persistence manager for the provider of this database. When that provider
    // is an AtomicDBTransaction, this object joins transactions and can defer its updates.
    return DBPersistenceManager.getConnectionProvider(dbd);
  }

  /**
   * Returns the primary key of this object as an object.
   *
   * @return primary key as object
   * @throws Exception
   */
  public Object getPrimaryKey()
    throws Exception
  {
    // Built through the getters, so asking for the key of an unsaved object inserts it first.
    UserSettingsTablePK key = new UserSettingsTablePK();

    key.setUser(getUser());
    key.setContext(getContext());
    key.setFunction(getFunction());
    key.setType(getType());
    key.setKey1(getKey1());
    key.setKey2(getKey2());
    key.setKey3(getKey3());
    key.setSequenceNumber(getSequenceNumber());

    return key;
  }

  //############################################
  // Table getters
  //############################################
  public String getUser()
    throws Exception
  {
    // Reading any key field of an unsaved object saves it first, so the key matches a real row.
    // getValue, getUserType and getUserEdit skip this step.
    assureStorage();
    return user;
  }

  public String getContext()
    throws Exception
  {
    assureStorage();
    return context;
  }

  public String getFunction()
    throws Exception
  {
    assureStorage();
    return function;
  }

  public String getType()
    throws Exception
  {
    assureStorage();
    return type;
  }

  public String getKey1()
    throws Exception
  {
    assureStorage();
    return key1;
  }

  public String getKey2()
    throws Exception
  {
    assureStorage();
    return key2;
  }

  public String getKey3()
    throws Exception
  {
    assureStorage();
    return key3;
  }

  public String getValue()
    throws Exception
  {
    return value;
  }

  public int getSequenceNumber()
    throws Exception
  {
    assureStorage();
    return sequenceNumber;
  }

  public String getUserType()
    throws Exception
  {
    return userType;
  }

  public boolean getUserEdit()
    throws Exception
  {
    return userEdit;
  }

  //############################################
  // Table setters
  //############################################
  public void setUser(String _user)
    throws Exception
  {
    // Null-safe comparison; an unchanged value returns before preSet, so the object is neither
    // marked dirty nor saved. The getter here can itself trigger the first insert.
    if (_user == null ? getUser() == null : _user.equals(getUser()))
    {
      return;
    }

    // preSet checks the transaction is active and records the old DB image before the field
    // changes, so the UPDATE's WHERE clause still carries the old key.
    preSet();
    user = _user;
    // Saves at once unless updates are held by set() or deferred to the transaction.
    autoUpdate();
  }

  public void setContext(String _context)
    throws Exception
  {
    if (_context == null ? getContext() == null : _context.equals(getContext()))
    {
      return;
    }

    preSet();
    context = _context;
    autoUpdate();
  }

  public void setFunction(String _function)
    throws Exception
  {
    if (_function == null ? getFunction() == null : _function.equals(getFunction()))
    {
      return;
    }

    preSet();
    function = _function;
    autoUpdate();
  }

  public void setType(String _type)
    throws Exception
  {
    if (_type == null ? getType() == null : _type.equals(getType()))
    {
      return;
    }

    preSet();
    type = _type;
    autoUpdate();
  }

  public void setKey1(String _key1)
    throws Exception
  {
    if (_key1 == null ? getKey1() == null : _key1.equals(getKey1()))
    {
      return;
    }

    preSet();
    key1 = _key1;
    autoUpdate();
  }

  public void setKey2(String _key2)
    throws Exception
  {
    if (_key2 == null ? getKey2() == null : _key2.equals(getKey2()))
    {
      return;
    }

    preSet();
    key2 = _key2;
    autoUpdate();
  }

  public void setKey3(String _key3)
    throws Exception
  {
    if (_key3 == null ? getKey3() == null : _key3.equals(getKey3()))
    {
      return;
    }

    preSet();
    key3 = _key3;
    autoUpdate();
  }

  public void setValue(String _value)
    throws Exception
  {
    if (_value == null ? getValue() == null : _value.equals(getValue()))
    {
      return;
    }

    preSet();
    value = _value;
    autoUpdate();
  }

  public void setSequenceNumber(int _sequenceNumber)
    throws Exception
  {
    // Plain int comparison; an equal number skips preSet and the save.
    if (_sequenceNumber == getSequenceNumber())
    {
      return;
    }

    preSet();
    sequenceNumber = _sequenceNumber;
    autoUpdate();
  }

  public void setUserType(String _userType)
    throws Exception
  {
    // Normalising null to "U" means this setter never stores null. A null argument on an object
    // already holding "U" is treated as no change.
    if (_userType == null)
    {
      _userType = "U";
    }

    if (_userType.equals(getUserType()))
    {
      return;
    }

    preSet();
    userType = _userType;
    autoUpdate();
  }

  public void setUserEdit(boolean _userEdit)
    throws Exception
  {
    if (_userEdit == getUserEdit())
    {
      return;
    }

    preSet();
    userEdit = _userEdit;
    autoUpdate();
  }

  //############################################

  private void initializeTheImplementationClass()
    throws Exception
  {
    // Defaults shared by all constructors; loadData and the bean constructor overwrite them
    // afterwards.
    sequenceNumber = 0;
    userType = "U";
    userEdit = true;
  }

  /**
   * Copies the current fields into currentDBImage, creating it on first use. It runs after a
   * successful insert or update, after a refresh, and in preSet. updateTransactionImage then
   * snapshots the image only if there is no snapshot yet.
   */
  protected void updateDBImage()
    throws Exception
  {
    if (currentDBImage == null)
    {
      currentDBImage = new DBImage();
    }

    currentDBImage.user = user;
    currentDBImage.context = context;
    currentDBImage.function = function;
    currentDBImage.type = type;
    currentDBImage.key1 = key1;
    currentDBImage.key2 = key2;
    currentDBImage.key3 = key3;
    currentDBImage.value = value;
    currentDBImage.sequenceNumber = sequenceNumber;
    currentDBImage.userType = userType;
    currentDBImage.userEdit = userEdit;

    updateTransactionImage();
  }

  private void autoUpdate()
    throws Exception
  {
    // Any change to a deleted object fails here, before it is marked dirty.
    if (deleted)
    {
      throw new InvalidStateException("UserSettingsTable is deleted!");
    }

    dirty = true;
    // deferUpdate() is evaluated first, so even while holdUpdate is set the object is registered
    // with the transaction when deferral is on.
    if (!deferUpdate() && !holdUpdate && autoUpdate)
    {
      save();
    }
  }

  /**
   * Makes sure an unsaved object gets a row before its key is read. It is skipped when the save is
   * already deferred to the transaction.
   */
  public void assureStorage()
    throws Exception
  {
    if (!stored && !updateDefered)
    {
      // holdUpdate is cleared for this one call so the insert happens even inside set(), then
      // restored. For example, set(bean) on a new object inserts the defaults when setUser first
      // reads getUser.
      boolean pre = holdUpdate;
      holdUpdate = false;
      autoUpdate();
      holdUpdate = pre;
    }
  }

  /**
   * Delete the object.
   *
   * @throws Exception
   */
  public void delete()
    throws Exception
  {
    // Deleting twice is a no-op.
    if (deleted)
    {
      return;
    }

    // An object that was never stored is only flagged deleted; no SQL runs.
    if (stored)
    {
      ConnectionProvider provider = getConnectionProvider();

      // Joins the transaction so commit can drop the object from the cache and rollback can undo
      // the delete.
      if (!participatingInTransaction && provider instanceof AtomicDBTransaction)
      {
        ((AtomicDBTransaction) provider).addListener(this);
        participatingInTransaction = true;
        updateDefered = false;
      }

      // The key is built from the current field values, and the manager removes the row matching
      // it.
      UserSettingsTablePK key = new UserSettingsTablePK();

      key.setUser(getUser());
      key.setContext(getContext());
      key.setFunction(getFunction());
      key.setType(getType());
      key.setKey1(getKey1());
      key.setKey2(getKey2());
      key.setKey3(getKey3());
      key.setSequenceNumber(getSequenceNumber());

      ((UserSettingsTableManager_Impl) UserSettingsTableManager_Impl.getInstance(dbd)).removeByPrimaryKey(key);
    }

    deleted = true;
  }

  /**
   * Refresh the values from the database.
   *
   * @throws Exception
   */
  public void refreshData()
    throws Exception
  {
    // save() writes pending changes first and throws if the object is deleted. The row is then
    // re-read by primary key, so unsaved edits are not lost by the reload.
    save();

    try
    {
      ResultSet rs = ((UserSettingsTableManager_Impl) UserSettingsTableManager_Impl.getInstance(dbd)).getResultSet((UserSettingsTablePK) getPrimaryKey());
      loadData(rs);
      // Aligns the DB image with the reloaded values so the next UPDATE's WHERE clause matches
      // them.
      updateDBImage();
    }
    catch (FinderException e)
    {
      // A missing row is reported as deleted elsewhere.
      throw new DeletedException("Deleted by other user");
    }
  }

  /**
   * Generates a hash code.
   *
   * @return hash code
   */
  public int hashCode()
  {
    // Computed once and cached. If the hash really is 0 it is recomputed on each call, with the
    // same result.
    if (hashCode == 0)
    {
      try
      {
        // Uses the fields directly, so no insert is triggered, and string concatenation writes a
        // null field as "null". For example, DB id 3, user "a", the other six key strings null and
        // sequence 0 give "598930730_3a" followed by "null" six times and "0".
        hashCode = new String("598930730_" + dbd.getDBId() + user + context + function + type + key1 + key2 + key3 + sequenceNumber).hashCode();
      }
      catch (Exception e)
      {
        // hashCode cannot declare checked exceptions, so a failure is rethrown unchecked with only
        // its message.
        throw new RuntimeException(e.getMessage());
      }
    }

    return hashCode;
  }

  /**
   * Returns a copy of the values of this object in a databean.
   *
   * @return bean
   * @throws Exception
   */
  public UserSettingsTableDataBean getDataBean()
    throws Exception
  {
    // Each call returns a new bean, so changing it does not affect this object until update(bean)
    // or set(bean).
    return getDataBean(null);
  }

  /**
   * Returns a copy of the values of this object in a databean.
   *
   * @return bean
   * @throws Exception
   */
  public UserSettingsTableDataBean getUserSettingsTableDataBean()
    throws Exception
  {
    return getDataBean(null);
  }

  private UserSettingsTableDataBean getDataBean(UserSettingsTableDataBean bean)
    throws Exception
  {
    // Fills the given bean or a new one.
    if (bean == null)
    {
      bean = new UserSettingsTableDataBean();
    }

    // Read through the getters, so an unsaved object is inserted before its key is copied out.
    bean.setUser(getUser());
    bean.setContext(getContext());
    bean.setFunction(getFunction());
    bean.setType(getType());
    bean.setKey1(getKey1());
    bean.setKey2(getKey2());
    bean.setKey3(getKey3());

    bean.setValue(getValue());
    bean.setSequenceNumber(getSequenceNumber());
    bean.setUserType(getUserType());
    bean.setUserEdit(getUserEdit());

    return bean;
  }

  /**
   * Returns true if two objects are equal within a transaction.
   *
   * @param object - object to compare with
   * @return equals.
   */
  public boolean equals(Object object)
  {
    try
    {
      // Equality covers the eight key fields, the exact class and the database id; value, userType
      // and userEdit are ignored. It agrees with hashCode only while the key fields equal those
      // the hash was computed from.
      if (object == null || !(object instanceof UserSettingsTable_Impl))
      {
        return false;
      }

      UserSettingsTable_Impl bo = (UserSettingsTable_Impl) object;

      // Null-safe comparison of each key field in turn. The getters used here can insert an
      // unsaved object on either side.
      if (bo.getUser() == null)
      {
        if (getUser() != null)
        {
          return false;
        }
      }
      else if (!bo.getUser().equals(getUser()))
      {
        return false;
      }

      if (bo.getContext() == null)
      {
        if (getContext() != null)
        {
          return false;
        }
      }
      else if (!bo.getContext().equals(getContext()))
      {
        return false;
      }

      if (bo.getFunction() == null)
      {
        if (getFunction() != null)
        {
          return false;
        }
      }
      else if (!bo.getFunction().equals(getFunction()))
      {
        return false;
      }

      if (bo.getType() == null)
      {
        if (getType() != null)
        {
          return false;
        }
      }
      else if (!bo.getType().equals(getType()))
      {
        return false;
      }

      if (bo.getKey1() == null)
      {
        if (getKey1() != null)
        {
          return false;
        }
      }
      else if (!bo.getKey1().equals(getKey1()))
      {
        return false;
      }

      if (bo.getKey2() == null)
      {
        if (getKey2() != null)
        {
          return false;
        }
      }
      else if (!bo.getKey2().equals(getKey2()))
      {
        return false;
      }

      if (bo.getKey3() == null)
      {
        if (getKey3() != null)
        {
          return false;
        }
      }
      else if (!bo.getKey3().equals(getKey3()))
      {
        return false;
      }

      if (bo.getSequenceNumber() != getSequenceNumber())
      {
        return false;
      }

      // Exact class match, so a subclass instance never equals this class's instance.
      if (bo.getClass() != this.getClass())
      {
        return false;
      }

      // The same key in two different databases is a different object.
      if (bo.getDBId() == getDBId())
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    catch (Exception e)
    {
      // Checked exceptions from the getters are rethrown unchecked because equals cannot declare
      // them.
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Updates the values of this object from a changeable databean and invoke a save() call.
   *
   * @param bean - updated bean.
   * @throws Exception
   */
  public void update(UserSettingsTableDataBean bean)
    throws Exception
  {
    set(bean);
  }

  /**
   * Sets the values from a databean in the object and invoke a update call.
   *
   * @param bean - updated bean.
   * @throws Exception
   */
  public void set(UserSettingsTableDataBean bean)
    throws Exception
  {
    // Called once before any field changes, so the DB image holds the values from before the whole
    // bean is applied.
    preSet();

    // Keeps the caller's hold flag so a nested set() does not release an outer hold.
    boolean pre = holdUpdate;

    try
    {
      // Suppresses the save each setter would trigger, so the fields are written together.
      holdUpdate = true;

      setUser(bean.getUser());
      setContext(bean.getContext());
      setFunction(bean.getFunction());
      setType(bean.getType());
      setKey1(bean.getKey1());
      setKey2(bean.getKey2());
      setKey3(bean.getKey3());

      setValue(bean.getValue());
      setSequenceNumber(bean.getSequenceNumber());
      setUserType(bean.getUserType());
      setUserEdit(bean.getUserEdit());
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      // Restored even when a setter throws, so later setters save normally again.
      holdUpdate = pre;
    }

    // A single save for all fields. preSet has already marked the object dirty, so a stored object
    // gets an UPDATE even when no field actually differed.
    autoUpdate();
  }

  public void save()
    throws Exception
  {
    // This variant also carries an error code, -1.
    if (deleted)
    {
      throw new InvalidStateException(-1, "UserSettingsTable is deleted!");
    }

    // An unsaved object is inserted and a dirty stored one updated; a clean stored object needs no
    // SQL.
    if (!stored)
    {
      insert();
    }
    else
    if (dirty)
    {
      update();
    }

    // After an explicit save the object no longer counts as deferred for this transaction.
    updateDefered = false;
  }

  /**
   * Optimistic update: every column is set to the current field values, but only where the row
   * still holds the values in currentDBImage. preSet fills that image for a stored object before
   * its first change.
   */
  private void update()
    throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    DBMapping mapping = provider.getDBMapping();
    DBConnection dbc;

    if (provider instanceof AtomicDBTransaction)
    {
      // Inside a transaction the connection comes from the transaction, so the statement is part
      // of it.
      dbc = ((AtomicDBTransaction) provider).getConnectionForUpdate(this);
    }
    else
    {
      dbc = provider.getConnection();
    }

    DBImage image = currentDBImage;

    // The statement cache key records which nullable old values are null, because each pattern
    // needs different SQL (IS NULL versus = ?). For example, an image with only value null appends
    // "11111110".
    StringBuffer
      key = new StringBuffer("nl.quarara.suite.db.UserSettingsTable.save");

    // The order here MUST reflect the order the parameters are added!
    key.append(image.user == null ? "0" : "1");
    key.append(image.context == null ? "0" : "1");
    key.append(image.function == null ? "0" : "1");
    key.append(image.type == null ? "0" : "1");
    key.append(image.key1 == null ? "0" : "1");
    key.append(image.key2 == null ? "0" : "1");
    key.append(image.key3 == null ? "0" : "1");
    key.append(image.value == null ? "0" : "1");
    // No need to check on int and boolean

    try
    {
      // Looks up a statement already prepared on this connection for this null pattern; null means
      // it must be built.
      PreparedStatement prep = dbc.getPreparedStatement(key.toString());
      int
        parmIndex;

      if (prep == null)
      {
          StringBuffer
            sql = new StringBuffer();

          sql.append(" UPDATE ");
          sql.append(provider.getPrefix());
          sql.append(pmd.getTableName(provider));
          sql.append(" SET ");
          sql.append(pmd.getFieldName("user", provider)).append(" = ? ");
          sql.append(", ").append(pmd.getFieldName("context", provider)).append(" = ? ");
          sql.append(", ").append(pmd.getFieldName("function", provider)).append(" = ? ");
          sql.append(", ").append(pmd.getFieldName("type", provider)).append(" = ? ");
          sql.append(", ").append(pmd.getFieldName("key1", provider)).append(" = ? ");
          sql.append(", ").append(pmd.getFieldName("key2", provider)).append(" = ? ");
          sql.append(", ").append(pmd.getFieldName("key3", provider)).append(" = ? ");
          sql.append(", ").append(pmd.getFieldName("value", provider)).append(" = ? ");
          sql.append(", ").append(pmd.getFieldName("sequenceNumber", provider)).append(" = ? ");
          sql.append(", ").append(pmd.getFieldName("userType", provider)).append(" = ? ");
          sql.append(", ").append(pmd.getFieldName("userEdit", provider)).append(" = ? ");
          // A null old value is matched with IS NULL and gets no parameter, because "= NULL" never
          // matches in SQL.
          sql.append(" WHERE ").append(pmd.getFieldName("user", provider)).append(image.user == null ? " IS NULL" : " = ?");
          sql.append(" AND  ").append(pmd.getFieldName("context", provider)).append(image.context == null ? " IS NULL" : " = ?");
          sql.append(" AND  ").append(pmd.getFieldName("function", provider)).append(image.function == null ? " IS NULL" : " = ?");
          sql.append(" AND  ").append(pmd.getFieldName("type", provider)).append(image.type == null ? " IS NULL" : " = ?");
          sql.append(" AND  ").append(pmd.getFieldName("key1", provider)).append(image.key1 == null ? " IS NULL" : " = ?");
          sql.append(" AND  ").append(pmd.getFieldName("key2", provider)).append(image.key2 == null ? " IS NULL" : " = ?");
          sql.append(" AND  ").append(pmd.getFieldName("key3", provider)).append(image.key3 == null ? " IS NULL" : " = ?");
          sql.append(" AND  ").append(pmd.getFieldName("value", provider)).append(image.value == null ? " IS NULL" : " = ?");
          // Int and boolean columns cannot be null here, so they always take a parameter.
          sql.append(" AND  ").append(pmd.getFieldName("sequenceNumber", provider)).append(" = ? ");
          sql.append(" AND  ").append(pmd.getFieldName("userType", provider)).append(" = ? ");
          sql.append(" AND  ").append(pmd.getFieldName("userEdit", provider)).append(" = ? ");
          // Prepares the SQL and caches it under the same key for later updates with this null
          // pattern.
          prep = dbc.getPreparedStatement(key.toString(), sql.toString());
      }

      // Set the new values, then the non null old values for the where clause.
      parmIndex = 1;

    // Parameters 1 to 11 are the new values for the SET clause, in the same column order as the
    // SQL.
    if (user == null)
    {
      prep.setNull(parmIndex++, mapping.getJDBCTypeFor("String"));
    }
    else
    {
      prep.setObject(parmIndex++, user, mapping.getJDBCTypeFor("String"));
    }
    if (context == null)
    {
      prep.setNull(parmIndex++, mapping.getJDBCTypeFor("String"));
    }
    else
    {
      prep.setObject(parmIndex++, context, mapping.getJDBCTypeFor("String"));
    }
    if (function == null)
    {
      prep.setNull(parmIndex++, mapping.getJDBCTypeFor("String"));
    }
    else
    {
      prep.setObject(parmIndex++, function, mapping.getJDBCTypeFor("String"));
    }
    if (type == null)
    {
      prep.setNull(parmIndex++, mapping.getJDBCTypeFor("String"));
    }
    else
    {
      prep.setObject(parmIndex++, type, mapping.getJDBCTypeFor("String"));
    }
    if (key1 == null)
    {
      prep.setNull(parmIndex++, mapping.getJDBCTypeFor("String"));
    }
    else
    {
      prep.setObject(parmIndex++, key1, mapping.getJDBCTypeFor("String"));
    }
    if (key2 == null)
    {
      prep.setNull(parmIndex++, mapping.getJDBCTypeFor("String"));
    }
    else
    {
      prep.setObject(parmIndex++, key2, mapping.getJDBCTypeFor("String"));
    }
    if (key3 == null)
    {
      prep.setNull(parmIndex++, mapping.getJDBCTypeFor("String"));
    }
    else
    {
      prep.setObject(parmIndex++, key3, mapping.getJDBCTypeFor("String"));
    }
    if (value == null)
    {
      prep.setNull(parmIndex++, mapping.getJDBCTypeFor("String"));
    }
    else
    {
      prep.setObject(parmIndex++, value, mapping.getJDBCTypeFor("String"));
    }
    prep.setObject(parmIndex++, new Integer(sequenceNumber), mapping.getJDBCTypeFor("int"));
    prep.setObject(parmIndex++, userType, mapping.getJDBCTypeFor("String"));
    prep.setObject(parmIndex++, new Boolean(userEdit), mapping.getJDBCTypeFor("boolean"));

      // WHERE parameters are bound only for non-null old values, matching the SQL built above. If
      // only the old user is null, the WHERE binding starts with context at index 12.
      if (image.user != null)
    {
        prep.setObject(parmIndex++, image.user, mapping.getJDBCTypeFor("String"));
    }
    if (image.context != null)
    {
        prep.setObject(parmIndex++, image.context, mapping.getJDBCTypeFor("String"));
    }
    if (image.function != null)
    {
        prep.setObject(parmIndex++, image.function, mapping.getJDBCTypeFor("String"));
    }
    if (image.type != null)
    {
        prep.setObject(parmIndex++, image.type, mapping.getJDBCTypeFor("String"));
    }
    if (image.key1 != null)
    {
        prep.setObject(parmIndex++, image.key1, mapping.getJDBCTypeFor("String"));
    }
    if (image.key2 != null)
    {
        prep.setObject(parmIndex++, image.key2, mapping.getJDBCTypeFor("String"));
    }
    if (image.key3 != null)
    {
        prep.setObject(parmIndex++, image.key3, mapping.getJDBCTypeFor("String"));
    }
    if (image.value != null)
    {
        prep.setObject(parmIndex++, image.value, mapping.getJDBCTypeFor("String"));
    }
    // The last three WHERE parameters are always present, whatever null pattern is used.
    prep.setObject(parmIndex++, new Integer(image.sequenceNumber), mapping.getJDBCTypeFor("int"));
    prep.setObject(parmIndex++, image.userType, mapping.getJDBCTypeFor("String"));
    prep.setObject(parmIndex++, new Boolean(image.userEdit), mapping.getJDBCTypeFor("boolean"));

      int n = prep.executeUpdate();

      // Zero rows means the row no longer holds the old values, because it was changed or deleted
      // elsewhere. rollback(true) restores the fields and images from the transaction snapshot
      // before the error is thrown.
      if (n == 0)
      {
        rollback(true);
        throw new UpdateException("UserSettingsTable modified by other user!", this);
      }

      // Only after success does the image take the new values and the object count as clean and
      // stored.
      updateDBImage();
      dirty = false;
      stored = true;

      // Registers for commit and rollback callbacks once per transaction.
      if (provider instanceof AtomicDBTransaction && !participatingInTransaction)
      {
        ((AtomicDBTransaction) provider).addListener(this);
        participatingInTransaction = true;
      }
    }
    catch (Exception e)
    {
      // JSQLException failures are passed on without logging; other failures are logged, then
      // rethrown.
      if (!(e instanceof JSQLException))
      {
        Log.error(e.getMessage());
      }
      throw e;
    }
    finally
    {
      // The connection goes back to the provider whether the update succeeded or failed.
      provider.returnConnection(dbc);
    }
  }

  private void insert()
    throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    DBMapping mapping = provider.getDBMapping();

    // Marked stored before the statement runs; both catch blocks set it back to false if the
    // insert fails.
    stored = true;

    DBConnection dbc;

    if (provider instanceof AtomicDBTransaction)
    {
      dbc = ((AtomicDBTransaction) provider).getConnectionForUpdate(this);
    }
    else
    {
      dbc = provider.getConnection();
    }

    try
    {
      // Unlike update, the INSERT text never depends on nulls, so one cache key serves all calls.
      PreparedStatement prep = dbc.getPreparedStatement("nl.quarara.suite.db.UserSettingsTable.insert");

      if (prep == null)
      {
          StringBuffer
            sql = new StringBuffer();

          sql.append("INSERT INTO ").append(provider.getPrefix()).append(pmd.getTableName(provider)).append(" ( ");
          sql.append(pmd.getFieldName("user", provider)).append(", ");
          sql.append(pmd.getFieldName("context", provider)).append(", ");
          sql.append(pmd.getFieldName("function", provider)).append(", ");
          sql.append(pmd.getFieldName("type", provider)).append(", ");
          sql.append(pmd.getFieldName("key1", provider)).append(", ");
          sql.append(pmd.getFieldName("key2", provider)).append(", ");
          sql.append(pmd.getFieldName("key3", provider)).append(", ");
          sql.append(pmd.getFieldName("value", provider)).append(", ");
          sql.append(pmd.getFieldName("sequenceNumber", provider)).append(", ");
          sql.append(pmd.getFieldName("userType", provider)).append(", ");
          // Eleven placeholders, bound below as indexes 1 to 11 in this column order.
          sql.append(pmd.getFieldName("userEdit", provider)).append(") VALUES (?,?,?,?,?,?,?,?,?,?,?)");
          prep = dbc.getPreparedStatement("nl.quarara.suite.db.UserSettingsTable.insert", sql.toString());
      }

      // Null strings are bound with setNull using the mapped JDBC type.
      if (user == null)
      {
        prep.setNull(1, mapping.getJDBCTypeFor("String"));
      }
      else
      {
        prep.setObject(1, user, mapping.getJDBCTypeFor("String"));
      }
      if (context == null)
      {
        prep.setNull(2, mapping.getJDBCTypeFor("String"));
      }
      else
      {
        prep.setObject(2, context, mapping.getJDBCTypeFor("String"));
      }
      if (function == null)
      {
        prep.setNull(3, mapping.getJDBCTypeFor("String"));
      }
      else
      {
        prep.setObject(3, function, mapping.getJDBCTypeFor("String"));
      }
      if (type == null)
      {
        prep.setNull(4, mapping.getJDBCTypeFor("String"));
      }
      else
      {
        prep.setObject(4, type, mapping.getJDBCTypeFor("String"));
      }
      if (key1 == null)
      {
        prep.setNull(5, mapping.getJDBCTypeFor("String"));
      }
      else
      {
        prep.setObject(5, key1, mapping.getJDBCTypeFor("String"));
      }
      if (key2 == null)
      {
        prep.setNull(6, mapping.getJDBCTypeFor("String"));
      }
      else
      {
        prep.setObject(6, key2, mapping.getJDBCTypeFor("String"));
      }
      if (key3 == null)
      {
        prep.setNull(7, mapping.getJDBCTypeFor("String"));
      }
      else
      {
        prep.setObject(7, key3, mapping.getJDBCTypeFor("String"));
      }
      if (value == null)
      {
        prep.setNull(8, mapping.getJDBCTypeFor("String"));
      }
      else
      {
        prep.setObject(8, value, mapping.getJDBCTypeFor("String"));
      }
      prep.setObject(9, new Integer(sequenceNumber), mapping.getJDBCTypeFor("int"));
      prep.setObject(10, userType, mapping.getJDBCTypeFor("String"));
      prep.setObject(11, new Boolean(userEdit), mapping.getJDBCTypeFor("boolean"));

      // The row count is not checked; a failure here arrives as an exception.
      prep.executeUpdate();

      // Records the inserted values as the DB image. For a new object this is also where the
      // transaction snapshot is first taken.
      updateDBImage();

      dirty = false;
      // Registers the stored object with the persistence manager's cache; rollback and commit
      // remove it again in some cases.
      DBPersistenceManager.cache(this);

      if (provider instanceof AtomicDBTransaction && !participatingInTransaction)
      {
        ((AtomicDBTransaction) provider).addListener(this);
        participatingInTransaction = true;
      }
    }
    catch (CreateException e)
    {
      // CreateException is rethrown without logging; other exceptions are logged first.
      stored = false;
      throw e;
    }
    catch (Exception e)
    {
      stored = false;
      Log.error(e.getMessage());
      throw e;
    }
    finally
    {
      // The connection goes back to the provider in all cases.
      provider.returnConnection(dbc);
    }
  }

  /**
   * Call this method before each set operation.
   */
  public void preSet()
    throws Exception
  {
    // With a transactional provider, changes are refused unless the transaction has been started.
    ConnectionProvider provider = getConnectionProvider();

    if (provider instanceof AtomicDBTransaction && !((AtomicDBTransaction) provider).isActive())
    {
      throw new Exception("Current transaction set but not active! Start transaction before modifying BusinessObjects!");
    }
    // A stored object loaded from a ResultSet has no image yet, so it is taken here before the
    // first field changes. An unsaved object gets its image only after its insert.
    if (currentDBImage == null && stored)
    {
      updateDBImage();
    }

    // Marks the object dirty even if the coming change is later found to be no change.
    dirty = true;
  }

  protected void updateTransactionImage()
    throws Exception
  {
    // Takes a snapshot only if none exists, so repeated saves in one transaction keep the state
    // from its start.
    updateTransactionImage(false);
  }

  /**
   * With forse true, as in commit, an existing snapshot is overwritten. With a non-transactional
   * provider nothing is recorded, so rollback has nothing to restore.
   */
  protected void updateTransactionImage(boolean forse)
    throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();

    if (transactionImage == null || forse)
    {
      if (provider instanceof AtomicDBTransaction)
      {
        if (transactionImage == null)
        {
          transactionImage = new TransactionImage();
        }

        if (transactionImage.dbImage == null)
        {
          transactionImage.dbImage = new DBImage();
        }

        // Copies values rather than sharing currentDBImage, which later saves keep changing.
        transactionImage.dbImage.user = currentDBImage.user;
        transactionImage.dbImage.context = currentDBImage.context;
        transactionImage.dbImage.function = currentDBImage.function;
        transactionImage.dbImage.type = currentDBImage.type;
        transactionImage.dbImage.key1 = currentDBImage.key1;
        transactionImage.dbImage.key2 = currentDBImage.key2;
        transactionImage.dbImage.key3 = currentDBImage.key3;
        transactionImage.dbImage.value = currentDBImage.value;
        transactionImage.dbImage.sequenceNumber = currentDBImage.sequenceNumber;
        transactionImage.dbImage.userType = currentDBImage.userType;
        transactionImage.dbImage.userEdit = currentDBImage.userEdit;

        // Flags are kept with the snapshot so rollback can undo an insert or a delete.
        transactionImage.stored = stored;
        transactionImage.deleted = deleted;
      }
    }
  }

  /**
   * Called by the transaction as a listener, and by update() after a conflict. The relation cache
   * is emptied first because related objects may have been rolled back too.
   */
  public void rollback(boolean includeBOFields)
    throws Exception
  {
    if (relationalCache != null)
    {
      relationalCache.clear();
    }

    updateDefered = false;
    // Without a snapshot nothing was recorded, so only the cache and deferral flag are reset.
    if (transactionImage == null)
    {
      return;
    }

    // A snapshot exists only after currentDBImage was created, so the image is non-null here and
    // returns to the state at transaction start.
    currentDBImage.user = transactionImage.dbImage.user;
    currentDBImage.context = transactionImage.dbImage.context;
    currentDBImage.function = transactionImage.dbImage.function;
    currentDBImage.type = transactionImage.dbImage.type;
    currentDBImage.key1 = transactionImage.dbImage.key1;
    currentDBImage.key2 = transactionImage.dbImage.key2;
    currentDBImage.key3 = transactionImage.dbImage.key3;
    currentDBImage.value = transactionImage.dbImage.value;
    currentDBImage.sequenceNumber = transactionImage.dbImage.sequenceNumber;
    currentDBImage.userType = transactionImage.dbImage.userType;
    currentDBImage.userEdit = transactionImage.dbImage.userEdit;

    // When true the visible field values are also reset; when false only the DB image is, and
    // pending field edits remain.
    if (includeBOFields)
    {
      user = transactionImage.dbImage.user;
      context = transactionImage.dbImage.context;
      function = transactionImage.dbImage.function;
      type = transactionImage.dbImage.type;
      key1 = transactionImage.dbImage.key1;
      key2 = transactionImage.dbImage.key2;
      key3 = transactionImage.dbImage.key3;
      value = transactionImage.dbImage.value;
      sequenceNumber = transactionImage.dbImage.sequenceNumber;
      userType = transactionImage.dbImage.userType;
      userEdit = transactionImage.dbImage.userEdit;
    }

    stored = transactionImage.stored;
    deleted = transactionImage.deleted;
    // Cleared so the object registers again as a listener in the next transaction.
    participatingInTransaction = false;

    // An object that is not stored after rollback is removed from the persistence cache.
    if (!stored)
    {
      DBPersistenceManager.removeFromCache(this);
    }
  }

  /**
   * Called when the transaction commits. A deleted object leaves the cache; otherwise the snapshot
   * becomes the committed image, so a later rollback returns to this state.
   */
  public void commit()
    throws Exception
  {
    if (deleted)
    {
      DBPersistenceManager.removeFromCache(this);
    }
    else
    {
      updateTransactionImage(true);
    }

    // The next transaction must register the object again.
    participatingInTransaction = false;
    updateDefered = false;
  }

  public PersistenceMetaData getPersistenceMetaData()
  {
    return pmd;
  }

  public boolean isDeleted()
  {
    return deleted;
  }

  /**
   * The id compared in equals and mixed into hashCode.
   */
  public int getDBId()
  {
    return dbd.getDBId();
  }

  public DBData getDBData()
  {
    return dbd;
  }

  /**
   * Returns false when deferral is off or the provider is not an AtomicDBTransaction, so the
   * caller saves at once. Otherwise it registers the object with the transaction the first time
   * and keeps returning true.
   */
  protected boolean deferUpdate()
    throws Exception
  {
    if (!deferUpdates)
    {
      return false;
    }

    if (!updateDefered)
    {
      ConnectionProvider provider = getConnectionProvider();

      if (provider instanceof AtomicDBTransaction)
      {
        ((AtomicDBTransaction) provider).setDeferedForUpdate(this);
        updateDefered = true;
      }
    }

    return updateDefered;
  }

  protected boolean isCachedRelation(String relation)
  {
    // Uses containsKey, so a relation cached with a null value still counts as cached.
    return relationalCache == null ? false : relationalCache.containsKey(relation);
  }

  /**
   * Stores the object under the relation name, replacing any earlier entry, and returns it.
   * ArrayListImpl values are fixated before they are stored.
   */
  public Object addCachedRelationObject(String relation, Object object)
  {
    if (!cacheRelations)
    {
      return object;
    }

    if (relationalCache == null)
    {
      relationalCache = new HashMap();
    }

    if (object instanceof ArrayListImpl)
    {
      ((ArrayListImpl)object).fixate();
    }

    relationalCache.put(relation, object);

    return object;
  }

  /**
   * Returns null when nothing is cached. Deleted objects are filtered out of what is returned.
   */
  protected Object getCachedRelationObject(String relation)
  {
    if (relationalCache == null)
    {
      return null;
    }

    Object o = relationalCache.get(relation);

    if (o instanceof BusinessObject_Impl)
    {
      // A cached single object that has since been deleted is reported as null.
      return ((BusinessObject_Impl) o).isDeleted() ? null : o;
    }

    if (o instanceof ArrayListImpl)
    {
      // Work on a copy and drop the deleted objects from it.
      ArrayList
        list = ((ArrayListImpl) o).getBaseCopy();

      // x is decremented after a removal so the element shifted into slot x is checked next. With
      // [A deleted, B], A is removed, x goes to -1, then to 0, and B is checked.
      for (int x = 0; x < list.size(); x++)
      {
        if (((BusinessObject_Impl) list.get(x)).isDeleted())
        {
          list.remove(x--);
        }
      }

      return list;
    }

    // Values of other types are returned unchanged.
    return o;
  }

  /**
   * Removing the entry makes the next lookup miss, so the relation is fetched again.
   */
  public void clearCachedRelation(String relation)
  {
    if (relationalCache != null)
    {
      relationalCache.remove(relation);
    }
  }

  //==========================================
  // INNER CLASSES
  //==========================================
  private final static class DBImage
    implements Serializable
  {
    /**
     * One copy of each column as it stands in the database, used for the WHERE clause of updates
     * and for transaction snapshots.
     */
    private String
      user;

    private String
      context;

    private String
      function;

    private String
      type;

    private String
      key1;

    private String
      key2;

    private String
      key3;

    private String
      value;

    private int
      sequenceNumber;

    private String
      userType;

    private boolean
      userEdit;
  }

  /**
   * Holds the state restored by rollback: the column values and the stored and deleted flags.
   */
  private final static class TransactionImage
    implements Serializable
  {
    /**
     * Separate copy taken from currentDBImage, not shared with it.
     */
    private DBImage
      dbImage;

    /**
     * The stored flag at snapshot time; rollback uses it to decide whether to remove the object
     * from the cache.
     */
    boolean
      stored;

    /**
     * The deleted flag at snapshot time; rollback restores it, which can undo a delete within the
     * transaction.
     */
    boolean
      deleted;
  }
}
