package nl.quarara.esp.util;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public interface Subfile extends Serializable {

	/**
	 * Clear the subfile and set pointer to 0.
	 */
	public void clear();


	public HashMap getContents();


	/**
	 * Tests for next page
	 *
	 * @return true if the subfile contains a next page
	 */
	public boolean hasNextPage();


	/**
	 * Tests if a previous page exists.
	 *
	 * @return true if a previous page exists, false otherwise
	 */
	public boolean hasPreviousPage();


	/**
	 * @return true if the subfile contains more objects existing on the current page
	 */
	public boolean currentPageHasMoreObjects();


	/**
	 * @return pagenumber for current page
	 */
	public BigInteger getCurrentPageNumber();


	/**
	 * @return pagenumber for next page
	 */
	public BigInteger getNextPageNumber();


	/**
	 * @return pagenumber for previous page
	 */
	public BigInteger getPreviousPageNumber();


	/**
	 * Used in conjunction with the next() and previous() method. Enables a
	 * way for maintaining a pointer to the position in the content collection.
	 *
	 * @return the position in the content collection
	 */
	public int getPointer();


	/**
	 * @param pointer the position in the content collection
	 */
	public void setPointer(int pointer);

	/**
	 * Sets the pointer to the first object in the contents-map.
	 * In some cases this is not the first object in the subfile !
	 *
	 * @param pageSize the number of rows on a page (subfile-size)
	 */
	public void setPointerToStartPage(int pageSize);

	/**
	 * Sets the pointer to the first object on the current page.
	 */
	public void setPointerToStartCurrentPage();


	/**
	 * @param primaryKey the searchingKey
	 * @return attributeValue
	 */
	public Object getAttribute(Object primaryKey);

	/**
	 * @param pageSize the size of the page
	 * @param primaryKey the key we search for
	 * @return the attributes and attributevalue found for the key
	 */
	public Object getAttribute(int pageSize, Object primaryKey);

	/**
	 * @param pageSize the size of the page
	 * @return a map with the attributes
	 */
	public HashMap getAttributes(int pageSize);


	/**
	 * Set attributes in the attribte-array.
	 */
	public void setAttributes(Map attributes);


	/**
	 * @param primaryKey the key we search for
	 * @param value the attributevalue which will be set in the attribute map for the given key
	 */
	public void setAttribute(Object primaryKey, Object value);

	/**
	 * @param pageSize the size of the page
	 * @param primaryKey the key we search for
	 * @param value the attributevalue which will be set in the attribute map for the given key
	 */
	public void setAttribute(int pageSize, Object primaryKey, Object value);


	/**
	 * Add an object to the subfile at the end.
	 *
	 * @param uiObject the object to add
	 */
	public void addObject(Object uiObject);


	/**
	 * Add an object to the subfile at the start.
	 *
	 * @param primaryKey the searchingKey for the uiobject to add
	 */
	public void addObjectBefore(Object primaryKey);


	/**
	 * @param index the position in the collection
	 * @return the uiobject that's stored in the collection
	 */
	public Object getObject(int index);


	/**
	 * @return the last object in the list
	 */
	public Object getLastObject();


	/**
	 * @return the first object in the list
	 */
	public Object getFirstObject();


	/**
	 * Get the object pointed by the pointer.
	 */
	public Object get();


	/**
	 * Test if the next object exists.
	 */
	public boolean hasNext();


	/**
	 * Test if the previous object exists.
	 */
	public boolean hasPrevious();


	/**
	 * @return next object
	 */
	public Object next();


	/**
	 * @return previous object
	 */
	public Object previous();

}
