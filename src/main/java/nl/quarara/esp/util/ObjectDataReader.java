package nl.quarara.esp.util;

import java.io.Serializable;

/**
 * This interface provides methods for accessing property (columns) data and their types
 * <br/><br/>
 * Implementations must use Java Reflection for accessing object data.
 * This means that $Value = $Object.get$Key
 * <br/><br/>
 * Booleans use 'is' prefix.
 */
public interface ObjectDataReader extends Serializable {
	/**
	 * Takes key and object. $ValueIn$Object.get$Value
	 * @param objectIn
	 * @param key
	 * 
	 * @return object value
	 * @throws Exception thrown when operation fails 
	 */
	public Object getValue(Object objectIn, String key) throws Exception;
	
	/**
	 * Returns key type and class
	 * @param key
	 * 
	 * @return key type
	 * @throws Exception thrown when operation fails  
	 */
	public Class getType(String key) throws Exception;
}
