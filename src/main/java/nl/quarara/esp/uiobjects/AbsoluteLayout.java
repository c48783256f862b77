package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A layout in which the exact place can be set of a component
 */ 
public class AbsoluteLayout extends UIObject {
	private static final long serialVersionUID = -955327425535491320L;
	protected static final String tag = "absolute-layout";
	private static final String ATTRIBUTE_LOCKED = "locked";
	private static final String ATTRIBUTE_SELECTOR = "selector";
	public static final String ATTRIBUTE_LABEL = "label";
	/** an input field in a cell with this attribute is required */
	public static final String ATTRIBUTE_REQUIRED = "required";
	/** cells can be styled using the css class attribute */
	public static final String ATTRIBUTE_CSS_CLASS = "class";

	private String layout;
	private String abslayoutParameterPrefix;
	private StringBuffer tempBuffer = new StringBuffer();
	protected HashMap layoutMap = new HashMap();

	/**
	 * Creates an uninitialized AbsoluteLayout.
	 * @throws Exception if an error occurs constructing the AbsoluteLayout.
	 */
	public AbsoluteLayout() throws Exception {
	}

	/**
	 * Creates an uninitialized AbsoluteLayout and sets the locked attribute.
	 * @param locked the locked attribute.
	 * @throws Exception if an error occurs constructing the AbsoluteLayout.
	 */
	public AbsoluteLayout(boolean locked) throws Exception {
		// No children exist yet, so this only sets the attribute.
		setLocked(locked);
	}

	/**
	 * Creates an AbsoluteLayout with the specified name.
	 * @param name the name of the AbsoluteLayout.
	 * @throws Exception if an error occurs constructing the AbsoluteLayout.
	 */
	public AbsoluteLayout(String name) throws Exception {
		super.setName(name);
		// Prefix used by updateField to pick out this layout's request parameters.
		abslayoutParameterPrefix = new StringBuffer().append(name).append("$").toString();
	}

	/**
	 * Creates an AbsoluteLayout with the specified name and supplied layout.
	 * @param name the name of the AbsoluteLayout.
	 * @param layout the layout of the AbsoluteLayout.
	 * @see #setLayout
	 * @throws Exception if an error occurs constructing the AbsoluteLayout.
	 */
	public AbsoluteLayout(String name, String layout) throws Exception {
		this(name);

		// set layout
		if (layout != null) {
			setLayout(layout);
		}
	}

	/**
	 * Creates an AbsoluteLayout with the specified name and layout and sets the 
	 * locked attribute.
	 * @param name the name of the AbsoluteLayout.
	 * @param layout the layout string.
	 * @param locked the locked attribute.
	 * @throws Exception if an error occurs constructing the AbsoluteLayout.
	 */
	public AbsoluteLayout(String name, String layout, boolean locked) throws Exception {
		this(name);

		// set layout
		if (layout != null) {
			setLayout(layout);
		}
		// Applied after the layout so the attribute is set last. setLayout adds no children, so no
		// child is changed here.
		setLocked(locked);
	}

	/**
	 * Clears the layout of the AbsoluteLayout.
	 */
	public void clear() {
		// Clearing the cache along with the map and children keeps getLayoutString from returning
		// a stale layout.
		layout = null;
		layoutMap.clear();
		uiObjects.clear();
	}

	/**
	 * Sets the width of the AbsoluteLayout.
	 * @param width the width of the AbsoluteLayout in pixels.
	 * @return the AbsoluteLayout with width modified.
	 */
	public AbsoluteLayout setWidth(int width) {
		setAttribute("width", String.valueOf(width));
		return this;
	}

	/**
	 * Sets the height of the AbsoluteLayout.
	 * @param height the height of the AbsoluteLayout in pixels.
	 * @return the AbsoluteLayout with height modified.
	 */
	public AbsoluteLayout setHeight(int height) {
		setAttribute("height", String.valueOf(height));
		return this;
	}

	/**
	 * Sets all selectable attributes at once.
	 * @param selector the selectable attributes as String.
	 * @return the AbsoluteLayout with selectable attributes set. 
	 */
	public AbsoluteLayout setSelector(String selector){
		setAttribute(ATTRIBUTE_SELECTOR, selector);
		return this;
	}

