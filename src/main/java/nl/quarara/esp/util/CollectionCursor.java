package nl.quarara.esp.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Pattern;

import nl.quarara.jeelog.Log;

public class CollectionCursor extends AbstractCursor  {
	private static final long serialVersionUID = 3402956315342802665L;
	private ArrayList list = null;
	private ArrayList selection = null;
	private Collection collection = null;
	
	private String orderByColumn = null;
	private Object fromObject = null;
	private Object fromValue = null;	
	
	private String searchFilterColumnName = null;
	private String searchFilterColumnValue = null;
		
	private boolean reset = true;
	private boolean asc = true;
	private int next = 0;
	private int previous = 0;

	private TreeMap _helpTreeMap = null;
	private ArrayList _helpList = null;

	private Transformer generalKeyTransformer;
	private Transformer columnKeyTransformer;
	private ObjectDataReader reader;	
	private Comparator comparator;
	



	public CollectionCursor(ObjectDataReader reader, Collection collection, int pageSize) {
		super(pageSize);
		this.collection = collection;
		list = new ArrayList();
		this.reader = reader;
		
		if(reader == null)
			throw new IllegalArgumentException("ObjectDataReader: null");
		if(collection == null)
			throw new IllegalArgumentException("Collection: null");
	}
//   END CONSTRUCTORS
	
    
    public void clear() {
        super.clear();
        reset = true;
		next = 0;
		previous = 0;
    }
        
        
	/*
	*	Description: get the collection
	*/
	public Collection getCollection() {
		return(collection);
	}
	
	/*
	*	Description: Sets the descending flag to order by ASC or DESC.
	*	@var boolean descending: True if descending order is required, false by default
	*	@return void
	*/
	public void setDescending(boolean desc) {
		// asc == desc means the requested direction differs from the current one, so only a real
		// change forces a rebuild.
		if (this.asc == desc) {
			reset = true;
		}
		this.asc = !desc;
	}

	
	/*
	*	Description: Sets the pointer to specified object so addObject will start at that position of the collection.
	*	@var Object object: The Object representing the pointer position
	*	@return void
	*/
	public void setObjectPointer(Object object) {
		this.fromObject = object;
		this.fromValue = null;
		this.reset = true;
	}	
	
	
	/*
	*	Description: Sets a specific order column and init.
	*	@var String columnName:	Name of persistent attribute
	*	@var Object value:	Value of persistent attribute
	*	@var boolean ascending: True if ascending order is required
	*	@return void
	*/
	public void setPointer(String columnName, Object value, boolean ascending) {
		this.fromObject = null;
		this.fromValue = value;
		this.reset = true;
		this.asc = ascending;
		this.orderByColumn = columnName;
		// A column pointer drops any selection-first ordering.
		this.selection = null;
	}



	/*
	*	@var ArrayList selectedObjects: array of objects wich are placed in front of the cursor.
	*	@return void
	*/
	public void setSelectedObjectsFirst(ArrayList selectedObjects) {
		this.reset = true;
		this.fromObject = null;
		this.fromValue = null;
		this.selection = selectedObjects;
	}
	
	/*
	*	Description: Gets if the current order is ascending or descending
	*	@return boolean: True if descending order is required, false by default
	*/
	public boolean getDescending() {
		return(!this.asc);
	}
	

	/*
	*	Description: Gets the current order column
	*	@return String:	The order column
	*/
	public String getOrderColumn() {
			return(this.orderByColumn);
	}



	/*
	*	Description: Gets if the cursor is sorted by selection
	*	@return boolean: True if cursor is sorted by selection-cursor object.
	*/
	public boolean isSortedBySelection() {
		return (selection != null);
	}


	/*
	*	Description: clears the selection-cursor
	*	@return void
	*/
	public void clearSelection() {
		selection = null;
	}


/*
	*	Description: Sorts the collection by specified column (toggles ASC/DESC). If current order was not set, ASC will be set. 
	*	@var String columnName: Name of persistent attribute that is '.' seperated wich is necessary columns to get from, for instance Patient.person.birthday
	*	@var Transformer keyTransformer: Transformer applied to the keys of this column
	*	@return void
	*/
	public void orderByColumn(String columnName, Transformer keyTransformer) {
		//if the orderbycolumn is already used
		if ((orderByColumn != null) && (orderByColumn.equals(columnName))) {
			// Passing asc flips the direction: setDescending(true) when ascending,
			// setDescending(false) when descending. Either way it sets reset.
			setDescending(asc); //toggle asc
			selection = null;
		}else if(orderByColumn != columnName){ 
			//else the orderbycolumn is other than current
			this.reset = true;
			this.orderByColumn = columnName;
			this.asc = true;
			this.selection = null;
		}

		// Replaced even when the column is unchanged. Null falls back to the general transformer.
		columnKeyTransformer = keyTransformer;
	}
	
	
	
      
    /*
    *	Description: Returns true if no operations (next, previous, order) 
    *    			 were done yet on this cursor, false otherwise.
    *    @return boolean
    */
    public boolean isResetted() {
        return(this.reset);
    }

