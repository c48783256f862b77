package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import nl.quarara.esp.layout.LayoutConstraints;
import nl.quarara.esp.util.KeyValueSet;

/**
 * Holds the data of one UI element: tag, name, label and help data, an attribute map and child
 * element list that are created lazily, and the child containers. Ids are drawn on first use from
 * the current thread's generator.
 */
public class UIObjectDatacontainer
	implements
		Serializable {

	static final long serialVersionUID = -63978565243903486L;

	/**
	 * Per-thread generator. Threads started afterwards inherit the same instance, so they share
	 * one counter. The value stays null until setupIDGenerator runs on this thread or an ancestor.
	 */
	private static InheritableThreadLocal iDGenerator = new InheritableThreadLocal() {
		protected Object initialValue() {
			return null;
		}
	};

	/**
	 * Precondition: setupIDGenerator must have been called; otherwise the null generator causes a
	 * NullPointerException.
	 */
	private int getNewId() {
		IDGenerator idGenerator = (IDGenerator) iDGenerator.get();
		return idGenerator.getNewId();

	}

	/**
	 * A null argument installs a fresh generator starting at 0. The generator in use is returned
	 * so it can be handed to other threads.
	 */
	public static IDGenerator setupIDGenerator(IDGenerator newIDGenerator) {

		if (newIDGenerator == null) {
			newIDGenerator = new IDGenerator();
		}

		iDGenerator.set(newIDGenerator);
		return newIDGenerator;
	}

	protected ArrayList containers = null;
	private ArrayList elements = null;
	private HashMap attributes = null;
	private String tag = null;
	private String label = null;
	private String type = null;
	private String name = null;
	private String languageCode = null;
	private Object[] languageParameters = null;
	private boolean translateParameters = false;
	protected java.util.Locale locale = null;
	private String id;
	private String tooltipcode;
	private String tooltip;
	
	/**
	 * Method cloneDataWithoutID.
	 * 
	 * @param container
	 * @return UIObjectDatacontainer
	 */
	public UIObjectDatacontainer cloneDataWithoutID(
													UIObjectDatacontainer container
	) {
		// Copies into a container the caller provides; a null target yields null.
		if (container == null) {
			return null;
		}

		// The lists and map are shallow copies: the target gets its own collections but shares the
		// child containers, elements and values. A null source collection leaves the target's own
		// one untouched.
		if (containers != null) {
			container.setUiObjects((ArrayList) containers.clone());
		}

		if (elements != null) {
			container.setElements((ArrayList) elements.clone());
		}

		if (attributes != null) {
			container.setAttributes((HashMap) attributes.clone());
		}

		// The label and type are not copied; the target keeps its own.
		container.setTag(getTag());
		container.setTooltip(getTooltip());
		container.setTooltipcode(getTooltipcode());
		container.setLocale(getLocale());
		container.setTranslateParameters(getTranslateParameters());
		container.setLanguageCode(getLanguageCode());
		container.setName(getName());
		Object[] lp = getLanguageParameters();
		Object[] newLP = null;
		// A new array holding the same elements, so replacing an entry in one container does not
		// affect the other. A null array stays null.
		if (lp != null) {
			newLP = new Object[lp.length];
			for (int i = 0; i < lp.length; i++) {
				newLP[i] = lp[i];
			}
		}
		container.setLanguageParameters(newLP);

		return container;
	}

	/**
	 * Method cloneDataWithID.
	 * 
	 * @param container
	 * @return UIObjectDatacontainer
	 */
	public UIObjectDatacontainer cloneDataWithID(
												 UIObjectDatacontainer container
	) {
		container = cloneDataWithoutID(container);
		// Both containers end up with the same id; getId draws one for the source first if it had
		// none.
		container.setId(getId());
		return container;
	}

	/**
	 * Constructor for instance of {@link UIObjectDatacontainer}.
	 * 
	 * @param newTag String
	 */
	public UIObjectDatacontainer(
								 String newTag
	) {
		tag = newTag;
	}

	/**
	 * Constructor for instance of {@link UIObjectDatacontainer}.
	 * 
	 * @param newTag String
	 * @param newLabel String
	 */
	protected UIObjectDatacontainer(
									String newTag,
									String newLabel
	) {
		// The tag must be set before setHelpId, which prefixes it. The label serves as name,
		// language code and help id.
		this(newTag);
		this.name = newLabel;
		this.languageCode = newLabel;
		setHelpId(newLabel);
	}

	/**
	 * Constructor for instance of {@link UIObjectDatacontainer}.
	 * 
	 * @param newTag String
	 * @param newLabel String
	 * @param newType String
	 */
	protected UIObjectDatacontainer(
									String newTag,
									String newLabel,
									String newType
	) {
		this(newTag, newLabel);

		if (newType != null) {
			type = newType;
		}
	}

	/**
	 * Constructor for instance of {@link UIObjectDatacontainer}.
	 * 
	 * @param newTag String
	 * @param newLabel String
	 * @param newType String
	 * @param newName String
	 */
	protected UIObjectDatacontainer(
									String newTag,
									String newLabel,
									String newType,
									String newName
	) {
		this(newTag, newLabel, newType);

		// A null name keeps the label as the name.
		if (newName != null) {
			name = newName;
		}
	}

	/**
	 * 
	 * setLabel @param newLanguageCode
	 */
	public UIObjectDatacontainer setLabel(
										  String newLanguageCode
	) {
		// The name follows the first language code only; later calls leave it alone.
		if (name == null) {
			name = newLanguageCode;
		}

		if (newLanguageCode != null) {
			setHelpId(newLanguageCode);
		}

		languageCode = newLanguageCode;
		// The cached label and locale are reset, so getLabel returns null until setTranslatedLabel
		// is called again.
		label = null;
		locale = null;
		return this;
	}

	/**
	 * 
	 * setLabel @param newLanguageCode @param newLanguageParameter @param
	 * newTranslateParameters
	 */
	public UIObjectDatacontainer setLabel(
										  String newLanguageCode,
										  Object newLanguageParameter,
										  boolean newTranslateParameters
	) {
		// A single parameter is wrapped, so a null parameter gives a one-element array holding
		// null, not a null array.
		return setLabel(newLanguageCode, new Object[] { newLanguageParameter }, newTranslateParameters);
	}
	
	/**
	 * 
	 * setLabel @param newLanguageCode String @param newLanguageParameters Object[] @param
	 * translateParameters boolean
	 */
	public UIObjectDatacontainer setLabel(
										  String newLanguageCode,
										  Object[] newLanguageParameters,
										  boolean translateParameters
	) {
		setLabel(newLanguageCode);

		languageParameters = newLanguageParameters;
		this.translateParameters = translateParameters;

		return this;
	}

	/**
	 * Method setTranslatedLabel.
	 * 
	 * @param translatedLabel
	 */
	public void setTranslatedLabel(
								   String translatedLabel
	) {
		// Capitalises the first character, e.g. "save file" becomes "Save file". Null or empty
		// text falls back to the language code.
		if (translatedLabel != null && !translatedLabel.equals("")) {
			// Set first letter to upper case.
			this.label = Character.toUpperCase(translatedLabel.charAt(0)) + translatedLabel.substring(1);
		} else {
			this.label = languageCode;
		}
	}

	/**
	 * setName @param newName
	 */
	public void setName(
						String newName
	) {
		// Null is ignored, so a name cannot be cleared here.
		if (newName != null) {
			name = newName;
		}
	}

	/**
	 * setType @param newType
	 */
	public void setType(
						String newType
	) {
		if (newType != null) {
			type = newType;
		}
	}

	/**
	 * Method addChildElement.
	 * 
	 * @param key
	 * @param value
	 */
	protected void addChildElement(
									 String key,
									 String value
	) {
		getElements().add(new KeyValueSet(key, value));
	}

	/**
	 * Method setChildElement.
	 * 
	 * @param key
	 * @param value
	 */
	protected void setChildElement(
									 String key,
									 String value
	) {
		// Removes only the first entry with this key, then appends the new one, so a replaced
		// entry moves to the end. A null value only removes.
		ArrayList childElements = getElements();

		for (int i = 0; i < childElements.size(); i++) {
			KeyValueSet ks = (KeyValueSet) childElements.get(i);

			if (ks.key != null && ks.key.equals(key)) {
				childElements.remove(i);
				break;
			}
		}
		if (value != null) {
			childElements.add(new KeyValueSet(key, value));
		}
	}

	/**
	 * Method getChildElementValue.
	 * 
	 * @param key
	 * @param defaultValue
	 * @return String
	 */
	public String getChildElementValue(
									   String key,
									   String defaultValue
	) {
		String value = getChildElement(key);

		return value == null ? defaultValue : value;
	}
	
	/**
	 * Method getChildElement.
	 * 
	 * @param key
	 * @return String
	 */
	public String getChildElement(
								  String key
	) {
		if (elements == null) {
			return null;
		}

		// The first entry with the key wins. Unlike getElements, this does not create the list.
		for (int i = 0; i < elements.size(); i++) {
			KeyValueSet ks = (KeyValueSet) elements.get(i);

			if (ks.key != null && ks.key.equals(key)) {
				return ks.value;
			}
		}

		return null;
	}

	/**
	 * getElements, created on first use
	 * 
	 * @return ArrayList
	 */
	public ArrayList getElements() {
		if (elements == null) {
			elements = new ArrayList(2);
		}

		return elements;
	}

	/**
	 * Method setAttribute.
	 * 
	 * @param key
	 * @param value
	 */
	public void setAttribute(
							 String key,
							 String value
	) {
		setAttributeAsObject(key, value);
	}

	/**
	 * Method getAttributeValue.
	 * 
	 * @param key
	 * @param defaultValue
	 * @return String
	 */
	public String getAttributeValue(
									String key,
									String defaultValue
	) {
		String value = getAttribute(key);

		return value == null ? defaultValue : value;
	}
	
	/**
	 * getAttribute
	 * 
	 * @param key
	 * @return String
	 */
	public String getAttribute(
							   String key
	) {
		// The key "type" is always answered from the type field, never from the map, even if
		// setAttribute stored a "type" value there.
		if ("type".equals(key)) {
			return getType();
		}

		if (attributes == null) {
			return null;
		}
		else {
			// Non-string values stored through setAttributeAsObject must be read with
			// getAttributeAsObject, as this cast would fail.
			return (String) attributes.get(key);
		}
	}

	/**
	 * Method setAttributeAsObject.
	 * 
	 * @param key
	 * @param object
	 */
	protected void setAttributeAsObject(
										 String key,
										 Object object
	) {
		// Setting null removes the key and never creates the map.
		if (object == null) {
			// remove attribute when setting null value.

			if (attributes != null) {
				attributes.remove(key);
			}
		}
		else {
			getAttributes().put(key, object);
		}
	}

	/**
	 * Method getAttributeAsObject.
	 * 
	 * @param key
	 * @return Object
	 */
	public Object getAttributeAsObject(
										 String key
	) {
		if (attributes == null) {
			return null;
		}
		else {
			return attributes.get(key);
		}
	}

	/**
	 * getAttributeAsBoolean
	 * 
	 * @return boolean
	 */
	public boolean getAttributeAsBoolean(
										 String attributeName
	) {
		return getAttributeAsBoolean(attributeName, false);
	}

	/**
	 * Method getAttributeAsBoolean.
	 * 
	 * @param attributeName
	 * @param defaultValue
	 * @return boolean
	 */
	public boolean getAttributeAsBoolean(
										 String attributeName,
										 boolean defaultValue
	) {
		String value = getAttribute(attributeName);

		if (value == null) {
			return defaultValue;
		}
		// Only "true" after trimming counts; "TRUE" or "yes" give false. A missing value gives the
		// default.
		return (value.trim()).equals(String.valueOf(true));
	}

	/**
	 * Method getAttributeAsInteger.
	 * 
	 * @param attributeName
	 * @return int
	 */
	public int getAttributeAsInteger(
									 String attributeName
	) {
		return getAttributeAsInteger(attributeName, 0);
	}

	/**
	 * Method getAttributeAsInteger.
	 * 
	 * @param attributeName
	 * @param defaultValue
	 * @return int
	 */
	public int getAttributeAsInteger(
									 String attributeName,
									 int defaultValue
	) {
		String value = getAttribute(attributeName);

		// Blank or missing values give the default. " 42 " gives 42, and non-numeric text throws
		// NumberFormatException.
		if ((value == null) || (value.trim().equals("")))
			return defaultValue;

		return Integer.parseInt(value.trim());
	}

	/**
	 * getAttributes, created on first use
	 * 
	 * @return HashMap
	 */
	public HashMap getAttributes() {
		if (attributes == null) {
			attributes = new HashMap(4);
		}

		return attributes;
	}

	/**
	 * Method hasAttributes.
	 * 
	 * @return boolean
	 */
	public boolean hasAttributes() {
		// True once the map exists, even if it is empty, e.g. after getAttributes or after every
		// key was removed.
		if (attributes != null) {
			return true;
		}
		return false;
	}

	/**
	 * Method hasElements.
	 * 
	 * @return boolean
	 */
	public boolean hasElements() {
		if (elements != null) {
			return true;
		}

		return false;
	}

	/**
	 * setLayoutConstraints @param constraints
	 */
	public void setLayoutConstraints(
									 LayoutConstraints constraints
	) {
		// Creates the attribute map if needed so the constraints can write into it.
		constraints.storeAttributes(getAttributes());
	}

	/**
	 * getLabel returns the label
	 * 
	 * @return String
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * getName returns the name
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * getType returns the type
	 * 
	 * @return String
	 */
	public String getType() {
		return type;
	}

	/**
	 * getTag returns the tag
	 * 
	 * @return String
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * setTag sets the tag
	 * 
	 * @param tag The tag to set.
	 */
	public void setTag(
					   String tag
	) {
		this.tag = tag;
	}

	/**
	 * getID returns the iD
	 * 
	 * @return String
	 */
	public String getId() {
		// Drawn once, then stable. For example, the first container asked on a fresh generator
		// gets "0".
		if (id == null) {
			id = String.valueOf(getNewId());
		}

		return id;
	}

	/**
	 * Method getLanguageCode.
	 * 
	 * @return String
	 */
	public String getLanguageCode() {
		return languageCode;
	}

	/**
	 * setLanguageCode sets the languageCode
	 * 
	 * @param languageCode The languageCode to set.
	 */
	public void setLanguageCode(
								String languageCode
	) {
		this.languageCode = languageCode;
	}

	/**
	 * @return Locale
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * @param locale
	 */
	public void setLocale(
						  Locale locale
	) {
		this.locale = locale;
	}

	/**
	 * @return boolean
	 */
	public boolean getTranslateParameters() {
		return this.translateParameters;
	}

	/**
	 * Method setTranslateParameters.
	 * 
	 * @param translateParameters
	 */
	public void setTranslateParameters(
									   boolean translateParameters
	) {
		this.translateParameters = translateParameters;
	}

	/**
	 * getLanguageParameters returns the languageParameters
	 * 
	 * @return Object[]
	 */
	public Object[] getLanguageParameters() {
		return languageParameters;
	}

	/**
	 * setLanguageParameters sets the languageParameters
	 * 
	 * @param languageParameters The languageParameters to set.
	 */
	public void setLanguageParameters(
									 Object[] languageParameters
	) {
		this.languageParameters = languageParameters;
	}

	/**
	 * setId sets the id
	 * 
	 * @param id The id to set.
	 */
	protected void setId(
						 String id
	) {
		this.id = id;
	}

	/**
	 * getTooltip
	 * 
	 * @return String
	 */
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * sets the tooltip code
	 * 
	 * @param tooltipcode
	 */
	public void setTooltipcode(
							   String tooltipcode
	) {
		this.tooltipcode = tooltipcode;
	}

	/**
	 * getTooltipcode
	 * 
	 * @return String
	 */
	public String getTooltipcode() {
		return tooltipcode;
	}

	/**
	 * setTooltip sets the tooltip
	 * 
	 * @param tooltip a translated string
	 */
	public void setTooltip(
						   String tooltip
	) {
		this.tooltip = tooltip;
	}

	public void setDiscardLabel(
							boolean checked
	) {
		setAttribute("discardLabel", String.valueOf(checked));
	}
	
	public boolean getDiscardLabel() {
		String discard = getAttribute("discardLabel");
		
		if (discard == null) {
			return false;
		}
		else {
			return discard.equals(String.valueOf(true));
		}
	}

	public void setError(
						 String errorMessage
	) {
		setAttribute("error", errorMessage);
	}
	
	public void setHelpId(
						   String helpId
	) {
		// The tag is prefixed except for "header": tag "button" with "save" gives "button.save". A
		// null id removes the attribute.
		if (helpId != null && !"header".equals(getTag())) {
			helpId = getTag() + "." + helpId;
		}
		setAttribute("help-id", helpId);
	}

	/**
	 * Method setInternalHelpId, sets the help-id as given, without the tag prefix.
	 * 	 
	 * @param helpId
	 */
	public void setInternalHelpId(
							   String helpId
	) {
		setAttribute("help-id", helpId);
	}
	
	public String getHelpId(
							) {
		return getAttribute("help-id");
	}

	/**
	 * setUiObjects sets the containers
	 * 
	 * @param containers The containers to set.
	 */
	public void setUiObjects(
							 ArrayList containers
	) {
		this.containers = containers;
	}

	/**
	 * setElements sets the elements
	 * 
	 * @param elements The elements to set.
	 */
	public void setElements(
							ArrayList elements
	) {
		this.elements = elements;
	}

	/**
	 * setAttributes sets the attributes
	 * 
	 * @param attributes The attributes to set.
	 */
	public void setAttributes(
							  HashMap attributes
	) {
		this.attributes = attributes;
	}

	/**
	 * Get the help context from the direct child containers
	 * 
	 *  
	 */
	public UIObjectDatacontainer getHelpContext() {
		UIObjectDatacontainer container = null;
		for (int i = 0; containers != null && i < containers.size(); i++) {
			container = (UIObjectDatacontainer) containers.get(i);
			// The first direct child tagged "help-context"; deeper containers are not searched.
			if (container.getTag().equals("help-context")) {
				return container;
			}
		}
		return null;
	}
	
	
	/**
	 * Get the help-id, falling back to tag.label and then the tag
	 * 
	 *  
	 */
	public String getTaggedHelpdId() {
		String helpId = getAttribute("help-id");
		// Falls back to tag.label when help-id is blank, then to the bare tag. For example, no
		// help-id, tag "field" and label "Name" give "field.Name".
		if ((helpId == null || helpId.trim().equals(""))
			&& getLabel() != null && !getLabel().trim().equals("")) {
			helpId = getTag() + "." + getLabel();
		}
		if (helpId == null || helpId.trim().equals("")) {
			helpId = getTag();
		}
		return helpId; 
	}
	
	public void clearOwnedContainers() {
		if (containers != null) {
			// Afterwards the list is always non-null and empty.
			containers.clear();
		} else {
			containers = new ArrayList();
		}
	}

	/**
	 * getContainers returns the containers
	 * 
	 * @return ArrayList
	 */
	public ArrayList getContainers() {
		return containers;
	}

	/**
	 * addOwnedContainer adds a container
	 * 
	 * @param newContainer
	 */
	public void addOwnedContainer(
						  UIObjectDatacontainer newContainer
	) {
		if (containers == null) {
			containers = new ArrayList();
		}

		containers.add(newContainer);
	}
	
	/**
	 * Method getContainers.
	 * 
	 * @param list
	 * @param tags
	 * @param searchDeeply
	 * @return List
	 */
	public ArrayList getContainers(
								   ArrayList list,
								   String[] tags,
								   boolean searchDeeply
	) {
		if (containers == null) {
			return list;
		}

		// Direct children are matched first, then each child's subtree in turn; this container
		// itself is never included. A child matching two equal entries in tags is added twice. The
		// given list is appended to and returned.
		for (int x = 0; x < containers.size(); x++) {
			UIObjectDatacontainer object = (UIObjectDatacontainer) containers.get(x);
			for (int i = 0; i < tags.length; i++) {
				if (tags[i] != null && tags[i].equals(object.getTag())) {
					list.add(object);
				}
			}
		}
		if (!searchDeeply) {
			return list;
		}

		for (int x = 0; x < containers.size(); x++) {
			UIObjectDatacontainer object = (UIObjectDatacontainer) containers.get(x);
			list = object.getContainers(list, tags, searchDeeply);
		}
		return list;
	}

	/**
	 * getContainers
	 * 
	 * @param list
	 * @param tag
	 * @param name
	 * @param searchDeeply
	 * @return ArrayList
	 */
	public ArrayList getContainers(
								   ArrayList list,
								   String tag,
								   String name,
								   boolean searchDeeply
	) {
		if (containers == null) {
			return list;
		}

		/** get all items at this level */
		for (int x = 0; x < containers.size(); x++) {
			UIObjectDatacontainer object = (UIObjectDatacontainer) containers.get(x);
			// A null tag or name matches anything.
			if ((tag == null || tag.equals(object.getTag())) && (name == null || name.equals(object.getName()))) {
				list.add(object);
			}
		}

		if (!searchDeeply) {
			return list;
		}

		/** drill down deeper */
		for (int x = 0; x < containers.size(); x++) {
			UIObjectDatacontainer object = (UIObjectDatacontainer) containers.get(x);
			list = object.getContainers(list, tag, name, searchDeeply);
		}
		return list;
	}

	/**
	 * getContainer @param id @param searchDeeply @return UIObjectDatacontainer
	 */
	public UIObjectDatacontainer getContainer(
											  String id,
											  boolean searchDeeply
	) {
		UIObjectDatacontainer object = null;

		if (containers == null) {
			return null;
		}

		/** look at this level for the container */
		for (int x = 0; x < containers.size(); x++) {
			object = (UIObjectDatacontainer) containers.get(x);
			// Calling getId assigns an id to any child that had none. A null id never matches.
			if (id != null && id.equals(object.getId())) {
				return object;
			}
		}

		if (!searchDeeply) {
			return null;
		}

		/** Search gets deeper */
		object = null;
		// Stops at the first subtree holding a match.
		for (int x = 0; x < containers.size() && object == null; x++) {
			object = ((UIObjectDatacontainer) containers.get(x)).getContainer(id, searchDeeply);
		}

		return object;
	}

	public UIObjectDatacontainer getContainerByName(
												String tag,
												String name
	) {

		if (containers == null || name == null)
			return null;

		for (int x = 0; x < containers.size(); x++) {
			UIObjectDatacontainer o = (UIObjectDatacontainer) containers.get(x);
			// Direct children only; tag and name must both match.
			if (o.getName() != null && o.getTag().equals(tag) && o.getName().equals(name)) {
				return o;
			}
		}
		return null;
	}
	
	public UIObjectDatacontainer getFirstContainerByTag(String tag) {

		if (containers == null) 
			return null;

		for (int x = 0; x < containers.size(); x++) {
			UIObjectDatacontainer o = (UIObjectDatacontainer) containers.get(x);
			if (o.getTag().equals(tag)) {
				return o;
			}
		}
		return null;
	}
 
	/**
	 * printStructure
	 *  
	 */
	public void printStructure() {
		printStructure(0);
	}
	
	/**
	 * printStructure @param depth indentation level
	 */
	private void printStructure(
								  int depth
	) {
		System.out.println();
		for (int i = 0; i < depth; i++) {
			System.out.print("  ");
		}
		// Debug output to standard out. Attribute order follows HashMap iteration, not insertion.
		System.out.print("<" + getTag() + "");
		if (attributes != null) {
			Iterator it = attributes.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				System.out.print(" " + key + "=\"" + attributes.get(key) + "\"");
			}
		}
		System.out.print(">");

		for (int i = 0; containers != null && i < containers.size(); i++) {
			((UIObjectDatacontainer) containers.get(i)).printStructure(depth + 1);
		}

		System.out.println();
		for (int i = 0; i < depth; i++) {
			System.out.print("  ");
		}
		System.out.print("</" + getTag() + ">");
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// May be null when no translated label has been set.
		return label;
	}

	public static class IDGenerator implements Serializable {
		private static final long serialVersionUID = -8530344616662817575L;
		private int x;

		/**
		 * Synchronized because inheriting threads share one instance. Ids start at 0; after
		 * 2147483647 the int counter wraps to -2147483648.
		 */
		public synchronized int getNewId() {
			return x++;
		}
	}
}
