/*
 * Provides a selectable reference field whose rows come from an ODB query, built either from a
 * relation Manager or from a given ODBQuery. Every fetch goes through the inner wrapper, which
 * prepends the custom filter from setFilter and an object filter made by replacing "?key"
 * placeholders in the relation filter with values read from the current filter object. setFilter
 * and setFilterObject flag a reload when the effective filter changes, and createTable then builds
 * the table. In the Manager case createTable also derives table keys, shown fields and search
 * fields. A relation filter with placeholders keeps the field hidden until a filter object
 * arrives, unless setHidden(true) was called.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.vegas.ExecutableQuery;
import nl.quarara.vegas.meta.ObjectRelationMeta;
import nl.quarara.vegas.persistence.Manager;

/**
 * ODBQueryReferenceField is een Reference Field op basis van een ODBQuery
 */
public class ODBQueryReferenceField extends BaseSelectebleReferenceFields {
  private static final long serialVersionUID = 7287700946548220583L;
  private Manager relationManager;
  private nl.quarara.esp.util.ObjectDataReader objectDataReader;
  private ODBQueryWrapper queryWrapper = null;
  private Object filterObject;
  private String rawObjectFilter;
  private String custumFilter;
  /**
   * Holds the last value given to setHidden; while true, setFilterObject never unhides the field.
   */
  private boolean forceHidden;

  public void setHidden(boolean hidden) {
    forceHidden = hidden;
    super.setHidden(hidden);
  }

  public void setFilterObject(Object filterObject) {
    // A non-null object unhides the field unless the caller hid it. A null object re-hides it only
    // when the relation filter has placeholders, since they cannot be filled without an object.
    if (!forceHidden && filterObject != null) {
      super.setHidden(false);
    } else if (filterObject == null &&
        rawObjectFilter != null && rawObjectFilter.indexOf("?") >= 0) {
      super.setHidden(true);
    }
    // A reload is flagged only when placeholders exist and the object changed. Going from A to
    // null counts because A.equals(null) is false. Going from null to null, or between two equal
    // objects, does not count.
    if (rawObjectFilter != null &&
        rawObjectFilter.indexOf("?") >= 0 &&
        ((this.filterObject == null && filterObject != null) ||
            (this.filterObject != null && !this.filterObject.equals(filterObject))
        )) {
      reloadNeeded = true;
    }
    this.filterObject = filterObject;
  }

  /**
   * Uses the manager's name and description fields with no length limit. The relation filter is
   * kept raw so placeholders are resolved at fetch time.
   */
  public ODBQueryReferenceField(ObjectRelationMeta meta) throws Exception {
    super(meta.getTextKey());
    Manager manager = meta.getRelationManager();
    rawObjectFilter = meta.getRelationFilter();
    init(manager, manager.getNameField(), manager.getDescriptionField(), -1, null);
    // Starts hidden because the placeholders have no object to read from yet.
    if (rawObjectFilter != null && rawObjectFilter.indexOf("?") >= 0) {
      super.setHidden(true);
    }
  }

  public ODBQueryReferenceField(Manager manager) throws Exception {
    this(manager, -1);
  }

  public ODBQueryReferenceField(Manager manager, int length) throws Exception {
    this(manager, length, null);
  }

  public ODBQueryReferenceField(Manager manager, int length, String filter) throws Exception {
    this(manager, manager.getNameField(), manager.getDescriptionField(), length, filter);
  }

  public ODBQueryReferenceField(Manager manager, String valueField, String descriptionField) throws Exception {
    this(manager, valueField, descriptionField, -1, null);
  }

  public ODBQueryReferenceField(Manager manager, String valueField, String descriptionField, int length) throws Exception {
    this(manager, valueField, descriptionField, length, null);
  }

  public ODBQueryReferenceField(Manager manager, String valueField, String descriptionField, int length, String filter) throws Exception {
    super(manager.getTextKey());
    init(manager, valueField, descriptionField, length, filter);
  }

  /**
   * A null description field falls back to the value field. A length of zero or less keeps the
   * inherited length.
   */
  private void init(Manager manager, String valueField, String descriptionField, int length, String filter) throws Exception {
    relationManager = manager;
    selectableObjectTextKey = manager.getTextKey();
    this.valueField = valueField;
    this.descriptionField = descriptionField == null ? valueField : descriptionField;
    collectionMemberType = relationManager.getClassType();
    if (length > 0)
      setLength(length);
    addUIObject(new DispWindowAction(this));
  }

