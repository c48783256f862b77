package nl.quarara.esp.util;

import java.io.Serializable;
import java.util.Collection;

import nl.quarara.esp.uiobjects.UIObject;

public interface Editor extends Serializable {

	/**
	 * @param object
	 * @return whether updating of the passed object is allowed
	 */
	boolean allowEdit(Object object) throws Exception;

	/**
	 * @param object
	 * @return whether showing the details of the passed object is allowed
	 */
	boolean allowDetails(Object object) throws Exception;

	/**
	 * @param object
	 * @return whether deleting of the passed object is allowed
	 */
	boolean allowDelete(Object object) throws Exception;

	UIObject getCreateScreen() throws Exception;

	UIObject getUpdateScreen(Object object) throws Exception;

	UIObject getDetailsScreen(Object object) throws Exception;

	Object getUpdatedObject(UIObject updateScreen) throws Exception;

	Object getCreatedObject(UIObject createScreen) throws Exception;

	void deleteObject(Object object) throws Exception;

	void deleteObjects(Collection objects) throws Exception;
}