	/**
	 * Returns the width of the AbsoluteLayout.
	 * @return the width of the AbsoluteLayout as String.
	 */
	public String getWidth() {
		return getAttribute("width");
	}

	/**
	 * Returns the height of the AbsoluteLayout.
	 * @return the height of the AbsoluteLayout as String.
	 */
	public String getHeight() {
		return getAttribute("height");
	}

	/**
	 * Returns the selector attribute.
	 * @return the selector attribute as String.
	 */
	public String getSelector(){
		return getAttribute(ATTRIBUTE_SELECTOR);
	}

	/**
	 * Tells if this AbsoluteLayout is locked.
	 * @return locked true if the locked attribute equals "true", else false.
	 */
	public boolean isLocked() {
		return "true".equals(getAttribute(ATTRIBUTE_LOCKED));
	}

	/**
	 * Enables or disables the AbsoluteLayout.
	 * <ul>
	 * <li> UIObjects are disabled when the AbsoluteLayout is enabled.
	 * <li> UIObjects are enabled when the AbsoluteLayout is disabled.
	 * </ul>
	 * @see #setDisabled(boolean)
	 * @param locked the locked attribute.
	 * @return the AbsoluteLayout with locked value set.
	 */
	public AbsoluteLayout setLocked(boolean locked) {
		// Null is stored when unlocked, and isLocked only accepts "true".
		setAttribute(ATTRIBUTE_LOCKED, (locked?"true":null));
		ArrayList uiObjects = this.getUIObjects(true);
		for (int i = 0; i < uiObjects.size();i++) {
			UIObject uiObject =(UIObject)uiObjects.get(i) ;
			if (uiObject instanceof ContextMenu) {
				((ContextMenu)uiObject).setHidden(locked);
			} else if (!(uiObject instanceof ContextAction)) {
				// Locking enables the children and hides context menus. Unlocking disables the
				// children and shows the menus. ContextActions are left as they are.
				uiObject.setDisabled(!locked);
			}
		}
		return this;
	}

	/**
	 * Sets the label of the AbsoluteLayout.
	 * @param value the label of the AbsoluteLayout.
	 * @return the AbsoluteLayout with label set.
	 */
	public UIObject setLabel(String value) {
		setAttribute(ATTRIBUTE_LABEL, value);
		return this;
	}

	/**
	 * Returns the label of the AbsoluteLayout.
	 * @return the label of the AbsoluteLayout as String.
	 */
	public String getLabel() {
		return getAttribute(ATTRIBUTE_LABEL);
	}

	/**
	 * Returns the tag of the AbsoluteLayout as String.
	 * @return tag the tag of the AbsoluteLayout as String.
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * Gets the name attribute of the given UIObject.
	 * @param uiObject
	 * @return the name attribute of the given UIObject as String. 
	 * 			if the attribute can't be found the result is an 
	 * 			empty String.
	 */
	public String getName(UIObject uiObject) {
		return getAttributeValue(uiObject,"name");
	}

	/**
	 * Gets the left position the given UIObject has in the AbsoluteLayout.
	 * @param uiObject
	 * @return the left position of the UIObject as String. 
	 * 		if the left can't be found the result is an empty String.
	 */
	public String getLeft(UIObject uiObject) {
		return getAttributeValue(uiObject, "left");
	}

	/**
	 * Gets the top position the given UIObject has in the AbsoluteLayout.
	 * @param uiObject
	 * @return the top position of the UIObject as String. 
	 * 		if the top can't be found the result is an empty String.
	 */
	public String getTop(UIObject uiObject) {
		return getAttributeValue(uiObject, "top");
	}

	/**
	 * Gets the label attribute of the given UIObject.
	 * @param uiObject
	 * @return the label of the UIObject as String. 
	 * 		if the label can't be found the result is an empty String.
	 */
	public String getCustomLabel(UIObject uiObject) {
		return getAttributeValue(uiObject, "label");
	}

	/**
	 * Gets the labelwidth of a given UIObject from the attributes <code>Map</code>
	 * @param uiObject
	 * @return the labelwidth of the UIObject as String.
	 * 
	 */
	public String getCustomLabelWidth(UIObject uiObject) {
		return getAttributeValue(uiObject, "labelwidth");
	}

