package nl.quarara.esp.util;

import java.io.Serializable;

/**
 * One slot of a cursor: the data object and the table row rendered for it, so
 * that a table can reuse the row (and its state) when the object comes back.
 */
public class CursorEntry implements Serializable {

  private static final long serialVersionUID = 1L;

  private Object object;

  private Object row;

  public CursorEntry(Object object) {
    this.object = object;
  }

  public Object getObject() {
    return object;
  }

  public Object getRow() {
    return row;
  }

  public void setRow(Object row) {
    this.row = row;
  }
}
