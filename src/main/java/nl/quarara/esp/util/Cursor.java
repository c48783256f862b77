package nl.quarara.esp.util;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;

public interface Cursor extends Serializable {

    /**
     * Clears the contents.
     */
    void clear();

    /**
     * Returns all the elements in the current cursor.
     * 
     */
    ArrayList getContents();

    /**
     * Returns the cursor entries which are assigned to the current page.
     * 
     * If the first get for the current page is issued, the contents of the current page are
     * determined according to predetermined rules
     */
    ArrayList getContentsCurrentPage();

    /**
     * Determine if the cursor has a next page.
     * 
     * @return result boolean value.
     */
    boolean hasNextPage();

    /**
     * Determine if the cursor has a previous page.
     * 
     * @return result boolean value.
     */
    boolean hasPreviousPage();

    /**
     * If the current page has more objects than initially amount of displayed objects.
     */
    boolean currentPageHasMoreObjects();

    /**
     * Get current page number.
     * 
     * @return currentpage number.
     */
    BigInteger getCurrentPageNumber();

    /**
     * Get number of next page.
     * 
     * @return number of next page or -1 if there is no next page.
     */
    BigInteger getNextPageNumber();

    /**
     * Get number of previous page.
     * 
     * @return number of previous page or -1 if there is no previous page.
     */
    BigInteger getPreviousPageNumber();

    /**
     * Get list index of current entry (first element of a list has index 0).
     * 
     * @return integer that represent the current pointer.
     */
    int getPointer();

    /**
     * Sets the cursor pointer to the given list index.
     * 
     * @param index index of the cursor pointer.
     */
    void setPointer(int index);

    /**
     * Sets the cursor pointer to a page with the given list index.
     * 
     * @param index index of the cursor-page pointer.
     */
    void setPointerToStartPage(int index);

    /**
     * Set cursor pointer to list element representing the start of the current page.
     */

    void setPointerToStartCurrentPage();

    /**
     * Add the object to the end of the cursorcontents.
     * 
     * Does NOT check whether the object is already in the list.
     * 
     * @param object object to be added at the end
     */
    void addObject(Object object);

    /**
     * Adds the object at the current point in the list.
     */
    void addObjectBefore(Object object);

    /**
     * Removes the object form the list.
     */
    void removeObject(Object obj);

    /**
     * Return the cursor-entry with parameter as index.
     * 
     * One based ( that is the first entry has index 1 )
     * 
     * @param index index of entry to be retrieved.
     */
    CursorEntry getEntry(int index);

    /**
     * Returns the last cursorentry.
     */
    CursorEntry getLastEntry();

    /**
     * Returns the first cursorentry.
     */
    CursorEntry getFirstEntry();

    /**
     * Returns the entry of the object represented by the cursor.
     */
    CursorEntry getEntry();

    /**
     * Sets the entry of the object represented by the cursor.
     */
    void setEntry(CursorEntry entry);

    /**
     * Determine if the cursor has a next entry.
     * 
     * @return result boolean value.
     */
    boolean hasNext();

    /**
     * Determine if the cursor has a previous entry.
     * 
     * @return result boolean value.
     */
    boolean hasPrevious();

    /**
     * The next element or null is returned.
     * 
     */
    CursorEntry nextEntry();

    /**
     * The previous element or null is returned.
     * 
     */
    CursorEntry previousEntry();
}