	/**
	 * Tells if the given UIObject has the attribute "label".
	 * @param uiObject
	 * @return true if the label can be found, else false.
	 */
	public boolean hasCustomLabel(UIObject uiObject) {
		return hasAttribute(uiObject, "label");
	}

	/**
	 * Presence of the attribute is enough. labelOnTop='false' also returns true.
	 */
	public boolean getLabelOnTop(UIObject uiObject) {
		return hasAttribute(uiObject, "labelOnTop");
	}

	/**
	 * Returns the width of the given UIObject as String.
	 * @param uiObject
	 * @return the width of the UIObject as String. 
	 * 		if the attribute can't be found the result is an empty 
	 * 		String.
	 */
	public String getWidth(UIObject uiObject){
		return getAttributeValue(uiObject, "width");
	}

	/**
	 * Returns the height of the given UIObject as String.
	 * @param uiObject
	 * @return the height of the UIObject as String. 
	 * 		if the attribute can't be found the result is an empty 
	 * 		String.
	 */
	public String getHeight(UIObject uiObject){
		return getAttributeValue(uiObject, "height");
	}

	/**
	 * Returns the selectors attribute of the given UIObject.
	 * @param uiObject
	 * @return the selectors attribute of the UIObject as String. 
	 * 		if the attribute can't be found the result is an empty 
	 * 		String.
	 */
	public String getSelectors(UIObject uiObject){
		return getAttributeValue(uiObject, "selectors");
	}

	/**
	 * Gets the acceptDropable attribute of the given UIObject.
	 * @param target
	 * @return the acceptDropable attribute of the UIObject as String. 
	 * 		if the attribute can't be found the result is an empty 
	 * 		String.
	 */
	public String acceptDropable(UIObject target){
		return getAttributeValue(target, "acceptDropable");

	}
	public String refuseDropable(UIObject target){
		return getAttributeValue(target, "refuseDropable");

	}

	/**
	 * Gets the cssClass attribute of the given UIObject.
	 * @param uiObject
	 * @return the cssClass attribute of the UIObject as String. 
	 * 		if the attribute can't be found the result is an empty 
	 * 		String.
	 */
	public String getCSSClass(UIObject uiObject) {
		return getAttributeValue(uiObject, "cssClass");
	}

	public HashMap getLayoutMap () {
		return layoutMap;
	}

	/**
	 * Gets the attribute that can be found in the HashMap with the given uiObject's
	 * name as key and the given attribute as key for the value you're looking for.
	 * @param uiObject
	 * @param attribute
	 * @return the attribute (value) found in the HashMap as String. 
	 * 		if the attribute can't be found the result is an empty 
	 * 		String.
	 */
	public String getAttributeValue(UIObject uiObject, String attribute) {

		// get the right HashMap first
		return getAttributeValue(uiObject.getName(), attribute);
	}

	/**
	 * Tells if there is an attribute (key) in the HashMap with the given uiObject's
	 * name as key and the given attribute as key for the value you're looking for.
	 * @param uiObject
	 * @param attribute
	 * @return true if the attribute can be found, else returns false
	 */
	public boolean hasAttribute(UIObject uiObject, String attribute) {

		// get the right HashMap first
		return hasAttribute(uiObject.getName(), attribute);
	}

	/**
	 * Gets the attribute that can be found in the HashMap with the given name
	 * as key and the given attribute as key for the value (attribute) you're 
	 * looking for.
	 * @param key
	 * @param attribute
	 * @return the attribute (value) found in the HashMap as String. 
	 * 		if the attribute can't be found with the specified key's, the result
	 * 		is an empty String.
	 */
	public String getAttributeValue(String key, String attribute) {
		// get the right HashMap first
		HashMap attr = (HashMap) layoutMap.get(key);
		// A missing entry and a missing attribute both give "". Use hasAttribute to tell an absent
		// attribute from an empty one.
		if (attr != null) {
			String value = (String) attr.get(attribute);
			return value == null ? "" : value;
		}

		return "";
	}

