package nl.quarara.esp.util;

import java.io.Serializable;

import nl.quarara.esp.uiobjects.UIObject;

public interface UIDataMapper extends Serializable {


	/**
	 *
	 * Here we map the data from the targetDataObject [source] (key-field)
	 * to the UIObject [target].
	 *
	 * @param targetDataObject the object where you get the key field
	 * @param target the UIObject where you get the fields to update
	 */

	public void updateUIObject(Object targetDataObject, UIObject target) throws Exception;


	/**
	 *
	 * Here we map the fields from the UIObject [source] to the DocumentObject [target]
	 * there you can try to make a link with the object from the database and set
	 * the fields OR make an new object.
	 *
	 * @param targetDataObject the object where you get the key field
	 * @param target the UIObject where you get the fields to update
	 */

	public void updateObject(Object targetDataObject, UIObject target) throws Exception;

}
