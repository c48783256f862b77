/*
 * Presents a lookup field whose choices come from an in-memory collection of objects of one member
 * type. Every constructor hands the collection and type to init, which also attaches a
 * DispWindowAction. createTable wraps the current collection in a CollectionTable, and
 * setNewCollection swaps the collection and refreshes that table. autoUpdateDescription fills the
 * description from the member whose value property matches the field value, and setSelectedObject
 * highlights that member in the table.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import lombok.SneakyThrows;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.ObjectDataReader;
import nl.quarara.esp.validators.impl.CollectedValidator;

public class CollectionReferenceField extends BaseSelectebleReferenceFields {

  private static final long serialVersionUID = -5625011690118176499L;

  /**
   * Starts as an empty list, but init overwrites it with the constructor argument unchanged, so it
   * may become null there, unlike in setNewCollection.
   */
  private Collection collection = new ArrayList();

  /**
   * Runs after the superclass constructor in every constructor, so the field is fully labelled
   * before the action that opens the lookup window is added.
   */
  private void init(final Collection collection, final Class collectionMemberType) {
    this.collection = collection;
    setCollectionMemberType(collectionMemberType);

    addUIObject(new DispWindowAction(this));
  }

  public CollectionReferenceField(String textkey, Collection collection, Class collectionMemberType) {
    super(textkey);
    init(collection, collectionMemberType);
  }

  /**
   * Updates the description from the matching collection member whenever the value changes.
   */
  @SneakyThrows
  public void autoUpdateDescription() {
    addOnChangeListener(new EventListener() {
      private static final long serialVersionUID = 1L;

      public void event(final UIObject ui, final String type) throws Exception {
        // Blank or whitespace-only property names count as missing, so the listener does nothing
        // until valueField, descriptionField and the member type are all set.
        if (getCollection() == null || descriptionField == null || descriptionField.trim().length() == 0 || valueField == null || valueField.trim().length() == 0 || getCollectionMemberType() == null) return;
        // haal object op
        setDescription("");
        Object[] objArray = getCollection().toArray();
        ObjectDataReader reader = CommonObjectDataReader.getInstance(getCollectionMemberType());
        for (int index = 0; index < objArray.length; index++) {
          // Matching is on text: the member's valueField is read and passed through
          // String.valueOf, so an Integer 5 matches the value "5". The first matching member wins.
          if (getValue().equals(String.valueOf(reader.getValue(objArray[index], valueField)))) {
            try {
              // A failure reading the description is ignored, leaving it empty, but the match
              // still ends the scan below.
              setDescription(String.valueOf(reader.getValue(objArray[index], descriptionField)));
            } catch (Exception e) {
            }
            requestFocus(false);
            return;
          }
        }
      }
    });

  }

  public CollectionReferenceField(String labelKey, String cssClass, Collection collection, Class collectionMemberType) {
    super(labelKey, cssClass);
    init(collection, collectionMemberType);
  }

  public CollectionReferenceField(String label, String cssClass, String name, Collection collection, Class collectionMemberType) {
    super(label, cssClass, name);
    init(collection, collectionMemberType);
  }

  public CollectionReferenceField(String label, String cssClass, String name, String value, int lengthInCharacters, Collection collection, Class collectionMemberType) {
    super(label, cssClass, name, value, lengthInCharacters);
    init(collection, collectionMemberType);
  }

  public CollectionReferenceField(Collection collection, Class collectionMemberType) {
    init(collection, collectionMemberType);
  }

  /**
   * Voeg validatie toe.
   * 
   * @param objOpCode
   *            collection, <code>null</code> will use the field's collection
   */
  public void addValidation(Collection objOpCode) {
    if (objOpCode == null) objOpCode = collection;
    // The validator receives this field and the name of its value property.
    addValidator(new CollectedValidator(this, valueField));

  }

  /**
   * Voeg validatie toe.
   */
  public void addValidation() {
    addValidator(new CollectedValidator(this, valueField));

  }

  protected CommonTable createTable() throws Exception {
    // Kept in commonTable so setNewCollection can later update this same table in place.
    commonTable = new CollectionTable(collectionMemberType, getCollection(), tableLength);
    return commonTable;

  }

  public Collection getCollection() throws Exception {
    return collection;

  }

  /**
   * This method will replace the collection and mark the table for reload.
   * 
   * @param collection
   * @throws Exception
   */
  public void setNewCollection(Collection collection) throws Exception {
    // A null collection becomes an empty list, so later isEmpty and toArray calls have something
    // to work on.
    this.collection = collection == null ? new ArrayList() : collection;
    // Only a table that already exists is updated here.
    if (commonTable instanceof CollectionTable && commonTable != null) {
      ((CollectionTable) commonTable).setNewCollection(collectionMemberType, getCollection(), tableLength);
    }
    // Flagged for reload whether or not a table existed.
    setReloadNeeded(true);
  }

  public Class getCollectionMemberType() {
    return collectionMemberType;
  }

  public void setCollectionMemberType(Class collectionMemberType) {
    this.collectionMemberType = collectionMemberType;
  }

  /**
   * This method will select the object matching the current value in the lookup table.
   */
  protected void setSelectedObject() throws Exception {
    Object topObject = null;
    AbstractTable tab = getTable();
    // if not a collection table then return
    if (!(tab instanceof CollectionTable)) return;
    CollectionTable cTable = (CollectionTable) getTable();
    // nothing to select in an empty collection
    if (cTable.getCollection().isEmpty()) return;
    // record top
    if (cTable.getCollection().size() <= cTable.getPageSize()) {
      Iterator it = cTable.getRows().iterator();
      TableRow row = (TableRow) it.next();
      topObject = row.getObject();
    }
    // first locate
    cTable.setPointer(valueField, (Object) getValue(), true);
    cTable.reload();
    // now select first
    Iterator it = cTable.getRows().iterator();
    // After locating, the first row now shown is taken to be the match and selected.
    TableRow row = (TableRow) it.next();
    row.setSelected(true);
    cTable.reload();
    // now scroll back to top
    if (topObject != null) {
      // Restores the remembered top so a single-page list does not visibly scroll while keeping
      // the selection.
      cTable.setPointer(valueField, topObject, true);
      cTable.reload();
    }
  }

}