    /*
	*	Description: Sets previous (max pagesize objects) to the page.
	*/
	protected void addBefore() {
		if(reset){
			this.init();
		}
		short teller=0;
		if (list.size() > 0) {
			// previous is decremented before use, so objects are added walking backwards from the
			// start position.
			while(previous > 0 && teller++ <= this.getPageSize()) {
				super.addObjectBefore(list.get(--previous));
			}
		}
	}

	/*
	*	Description: Sets next (max pagesize objects) to the page.
	*/
	protected void add() {
		if(reset){
			this.init();
		}
		short teller=0;
		while (next < list.size() && (teller++ <= this.getPageSize())) {
			super.addObject(list.get(next++));
		}
	}

	
	private Transformer getKeyTransformer() {
		if (columnKeyTransformer != null) {
			return columnKeyTransformer;
		}
		return generalKeyTransformer;
	}



	private Object transformKey(Object key) {
		if (getKeyTransformer() == null) {
			return key;
		}
		// A transformer returning null leaves the key untransformed.
		Object key2 = getKeyTransformer().transform(key);
		if (key2 != null) {
			return key2;
		}
		return key;
	}
	

	/**
	 * The map is reused between calls. Its contents are valid only until the next call.
	 */
	private TreeMap getClearedTreeMap() {
		if (_helpTreeMap == null) {
			_helpTreeMap = new TreeMap();
		}else{
			_helpTreeMap.clear();
		}
		return _helpTreeMap;
	}
	

	private ArrayList getClearedList() {
		if (_helpList == null) {
			_helpList = new ArrayList();
		}else{
			_helpList.clear();
		}
		return _helpList;
	}

