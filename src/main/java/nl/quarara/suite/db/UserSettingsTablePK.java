/*
 * Holds the eight values that identify one user settings record and is passed to the manager's
 * find, findOrCreate and remove methods. It is serializable and has a plain getter and setter for
 * each field.
 */
package nl.quarara.suite.db;

import java.io.Serializable;

/**
 * Superclass for value objects for primary key of table UserSettings.
 */
public class UserSettingsTablePK implements Serializable{
  private String user;
  private String context;
  private String function;
  private String type;
  private String key1;
  private String key2;
  private String key3;
  /**
   * As an int this field is 0 until it is set, while every string field starts as null.
   */
  private int sequenceNumber;

	public void setUser( String $user){
    user=$user;
  }
	public void setContext( String $context){
    context=$context;
  }
	public void setFunction( String $function){
    function=$function;
  }
	public void setType( String $type){
    type=$type;
  }
	public void setKey1( String $key1){
    key1=$key1;
  }
	public void setKey2( String $key2){
    key2=$key2;
  }
	public void setKey3( String $key3){
    key3=$key3;
  }
	public void setSequenceNumber( int $sequenceNumber){
    sequenceNumber=$sequenceNumber;
  }
  public String getUser(){
    return user;
  }
  public String getContext(){
    return context;
  }
  public String getFunction(){
    return function;
  }
  public String getType(){
    return type;
  }
  public String getKey1(){
    return key1;
  }
  public String getKey2(){
    return key2;
  }
  public String getKey3(){
    return key3;
  }
  public int getSequenceNumber(){
    return sequenceNumber;
  }
}