	/**
	 * Tells if there is an attribute (key) in the HashMap with the given name
	 * as key and the given attribute as key for the value (->true) you're 
	 * looking for. Else, if there can not be found an attribute (value), false 
	 * will be returned.
	 * @param key
	 * @param attribute
	 * @return true if the attribute can be found, else false
	 */
	public boolean hasAttribute(String key, String attribute) {

		// get the right HashMap first
		HashMap attr = (HashMap) layoutMap.get(key);
		if (attr != null) {
			return attr.containsKey(attribute);
		}

		return false;
	}

	/**
	 * Gets the attributes of a given UIObject from the internal <code>Map</code>
	 * containing all name -> attributes pairs.
	 * @param uiObject
	 * @return the the attributes of the HashMap as a Map.
	 * 		if the attributes can't be found with the specified key's the result
	 * 		is null.
	 */
	public HashMap getAttributesMap(UIObject uiObject) {

		// get the right HashMap first
		return (HashMap) layoutMap.get(uiObject.getName());
	}

	/**
	 * Gets the layout as string. This string is provided in a special format and contains
	 * all components, attributes and their values.
	 * @return the layout as string.
	 * 		if the attributes can't be found, the result is an empty string.
	 */
	public String getLayoutString() {
		// The string is cached in layout, so every method that changes layoutMap or the children
		// must set layout to null.
		if (layout == null) {
			tempBuffer.setLength(0);
			if (hasUIObjects()) {
				ArrayList list = getUIObjects();
				for (int i = 0; i < list.size(); i++) {
					String name = ((UIObject) list.get(i)).getName();
					// Only children with a layout entry are written. Attribute order follows
					// HashMap iteration, not insertion. Output looks like
					// name=a,left='10',top='5';
					HashMap attributes = (HashMap) layoutMap.get(name);
					if (attributes != null) {
						tempBuffer.append("name=");
						tempBuffer.append(name);

						Iterator keyIterator = attributes.keySet().iterator();
						while (keyIterator.hasNext()) {
							String key = (String) keyIterator.next();

							tempBuffer.append(",");
							tempBuffer.append(key);
							tempBuffer.append("=");

							addQuotes((String) attributes.get(key), tempBuffer);
						}
						tempBuffer.append(";");
					}
				}

			}
			layout = tempBuffer.toString();
		}
		return layout;
	}

	protected void updateField(Map parameterMap) throws Exception {
		Iterator iterator = parameterMap.keySet().iterator();
		while (iterator.hasNext()) {
			String paramName = (String)iterator.next();
			// Request parameters named <layout name>$<object name> carry an attribute list such as
			// left='10px',top='5px'. Without a name the prefix is null and nothing is applied.
			if (abslayoutParameterPrefix != null && paramName.startsWith(abslayoutParameterPrefix)) {
				// Drops the cached string so it is rebuilt from the updated map.
				layout = null;
				String[] values = (String[])parameterMap.get(paramName);
				for (int i = 0; i < values.length; i++) {
					String name = paramName.substring(abslayoutParameterPrefix.length());
					// Only names already in the layout are updated, so a request cannot add
					// entries for new objects.
					if (layoutMap.containsKey(name)) { // do not allow shapeshifting
						updateAttributes(name, values[i], 0);
						setModified();
					}
				}
			}
		}
		// Layout attributes are applied before the superclass handles the same parameters.
		super.updateField(parameterMap);
	}

	/**
	 * Adds an UIObject to the internal Vector and the layout to the internal Map.
	 * @param uiObject the UIObject to add.
	 * @param attributes the layout of the UIObject as Map with key and value.
	 */
	public void addUIObject(UIObject uiObject, Map attributes) throws Exception {
		super.addUIObject(uiObject);
		layout = null;
		// The caller's map is stored as given, and lookups cast it to HashMap, so it must be one.
		// Later changes to it do not clear the cached string.
		layoutMap.put(uiObject.getName(), attributes);
	}

	public void addUIObject(UIObject uiObject, String[][] attributes) {
		super.addUIObject(uiObject);
		addToLayout(uiObject, attributes);
	}

	/**
	 * Adds an UIObject (and its location) to the internal Vector and 
	 * HashMap. The method creates the attribute string for you by taking 
	 * the x and y coördinates. 
	 * @param uiObject the UIObject to add.
	 * @param left the position of the left side of the UIObject.
	 * @param top the position of the top side of the UIObject
	 */