  public ODBQueryReferenceField(String label, ODBQuery reader) {
    super(label);
    init(reader);
  }

  public ODBQueryReferenceField(String label, String type, ODBQuery reader) {
    super(label, type);
    init(reader);
  }

  public ODBQueryReferenceField(String label, String type, ODBQuery reader, Class collectionMemberType) {
    super(label, type);
    this.collectionMemberType = collectionMemberType;
    init(reader);
  }

  /**
   * If no member type was given, one row is fetched straight from the unwrapped query with no
   * filter, and its class is used. On an empty result or an exception the type stays null, and the
   * exception is only printed.
   */
  private void init(ODBQuery qry) {
    addUIObject(new DispWindowAction(this));
    queryWrapper = new ODBQueryWrapper(qry);
    if (collectionMemberType == null) {
      try {
        Collection tmp = qry.fetchData(null, null, null, 1);
        if (tmp.size() > 0) {
          collectionMemberType = tmp.toArray()[0].getClass();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public ODBQueryReferenceField(String label, String type, String name, ODBQuery reader) {
    super(label, type, name);
    init(reader);
  }

  public ODBQueryReferenceField(String label, String type, String name, String value, int length, ODBQuery reader) {
    super(label, type, name, value, length);
    init(reader);
  }

  public ODBQueryReferenceField(ODBQuery qry) {
    init(qry);
  }

  public void setFilter(String filter) {
    // Blank and null filters are treated alike, so switching between "" and null causes no reload.
    filter = (filter == null || filter.trim().length() == 0) ? null : filter;
    if ((custumFilter != null && !custumFilter.equals(filter)) || (custumFilter == null && filter != null)) {
      // Dropping the cached table makes the next access rebuild it, together with a fresh wrapper.
      commonTable = null;
      setReloadNeeded(true);
    }
    this.custumFilter = filter;

  }

  protected CommonTable createTable() throws Exception {
    if (relationManager != null) {
      if (objectDataReader == null) {
        objectDataReader = CommonObjectDataReader.getInstance(relationManager.getClassType());
      }
      // A new wrapper over the manager's executable query is made on every call, so any earlier
      // query-based wrapper is replaced.
      queryWrapper = new ODBQueryWrapper(relationManager.getExecutableQuery());
      commonTable = new ODBTable(objectDataReader, queryWrapper,
          relationManager.getKeyNames(),
          tableLength);
      commonTable.setVegasObjectMetaData(relationManager);
      if (tableKeys == null) {
        tableKeys = relationManager.getKeyNames();
      }
      // Keeps only the table keys that the relation filter does not bind with a plain "=".
      // Example: keys {"id","year"} with filter "year = ?y". "year" is found at index 0,
      // whitespace is skipped, and "=" followed by a space causes a break without adding it, so
      // only "id" remains. "<=", ">=", "=<" and "=>" do not count as binding.
      if (rawObjectFilter != null && rawObjectFilter.trim().length() > 0) {
        ArrayList keys = new ArrayList();
        for (int i = 0; i < tableKeys.length; i++) {
          int j = rawObjectFilter.indexOf(tableKeys[i]);
          // A match at index 0 is accepted as is. A later match must follow whitespace, otherwise
          // the search moves on to the next occurrence.
          while (j > 0 && j + 1 < rawObjectFilter.length() &&
              !Character.isWhitespace(rawObjectFilter.charAt(j - 1))) {
            j = rawObjectFilter.indexOf(tableKeys[i], j + 1);
          }
          if (j >= 0) {
            int k = j + tableKeys[i].length();
            // If the key ends the filter, or only whitespace follows it, the loop ends without
            // adding the key, so it is dropped.
            for (; k < rawObjectFilter.length(); ) {
              if (Character.isWhitespace(rawObjectFilter.charAt(k))) {
                k++;
                continue;
              } else {
                if (rawObjectFilter.charAt(k) == '=' &&
                    k + 1 < rawObjectFilter.length() &&
                    rawObjectFilter.charAt(k + 1) != '<' &&
                    rawObjectFilter.charAt(k + 1) != '>') {
                  break;
                }
              }
              keys.add(tableKeys[i]);
              break;
            }
          } else {
            keys.add(tableKeys[i]);
          }
        }
        tableKeys = (String[]) keys.toArray(new String[keys.size()]);
      }
      if (tableFields == null) {
        // Table columns list the keys first and search fields list value and description first.
        // Both skip duplicates and are set only when not already set.
        tableFields = getArray(tableKeys, new String[]{valueField, descriptionField});
      }
      if (searchFields == null) {
        searchFields = getArray(new String[]{valueField, descriptionField}, tableKeys);
      }
    } else {
      // Without a reader set through setObjectDataReader, the table is built from the member type
      // found in init.
      if (objectDataReader == null) {
        commonTable = new ODBTable(collectionMemberType, queryWrapper, tableKeys, tableLength);
      } else {
        commonTable = new ODBTable(objectDataReader, queryWrapper, tableKeys, tableLength);
      }
    }
    return commonTable;
  }

  /**
   * Concatenates a and b, then removes any later repeat while keeping first-seen order. Example:
   * {"id","name"} and {"name","desc"} give {"id","name","desc"}.
   */
  private String[] getArray(String[] a, String[] b) {
    ArrayList list = new ArrayList(a.length + b.length);
    for (int i = 0; i < a.length; i++) {
      list.add(a[i]);
    }
    for (int i = 0; i < b.length; i++) {
      list.add(b[i]);
    }
    for (int i = 0; i < list.size(); i++) {
      for (int j = 0; j < i; j++) {
        if (((String) list.get(i)).equals((String) list.get(j))) {
          list.remove(i--);
          break;
        }
      }
    }
    return (String[]) list.toArray(new String[list.size()]);
  }

  /**
   * As an inner class it reads custumFilter and filterObject at each fetch, so changes take effect
   * on the next fetch.
   */
  private class ODBQueryWrapper implements ODBQuery {
    private static final long serialVersionUID = 8681198337790920198L;
    private ODBQuery q;

    public ODBQueryWrapper(ExecutableQuery query) {
      q = new ODBQueryImpl(query);
    }

    public ODBQueryWrapper(ODBQuery odbQuery) {
      this.q = odbQuery;
    }

    public Collection fetchData(String filter, String order, Map parameters, int maxObjects) throws Exception {
      // Example: custom "a=1" with incoming "b=2" gives "a=1 AND ( b=2 ) ". When one side is
      // blank, the other side is used alone.
      filter = (custumFilter == null || custumFilter.trim().length() == 0) ? filter : ((filter == null || filter.trim().length() == 0) ? custumFilter : new StringBuffer().append(custumFilter).append(" AND ( ").append(filter).append(" ) ").toString());
      String objectFilter = getObjectFilter();
      if (objectFilter != null) {
        // The object filter goes in front: "objFilter AND combined".
        filter = (filter == null || filter.trim().length() == 0) ? objectFilter : new StringBuffer().append(objectFilter).append(" AND ").append(filter).toString();
      }
      return q.fetchData(filter, order, parameters, maxObjects);
    }
  }

  /**
   * Replaces each "?key" with the value of that property of filterObject. A key runs up to a
   * space, '&', '|' or the end of the string. Example: "state = ?status and x" with status "open"
   * gives "state = 'open' and x". A Number such as 5 is inserted unquoted. A null value becomes
   * 'null', quoted.
   */
  private String getObjectFilter() throws Exception {
    if (rawObjectFilter == null || rawObjectFilter.length() == 0) {
      return null;
    }
    String filter = rawObjectFilter;
    nl.quarara.esp.util.ObjectDataReader reader = null;
    while (filter.indexOf("?") >= 0) {
      if (reader == null) {
        reader = CommonObjectDataReader.getInstance(filterObject.getClass());
      }
      int start = filter.indexOf("?") + 1;
      // A "?" as the last character stops substitution and stays in the result.
      if (start >= filter.length()) {
        break;
      }
      int end = start;
      do {
        end++;
      } while (end < filter.length() && filter.charAt(end) != ' ' && filter.charAt(end) != '&' && filter.charAt(end) != '|');
      String key = filter.substring(start, end);
      Object value = reader.getValue(filterObject, key);
      String sValue = String.valueOf(value);
      if (!(value instanceof Number)) {
        // escape embedded quotes so the value stays a single literal
        sValue = new StringBuffer().append("'").append(sValue.replace("'", "''")).append("'").toString();
      }
      // Removes the "?" and the key, then inserts the value in their place.
      filter = new StringBuffer().append(filter.substring(0, start - 1)).append(sValue).append(filter.substring(end)).toString();
    }
    return filter;
  }

  public Manager getRelationManager() {
    return relationManager;
  }

  /**
   * A reader set here before createTable replaces the lookup by class in both table branches.
   */
  public void setObjectDataReader(nl.quarara.esp.util.ObjectDataReader objectDataReader) {
    this.objectDataReader = objectDataReader;
  }
}
