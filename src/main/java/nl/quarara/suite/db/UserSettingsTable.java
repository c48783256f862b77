/*
 * Describes one user settings record as a business object. It names its fields as string
 * constants, gives the user type codes with their descriptions, and lists the accessors, the data
 * bean conversions and the delete and update operations that implementations must provide.
 */
package nl.quarara.suite.db;

/**
 * Superclass for business objects for creating UserSettings records.
 */
public interface UserSettingsTable extends nl.quarara.jsql.BusinessObject {
	/**
	 * These constants are the field names that readers and queries use, such as UserSettingsQuery
	 * comparing against FUNCTION.
	 */
	static final public String CONTEXT = "context";
	static final public String FUNCTION = "function";
	static final public String KEY1 = "key1";
	static final public String KEY2 = "key2";
	static final public String KEY3 = "key3";
	static final public String TYPE = "type";
	static final public String VALUE = "value";
	static final public String SEQUENCE_NUMBER = "sequenceNumber";
	static final public String USER = "user";
	static final public String USER_TYPE = "userType";
	static final public String USER_EDIT = "userEdit";
	
	/** Value field for dummyKeys in UserSettingsTable class. */
	static final public String KEYS = "extraInfo";
  
  /** Value of default parameter USER_TYPE */
  static final public String USER_TYPE_U = "U";
  /**
   * The second user type code; UserSettingsTableDataBean starts with the U code by default.
   */
  static final public String USER_TYPE_G = "G";

  /**
   * Readable descriptions that pair with the U and G codes above.
   */
  static final public String USER_TYPE_U_DESC = "user";
  static final public String USER_TYPE_G_DESC = "generic";

  /**
   * The getters from user to sequence number together cover the fields of UserSettingsTablePK.
   */
  public String getUser() throws Exception;
  public String getContext() throws Exception;
  public String getFunction() throws Exception;
  public String getType() throws Exception;
  public String getKey1() throws Exception;
  public String getKey2() throws Exception;
  public String getKey3() throws Exception;
  public String getValue() throws Exception;
  public int    getSequenceNumber() throws Exception;
  public String getUserType() throws Exception;
  public boolean getUserEdit() throws Exception;
  /**
   * Two accessors that both return a data bean; this interface does not say how they differ.
   */
  public nl.quarara.suite.db.UserSettingsTableDataBean getDataBean() throws Exception;
  public void setValue(java.lang.String value) throws Exception;
  public void setUserType(java.lang.String userType) throws Exception;
  public void setUserEdit(boolean userEdit) throws Exception;
  public UserSettingsTableDataBean getUserSettingsTableDataBean() throws Exception;
  public void delete() throws Exception;
  /**
   * Applies the values from a data bean to this record.
   */
  public void update(nl.quarara.suite.db.UserSettingsTableDataBean bean) throws Exception;
}