	public void addUIObject(UIObject uiObject, int left, int top) {
		super.addUIObject(uiObject);
		layout = null;
		// Replaces any earlier entry for this name. Objects sharing a name share one entry.
		HashMap attr = new HashMap(2);
		attr.put("left", String.valueOf(left));
		attr.put("top", String.valueOf(top));
		layoutMap.put(uiObject.getName(),attr);
	}

	/**
	 * Adds a UIObject (and its position and size) to the internal Vector 
	 * and HashMap. The method creates the attribute string for you by 
	 * taking the x, y coördinates, the width and height of the UIObject. 
	 * @param uiObject the UIObject to add.
	 * @param left the left position of the UIObject.
	 * @param top the top position of the UIObject.
	 * @param width the width of the UIObject.
	 * @param height the height of the UIObject
	 */
	public void addUIObject(UIObject uiObject, int left, int top, int width, int height) {
		super.addUIObject(uiObject);
		layout = null;
		HashMap attr = new HashMap(4);
		attr.put("left", String.valueOf(left));
		attr.put("top", String.valueOf(top));
		attr.put("width", String.valueOf(width));
		attr.put("height", String.valueOf(height));
		layoutMap.put(uiObject.getName(), attr);
	}

	/**
	 * Adds the layout attributes of an UIObject to the internal HashMap.
	 * @param uiObject the UIObject whose layout is set.
	 * @param attributes the layout of the UIObject as key and value pairs.
	 */
	private void addToLayout(UIObject uiObject, String[][] attributes) {
		layout = null;

		String name = uiObject.getName();
		// Unlike the int overloads, this merges into an existing entry. Each row must hold a key
		// at index 0 and a value at index 1.
		HashMap attr = (HashMap)layoutMap.get(name);
		if (attr == null) {
			attr = new HashMap();
			layoutMap.put(name, attr);
		}

		for (int i = 0; i < attributes.length; i++) {
			attr.put(attributes[i][0],attributes[i][1]);
		}
	}

	/**
	 * Removes an UIObject from the internal Vector and HashMap.
	 * @param uiObject the UIObject to remove.
	 */
	public void removeFromLayout(UIObject uiObject) throws Exception{

		// A null argument is ignored.
		if (uiObject == null) return ;

		super.removeUIObject(uiObject, false);
		layout = null;
		layoutMap.remove(uiObject.getName());
	}

	/**
	 * Sets the layout of the AbsoluteLayout.
	 * @param layout the layout of all UIObjects.
	 */
	public void setLayout(String layout) {

		this.layout = layout;
		if (layout == null) return;

		int y = 0;
		// The string is also kept as the cached layout, so getLayoutString returns it verbatim.
		// Parsed entries merge into layoutMap, and attributes already there are kept unless
		// overwritten.
		for (int x=0;x>=0 && x < layout.length();x++) {

			char currentChar = layout.charAt(x);

			if (currentChar != '\'') {
				if (layout.startsWith("name=",x)) {
					x += 5;
					y = layout.indexOf(",",x);
					// A name with no following ',' ends parsing; any records after it are ignored.
					if (y < 0) return;

					String key = layout.substring(x,y).trim();
					x = y+1;

					// continue with attributes
					// returns first index of char not useable.
					x = updateAttributes(key, layout, y+1);
				}
			}
		}
	}

