/*
 * Keeps a two-way, lazily filled cache of CursorEntry objects and walks it entry by entry or page
 * by page. Entries from the starting point on live in entrysPlus and earlier ones in entrysMinus,
 * both addressed through one signed pointer. When a walk runs past loaded data, add() or
 * addBefore() is asked for more and the check is repeated. startIndexPages maps each discovered
 * page number, which may be negative, to its signed start index; nextEntry, previousEntry,
 * hasNextPage and hasPreviousPage fill it as they cross page boundaries. The up and reset flags
 * decide whether the next move steps first or returns the entry under the pointer.
 */
package nl.quarara.esp.util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public abstract class AbstractCursor implements Cursor {
  // Pointer is positive when looking forward and negative when looking
  // backwards.
  // The pointer is a global pointer however, the objects are internal stored in
  // two separate ArrayLists: entrysPlus and entrysMinus
  int pointer = 0;

  /**
   * Direction of the last move: true after nextEntry, false after previousEntry; changing
   * direction returns the current entry again instead of stepping.
   */
  boolean up = false;

  /**
   * True after construction, clear or setPointer, so the next move in either direction returns the
   * entry at the pointer itself without stepping.
   */
  boolean reset = true;

  BigInteger pageSize;

  /**
   * Page that holds the pointer; it goes negative when paging backwards from page 0.
   */
  BigInteger currentPage = BigInteger.ZERO;

  ArrayList startPositions;

  ArrayList entrysPlus = new ArrayList();

  /**
   * Entries before index 0, nearest first: global index -1 is element 0 and -2 is element 1, so
   * appending here extends the cache further back.
   */
  ArrayList entrysMinus = new ArrayList();

  /**
   * Maps a BigInteger page number to an Integer signed start index; page 0 is registered at index
   * 0 by every constructor and by clear.
   */
  TreeMap startIndexPages = new TreeMap();

  public AbstractCursor() {
    this.pageSize = new BigInteger("12");
    startIndexPages.put(BigInteger.ZERO, new Integer(0));
  }

  public AbstractCursor(final int size) {
    if (size <= 0)
      throw new IllegalArgumentException("size is not positive integer: " + size);
    this.pageSize = new BigInteger(String.valueOf(size));
    startIndexPages.put(BigInteger.ZERO, new Integer(0));
  }
  
  /* add objects when reached end of cache. */
  protected abstract void add();
  
  protected void addBefore()
  {
  }
  
 /**
  * entrysMinus is read from its end, so the result runs from the farthest-back entry to the last
  * loaded forward entry.
  */
 public ArrayList getContents()
 {
   ArrayList list = new ArrayList();
   
   if ( entrysMinus != null ) {
     for ( int x=entrysMinus.size()-1;x>=0;x-- ) {
       list.add( entrysMinus.get( x ));
     }
   }
   
   if ( entrysPlus != null ) {
     for ( int x=0;x<entrysPlus.size();x++ ) {
       list.add( entrysPlus.get( x ));
     }
   }
   
   return list;
 }

  /**
   * Rewinds to the page start, collects entries until the page is full or data runs out, then
   * rewinds again so the next nextEntry returns the page's first entry; with size 12 and start 24
   * it yields indexes 24 to 35.
   */
  public ArrayList getContentsCurrentPage() {
    ArrayList list = new ArrayList();
    setPointerToStartCurrentPage();
    while (currentPageHasMoreObjects()) {
      list.add(nextEntry());
    }
    setPointerToStartCurrentPage();
    return list;
  }

  public void clear() {
    pointer = 0;
    up = false;
    reset = true;
    currentPage = BigInteger.ZERO;
    if (startPositions != null)
      startPositions.clear();
    if (entrysPlus != null)
      entrysPlus.clear();
    if (entrysMinus != null)
      entrysMinus.clear();
    if (startIndexPages != null)
      startIndexPages.clear();
    startIndexPages.put(BigInteger.ZERO, new Integer(0));

  }

  /**
   * Searches from the farthest-back entry forward, then entrysPlus from its end, removes only the
   * first match under the null-safe equals, then gives all pages consecutive starts again.
   */
  public void removeObject(final Object object) {
    if (entrysMinus != null)
      for (int x = entrysMinus.size() - 1; x >= 0; x--) {
        CursorEntry entry = (CursorEntry) entrysMinus.get(x);
        if (entry != null)
          if (equals(entry.getObject(), object)) {
            entrysMinus.remove(x);
            recomputePageIndexNumbers();
            return;
          }
      }

    if (entrysPlus != null)
      for (int x = entrysPlus.size() - 1; x >= 0; x--) {
        CursorEntry entry = (CursorEntry) entrysPlus.get(x);
        if (entry != null)
          if (equals(entry.getObject(), object)) {
            entrysPlus.remove(x);
            recomputePageIndexNumbers();
            return;
          }
      }
  }
  
  public void addObject(final Object object) {
      entrysPlus.add(new CursorEntry(object));
    }

  public void addObjectBefore(final Object object) {
    if (entrysMinus == null) {
      entrysMinus = new ArrayList();
    }
    // Appending here places the object before every entry already loaded.
    entrysMinus.add(new CursorEntry(object));
  }

  /**
   * Negative indexes map into entrysMinus; returns null when the index lies past the loaded part
   * of its list.
   */
  public CursorEntry getEntry(final int index) {
    ArrayList entrys = getEntryList(index);
    int pointer = getEntryListPointer(index);

    if (pointer < entrys.size()) {
      return (CursorEntry) entrys.get(pointer);
    }
    return null;
  }

  private void setEntry(final int index, final CursorEntry entry) {
    ArrayList entrys = getEntryList(index);
    int pointer = getEntryListPointer(index);
    // ArrayList.set throws IndexOutOfBoundsException when the index is outside the loaded entries.
    entrys.set(pointer, entry);
  }

  public CursorEntry getLastEntry() {
    if (entrysPlus != null && entrysPlus.size() > 0) {
      return (CursorEntry) entrysPlus.get(entrysPlus.size() - 1);
    }
    return null;
  }

  public CursorEntry getFirstEntry() {
    // The last element of entrysMinus is the earliest loaded entry.
    if (entrysMinus != null && entrysMinus.size() > 0) {
      return (CursorEntry) entrysMinus.get(entrysMinus.size() - 1);
    }
    else 
      if (entrysPlus != null && entrysPlus.size() > 0) {
      return (CursorEntry) entrysPlus.get(0);
    }
    return null;
  }

  public CursorEntry getEntry() {
    return getEntry(pointer);
  }

  public void setEntry(final CursorEntry entry) {
    setEntry(pointer, entry);
  }

  public boolean hasNext() {
    // The effective index is pointer+1 when continuing forward, otherwise the pointer itself; any
    // negative effective index counts as available, and at or past the end of entrysPlus add() is
    // called once before checking the size again.
    if ((pointer + ((up && !reset) ? 1 : 0)) < -1)
      return true;
    if ((pointer + ((up && !reset) ? 1 : 0)) >= entrysPlus.size())
      add();
    return ((pointer + ((up && !reset) ? 1 : 0)) < entrysPlus.size());
  }

  public CursorEntry nextEntry() {
    if (hasNext()) {
      if ((up && !reset)) {
        pointer++;
      }
      else {
        // First forward move after a reset or a direction change returns the entry at the pointer
        // without stepping.
        up = true;
        reset = false;
      }

      // Passing the current page's end moves to the next page; with size 12 and start 0, reaching
      // pointer 12 makes page 1, registered at 12 if it was unknown.
      if (pointer >= getStartIndexCurrentPage() + pageSize.intValue()) {
        currentPage = currentPage.add(BigInteger.ONE);
        if (!startIndexPages.containsKey(currentPage)) {
          startIndexPages.put(currentPage, new Integer(pointer));
        }
      }
      int x = getEntryListPointer(pointer);
      ArrayList entrys = getEntryList(pointer);
      return (CursorEntry) entrys.get(x);
    }
    return null;
  }

  public boolean hasPrevious() {
    // An index above 0 is taken as available in entrysPlus; otherwise addBefore() may load earlier
    // entries once before the size check.
    if ((pointer - ((!up && !reset) ? 1 : 0)) > 0)
      return true;
    int x = getEntryListPointer(pointer);
    if (x + ((!up && !reset) ? 1 : 0) >= entrysMinus.size())
      addBefore();
    return (x + ((!up && !reset) ? 1 : 0) < entrysMinus.size());
  }

  public CursorEntry previousEntry() {
    if (hasPrevious()) {
      if ((!up && !reset)) {
        pointer--;
      }
      else {
        up = false;
        reset = false;
      }

      // Stepping below the page start moves to the previous page, registering it at the pointer if
      // it was unknown.
      if (pointer < getStartIndexCurrentPage()) {
        currentPage = currentPage.subtract(BigInteger.ONE);
        if (!startIndexPages.containsKey(currentPage)) {
          startIndexPages.put(currentPage, new Integer(pointer));
        }
      }
      int x = getEntryListPointer(pointer);
      ArrayList entrys = getEntryList(pointer);
      return (CursorEntry) entrys.get(x);
    }
    return null;
  }

  public void setPointer(final int _pointer) {
    pointer = _pointer;
    reset = true;
  }

  public int getPointer() {
    return pointer;
  }

  private ArrayList getEntryList(final int index) {
    if (index < 0) {
      if (entrysMinus == null) {
        entrysMinus = new ArrayList();
      }
      return entrysMinus;
    }
    return entrysPlus;
  }

  private int getEntryListPointer(final int index) {
    int x = index;
    if (index < 0) {
      // Maps -1 to 0, -2 to 1 and -12 to 11.
      x = index * -1 - 1;
    }
    return x;
  }

  public boolean hasNextPage() {
    BigInteger nextPage = getCurrentPageNumber().add(BigInteger.ONE);
    // A known next page counts, except page 0, whose start is registered even while on page -1;
    // then the loaded forward entries are compared with the current page's end.
    if (startIndexPages.containsKey(nextPage))
      if (nextPage.intValue() != 0)
        return true;
      else
        return entrysPlus.size() > getStartIndexCurrentPage() + pageSize.intValue();

    int startIndexCurrentPage = getStartIndexCurrentPage();
    int startIndexNextPage = startIndexCurrentPage + pageSize.intValue();
    int prevSize = -1;
    // Loads until an entry exists past the current page or add() stops growing the list, which
    // prevSize detects; with start 0 and size 12 this needs at least 13 entries.
    while (prevSize != entrysPlus.size() && entrysPlus.size() <= (startIndexNextPage)) {
      prevSize = entrysPlus.size();
      add();
    }

    boolean hasNextPage = entrysPlus.size() > startIndexNextPage;
    if (hasNextPage) {
      startIndexPages.put(nextPage, new Integer(startIndexNextPage));
    }
    return hasNextPage;
  }

  public boolean currentPageHasMoreObjects() {
    int startIndex = getStartIndexCurrentPage();
    int size = pageSize.intValue();
    // pointer+1 must stay below the page end; with start 0 and size 12 this lets indexes 0 to 11
    // be read.
    return hasNext() && pointer + 1 < startIndex + size;
  }

  public boolean hasPreviousPage() {
    BigInteger prevPage = getCurrentPageNumber().subtract(BigInteger.ONE);
    if (startIndexPages.containsKey(prevPage))
      return true;

    int startIndexCurrentPage = getStartIndexCurrentPage();
    // From page start 0 and size 12, start-12 is -12, which is element 11 of entrysMinus, so a
    // full previous page needs at least 12 earlier entries.
    int startIndexPrevPage = getEntryListPointer(startIndexCurrentPage - pageSize.intValue());
    int prevSize = -1;
    while (prevSize != entrysMinus.size() && entrysMinus.size() <= (startIndexPrevPage)) {
      prevSize = entrysMinus.size();
      addBefore();
    }

    boolean hasPreviousPage = entrysMinus.size() > startIndexPrevPage;
    if (hasPreviousPage) {
      startIndexPages.put(prevPage, new Integer(startIndexCurrentPage - pageSize.intValue()));
      return true;
    }
    else if (entrysMinus.size() > ((-1) * startIndexCurrentPage)) {
      startIndexPages.put(prevPage, new Integer(entrysMinus.size() * -1));
      return true;
    }

    return false;
  }

  public void setPointerToStartCurrentPage() {
    setPointer(getStartIndexCurrentPage());
  }

  public BigInteger getNextPageNumber() {
    if (!hasNextPage())
      return getCurrentPageNumber();
    return getCurrentPageNumber().add(BigInteger.ONE);
  }

  public BigInteger getPreviousPageNumber() {
    if (!hasPreviousPage())
      return getCurrentPageNumber();
    return getCurrentPageNumber().subtract(BigInteger.ONE);
  }

  public void setPointerToStartPage(final int _pageNumber) {
    BigInteger pageNumber = new BigInteger(String.valueOf(_pageNumber));
    // For an unknown page, walks from page 0 toward it, each recursive call registering the next
    // or previous page, until it appears or no pages remain; currentPage is put back afterwards.
    if (!startIndexPages.containsKey(pageNumber)) {
      BigInteger currentPageNumber = getCurrentPageNumber();
      currentPage = BigInteger.ZERO;
      if (pageNumber.compareTo(BigInteger.ZERO) >= 0) {
        while (!startIndexPages.containsKey(pageNumber) && hasNextPage()) {
          setPointerToStartPage(getNextPageNumber().intValue());
        }
      }
      else {
        while (!startIndexPages.containsKey(pageNumber) && hasPreviousPage()) {
          setPointerToStartPage(getPreviousPageNumber().intValue());
        }
      }
      currentPage = currentPageNumber;
    }
    if (startIndexPages.containsKey(pageNumber)) {
      int startIndex = ((Integer) startIndexPages.get(pageNumber)).intValue();
      setPointer(startIndex);
      currentPage = pageNumber;
      BigInteger prevPage = pageNumber.subtract(BigInteger.ONE);
      BigInteger nextPage = pageNumber.add(BigInteger.ONE);
      // A first page shorter than pageSize, such as -5 followed by page 0 at 0, makes all starts
      // rebuild from -5 at full size: 7, 19 and so on.
      if (!startIndexPages.containsKey(prevPage) && startIndexPages.containsKey(nextPage)) {
        int nextStartIndex = ((Integer) startIndexPages.get(nextPage)).intValue();
        if (nextStartIndex - startIndex < pageSize.intValue())
          recomputePageIndexNumbers(startIndex);
      }
    }
  }

  private void recomputePageIndexNumbers() {
    // Starts from the farthest loaded entry, at minus the size of entrysMinus, or from 0 when
    // nothing precedes index 0.
    if (entrysMinus != null && entrysMinus.size() > 0)
      recomputePageIndexNumbers(entrysMinus.size() * -1);
    else
      recomputePageIndexNumbers(0);
  }

  private void recomputePageIndexNumbers(final int fromIndex) {
    // Keeps the set of page numbers but gives them starts fromIndex, fromIndex+size and onward in
    // ascending page order.
    Iterator iterator = startIndexPages.keySet().iterator();
    int startIndex = fromIndex;
    int size = pageSize.intValue();
    int startPage = 0;
    Object key = null;
    while (iterator.hasNext()) {
      key = iterator.next();
      startPage = startIndex;
      startIndexPages.put(key, new Integer(startPage));
      startIndex += size;
    }

    // If the last page now starts past the loaded entries, more are loaded; if it is still past,
    // that page is dropped and, when it is the current page key, the current page falls back to
    // the highest remaining page or 0.
    if (startPage >= entrysPlus.size()) {
      int z = -1;
      while (z != entrysPlus.size() && startPage >= entrysPlus.size()) {
        z = entrysPlus.size();
        add();
      }
      if (startPage >= entrysPlus.size()) {
        startIndexPages.remove(key);
        if (currentPage == key) {
          if (!startIndexPages.isEmpty()) {
            currentPage = (BigInteger) startIndexPages.lastKey();
          }
          else
            currentPage = BigInteger.ZERO;
        }
      }
    }
  }

  private int getStartIndexCurrentPage() {
    // An unknown current page falls back to the highest registered page; lastKey throws on an
    // empty map, which resets to page 0.
    if (!startIndexPages.containsKey(currentPage))
      try {
        currentPage = (BigInteger) startIndexPages.lastKey();
      }
      catch (Exception e) {
        currentPage = BigInteger.ZERO;
      }

    if (!startIndexPages.containsKey(currentPage))
      return 0;

    return ((Integer) startIndexPages.get(currentPage)).intValue();
  }

  public BigInteger getCurrentPageNumber() {
    return currentPage;
  }

  public int getPageSize() {
    return pageSize.intValue();
  }

  public void setPageSize(final int size) {
    pageSize = new BigInteger(String.valueOf(size));
    // Page starts depend on the size, so all cached state is discarded.
    clear();
  }

  /**
   * Null-safe comparison used by removeObject; subclasses can override it.
   */
  protected boolean equals(Object a, Object b) {
    return (a == null ? b == null : a.equals(b));
  }

}
