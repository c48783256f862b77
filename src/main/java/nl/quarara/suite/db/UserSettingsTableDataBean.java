/*
 * Holds the values of one user settings record in a serializable bean with a getter and a setter
 * for each field, used to create records and to pass record data to update.
 */
package nl.quarara.suite.db;

import java.io.Serializable;

/**
 * Superclass for Databeans for creating UserSettings records.
 */
public class UserSettingsTableDataBean implements Serializable{
  protected String user;
  protected String context;
  protected String function;
  protected String type;
  protected String key1;
  protected String key2;
  protected String key3;
  protected String value;
  /**
   * A new bean starts with sequence number 0, user type "U" (the same as USER_TYPE_U) and user
   * edit switched on, unless the setters change them.
   */
  protected int sequenceNumber=0;
  protected String userType="U";
  protected boolean userEdit = true;

  private static final long serialVersionUID = -5448569321795531673L;
  public String getUser(){
    return(user);
  }
  public String getContext(){
    return(context);
  }
  public String getFunction(){
    return(function);
  }
  public String getType(){
    return(type);
  }
  public String getKey1(){
    return(key1);
  }
  public String getKey2(){
    return(key2);
  }
  public String getKey3(){
    return(key3);
  }
  public String getValue(){
    return(value);
  }
  public int getSequenceNumber(){
    return(sequenceNumber);
  }
  public String getUserType(){
    return(userType);
  }
  public boolean getUserEdit(){
    return(userEdit);
  }
  public void setUser( String _user ){
    user = _user;
  }
  public void setContext( String _context ){
    context = _context;
  }
  public void setFunction( String _function ){
    function = _function;
  }
  public void setType( String _type ){
    type = _type;
  }
  public void setKey1( String _key1 ){
    key1 = _key1;
  }
  public void setKey2( String _key2 ){
    key2 = _key2;
  }
  public void setKey3( String _key3 ){
    key3 = _key3;
  }
  public void setValue( String _value ){
    value = _value;
  }
  public void setSequenceNumber( int _sequenceNumber ){
    sequenceNumber = _sequenceNumber;
  }
  public void setUserType( String _userType ){
    userType = _userType;
  }
  public void setUserEdit( boolean _userEdit ){
    userEdit = _userEdit;
  }
}