	/**
	 * Updates the attributes of a given uiObject by splitting the attributes
	 * string into key value pairs and updating the internal attributes <code>Map</code>
	 * @param attributesString string containing all attributes
	 * @param start offset of the beginning of the attributes in the <code>attributesString</code>
	 * @return Returns the first index of char not useable.
	 */
	public int updateAttributes(String key, String attributesString, int start) {

		// An entry is created even if no pair is parsed, so the name then counts as known to
		// updateField.
		HashMap attributes = (HashMap)layoutMap.get(key);

		if (attributes == null) {
			attributes = new HashMap();
			layoutMap.put(key, attributes);
		}

		char currentChar;
		int keyStart = start;
		int equalsIndex = -1;
		int length = attributesString.length();

		// Scans one record of the form key='value',key2=value2; and returns the index of the ';'
		// or of the last character, so setLayout's x++ resumes just after the record. It returns
		// -2 only when start is at or past the end, which ends setLayout's loop.
		for (int x = start;x < length;x++) {

			currentChar = attributesString.charAt(x);

			// Quoted text is skipped as a whole, so ',', ';' and '=' inside quotes are not
			// separators. A doubled quote closes and reopens, so it survives here and is collapsed
			// later by stripQuotes. An unterminated quote runs to the last character.
			if (currentChar == '\'') {
				// Skip until quote is found


				while (x < length - 1) {
					x++;

					if (attributesString.charAt(x) == '\'') {
						break;
					}
				}

			} else if (currentChar == '=') {

				// detect attribute separator
				equalsIndex = x;

			}

			// A pair without '=' or with an empty key is dropped. Only the last '=' seen before
			// the separator splits key from value. When the input ends without a separator the
			// last character still belongs to the value, hence valueEnd is x+1.
			if (x == length-1 || currentChar == ',' || currentChar == ';') {
				int valueEnd = (currentChar == ',' || currentChar == ';') ? x : x+1;
				if (keyStart < equalsIndex && equalsIndex < x) {

					attributes.put(
							attributesString.substring(keyStart,equalsIndex).trim(), 
							stripQuotes(attributesString.substring(equalsIndex+1, valueEnd).trim()));
				}

				if (currentChar == ';' || x == length-1) {
					return x;
				} else {
					keyStart = x+1;
				}
			}
		}

		return -2;
	}

	/**
	 * Reverses addQuotes. tempBuffer is shared with getLayoutString, so this must never run while
	 * that method is filling it.
	 */
	private String stripQuotes(String string) {
		tempBuffer.setLength(0);
		tempBuffer.append(string);

		if (string.length() > 1 && string.startsWith("'") && string.endsWith("'")) {

			tempBuffer.deleteCharAt(0);
			tempBuffer.deleteCharAt(tempBuffer.length()-1);
		}

		if (tempBuffer.indexOf("''") >= 0) {
			int x = -1;
			// Searching again from x+1 after a deletion steps past the quote that was kept, so
			// four quotes in a row become two rather than one. Example: 'label''s 15' becomes
			// label's 15.
			while (x < tempBuffer.length()-1 && (x = tempBuffer.indexOf("''",x+1)) >= 0) {
				tempBuffer.deleteCharAt(x);
			}
		}

		return tempBuffer.toString();
	}

	/**
	 * Doubles every quote inside the value. Example: it's is written as 'it''s', which stripQuotes
	 * reads back as it's.
	 */
	private void addQuotes(String string, StringBuffer buffer) {
		buffer.append("'");

		if (string.indexOf('\'') >= 0) {

			for (int i = 0;i < string.length();i++) {
				char c = string.charAt(i);

				if (c == '\'') {
					buffer.append('\'');
				}
				buffer.append(c);
			}

		} else {
			buffer.append(string);
		}

		buffer.append("'");
	}

	public static void main(String[] x) throws Exception {
		StringBuffer s = new StringBuffer();
		for (int i = 0;i < 10000; i++) {
			s.append("name=item");
			s.append(i);
			s.append(",left='1");
			s.append(i);
			s.append("px',top='2");
			s.append(i);
			s.append("px',width='3");
			s.append(i);
			s.append("px',height='4");
			s.append(i);
			s.append("px',dragable='true',label='label''s ");
			s.append(i);
			s.append("',targets='test';");
		}
		long time = System.currentTimeMillis();
		AbsoluteLayout abpl = new AbsoluteLayout("test", s.toString());
		System.out.println("Created in " + (System.currentTimeMillis()-time)+"ms");
		time = System.currentTimeMillis();
		for (int i = 0;i < 100000; i++) {
			abpl.getAttributeValue("item15","label");
		}
		System.out.println("Got attributes in " + (System.currentTimeMillis()-time)+"ms");
		// Prints label's 15, because the doubled quote collapses and the outer quotes are removed.
		System.out.println(abpl.getAttributeValue("item15", "label"));
	}
}
