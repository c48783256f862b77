/*
 * Runs a filtered, ordered and size-limited search over user settings records and exposes the
 * results to the UI layer through the ODBQuery contract. The constructor fixes the base SQL
 * condition, gets a table manager for the given database and builds one cacheable Query. Each
 * fetchData call then rewrites that shared Query's filter, parameters, limit and ordering before
 * passing it to the manager. The inner reader reports field types and values for each record,
 * adding a combined keys field and a translated function name.
 */
package nl.quarara.suite.db;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.uiobjects.ODBQuery;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.ObjectDataReader;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.Query;
import nl.quarara.jsql.QueryFactory;

/**
 * Wrapper class to execute user settings queries.
 */
public class UserSettingsQuery implements ODBQuery
{
  private static final long serialVersionUID = -4565198006524805138L;
  /**
   * Base condition given to the constructor; fetchData either reuses it as is or puts it in front
   * of an extra filter.
   */
  private String              sql; 
  /**
   * One Query object shared by all fetchData calls on this instance.
   */
  private Query                 qry; 
  private UserSettingsTableManager manager;
  private ObjectDataReader reader;

  /**
   * Lazily filled cache for the record class, shared by all instances and by the inner reader.
   */
  static Class userSettingsTableClass;
  static Class stringClass;

  /* (non-Javadoc)
   * @see nl.quarara.esp.uiobjects.ODBQuery#fetchData(java.lang.String, java.lang.String, java.util.Map, int)
   */
  public Collection fetchData(String filter, String ordering, Map parameters, int maxObjects) throws Exception
  {
    // The caller's filter is joined with AND, so sql "user = :u" and filter "context = 'x'" give
    // "user = :u AND context = 'x'".
    if (filter!=null) {
      qry.setFilter(new StringBuffer().append(sql).append(" AND ").append(filter).toString());
    } else {
      qry.setFilter(sql);
    }
  	
  	// A null parameter map becomes an empty one, so the Query always gets a map.
  	parameters=(parameters==null ? new HashMap():parameters);
  	qry.setParameters(parameters);

  	// Limit and ordering are set on every call, so values from an earlier call never carry over.
  	qry.setMaxObjects(maxObjects);
  	qry.setOrdering(ordering);
  	return manager.getCollection(qry); 
  }

  /* (non-Javadoc)
   * @see nl.quarara.esp.uiobjects.ODBQuery#getBoClass()
   */
  public Class getBoClass() 
  {
    // The class is looked up by name on first use and then read from the static cache.
    if (userSettingsTableClass==null) {
      userSettingsTableClass = loadClass("nl.quarara.suite.db.UserSettingsTable");
    }
    return userSettingsTableClass;
	}
  
  /* (non-Javadoc)
   * @see nl.quarara.esp.uiobjects.ODBQuery#getReader()
   */
  public ObjectDataReader getReader()
  {
    return reader;
  }

  /**
   * Construct a UserSettingsQuery instance to access the database.
   * @param sql The query to execute.
   * @param dbd The database to access. 
   * @throws Exception
   */
	public UserSettingsQuery(String sql,DBData dbd) throws Exception
  {
    this.sql=sql;
    this.manager = UserSettingsTableManagerFactory.getInstance(dbd);
    // The second argument lists the eight fields that UserSettingsTablePK holds.
    this.qry      = QueryFactory.create(sql,"user,context,function,type,key1,key2,key3,sequenceNumber");
	  this.qry.setCacheable(true);
    this.reader = new UserSettingsReader();
  }

  /**
   * Reader that adds the combined keys field and translates the function.
   */
  private class UserSettingsReader extends CommonObjectDataReader
  {
		private static final long serialVersionUID = 1L;

		/* (non-Javadoc)
     * @see nl.quarara.esp.util.CommonObjectDataReader#getType(java.lang.String)
     */
    public Class getType(String fieldName) throws Exception
    {
      // The keys field has no getter on the record, so its type is given here as String.
      if (fieldName.equals(UserSettingsTable.KEYS)) {
        return stringClass==null ? (stringClass = loadClass("java.lang.String")) : stringClass;
      } else {
        return super.getType(fieldName);
      }
    }
    
    /* (non-Javadoc)
     * @see nl.quarara.esp.util.CommonObjectDataReader#getValue(java.lang.Object, java.lang.String)
     */
    public Object getValue(Object bo, String fieldName) throws Exception
    {
      if ( fieldName.equals(UserSettingsTable.KEYS) ) {
        UserSettingsTable userSettingsTable=(UserSettingsTable) bo;
        // With only key1 present, key1 is returned as is, even when it is null.
        if ( userSettingsTable.getKey2()==null && userSettingsTable.getKey3()==null )
          return userSettingsTable.getKey1();
        // Keys that are not null are joined with single spaces: key1 "a", key2 null and key3 "c"
        // give "a c", while key1 null and key2 "b" give " b".
        StringBuffer val = new StringBuffer();
          if ( userSettingsTable.getKey1()!=null )
            val.append(userSettingsTable.getKey1());
          if ( userSettingsTable.getKey2()!=null ) {
            val.append(" ");      
            val.append(userSettingsTable.getKey2());
          }
          if ( userSettingsTable.getKey3()!=null ) {
            val.append(" ");      
            val.append(userSettingsTable.getKey3());
          }   
          return val.toString();
      }
      else 
      if ( fieldName.equals(UserSettingsTable.FUNCTION)) {
      	UserSettingsTable userSettingsTable=(UserSettingsTable) bo;
        // The stored function value is passed through LanguageHelper, so the UI shows the
        // translated text.
        return LanguageHelper.getString(userSettingsTable.getFunction());
      }
      else {
        return super.getValue(bo, fieldName);
      }
    }
    protected UserSettingsReader() throws Exception
    {
      // The base reader is built for the same record class that getBoClass returns.
      super(getBoClass());
    }
  }
  
	static Class loadClass(String className)
	{
		try{
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				// A missing class becomes a NoClassDefFoundError with the lookup failure as its
				// cause.
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch(Throwable x) {
			// Any throwable is passed on unchanged through rethrow, so callers need no throws
			// clause.
			throw rethrow(x);
		}
	}

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T { 
	    // The cast to a type variable is unchecked, so the original exception escapes without
	    // being wrapped.
	    throw (T) x; 
	}
}
