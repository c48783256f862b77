/*
 * A table whose rows come from an in-memory collection held by a CollectionCursor. Sorting,
 * searching, positioning and adding objects are all handed to that cursor. The OrderAction and
 * ExecuteAction inner actions change the cursor state and then call reload, which rebuilds the
 * table from the cursor. The getCollectionCursor cast requires the cursor to stay a
 * CollectionCursor, which both setNewCollection overloads keep.
 */
package nl.quarara.esp.uiobjects;

import java.util.Collection;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.util.CollectionCursor;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.ObjectDataReader;
import nl.quarara.esp.util.Transformer;
import nl.quarara.vegas.meta.ObjectMeta;

/**
 * Table that use in memory objects as source.<br/>
 */
public class CollectionTable extends CommonTable {
  private static final long serialVersionUID = 1095688558783548866L;

  /**
   * Indexed by column position: the transformer at a column's index is handed to the cursor when
   * that column is sorted.
   */
  protected Transformer[] keyTransformers;

  public CollectionTable(ObjectMeta metaData, Collection collection, int pageSize) throws Exception {
    this(CommonObjectDataReader.getInstance(metaData.getClassType()), collection, pageSize);
    // The metadata is set only after the reader-based constructor has built the cursor.
    setVegasObjectMetaData(metaData);
  }

  public CollectionTable(Class type, Collection collection, int pageSize) throws Exception {
    this(CommonObjectDataReader.getInstance(type), collection, pageSize);
  }

  public CollectionTable(ObjectDataReader aCollectionObjectDD, Collection collection, int pageSize)
      throws Exception {
    super(aCollectionObjectDD, new CollectionCursor(aCollectionObjectDD, collection, pageSize));
    // The selection field uses the name "jSLCTNFLDjSQL", which OrderAction.execute recognises so
    // that it sorts by selection instead of by a column.
    setSelectionFieldAction(new OrderAction("jSLCTNFLDjSQL"));
  }

  public Collection getCollection() {
    return getCollectionCursor().getCollection();
  }

  public CollectionCursor getCollectionCursor() {
    return (CollectionCursor) getCursor();
  }

  protected Action getTableHeaderFieldAction(String columnName) {
    return new OrderAction(columnName);
  }

  public void orderByColumn(String columnName) throws Exception {
    getCollectionCursor().orderByColumn(columnName, getColumnKeyTransformer(columnName));
  }

  public void orderBySelectionField() throws Exception {
    getCollectionCursor().setSelectedObjectsFirst(getSelectedObjects());
  }

  private Transformer getColumnKeyTransformer(String columnName) {
    if (keyTransformers == null) return null;
    int colIndex = getColumnIndex(columnName);
    // An unknown column (index -1) or an index past the array gives null; for example, with three
    // transformers, column index 4 gets none.
    if (colIndex > -1 && keyTransformers.length > colIndex) return keyTransformers[colIndex];
    return null;
  }

  public void setDescending(boolean descend) {
    getCollectionCursor().setDescending(descend);
  }

  public void setObjectPointer(Object key) {
    getCollectionCursor().setObjectPointer(key);
  }

  public void setGeneralKeyTransformer(Transformer transformer) {
    getCollectionCursor().setGeneralKeyTransformer(transformer);
  }

  public void setKeyTransformers(Transformer[] keyTransformers) {
    this.keyTransformers = keyTransformers;
  }

  public void addObject(Object object) {
    getCollectionCursor().addObjectToCollection(object);
  }

  public void addObjects(Collection objects) {
    getCollectionCursor().addObjectsToCollection(objects);
  }

  /**
   * Set the pointer to a spot in the table.
   * 
   * @param columnName
   * @param selector
   * @param allowSmaller
   */
  public void setPointer(String columnName, Object selector, boolean allowSmaller) {
    getCollectionCursor().setPointer(columnName, selector, allowSmaller);
  }

  public void setPointer(String columnName, String selector, boolean allowSmaller) {
    getCollectionCursor().setPointer(columnName, selector, allowSmaller);
  }

  /**
   * Refill the cursor with data. This method should be called every time the collection data is refreshed. The ui
   * objects will be refreshed
   * 
   * @throws Exception
   */
  public void reload() throws Exception {
    CollectionCursor cc = getCollectionCursor();
    // After a reset the cursor's contents are added to the table, the cursor is cleared and the
    // scroll position dropped; otherwise the cursor is moved back to the start of the current page
    // so the same page is rebuilt.
    if (cc.isResetted()) {
      addContents(cc.getContents());
      cc.clear();
      setScrollTop(null);
    }
    else {
      cc.setPointerToStartCurrentPage();
    }
    // Rebuilding is needed in both branches, since the cursor has changed either way.
    buildTable();
  }

  protected class OrderAction extends Action {
    private static final long serialVersionUID = 8757748654169626461L;

    private String fColumnName;

    protected OrderAction(String columnName) {
      fColumnName = columnName;
    }

    public boolean execute(DataObject dataObject) throws Exception {

      if (fColumnName.equals("jSLCTNFLDjSQL")) {
        orderBySelectionField();
      }
      // all others assumed to be columns
      else {
        // Any object pointer is cleared before ordering by the column.
        setObjectPointer(null);
        orderByColumn(fColumnName);
      }

      // Each order change ends with a reload so the table shows the new order.
      reload();
      return true;
    }
  }

  protected final Action getWindowExecuteAction(
      final Window findWindow,
      String aColumnName,
      Field aField,
      String aType,
      boolean anAllowSmaller) {
    return new ExecuteAction(findWindow, aColumnName, aField, aType, anAllowSmaller);
  }

  protected class ExecuteAction extends Action {
    private static final long serialVersionUID = 5542351934743842976L;

    private Window window;

    private String columnName;

    private Field columnField;

    private String type;

    private boolean allowSmaller;

    public ExecuteAction(
        final Window findWindow,
        String aColumnName,
        Field aField,
        String aType,
        boolean anAllowSmaller) {
      super(aType);
      window = findWindow;
      columnName = aColumnName;
      columnField = aField;
      type = aType;
      allowSmaller = anAllowSmaller;
    }

    public boolean execute(DataObject dataObject) throws Exception {

      // position
      if (TYPE_POSITION.equals(type) || TYPE_FIND.equals(type)) {
        // Positioning and find clear an active search filter first, then point at the field's text
        // converted by getObjectValue for that column; allowSmaller is passed through to the
        // cursor.
        clearSearch();
        setPointer(columnName, getObjectValue(columnName, columnField.getValue()), allowSmaller);
      }
      // search
      else if (TYPE_SEARCH.equals(type)) {
        // Any other type skips both branches and only reloads and closes the window.
        setSearch(columnName, columnField.getValue());
      }

      // The table is reloaded before the window closes.
      reload();
      window.closeWindow(dataObject);
      return true;
    }
  }

  protected void setSearch(String columnName, String value) {
    getCollectionCursor().setSearchFilter(columnName, value);
  }

  protected void clearSearch() {
    getCollectionCursor().clearSearchFilter();
  }

  public int getPageSize() {
    return getCollectionCursor().getPageSize();
  }

  public void setNewCollection(Class type, Collection collection, int pageSize) throws Exception {
    setCursor(
        new CollectionCursor(CommonObjectDataReader.getInstance(type), collection, pageSize),
        true);

  }
  public void setNewCollection(ObjectDataReader reader, Collection collection, int pageSize) throws Exception {
    setCursor(new CollectionCursor(reader, collection, pageSize), true);
  }
}
