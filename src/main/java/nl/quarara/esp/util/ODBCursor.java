package nl.quarara.esp.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.esp.uiobjects.KeyComperator;
import nl.quarara.esp.uiobjects.ODBQuery;

/**
 * Due to the fact that we are bound to use the lookForward cursor, we cannot prevent that forward and backward 
 * iteration will 'jump' from one selected object to another or will skip object that fall within the range of begin and and object pointer.
 * <br/>
 * So if the following specified:<br/><br/>
 * Selected object pointer: selected1<br/>
 * Backward object pointer: backWard<br/>
 * Forward object pointer: forward<br/>
 * select1 is ordered between backward and forward<br/> 
 * <br/><br/>
 * Forward iteration to backward might result in iteration from select1 to backward, with the skipping of selected1.<br/>
 * The reason for this is the fact that selected1 is not connected by comperator between forward and backward.<br/>
 * This problem could be solved by using lookback cursors (not implemented).<br/><br/>
 * To prevent confusion if necessary, it is therefore advised to uncheck 'show selected objects on top' (isSortedBySelectionFirst == true)
 */
public class ODBCursor extends AbstractCursorManager implements KeyComperator {

	private static final long serialVersionUID = -5397155482766861279L;
	private final static short BACKWARD = -1;
	private final static short FORWARD = 1;
	private final static Class[] stringArgument = {String.class};
	
	private String[] keys;
	private Class[] keyTypes;
	private ObjectDataReader reader;
	private ODBQuery odbq;
	
	private int loadFactor = 1;
	private boolean reset = true;
	private boolean asc = true;
	private boolean beginReached = false;
	private boolean endReached = false;
	
	private String orderColumn;
	private ArrayList orderColumns;
		
	private Object objectPointer = null;
	private Object columnPointerValue = null;
	private String columnPointerColumnName = null;
	private ArrayList selection = null;
	private ArrayList cache;
	
	private String preFilter;
	private String internalPreFilter;
	private Map preFilterParameters;
	private String searchFilter;
	private boolean appendingNullValues = false;
	
	public void clear() {
		this.clear(true);
	}
	
	/**
	 * @see ODBCursor#clear(boolean)
	 * @param fullClear 
	 */
	public void clear(boolean fullClear) {
		this.reset = true;
		this.endReached = false;
		this.beginReached = false;
		// clear(false) keeps the cache, so object identities survive the reset.
		if(fullClear && this.cache != null) {
			this.cache.clear();
		}
		super.clear();
	}
	
	/**
	 * All items must be present in matching ordering order<br/>
	 * 
	 * 
	 * @param reader
	 * @param odbq
	 * @param primaryKeys all keys
	 * @param pageSize
	 */
	public ODBCursor(ObjectDataReader reader, ODBQuery odbq, String[] primaryKeys, int pageSize) {
		super(pageSize);
		
		if(reader == null) throw new IllegalArgumentException("ObjectDataReader: null! Should not be null!");
		if(odbq == null) 			throw new IllegalArgumentException("ODBQuery: null! Should not be null!");
		if(primaryKeys == null)     throw new IllegalArgumentException("primaryKeys array: null! Should not be null!");
		if(primaryKeys.length == 0) throw new IllegalArgumentException("primaryKeys array length: 0! Should have length > 0!");
		this.keyTypes = new Class[primaryKeys.length];
		
		for (int i = 0; i < primaryKeys.length; i++) {
			if(primaryKeys[i] == null) throw new IllegalArgumentException("primaryKeys array contains null value at index " + i + "! Should not contain null values!");
			try {
				// Key types are resolved once here. Failures are printed and rethrown as
				// IllegalArgumentException.
				this.keyTypes[i] = reader.getType(primaryKeys[i]);
			} catch(Exception ex) {
				ex.printStackTrace();
				throw new IllegalArgumentException("primaryKeys array contains inaccessible value at index " + i +  ": " + primaryKeys[i] + "! Should not contain inaccesable values!");
			}
		}
		
		this.reader = reader;
		this.odbq = odbq;
		this.keys    = primaryKeys;
	}

	private void init() {
		this.beginReached = false;
		this.endReached = false;
		this.reset = false;
		this.appendingNullValues = false;
	}

	/**
	 * 
	 * @param nextObjectPointer		pointer to object iteration should start from. Can be null <br/>
	 */
	public void setObjectPointer(Object nextObjectPointer) {
		this.objectPointer = nextObjectPointer;
		this.reset = true;
	}

