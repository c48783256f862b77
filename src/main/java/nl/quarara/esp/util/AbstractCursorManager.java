package nl.quarara.esp.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class manages the cursor.
 * 
 * Note: LR and FR guard from loops: when set we are sure we reached
 * an end.
 */
public abstract class AbstractCursorManager extends AbstractCursor {
  boolean LR = false;

  boolean FR = false;

  public AbstractCursorManager(final int size) {
    super(size);
  }

  /**
   * Each time there is a request the cursor requests all information entrys and converts this information into objects
   * which are managed by the cursor.
   */
  protected abstract Collection addCollection(Object lastObject) throws Exception;
  protected abstract Collection addCollectionBefore(Object firstObject) throws Exception;

  /**
   * when addCollection is called the first returned collection can contains objects which are already loaded in the
   * cursor. These objects are dropped.
   */
  protected abstract boolean hasSameKey(Object a, Object b);

  public void clear() {
    LR = false;
    FR = false;
    super.clear();
  }

  protected final void add() {
    if (LR)
      return;
    try {
      CursorEntry lastEntry;
      lastEntry = getLastEntry();
      Object lastObject = null;
      if (lastEntry != null)
        lastObject = lastEntry.getObject();
      Collection col = addCollection(lastObject);
      if (col == null || col.size() == 0) {
        LR = true;
        return;
      }
      Iterator it = col.iterator();
      Object obj = null;
      boolean first = true;
      while (it.hasNext()) {
        obj = it.next();
        if (first == true) {
          if (sameKey(obj,lastObject)) {
            if (col.size() == 1) {
              LR = true;
              return;
            }
            continue;
          }
          first = false;
        }
        addObject(obj);
      }
    }
    catch (Exception e) {
      LR = true;
      throw new WrapperRuntimeException(e);
    }
  }

  protected final void addBefore() {
    if (FR)
      return;
    try {
      CursorEntry firstEntry = getFirstEntry();
      Object firstObject = null;
      if (firstEntry!= null)
        firstObject = firstEntry.getObject();
      Collection col = addCollectionBefore(firstObject);
      if (col == null || col.size() == 0) {
        FR = true;
        return;
      }
      Iterator it = col.iterator();
      Object obj = null;
      boolean first = true;
      while (it.hasNext()) {
        obj = it.next();
        if (first == true) {
          if (sameKey(obj,firstObject)) {
            if (col.size() == 1) {
              FR = true;
              return;
            }
            continue;
          }
          first = false;
        }
        addObjectBefore(obj);
      }
    }
    catch (Exception e) {
      FR = true;
      throw new WrapperRuntimeException(e);
    }
  }

  public static class WrapperRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -7481052009329524724L;

	Throwable cause = this;

    public WrapperRuntimeException(final Throwable e) {
      this.cause = e;
    }

    public Throwable getCause() {
      return (cause == this ? null : cause);
    }
  }

  public final boolean sameKey(Object a, Object b) {
    if (a == null && b == null)
      return true;
    if (a != null && b == null)
      return false;
    if (a == null && b != null)
      return false;
    
    return hasSameKey(a, b);
  }
}
