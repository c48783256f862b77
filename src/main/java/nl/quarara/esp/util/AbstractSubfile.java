package nl.quarara.esp.util;

/**
 * Cursor whose pages of objects are added by a subclass (see DefaultSubfile),
 * with access to the objects at both ends of what is loaded so far.
 */
public abstract class AbstractSubfile extends AbstractCursor {

  public AbstractSubfile() {
  }

  public AbstractSubfile(final int pagesize) {
    super(pagesize);
  }

  public Object getLastObject() {
    CursorEntry entry = getLastEntry();
    return entry == null ? null : entry.getObject();
  }

  public Object getFirstObject() {
    CursorEntry entry = getFirstEntry();
    return entry == null ? null : entry.getObject();
  }
}