	/**
	 * reorders the collection by coulum name in complete 
	 * collection length. The original order will be deleted.
	 * 
	 * If no sorting order is present records will be ordered by the primary keys.
	 * 
	 * If the order column is identical to the preceding order,
	 * the order direction will be reversed, otherwise reset to ascending order.
	 * If the order column is set to null, 
	 * reset to original order.
	 * 
	 * @param orderColumnname contains the database column name
	 */
	public void orderByColumn(String orderColumnname) {
		// Choosing the same column again toggles the direction; a new column starts ascending.
		// Selected-first ordering is dropped either way.
		if(orderColumnname != null && orderColumnname.equals(this.orderColumn)) {
			asc = !asc;
		} else {
			this.orderColumn = orderColumnname;
			asc = true;
		}
		this.selection = null;
		this.reset = true;
	}
	
	/**
	 * To prevent confusion if necessary, it is therefore advised to uncheck 'show selected objects on top' (isSortedBySelectionFirst == true)
	 */
	public void setSelectedObjectsFirst(ArrayList selectedObjects) {
		// Also clears the object pointer, so iteration restarts from the beginning.
		this.selection = selectedObjects;
		this.reset = true;
		this.objectPointer = null;
	}
	
	/**
	 * <strong>Note: Check documentation in setSelectedObjectsFirst</strong>
	 */
	public boolean isSortedBySelectionFirst() {
		return this.selection != null;
	}
	
	/**
	 * If descending is same as current 'direction' nothing happens, otherwise 'direction' is inverted
	 * @param descending
	 */
	public void setDescending(boolean descending) {
		// asc equal to descending means the direction actually changes; only then is a reset
		// needed.
		if(this.asc == descending) {
			this.reset = true;
		}
		this.asc = !descending;
	}
	
	/**
	 * 
	 * @return descending boolean
	 */
	public boolean getDescending() {
		return !asc;
	}
	
	public String getOrderColumn() {
		return this.orderColumn;
	}
	
	/**
	 * 
	 * @param values
	 * @return a collection with selected objects on top
	 */
	private Collection addSelectedFirst(Collection values) {
		if(selection != null && selection.size() != 0) {
			ArrayList newCollection = new ArrayList(selection);
			newCollection.addAll(values);
			return newCollection;
		}
		return values;
	}
	
	/**
	 * Retrieves next page after current page<br/> 
	 * Implementations must take care of sorting order and filter values<br/>
	 * @return collection
	 */
	protected Collection addCollection(Object nextObjectPointer) throws Exception {
		return getCollection(nextObjectPointer, FORWARD);
	}

	/**
	 * Retrieves page before current page (if page could be retrieved)<br/> 
	 * Implementations must take care of sorting order and filter values<br/>
	 * @return collection
	 */
	protected Collection addCollectionBefore(Object currentObjectPointer) throws Exception {
		return getCollection(currentObjectPointer, BACKWARD);
	}
	
