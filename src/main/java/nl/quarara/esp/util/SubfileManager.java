package nl.quarara.esp.util;

import java.io.Serializable;
import java.util.Collection;

public interface SubfileManager extends Serializable {

	/**
	 *
	 * Get a Collection of DocumentObjects.
	 * Returned list contains objects starting with the startkey until the
	 * endkey, if returned list is empty, no more objects exists until the last object.
	 *
	 *
	 * @param quantity the number of objects we want to return
	 * @param start primarykey from where you want to be returned with the objects
	 */

	public Collection getNext(int quantity, Object start);

	public Collection getPrevious(int quantity, Object start);

	/**
	 * Gets the primarykey from the UIObject used as a container for the DocumentObject.
	 *
	 * @param target the target UIObject
	 * @return primary key from uiobject
	 */
	public Object getPrimarykey(Object target);

}