	//filters the contents of the collection
	private Collection filter(Collection collection) {
		// Filtering applies only when both name and value are set. Matching is on lowercased text,
		// and Dates match on their yyyy-MM-dd form.
		if (searchFilterColumnName != null && searchFilterColumnValue != null) {
			
			String selection = searchFilterColumnValue.toLowerCase();
			REV rev = null;
			try {
				// If the pattern cannot be compiled, rev stays null and a plain substring match is
				// used instead.
				rev = new REV(selection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ArrayList newCollection = new ArrayList();
			try {
				Iterator iter = collection.iterator();
				while (iter.hasNext()) {
					Object o = iter.next();			
					Object value = reader.getValue(o, searchFilterColumnName);
					
					String s;
					if (value instanceof Date) {
						s = new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
					}else{
						s = String.valueOf(value).toLowerCase();
					}
					
					if (rev != null) {
						if (rev.check(s)) {
							newCollection.add(o);
						}
					} else {
						if (String.valueOf(value).toLowerCase().indexOf(selection) >= 0) {
							newCollection.add(o);
						}						
					}
				}
			} catch (Exception e) {
				// An exception while reading stops the scan, and the objects matched so far are
				// returned.
				Log.error(e);
			}			
			
			return newCollection;
			
		}
		return collection;
	}


	
	/*
	* Sort the contents of the collection into the list.
	*/
	private void init() {
		// Rebuilds list from the collection: filter, then selection-first, sorted or plain order,
		// then reversal, then the start position. Every setter that changes any of these sets
		// reset so this runs again on the next add or addBefore.
		Object key;
		
		list.clear();
		
		ESPComparator eSPComparator = new ESPComparator();
		
		if (orderByColumn == null && selection == null) {
			list.addAll(filter(collection));			
		}else if (selection != null) {
			TreeMap treeMap = getClearedTreeMap();
			ArrayList entrys = new ArrayList(filter(collection));
			for (int i = 0; i < selection.size(); i++) {
				// Integer keys 0..n-1 keep the selection first, in its given order. The remaining
				// entries follow in their filtered order from index selection.size(). The remove
				// call takes out only the first equal occurrence.
				treeMap.put(new Integer(i), selection.get(i));
				entrys.remove(selection.get(i));
			}
			for (int x = 0; x < entrys.size(); x++) {
				treeMap.put(new Integer(selection.size() + x), entrys.get(x));
			}
			list.addAll(treeMap.values());			
		}else{
			TreeMap treeMap;
			if (this.comparator != null) {
				treeMap = new TreeMap(comparator);
			}else{
				treeMap = new TreeMap(eSPComparator);
			}
			
			Iterator it = filter(collection).iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				key = getKey(obj);
				// String keys are lowercased so sorting ignores case. Objects with equal keys
				// share one list in the TreeMap, because a plain put would drop all but one of
				// them. Within a list they keep their filtered order.
				key = (key instanceof String) ? ((String) key).toLowerCase() : key;

				List hList;
				if (treeMap.containsKey(key)) {
					hList = (List) treeMap.get(key);
				}else{
					hList = new ArrayList();
					treeMap.put(key, hList);
				}
				hList.add(obj);
			}
			it = treeMap.values().iterator();
			while (it.hasNext()) {
				List hList = (List) it.next();
				list.addAll(hList);
			}
		}

		//reverse arraylist when needed
		if(selection == null && !asc){
			ArrayList hList = getClearedList();
			hList.addAll(list);
			list.clear();
			for (int i = hList.size()-1; i >= 0; i--) {
				list.add(hList.get(i));
			}
		}

		this.previous = 0;
		this.next = 0;

		if (fromObject != null) {
			int i = 0;
			int pointer = -1;
			for (i = 0; i < list.size(); i++) {
				// An object that is not found leaves both counters at 0, so paging starts from the
				// top.
				if (eSPComparator.equals(fromObject, list.get(i))) {
					pointer = i;
					break;		
				}
			}
			if (pointer > -1) {
				previous = pointer;
				next = pointer;
			}
		}else if (fromValue != null) {
			int i = 0;
			int pointer = -1;
			Object value = transformKey(fromValue);
			for (i = 0; i < list.size(); i++) {
				key = getKey(list.get(i));
				// The pointer goes to the first entry at or past fromValue in the current
				// direction. For example, ascending keys 3,5,8 with value 4 give pointer 1. If
				// nothing qualifies, both counters stay at 0.
				if ((asc && eSPComparator.compare(key, value) >= 0) || 
						(!asc && eSPComparator.compare(key, value) <= 0)) {
					pointer = i;
					break;
				}
			}
			if (pointer > -1) {
				previous = pointer;
				next = pointer;
			}
		}

		// Equal sizes mean the filter removed nothing, so the sorted order is written back into
		// the caller's collection, which must then accept clear and addAll.
		if (collection.size() == list.size()) {
			collection.clear();
			collection.addAll(list);
		}
		
		reset = false;
	}
	
	
	
	private Object getKey(Object object) {
		Object key;
		Object value;
		try {
			value = reader.getValue(object, this.orderByColumn);
			key = transformKey(value);
		} catch (Exception e) {
			Log.error(e);
			e.printStackTrace();
			// A failing read aborts the whole rebuild rather than skipping the object.
			throw new RuntimeException("Unexpected exception initialising CollectionCursor: "+e.getMessage()+
					"!! See log file for details.");
		}
		return key;
	}
	
	


	/*
	*    Description: Add a collection of objects to the collection
	*/
	public void addObjectsToCollection(Collection addition) {
		if(collection == null)
			collection = new ArrayList();
		collection.addAll(addition);
		this.reset = true;
	}
	
	/*
	*    Description: Add an object to the collection
	*/
	public void addObjectToCollection(Object object) {
		if(collection == null)
			collection = new ArrayList();
		collection.add(object);
		this.reset = true;
	}
	
	/**
	 * Removes object from collection and holderlist
	 * @param object
	 */
	public void removeObject(Object object) {
		if(collection != null) 
			collection.remove(object);
		super.removeObject(object);
	}
	
	/*
	*    Description: Sets the key transformer used when no column key transformer is set
	*/
	public void setGeneralKeyTransformer(Transformer transformer) {
		this.generalKeyTransformer = transformer;
	}

	public void setSearchFilter(String columnName, String value) {
		searchFilterColumnName = columnName;
		searchFilterColumnValue = value;
		fromObject = null;
		fromValue = null;
		selection = null;
		reset = true;
	}

	public void clearSearchFilter() {
		// A rebuild is forced only when a filter was actually set.
		reset |= (searchFilterColumnName != null || searchFilterColumnValue != null);
		searchFilterColumnName = null;
		searchFilterColumnValue = null;
	}


	static class REV {

		/**
		 * Static cache keyed by the lowercased filter text, shared by all cursors.
		 */
		private static HashMap regularExpressions = new HashMap();
		
		private SimpleRegularExpression simpleRegularExpresion;
		
		
		public REV(String pattern) throws Exception {
			simpleRegularExpresion = getSimpleRegularExpression(pattern);
		}
		
		public boolean check(Object value) throws Exception {
			return simpleRegularExpresion.match(String.valueOf(value));
		}
		
		private static SimpleRegularExpression getSimpleRegularExpression(String pattern) throws Exception {
			SimpleRegularExpression sre;
			
			sre = (SimpleRegularExpression) regularExpressions.get(pattern);
			
			if (sre == null) {
				
				try {
					sre = new DefaultSimpleRegularExpressionImpl(translate(pattern));					
				} catch (ClassNotFoundException e) {
				}
				if (sre == null) {
					try {
						sre = new JakartaSimpleRegularExpressionImpl(translate(pattern));					
					} catch (ClassNotFoundException e) {
					}
				}
				if (sre == null) {
					throw new Exception("No support found for regular expressions." +
							" Either use j2sdk 1.4.2 or higher" +
							" or add jakarta-regular-expresions library to your lib directory!");
				}
				regularExpressions.put(pattern, sre);
			}
			return sre;
		}
		
		
		/**
		 * Translates a pattern containing simple wildcards ('*'
		 * and '?') to a regular expression.
		 *
		 * The characters ".^${}[]|" are escaped, '*' is replaced by
		 * '.*', that is zero or more instances of any character,
		 * and '?' by '.'.
		 */
		private static String translate(String pattern) {
			// These forms, checked before trimming, select empty values only.
			if ("*''*".equals(pattern) || "*\"\"*".equals(pattern)) {
				return "^$";
			}
		
			pattern = pattern.trim();
		
			StringBuffer buffer = new StringBuffer();
			boolean escaped = false;
		
			// A leading or trailing '*' is dropped together with its anchor. For example, "*abc*"
			// gives the unanchored "abc", "ab*c?" gives "^ab.*c.$", and "*" alone gives "", which
			// matches everything.
			int start = pattern.startsWith("*") ? 1 : 0;
			int end = pattern.endsWith("*") ? pattern.length() - 1 : pattern.length();
			
			if(!pattern.startsWith("*"))buffer.append("^");
		
			for (int i = start; i < end; i++) {
				char c = pattern.charAt(i);
		
				if (escaped) {
					// "\*" and "\?" become literal '*' and '?'. A backslash before any other
					// character becomes a literal backslash.
					if ("*?\\".indexOf(c) < 0) {
						buffer.append("\\");
					}
					buffer.append(c);
					escaped = false;
				}
				else {
					if (c == '*') {
						buffer.append(".*");
					}
					else if (c == '?') {
						buffer.append(".");
					}
					else if (".^${}[]|".indexOf(c) >= 0) {
						buffer.append("\\" + c);
					}
					else {
						buffer.append(c);
					}
					escaped = (c == '\\');
				}
			}
			if(!pattern.endsWith("*"))buffer.append("$");
			return buffer.toString();
		}
		
		
	}
	
	
	
	private static class DefaultSimpleRegularExpressionImpl implements SimpleRegularExpression {
		
		private Object regexPattern;

		public DefaultSimpleRegularExpressionImpl(String pattern) throws Exception {
			regexPattern = Pattern.compile(pattern);
		}
		
		public boolean match(String string) throws Exception {
			// find() rather than matches(), so an unanchored pattern matches anywhere in the text.
			return ((Pattern) regexPattern).matcher(string).find();
		}
		
		
	}



	private static class JakartaSimpleRegularExpressionImpl implements SimpleRegularExpression {
		
		private Object re;
		private Method match; 

		public JakartaSimpleRegularExpressionImpl(String pattern) throws Exception {
			// Loaded by reflection so there is no compile-time dependency on org.apache.regexp. A
			// missing class surfaces as ClassNotFoundException, which getSimpleRegularExpression
			// catches.
			Class REClass = this.getClass().getClassLoader().loadClass("org.apache.regexp.RE");
			Constructor REConstructor;
			REConstructor = REClass.getConstructor(new Class[] { String.class });
			re = REConstructor.newInstance(new Object[] { pattern });
			match = REClass.getMethod("match", new Class[] { String.class });
		}
		
		public boolean match(String string) throws Exception {
			return Boolean.TRUE.equals(match.invoke(re, new Object[] { string }));
		}
		
		
	}

	
	
	private interface SimpleRegularExpression {
		boolean match(String string) throws Exception;
	}


}