	protected Collection getCollection(Object pointer, short previousOrNext) throws Exception {
		// Runs before the end and begin flags are checked, so a pending reset clears them first.
		if(this.reset) {
			this.init();
		}
		if(previousOrNext == FORWARD && endReached) {
			return null;
		}
		if(previousOrNext == BACKWARD && beginReached) {
			return null;
		}
		Object oPointer = pointer;
		Object orderColumnValue = null;
		
		if(oPointer == null) {
			oPointer = objectPointer;
		} 
		
		// A forward fetch with neither an object pointer nor a column pointer starts at the first
		// row, so there is nothing before it.
		if(previousOrNext == FORWARD && oPointer == null && this.columnPointerColumnName == null) {
			this.beginReached = true;
		}
		
		StringBuffer filter = null;	
		StringBuffer order = null;
		HashMap parms = null;

		/////////////////
		// PREPROCESSING
		/////////////////
		String[] orderWithKeys = getOrderWithKeys();
		Class[]  orderWithKeyTypes = getOrderWithKeyTypes();

		if(preFilter != null && !preFilter.trim().equals("")) {
			filter = new StringBuffer(" ( " + preFilter + " ) ");
		}
		
		if(preFilterParameters != null) {
			parms = new HashMap(preFilterParameters);
		}

		if(internalPreFilter != null && !internalPreFilter.trim().equals("")) {
			if(filter == null) {
				filter = new StringBuffer(" ( " + internalPreFilter + " ) ");
			} else {
				filter.append(" && ( "); filter.append(internalPreFilter); filter.append(" ) ");
			}
		}
		
		if(searchFilter != null && !searchFilter.trim().equals("")) {
			if(filter == null) {
				filter = new StringBuffer(" ( " + searchFilter + " ) ");
			} else {
				filter.append(" && ( "); filter.append(searchFilter); filter.append(" ) ");
			}
		}

	
		// Marks where the user filters end, so the NULL follow-up query can reuse just that
		// prefix.
		int prePointerFilterEnd = (filter == null ? 0 : filter.length());
		boolean getPage;
		
		///////////////////////////
		// Append column pointer  //
		///////////////////////////
		if(this.columnPointerColumnName != null) {
			this.orderColumn = columnPointerColumnName;
			if(filter == null) {
				filter = new StringBuffer();
			} else {
				filter.append(" && ");
			}
			filter.append(orderColumn);
			
			
			Class columnType = reader.getType(columnPointerColumnName);
			// A column typed Null.class gets no comparison operator here; appendValueToFilter then
			// adds IS NULL, IS NOT NULL or a quoted value, depending on the pointer value.
			if(columnType != Null.class) {
				// Parsed as (previousOrNext == FORWARD) == asc, so ">=" is used when walking
				// forward on an ascending order or backward on a descending one, and "<="
				// otherwise.
				getPage = previousOrNext == FORWARD == this.asc;
				
				if(getPage) {
					filter.append(" >= ");
				} else {
					filter.append(" <= ");
				}
			}
			Object columnValue = getObjectValue(columnType, this.columnPointerValue);
			
			
			
			appendValueToFilter(filter, columnValue, columnType);

			// The column pointer is used for one fetch only; later pages continue from object
			// pointers.
			this.objectPointer = null;
			this.columnPointerColumnName = null;
			this.columnPointerValue = null;
			
		///////////////////////////
		// Append object pointer //
		///////////////////////////
		} else if(oPointer != null) {
			if(filter == null) {
				filter = new StringBuffer(" ( ");
			} else {
				filter.append(" && (");
			}
			
			for (int i = 0; i < orderWithKeys.length; i++) {
				boolean includePointer;
				String key;
				String comperator;
				Object value;
				
				// Add OR only to non-first sets
				if(i > 0) {
					filter.append(" || ");
				}
				
				// Groepeer sets
				if(orderWithKeys.length > 1) {
					filter.append(" ( ");
				}
				
				// The pointer row itself is included (">=" or "<=") only on the last key of each
				// set, and only when the pointer came from objectPointer rather than from the
				// caller. Example: keys [name, id], forward ascending, pointer ('b', 5) yields
				// (name > 'b') || (name == 'b' && id >= 5).
				for (int x = 0; x <= i; x++) {
					comperator = null;
					value = null;
					
					// Include object in sets
					includePointer = (x == orderWithKeys.length - 1) && pointer == null;
						
					key = orderWithKeys[x];
					
					// Once NULL values are being appended, the order column value is treated as NULL
					if(appendingNullValues && x == 0 && (previousOrNext == FORWARD) != this.asc) {
						value = null;
					} else {
						value = CommonObjectDataReader.getInstance(oPointer.getClass()).getValue(oPointer, orderWithKeys[x]);
					}
					
					// Put ands between non-first sets
					if(x > 0) {
						filter.append(" && ");
					}
					
					if (x < i) {
						comperator = " == ";
					} else {
						// The first key's comparison follows asc, but later keys follow only the
						// walk direction. This must match the order clause below, or rows are
						// skipped or repeated.
						if(x == 0) {
							orderColumnValue = value; // Save for possible NULL comperator selection
							
							// Append comperator to allow for inclusion of pointer object
							if((previousOrNext == FORWARD) == asc) {
								comperator = (includePointer ? " >=  " :  " > ");
							} else {
								comperator = (includePointer ? " <=  " :  " < ");
							}
						} else {
							if(previousOrNext == FORWARD) {
								comperator = (includePointer ? " >=  " :  " > ");
							} else {
								comperator = (includePointer ? " <=  " :  " < ");
							}
						}
					}
					Class columnType = reader.getType(key);
					// NULL is treated as the smallest value: nothing is below it, and every row is
					// at least NULL.
					if(value == null) {
						// A NULL in a non-last key of a Null.class column makes the whole set
						// false.
						if(i < orderWithKeys.length - 1 && columnType == Null.class) {
							// Filter values
							filter.append(" 1 = 0 "); // this statement must be false
						} else if(comperator.equals(" < ")) {
							filter.append(" 1 = 0 "); // nothing is smaller then NULL
						} else if(comperator.equals(" <=  ") || comperator.equals(" == ")) {
							filter.append(key + " IS NULL "); // NULL is smallest
						} else if(value == null && comperator.equals(" >=  ")) {
							filter.append(" 1 = 1 "); // on all is at least NULL
						} else if(value == null && comperator.equals(" > ")) { // every non-null
							filter.append(key + " IS NOT NULL ");
						}

					} else {
						filter.append(key + comperator);
						appendValueToFilter(filter, value, orderWithKeyTypes[x]);
						// For Null.class columns, NULL rows are also accepted after a non-null
						// pointer value.
						if(columnType == Null.class) {
							if(comperator.equals(" > ")) {
								filter.append(" || " + key + " IS NULL ");
							}
						}
					}
				}
				if(orderWithKeys.length > 1) {
					// Groepeer sets
					filter.append(" ) ");
				}
			}
			filter.append(" ) ");
		}
		
		/////////////////////////
		// Selection Priority  //
		/////////////////////////
		// append selection filters
		for (int x = 0; selection != null && x < selection.size(); x++) {
			Object selectedObject = selection.get(x);
			
			if(filter == null) {
				filter = new StringBuffer();
			} else {
				filter.append(" && ");	
			}
			filter.append(" ! ( ");
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				if(i > 0) {
					filter.append(" && ");
				}
				filter.append(key);
				filter.append(" == "); //TODO: Handle nullValues
				appendValueToFilter(filter, CommonObjectDataReader.getInstance(selectedObject.getClass()).getValue(selectedObject, key), this.keyTypes[i]);
			}
			filter.append(" ) ");
		}
		
		
		////////////////////////////////
		// Append order for data fetch //
		////////////////////////////////
		order = new StringBuffer();
		// The first key is descending when the walk runs against asc. Later keys are descending
		// only when walking backward, matching the comparisons built above.
		for (int i = 0; i < orderWithKeys.length; i++) {
			if(i > 0) {
				order.append(" , ");
			}
			order.append(orderWithKeys[i]);
			if(i == 0) { 
				if((previousOrNext == FORWARD) != this.asc) {
					order.append(" descending ");
				}
			} else if(previousOrNext == BACKWARD) {
				order.append(" descending ");
			}
		}
		
		//////////////////
		// PERFORM FETCH //
		//////////////////
		int maxObjects = loadFactor * getPageSize()+1; // + 1 for object pointer
		Collection rslt = odbq.fetchData(filter == null ? null : filter.toString(), order == null ? null : order.toString(), parms, maxObjects);
		rslt = cache(rslt);
		
			
		// Fewer rows than requested means the range is exhausted in this direction.
		if(rslt.size() < maxObjects) {
			// look for NULL values in the order column
			if((previousOrNext == FORWARD) != this.asc && this.orderColumn != null && pointer != null && !isPrimaryKeyColumn(orderColumn) && orderColumnValue != null) { // not on forward or backward pointer
				appendingNullValues = true;
				
				// Delete non-nullable value filters
				String _filter = (filter == null || prePointerFilterEnd <= 0 ? "" : filter.substring(0, prePointerFilterEnd) + " && ") + this.orderColumn + " IS NULL ";
				String _order = order == null ? null : order.toString();
				
				Collection rslt2 = odbq.fetchData(_filter, _order, parms, maxObjects);
				ArrayList total = new ArrayList(rslt); total.addAll(rslt2);
				rslt = total;
				
				// The end or begin flag is set only once the NULL rows are exhausted as well.
				if(rslt2.size() < maxObjects) { // all null values processed
					if(previousOrNext == FORWARD) {
						endReached = true;
					} else {
						beginReached = true;
					}
				}
			} else {
				if(previousOrNext == FORWARD) {
					endReached = true;
				} else {
					beginReached = true;
				}
			}
		}
		// Selected objects go on top only for a forward fetch without a caller pointer.
		if(previousOrNext == FORWARD && pointer == null) {
			return addSelectedFirst(rslt);
		} else {
			return rslt;
		}
	}
	
	private boolean isPrimaryKeyColumn(String orderColumn) {
		for (int i = 0; i < keys.length; i++) {
			if(keys[i] != null && keys[i].equals(orderColumn)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Filter<orderKeys>, so an appropriate page can be fetched 
	 * @return order keys
	 * @throws Exception
	 */
	private String[] getOrderWithKeys() throws Exception {
		return (String[])getOrderWithKeys(false);
	}
	
	private Class[] getOrderWithKeyTypes() throws Exception {
		return (Class[])getOrderWithKeys(true);
	}
	
	/**
	 * Filter<orderKeys>, so an appropriate page can be fetched 
	 * @return order keys
	 * @throws Exception
	 */
	private Object[] getOrderWithKeys(boolean typesOnly) throws Exception {
		int i = 0;
		
		// Several order columns are used only when no single order column is set. Example:
		// orderColumns [name, b] and keys [a, b] give [name, b, a].
		if(this.orderColumns != null && !this.orderColumns.isEmpty() && (this.orderColumn == null || this.orderColumn.equals(""))) {
			Class[] orderAndKeyTypes = new Class[this.orderColumns.size() + (int) java.util.Arrays.stream(this.keys).filter(k -> !this.orderColumns.contains(k)).count()];
			String[] orderAndKeys    = new String[orderAndKeyTypes.length];
			
			
			Object[] sortOrder = this.orderColumns.toArray();
			for (i = 0; i < sortOrder.length; i++) {
				orderAndKeys[i]    = (String)sortOrder[i];
				orderAndKeyTypes[i] = reader.getType(orderAndKeys[i]);
			}

			// now add all other keys in primary key order
			for (int j = 0; j < this.keys.length; j++) {
				if(!orderColumns.contains(this.keys[j])) {
					orderAndKeys[i]     = this.keys[j];
					orderAndKeyTypes[i] = reader.getType(orderAndKeys[i]);
					i++;
				}
			}
			if(typesOnly) {
				return orderAndKeyTypes;  
			}
			
			return orderAndKeys;
		}
		
		// Column pointer column name has preference above 'global' columnname
		if(this.columnPointerColumnName != null) this.orderColumn = columnPointerColumnName;
		// With no order column, or when it equals the first key, ordering is by the keys alone.
		if(this.orderColumn == null || this.orderColumn.equals("") || keys.length > 0 && keys[0].equals(orderColumn)) {
			if(typesOnly) {
				return this.keyTypes;  
			}
			
			return this.keys;
		}

		boolean keysContainOrder = false;
		for (i = 0; i < keys.length; i++) {
			if(keys[i].equals(orderColumn)) {
				keysContainOrder = true;
				break;
			}
		}
		
		if(typesOnly) {
			// The array has one extra slot unless the order column is itself a key. Example: keys
			// [a, b] with order b give [b, a], and with order c give [c, a, b].
			Class[] orderAndKeyTypes = new Class[keyTypes.length + (keysContainOrder ? 0 : 1) ];
			orderAndKeyTypes[0] = reader.getType(orderColumn);
			
			// n starts at 1 because slot 0 holds the order column.
			for (int n = 1, j = 0; j < keys.length; j++) {
				if(!keys[j].equals(this.orderColumn)) {
					orderAndKeyTypes[n++] = keyTypes[j];
				}
			}
			return orderAndKeyTypes;
		}
		
		String[] orderAndKeys = new String[keys.length + (keysContainOrder ? 0 : 1) ];
		orderAndKeys[0] = orderColumn;
		
		for (int n = 1,j = 0; j < keys.length; j++) {
			if(!keys[j].equals(this.orderColumn)) {
				orderAndKeys[n++] = keys[j];
			}
		}
		return orderAndKeys;
	}

	/**
	 * 
	 * @param collection
	 * @return synced argument
	 */
	protected Collection cache(Collection collection) {
		// Replaces each fetched object with the cached instance that has the same key, so an
		// object keeps one identity across pages. Unseen objects are added to the cache. Each
		// object is compared with the whole cache.
		if(this.cache == null) {
			this.cache = new ArrayList();
		}
		ArrayList rslt = new ArrayList();
		
		// Sync memory addresses
		Iterator it = collection.iterator();
		while(it.hasNext()) {
			Object obj = it.next();
			boolean found = false;
			for (int i = 0; i < cache.size(); i++) {
				if(hasSameKey(obj, cache.get(i))) {
					rslt.add(cache.get(i));
					found = true;
					break;
				}
			}
			if(!found) {
				rslt.add(obj);
				cache.add(obj);
			}
		}
		return rslt;
	}
	
	protected boolean hasSameKey(Object obj1, Object obj2) {
		
		if(super.equals(obj1, obj2)) {
			return true;
		}
		
		try {
			// All keys must match. Two null values for the same key throw, and every exception is
			// rethrown as RuntimeException.
			for (int i = 0; i < keys.length; i++) {
				Object v1 = reader.getValue(obj1, keys[i]);
				Object v2 = reader.getValue(obj2, keys[i]);
				
				if(v1 == null && v2 == null) {
					throw new RuntimeException("Primary key getter get" + firstToUpperCase(keys[i]) + "() returned null!!");
				}
				
				if(!v1.equals(v2)) {
					return false;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("Unexpected error: " + ex.getMessage() + "!!. Check error logs!");
		}
		return true;
	}

	public boolean isResetted() {
		return this.reset;
	}
	
	private static String firstToUpperCase(String param) {
		if(param != null) {
			//upper first char 
			if(Character.isLowerCase(param.trim().charAt(0))) {
				param = param.trim();
				param = new StringBuffer().append(param.substring(0,1).toUpperCase())
				                          .append(param.substring(1))
				                          .toString();
			}
		} 
		return param;
	}
	
	/**
	 *  loadFactor defines the number of objects in a request.
	 *  The pageSize will be multiplied with this factor to request an amount of data
	 * @param loadFactor
	 */
	public void setLoadFactor(int loadFactor) {
		// Values below 1 are raised to 1, so each request asks for at least pageSize + 1 rows.
		this.loadFactor = loadFactor < 1 ? 1 : loadFactor; 
	}
	
	/**
	 * @see ODBCursor#setLoadFactor(int).
	 * @return load factor
	 */
	public int getLoadFactor() {
	    return this.loadFactor;
	}

	/**
	 * Filter<filter>, prefilter contains a filter, which is always applied to the service.
	 *
	 */
	public void setFilter(String filter, Map parameters) {
		// A reset happens only when the filter text changes; new parameters alone do not reset.
		if((preFilter == null) != (filter == null) || (preFilter != null && !preFilter.equals(filter))) {
			this.reset = true;
		}
		preFilter = filter;
		preFilterParameters = parameters;
	}
	
	/**
	 * 
	 * @return prefilter
	 */
	public String getFilter() {
		return preFilter;
	}
	
	/**
	 * 
	 * @return prefilter parameters
	 */
	public Map getFilterParameters() {
		return this.preFilterParameters;
	}
	
	/**
	 * Sets a column comperator pointer<br/>
	 * Makes sure there are no duplicates in combination with the object pointer<br/>
	 * This means that the object pointer should filter on columnName == valueObject<br/>
	 * @param columnName
	 * @param valueObject
	 * @param asc if true ascending
	 */
	public void setPointer(String columnName, Object valueObject, boolean asc) {
		this.columnPointerColumnName = columnName;
		this.columnPointerValue = valueObject;
		// The pointer's direction replaces the current one, and any object pointer is dropped.
		this.asc = asc;
		this.objectPointer = null;
		this.reset = true;
	}
	
	private static Object getObjectValue(Class type, Object value) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
		// Converts the pointer value to the column type. Primitives are parsed from
		// String.valueOf; other types try a String constructor, then a static valueOf(String),
		// then a static parse(String). Returns null if none exists.
		if (value != null && !value.getClass().isAssignableFrom(type)) { 
			if (type == String.class) {
				return value instanceof String ? value : String.valueOf(value);	
			} else if(type == Null.class) {
				return value;
			} else {
				if (type != null && type.isPrimitive()) {
					if (type == int.class) {
						return new Integer(String.valueOf(value)); 
					} else if (type == long.class) {
						return new Long(String.valueOf(value)); 
					} else if (type == short.class) {
						return new Short(String.valueOf(value)); 
					} else if (type == float.class) {
						return new Float(String.valueOf(value)); 
					} else if (type == double.class) {
						return new Double(String.valueOf(value)); 
					} else if (type == char.class) {
						String stringValue = String.valueOf(value);
						// An empty string becomes a space.
						return new Character(stringValue.length() == 0 ? ' ' : stringValue.charAt(0));
					} else if (type == byte.class) {
						return new Byte(String.valueOf(value));
					} else if (type == boolean.class) {
						return new Boolean(String.valueOf(value));
					}
				}
				try {
					Constructor constructor = type.getConstructor(stringArgument);
					return constructor.newInstance(new Object[] {value});
				} catch (NoSuchMethodException ex) {
					// try a valueOf(String) method.
					try {
						Method method = type.getMethod("valueOf", stringArgument);
						if (method.getReturnType() == type
								&& Modifier.isStatic(method.getModifiers())) {
							return method.invoke(null, new Object[] { value });
						}
					} catch (NoSuchMethodException e) {
					}
					// try a parse(String) method.
					try {
						Method method = type.getMethod("parse", stringArgument);
						if (method.getReturnType() == type
								&& Modifier.isStatic(method.getModifiers())) {
							return method.invoke(null, new Object[] { value });
						}
					} catch (NoSuchMethodException ignored) {
					}
				}
				return null;
			}
		} else {
			return value;
		}
	}
	
	private void appendValueToFilter(StringBuffer filter, Object value, Class clss) {
		if(value == null) {
			filter.append("null");
		} else if(clss == String.class && value instanceof String) {
			// Strings are quoted with single quotes doubled, for example it's becomes 'it''s'.
			filter.append("'" + escape(String.valueOf(value)) + "'");
		} else if(clss == Time.class && value instanceof Time) {
			filter.append("'" + ((Time)value).toString() + "'");
		} else if(clss == Date.class && value instanceof Date) {
			filter.append("'" + ((Date)value).toString() + "'");
		} else if(clss == java.util.Date.class && value instanceof java.util.Date) {
			// Sent as a java.sql.Date string (yyyy-mm-dd), so the time of day is not part of the
			// filter.
			filter.append("'" + new Date(((java.util.Date)value).getTime()).toString()  + "'");
		} else if(clss == Null.class) {
			// For Null.class columns, "" and "IS NOT NULL" both give IS NOT NULL, and "IS NULL"
			// gives IS NULL.
			if (value.equals("")) {
				filter.append(" IS NOT NULL");
			} else if (value.equals("IS NOT NULL")) {
				filter.append(" IS NOT NULL");
			} else if (value.equals("IS NULL")) {
				filter.append(" IS NULL");
			} else {
				filter.append("'" + escape(String.valueOf(value)) + "'");
			}
		} else { // number
			filter.append(String.valueOf(value));
		}
	}
	
	protected boolean equals(Object obj1, Object obj2) {
		return hasSameKey(obj1, obj2);
	}
	
	public void setInternalFilter(String filterString) {
		this.internalPreFilter = filterString;
		this.reset = true;
	}
	
	public String getInternalFilter() {
		return this.internalPreFilter;
	}
	
	/**
	 * 
	 * @param value
	 * @return escaped value
	 */
	private static String escape(String value) {
		// Returns the same string when there is no quote to double.
		if(value.indexOf('\'') < 0) {
			return value;
		} else {
			StringBuffer escaped = new StringBuffer();
			for (int i = 0; i < value.length(); i++) {
				if(value.charAt(i) == '\'') {
					escaped.append('\'');
				}
				escaped.append(value.charAt(i));
			}
			return escaped.toString();
		}
	}
	
	public void setSearchFilter(String filterString) {
		// Uses |= so a reset that is already pending is not cleared.
		this.reset |= filterString == null ? this.searchFilter != null : !filterString.equals(this.searchFilter);
		this.searchFilter = filterString;
	}
	
	public String getSearchFilter() {
		return this.searchFilter;
	}
	
	public void clearSearchFilter() {
		this.reset |= searchFilter != null;
		this.searchFilter = null;
	}
	
	public boolean compare(Object object, Object object2) {
		return hasSameKey(object, object2);
	}
	
	/**
	 * Removes the object from this collection
	 */
	public void removeObject(Object objectToRemove) {
		super.removeObject(objectToRemove);
		if(this.cache != null) {
			this.cache.remove(objectToRemove);
		}
		
	}
	
	public String[] getKeys() {
		return keys;
	}
	
	/**
	 * Set new order columns
	 * @param columnNames
	 */
	public void setOrderColumns(ArrayList columnNames) {
		this.orderColumns = columnNames;
		// Clearing the single order column lets the multi-column branch of getOrderWithKeys apply.
		this.orderColumn = null;
		this.columnPointerColumnName = null;
		this.reset = true;
	}
}
