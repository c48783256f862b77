package nl.quarara.esp.uiobjects;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import nl.quarara.esp.event.DragAndDropEventListener;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.layout.LayoutConstraints;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.ChangeListener;
import nl.quarara.esp.util.ChangeNotifier;
import nl.quarara.esp.util.Decorator;
import nl.quarara.esp.util.DragAndDropBean;
import nl.quarara.esp.validators.Validatable;

/**
 * All UI widgets must extend UIObject. UIObject interface provides functionality required by ESP framework. <br>It provides convenience and utility methods for:<ul>
 * <li>setting/getting values of the input nodes 
 * <li>adding/removing child/children nodes, adding attributes etc.
 * <li>display the data in different formats on different devices (e.g. pdf, html, wml, etc.)
 * </ul> 
 * 
 * ESP framework provides wide range of UI controls as a part of the framework. These UI controls which directly extends from this interface has their own specific functionality. In addition to the basic functionality these UI controls must:
 * <ul>
 * <li>Capable of displaying themselves (generating the markup so that it can rendered on the target device) e.g. HTML, PDF, WML etc.
 * <li>Be able to link to the application logic (dispatcher)
 * <li>Be able to get their values from the incoming requests.
 * </ul>
 */

public abstract class UIObject implements Serializable 
{
	public static final String LANGUAGE_TAG = "esplangcode";
	
	/**
	 * Optional tool tip. Can be used by any UIObject.
	 */
	public static final String ATTRIBUTE_TOOLTIP = "tooltip";
	
	/** 
	 * An error message. Can be used by any UIObject.
	 */
	public static final String ATTRIBUTE_ERROR = "error";
	
	/**
	 * If this attribute is added to a UIObject its label will not be discarded if the object is rendered by a non input renderer.
	 */
	public static final String ATTRIBUTE_DISCARD_LABEL = "discardLabel";
	
	/**
	 * An id for mapping the UIObject onto the help application.
	 */
	public static final String ATTRIBUTE_HELPTEXT = "help-id";
	
	/**
	 * The css class name that should be used when rendering a UIObject.
	 */
	public static final String ATTRIBUTE_CSS_CLASS = "class";
	
	/**
	 * The width that should be used when rendering a UIObject.
	 */
	public static final String ATTRIBUTE_WIDTH = "width";
	
	/**
	 * The height that should be used when rendering a UIObject.
	 */
	public static final String ATTRIBUTE_HEIGHT = "height";
	
	/**
	 * The background color that should be used when rendering a UIObject.
	 */
	public static final String ATTRIBUTE_BACKGROUND_COLOR = "background-color";
	
	/**
	 * If set to true the UIObject will not be visible.
	 */
	public static final String ATTRIBUTE_HIDDEN = "hidden";

	/**
	 * If set to true the UIObject will be shown as disabled.
	 */
	public static final String ATTRIBUTE_DISABLED = "disabled";
	
	public static final String ATTRIBUTE_LABELWIDTH = "label-width";
	
	/**
	 * Every accessor delegates here, so this field must be non-null.
	 */
	private UIObjectDatacontainer dataContainer = null;
	
	/**
	 * Default constructor instantiates a default UIObjectDatacontainer. Sets languageCode to null.
	 */
	public UIObject(){
		// getTag() is called here, before any subclass constructor or field initializer has run,
		// so an override must return a value that does not depend on subclass instance fields.
		dataContainer = new UIObjectDatacontainer(getTag()); // empty constructor makes sure that default language settings are used.
	}
	/**
	 * Default constructor instantiates a default UIObjectDatacontainer. Sets languageCode to the one used as parameter
	 *
	 * @param labelcode
	 */
	protected UIObject(String labelcode){
		dataContainer = new UIObjectDatacontainer(getTag(),labelcode);
	}
	/**
	 * Default constructor instantiates a default UIObjectDatacontainer. Sets languageCode to the one used as parameter.
	 * And explicitly sets the type.
	 * 
	 * @param labelcode
	 * @param type
	 */
	protected UIObject(String labelcode,String type){
		dataContainer = new UIObjectDatacontainer(getTag(),labelcode,type);
		
	}
	protected UIObject(String labelcode,String type, String name){
		dataContainer = new UIObjectDatacontainer(getTag(),labelcode,type,name);
	}

	public UIObject setLabel(String languageCode){
		dataContainer.setLabel(languageCode);
		
		return this;
	}
	
	public UIObject setLabel(String languageCode,Object parameter,boolean translateParameters){
		// An Object[] is passed through as is, null stays null, and any other value is wrapped in
		// a one-element array.
		Object[] pararray = parameter==null||parameter instanceof Object[] ?(Object[]) parameter : new Object[]{parameter};
		return setLabel(languageCode,pararray,translateParameters);
	}
	
	public UIObject setLabel(String languageCode,Object[] parameters,boolean translateParameters){
		setLabel(languageCode);
		
		dataContainer.setLanguageParameters(parameters);
		dataContainer.setTranslateParameters(translateParameters);
		setModified();
		return this;
	}
	
	/**
	 * Clones given UiObject and sets the right ID
	 * @param clone that Uiobject which needs all data
	 * @return UiObject with copied data
	 */
	public UIObject cloneDataWithID(UIObject clone){
		
		if (clone==null) return null;
		
		if (uiObjects!=null){
			// ArrayList.clone is shallow: the clone shares the same child UIObjects with this
			// object.
			clone.setUiObjects((ArrayList)uiObjects.clone());
		}
		if (dataContainer!=null){
			// The data is copied into a fresh container built with this object's tag; the clone's
			// own container is replaced.
			clone.setDataContainer(dataContainer.cloneDataWithID(new UIObjectDatacontainer(getTag())));
		}
		
			
		return clone;
	}
	
/**
 * Clones given UiObject
 * 
 * @param clone	the UiObject that needs all data
 * @return The UiObject with copied data
 */
	public UIObject cloneDataWithoutID(UIObject clone){
	
		if (clone==null) return null;
		
		if (uiObjects!=null){
			clone.setUiObjects((ArrayList)uiObjects.clone());
		}
		if (dataContainer!=null){
			clone.setDataContainer(dataContainer.cloneDataWithoutID(new UIObjectDatacontainer(getTag())));
		}
		
			
		return clone;
	}
/**
 * Sets the attribute TRANSLATED_LABEL.
 * @param label	the attribute value
 */
	public void setTranslatedLabel(String label){
		dataContainer.setTranslatedLabel(label);
	}
	
/**
 * Sets the value of the name attribute.
 * 
 * @param name	the attribute value
 */
	public void setName(String name){
		dataContainer.setName(name);
		setModified();
	}
	
/**
 * Sets the value of the type attribute.
 * <p> 
 * <h4>Note regarding type attribute</h4>
 * The attribute type is used for controls the datatype of the value kept by the UIObject. In order to facilitate the validation of the data kept by the components <br>
 * (e.g. match some regular expressions, or check if the value is valid Email address), we relay on the datatype.
 * This is how the datatype is set. (@see nl.quarara.esp.validators)  
 * </p>  
 * 
 * @param type	the value of type attribute
 */
	public void setType(String type){
		dataContainer.setType(type);
		setModified();
	}
	
/**
 * Adds a new child element to element containing UIObject.
 * @param name	the name of the element
 * @param value	the value of the element
 */
	protected void addChildElement(String name,String value){
		dataContainer.addChildElement(name,value);
		setModified();
	}
	
/**
 * Sets a child element to the UIObject.
 * @param name	the name of the element
 * @param value	the value of the element
 */
	protected void setChildElement(String name,String value){
		String oldValue = getChildElement(name);
		// Only a real change marks the object modified; a null value and a missing element compare
		// equal.
		if(oldValue==null?value!=null:!oldValue.equals(value)){
			dataContainer.setChildElement(name,value);
			setModified();
		}
	}
	
/**
 * Returns the value of a child element passed as argument.
 * @param name	the name of the child element
 * @return String The value of the child element.
 */
	public String getChildElement(String name)
	{
		return dataContainer.getChildElement(name);
	}
	
/**
 * Returns the elements of the UIObject
 * @return ArrayList
 */	
	public ArrayList getElements(){
		return dataContainer.getElements();
	}
	
/**
 * Adds a new attribute with specified value to the UIObject.
 * @param name	the attribute name
 * @param value	the attribute value
 */
	protected void setAttribute(String name, String value)
	{
		setAttributeAsObject(name,value);
	}
	public String getAttribute(String name){
		return dataContainer.getAttribute(name);
	}
	protected void setAttributeAsObject(String name, Object value){
		Object oldValue = getAttributeAsObject(name);
		// Same change check as setChildElement, with equals, so an equal value does not raise the
		// modified flag.
		if(value==null?oldValue!=null:!value.equals(oldValue)){
			dataContainer.setAttributeAsObject(name,value);
			setModified();
		}
	}
	
	public Object getAttributeAsObject(String name){
		return dataContainer.getAttributeAsObject(name);
	}
	
/**
 * Returns attribute as a boolean.
 * @param attributeName	the attribute name
 * @return boolean The attribute value. Default value of false will be returned if no such attribute found.
 */
	public boolean getAttributeAsBoolean(String attributeName){
		return getAttributeAsBoolean(attributeName, false);
	}
	public boolean getAttributeAsBoolean(String attributeName, boolean defaultValue){
		return dataContainer.getAttributeAsBoolean(attributeName, defaultValue);
	}
	
/**
 * Returns attribute as an int.
 * @param attributeName	the attribute name
 * @return int The attribute value. Default value of 0 will be returned if no such attribute found.
 */
	public int getAttributeAsInteger(String attributeName){
		return getAttributeAsInteger(attributeName, 0);
	}
	public int getAttributeAsInteger(String attributeName, int defaultValue){
		return dataContainer.getAttributeAsInteger(attributeName, defaultValue);
	}
	
/**
 * Returns the HashMap holding the list of attributes of the UIObject.
 * @return HashMap containing attributes of the UIObject
 */	
	public HashMap getAttributes(){
		return dataContainer.getAttributes();
	}
	
/**
 * Checks if the UIObject has any attributes.
 * @return boolean A value <b>true</b> is returned if the UIObject has any attribute otherwise a value of <b>false</b> is returned.
* 
 */
	public boolean hasAttributes()
	{
		return dataContainer.hasAttributes();	
	}

/**
* Checks if the UIObject contains any elements.
* 
* @return boolean	A value <b>true</b> is returned if the UIObject contains any element otherwise a value of <b>false</b> is returned.
 */	
	public boolean hasElements(){
		return dataContainer.hasElements();
	}

	public void setLayoutConstraints(LayoutConstraints constraints){
		dataContainer.setLayoutConstraints(constraints);
		setModified();
	}
	
	public boolean hasUIObjects(){
		// Unlike getUIObjects(), this does not create the child list.
		return uiObjects!=null&&uiObjects.size()>0;
	}
	
/**
 * Returns the direct child UIObjects.	
 * @return ArrayList
 */
	public ArrayList getUIObjects()
	{
		// Creates the list lazily, so calling this on a leaf allocates an empty list.
		if (uiObjects == null){
			uiObjects = new ArrayList();
		}
		return uiObjects;
	}
	
/**
 * Sets all InputComponents which are kept below this UIObject to readonly.
 *
 */
	public void setReadonly(){
		// getUIObjects(true) holds only descendants, so this object itself is never made readonly
		// here.
		Iterator iterator = getUIObjects(true).iterator();
		while (iterator.hasNext()){
			UIObject uiObject = (UIObject)iterator.next();
			if(uiObject instanceof InputComponent)
				((InputComponent)uiObject).setReadonly(true);
		}
	}

/**
 * Sets the readonly property of all InputComponents which are kept below this UIObject.
 *
 * @param readOnly the new state of the readonly property
 */
	public void setReadonly(boolean readOnly){
		Iterator iterator = getUIObjects(true).iterator();
		while (iterator.hasNext()){
			UIObject uiObject = (UIObject)iterator.next();
			if(uiObject instanceof InputComponent)
				((InputComponent)uiObject).setReadonly(readOnly);
		}
	}
	/**
	 * The field is updated before listeners run, so they see the new value. Every event except
	 * "onChange" is passed on; a missing or blank event parameter arrives as null.
	 */
	public void invoke(Map parameterMap)throws Exception {
		updateField(parameterMap);
		
		String event = getParameter(parameterMap,"event");
		if(!"onChange".equals(event)) {
			notifyListeners(event);
		}
	}

	protected void updateField(Map parameterMap)throws Exception {}

	/**
	 * Updates each child and then that child's descendants, depth-first. This object's own
	 * updateField is not called here.
	 */
	public void updateFields(Map parameterMap) throws Exception {
		if (uiObjects==null) {
			return;
		}
		UIObject o;
		for (int x=0;x<uiObjects.size();x++){
			o = (UIObject)uiObjects.get(x);
			o.updateField(parameterMap);
			o.updateFields(parameterMap);
		}
	}
	/**
	 * Values are String arrays, as in a servlet request parameter map. Only the first entry is
	 * used. Blank or whitespace-only gives null, and other values come back untrimmed: {"  "}
	 * gives null, {" a "} gives " a ".
	 */
	protected static String getParameter(Map parameterMap, String key){
		String[] value = (String[]) parameterMap.get(key);
		if(value == null || value[0] == null || value[0].trim().length() <= 0){
			return null;
		}
		return value[0];
	}
	public UIObject getUIOBjectById(String oid) {
		return getUIOBjectById(oid,true);
	}
	/**
	 * Children are scanned from last to first, so among matching siblings the last one added wins.
	 * Each child is searched in full before the previous sibling.
	 */
	public UIObject getUIOBjectById(String oid,boolean recursively) {
		if (uiObjects==null||oid==null) {
			return null;
		}
		UIObject o,r;
		String id;
		for (int x=uiObjects.size()-1;x>=0;x--) {
			o = (UIObject)uiObjects.get(x);
			if((id = o.getId())!=null&&id.equals(oid)) {
				return o;
			}
			if (recursively) {
				if ((r=o.getUIOBjectById(oid))!=null) {
					return r;
				}
			}
		}
		return null;
	}
	public UIObject getUIOBjectByName(Class classType,String name) {
		return getUIOBjectByName(classType,name,false);
	}
	/**
	 * Scans children first to last and descends into each child before the next sibling. A null
	 * classType matches any class.
	 */
	public UIObject getUIOBjectByName(Class classType,String name,boolean recursively) {
		if (uiObjects==null||name==null) {
			return null;
		}
		UIObject o,r;
		for (int x=0;x<uiObjects.size();x++) {
			o = (UIObject)uiObjects.get(x);
			if (o.dataContainer.getName()!=null&&(classType==null||classType.isAssignableFrom(o.getClass()))
				&&o.dataContainer.getName().equals(name)) {
				return o;
			}
			if (recursively) {
				if ((r=o.getUIOBjectByName(classType,name,recursively))!=null) {
					return r;
				}
			}
		}
		return null;
	}
	/**
	 * Checks whether the given object is a child of this UIObject.
	 * 
	 * @param object
	 * @param recursively
	 * @return true if the object was found
	 */
	public boolean containsUIObject(UIObject object,boolean recursively) {
		// Matching is by identity, not equals.
		if (uiObjects == null) {
			return false;
		}
		boolean found = false;
		for (int x=0;x<uiObjects.size();x++){
			UIObject o = (UIObject)uiObjects.get(x);
			if (o == object) {
				return true;
			}
			if (recursively) {
				found = o.containsUIObject(object,true);
				if(found) {
					return true;
				}
			}
		}
		return found;
	}
	protected ArrayList getUIObjects(boolean recursively) {
		return getUIObjects(new ArrayList(),(String)null,null,recursively);
	}
	
/**
 * Get all child UIObjects with given tag.
 * @param tag String object
 * @return ArrayList 
 */
	public ArrayList getUIObjects(String tag,boolean recursively) {
		return getUIObjects(new ArrayList(),tag,null,recursively);
	}
	protected ArrayList getUIObjects(String tag,String name,boolean recursively) {
		return getUIObjects(new ArrayList(),tag,name,recursively);
	}
	/**
	 * All direct children are checked before any descent, but the descent is depth-first per
	 * child. A grandchild under the first child wins over a grandchild under the second child,
	 * even when both match.
	 */
	public UIObject getFirstUIObject(String tag,String name,boolean recursively){
		if (uiObjects == null) {
			return null;
		}
		
		// If direct children then loop first to check all direct children before going deeper.
		for (int x=0;x<uiObjects.size();x++) {
			UIObject object = (UIObject)uiObjects.get(x);
			if ((tag==null||tag.equals(object.getTag()))
				&&(name==null||name.equals(object.getName()))) {
				return object;
			}
		}
		
		if (recursively) {
			for (int x=0;x<uiObjects.size();x++){
				UIObject object = ((UIObject)uiObjects.get(x)).getFirstUIObject(tag,name,recursively);
				if (object!=null) {
					return object;
				}
			}
		}
		return null;
	}
	
	/**
	 * Get first child uiobject having tag.
	 */
	public UIObject getFirstChildWithTag(String tag) {
		// The tag must be non-null; it is the receiver of equals.
		if (uiObjects==null) return null;
		for (int i=0;i<uiObjects.size();i++) {
			if (tag.equals(((UIObject)uiObjects.get(i)).getTag())) {
				return (UIObject)uiObjects.get(i);
			}
		}
		return null;
	}
/**
 * Adds all child UIObjects of this UIObject with the specified tag or name to the ArrayList.
 * @param list ArrayList to which UIObjects will be added
 * @param tag String object
 * @return ArrayList
 */
	public ArrayList getUIObjects(ArrayList list,String tag,String name,boolean recursively) {
		// The result order is all matching direct children first, then each child's subtree
		// results in child order.
		if (uiObjects == null) {
			return list;
		}
		// If direct children then loop first to check all direct children before going deeper.
		for (int x=0;x<uiObjects.size();x++) {
			UIObject object = (UIObject)uiObjects.get(x);
			if ((tag==null||tag.equals(object.getTag()))
				&&(name==null||name.equals(object.getName()))) {
				list.add(object);
			}
		}
		if (!recursively) {
			return list;
		}
		
		for (int x=0;x<uiObjects.size();x++){
			list = ((UIObject)uiObjects.get(x)).getUIObjects(list,tag,name,recursively);
		}
		return list;
	}
	
	public UIObject getFirstUIObject(Class cls,String name,boolean recursively){
		if (uiObjects == null) {
			return null;
		}
		// If direct children then loop first to check all direct children before going deeper.
		for (int x=0;x<uiObjects.size();x++) {
			UIObject object = (UIObject)uiObjects.get(x);
			if ((cls==null||cls.isAssignableFrom(object.getClass()))
				&&(name==null||name.equals(object.getName()))) {
				return object;
			}
		}
		if (recursively) {
			for (int x=0;x<uiObjects.size();x++){
				UIObject object = ((UIObject)uiObjects.get(x)).getFirstUIObject(cls,name,recursively);
				if (object!=null) {
					return object;
				}
			}
		}
		return null;
	}
	
	/**
	 * Get all child uiobjects that are an instance of class.
	 * @param cls
	 * @return ArrayList
	 */
	public ArrayList getUIObjects(Class cls,boolean recursively) {
		return getUIObjects(new ArrayList(),cls,null,recursively);
	}
/**
 * Adds all child UIObjects of this UIObject to the ArrayList which are instances of the specified class and have the specified name.
 * @param list ArrayList to which UIObjects will be added
 * @param cls
 * @return ArrayList
 */
	protected ArrayList getUIObjects(ArrayList list,Class cls,String name,boolean recursively) {
		if (uiObjects != null) {
			// If direct children then loop first to check all direct children before going deeper.
			for (int x=0;x<uiObjects.size();x++) {
				UIObject object = (UIObject)uiObjects.get(x);
				if ((cls==null||cls.isAssignableFrom(object.getClass()))
					&&(name==null||name.equals(object.getName()))) {
					list.add(object);
				}
			}
			if (recursively) {
				for (int x=0;x<uiObjects.size();x++){
					list = ((UIObject)uiObjects.get(x)).getUIObjects(list,cls,name,recursively);
				}
			}
		}
		return list;
	}
/**
 * Adds a new UIObject to the collection of UIObjects.
 * @param obj UIObject to be added
 */
	protected void addUIObject(UIObject obj){
		addUIObject(getUIObjects().size(),obj);
	}
	protected void addUIObject(int index,UIObject obj) {
		if (obj==null) {
			return;
		}
		getUIObjects().add(index,obj);
		// addChangeListener is private to UIObject, so the notifier check is enough to register
		// this object with the child.
		if((this instanceof ChangeListener)&&(obj instanceof ChangeNotifier)) {
			obj.addChangeListener((ChangeListener)this);
		}
		setModified();
	}
/**
 * Sets the collection of child UIObjects of this UIObject.
 * @param uiObjects the child UIObjects
 */
	public void setUiObjects(ArrayList uiObjects){
		// The given list becomes the child list as is, so later changes by the caller change this
		// object's children. When this is a ChangeListener, it registers with each ChangeNotifier
		// child.
		this.uiObjects = uiObjects;
		if(this instanceof ChangeListener){
			for(int i=0;i<uiObjects.size();i++){
				if(uiObjects.get(i) instanceof ChangeNotifier){
					((UIObject)uiObjects.get(i)).addChangeListener((ChangeListener)this);
				}
			}
		}
		setModified();
	}
	/**
	 * Every matching child is replaced, not just the first. With both flags false every child is
	 * replaced by obj. A child that is already obj is left alone and does not raise the modified
	 * flag.
	 */
	protected void setUIObject(UIObject obj,
		boolean compareTag,boolean compareName){
		if(obj==null){
			return;
		}
		if(uiObjects == null){
			addUIObject(obj);
			return;
		}
		boolean found=false;
		
		UIObject o;
		for(int x=0;x<uiObjects.size();x++){
			o=(UIObject)uiObjects.get(x);
			if((!compareTag||o.getTag().equals(obj.getTag()))&&
				(!compareName||areEqual(o.getName(),obj.getName()))){
				if(o!=obj){
					uiObjects.set(x,obj);
					if((this instanceof ChangeListener)&&(obj instanceof ChangeNotifier)){
						obj.addChangeListener((ChangeListener)this);
					}
					setModified();
				}
				found=true;
			}
		}
		if(!found){
			addUIObject(obj);
		}
	}
	private boolean areEqual(String string1,String string2){
		//first catch possible null.
		if(string1==null){
			return string2==null;
		}
		return string1.equals(string2);
	}
	protected void setFirstUIObject(UIObject obj){
		addUIObject(0,obj);
	}
	protected void insertChildBefore(UIObject newObject,UIObject refObject){
		// Inserts at the index of refObject, found by identity. If refObject is not a direct
		// child, newObject is appended.
		for (int x=0;uiObjects!=null&&x<uiObjects.size();x++){
			if (uiObjects.get(x)==refObject){
				addUIObject(x,newObject);			
				setModified();
				return;
			}
		}
		addUIObject(newObject);
	}
	/**
	 * Inserts right after refObject, found by identity. If refObject is not a direct child,
	 * newObject is appended.
	 */
	protected void insertChildAfter(UIObject newObject,UIObject refObject){
		for (int x=0;uiObjects!=null&&x<uiObjects.size();x++){
			if (uiObjects.get(x)==refObject) {
				addUIObject(x+1,newObject);
				setModified();
				return;
			}
		}
		addUIObject(newObject);			
	}
/**
 * Replaces an existing child UIObject with a new one.
 * 
 * @param oldObject	the old UIObject
 * @param newObject	the new UIObject
 */
	public void replaceUIObject(UIObject oldObject,UIObject newObject) {
		replaceUIObject(oldObject,newObject,true);
	}
	
	protected void replaceUIObject(UIObject oldObject
			,UIObject newObject,boolean recursively) {
		if(uiObjects==null) {
			return;
		}
		UIObject o;
		for(int x=0;x<uiObjects.size();x++){
			o=(UIObject)uiObjects.get(x);
			// Matching is by identity. Scanning goes on after a match, so every occurrence at this
			// level is replaced. The new object itself is not searched.
			if(o==oldObject){
				uiObjects.set(x,newObject);
				setModified();
				if(this instanceof ChangeListener){
					if(newObject instanceof ChangeNotifier){
						newObject.addChangeListener((ChangeListener)this);
					}
					if(o instanceof ChangeNotifier){
						o.removeChangeListener((ChangeListener)this);
					}
				}
			}else if(recursively){
				o.replaceUIObject(oldObject,newObject,true);
			}
		}
	}
/**
 * Removes all child UIObjects.
 */
	public void removeAllChildUIObjects(){
		// Unregisters this object from every child notifier before clearing, so former children no
		// longer call back into it.
		if (uiObjects==null){
			return;
		}
		UIObject o;
		for(int x=0;x<uiObjects.size();x++){
			o=(UIObject)uiObjects.get(x);
			if(this instanceof ChangeListener){
				if(o instanceof ChangeNotifier){
					o.removeChangeListener((ChangeListener)this);
				}
			}
		}
		uiObjects.clear();
		setModified();
	}
/**
 * Remove all child UIObjects of the given class type, optionally recursively.
 * @param cls
 */
	public void removeUIObjects(Class cls,boolean recursively) {
		removeUIObjects(cls,null,recursively);
	}
	public void removeUIObjects(Class cls,String name,boolean recursively) {
		if (uiObjects==null) {
			return;
		}
		// Matching children are removed first, then the remaining children are searched when
		// recursively is set.
		for (int x=0;x<uiObjects.size();x++) {
			UIObject object = (UIObject)uiObjects.get(x);
			if ((cls==null||cls.isAssignableFrom(object.getClass()))
				&&(name==null||name.equals(object.getName()))) {
				if(this instanceof ChangeListener){
					if(object instanceof ChangeNotifier){
						object.removeChangeListener((ChangeListener)this);
					}
				}
				// remove(Object) uses the id-based equals, not identity; x-- then makes up for the
				// left shift so the element that moved into slot x is checked next.
				uiObjects.remove(object);
				setModified();
				x--;
			}
		}
		if (!recursively) {
			return;
		}
		for (int x=0;x<uiObjects.size();x++){
			((UIObject)uiObjects.get(x)).removeUIObjects(cls,name,recursively);
		}
	}
/**
 * Removes a child UIObject. Param recursively is for descending <br>
 * the hierarchy, for removing the UIObject where it may be deeply <br>
 * hidden.
 * @param object the UIObject to remove
 * @param recursively <b>true</b> for deep, <b>false</b> for flat (direct children only) 
 */
	public void removeUIObject(UIObject object, boolean recursively) {
		if (uiObjects==null||object==null) return;
		UIObject o;
		// Removes by index and steps back so the shifted element is checked. Every occurrence at
		// this level is removed, and the search descends only into children that did not match.
		for (int x=0; x<uiObjects.size(); x++){
			o=(UIObject)uiObjects.get(x);
			if (object==o) {
				uiObjects.remove(x--);
				setModified();
				if(this instanceof ChangeListener){
					if(object instanceof ChangeNotifier){
						object.removeChangeListener((ChangeListener)this);
					}
				}				
			} else if (recursively) {
				o.removeUIObject(object,recursively);
			}
		}
	}

/**
 * Removes all UIObjects.
 */
	public void removeAllUIObjects(){
		if (uiObjects==null){
			return;
		}
		// Drops the list itself, so hasUIObjects returns false and getUIObjects creates a fresh
		// empty list. Change listeners registered on the former children are left in place.
		uiObjects=null;
		setModified();
	}
/**
 * Get all actions.
 */
	public ArrayList getActions(boolean recursively) {
		return getUIObjects(new ArrayList(),"action",null,recursively);
	}
	public ArrayList getActions(String name,boolean recursively) {
		return getUIObjects(new ArrayList(),"action",name,recursively);
	}
	public Action getAction(String name,boolean recursively) {
		ArrayList list = getActions(name,recursively);
		if (list.size()>0) {
			return (Action)list.get(0);
		} else {
			return null;
		}
	}
	public void enableActions(String name,boolean enable,boolean recursively) {
		ArrayList actions = getActions(name,recursively);
		for (int x=0;x<actions.size();x++) {
			((Action)actions.get(x)).setEnabled(enable);
		}
	}

	public String getLabel(){
		return dataContainer.getLabel();
	}

	public String getName(){
		return dataContainer.getName();
	}
		
	public String getType()
	{
		return dataContainer.getType();
	}
	
	public abstract String getTag();
	
	public String getId() {
		return dataContainer.getId();
	}

	public String getLanguageCode(){
		return dataContainer.getLanguageCode();
	}
	public void setLanguageCode(String languageCode){
		dataContainer.setLanguageCode(languageCode);
		setModified();
	}
	public Locale getLocale(){
		return dataContainer.getLocale();
	}
	public void setLocale(Locale locale){
		dataContainer.setLocale(locale);
		setModified();
	}
	public boolean getTranslateParameters()
	{
		return dataContainer.getTranslateParameters();
	}
	public void setTranslateParameters(boolean translateParameters){
		dataContainer.setTranslateParameters(translateParameters);
		setModified();
	}
	public Object[] getLanguageParameters(){
		return dataContainer.getLanguageParameters();
	}
	public void setLanguageParameters(Object[] languageParameters){
		dataContainer.setLanguageParameters(languageParameters);
		setModified();
	}
	
/**
 * Sets the value of the id attribute.
 * @param id	the attribute value
 */
	protected void setId(String id) {
		dataContainer.setId(id);
		setModified();
	}
	public String getTooltip() { 
		return dataContainer.getTooltip();
	}
	
/**
 * Sets the tooltipcode attribute of the UIObject.
 * @param tooltipcode	the attribute value
 */
	public void setTooltipcode(String tooltipcode){
		// Returns early when unchanged so the modified flag is not raised.
		if(tooltipcode==null?dataContainer.getTooltipcode()==null:tooltipcode.equals(dataContainer.getTooltipcode())){
			return;
		}
		dataContainer.setTooltipcode(tooltipcode);
		setModified();
	}
	
/**
 * Returns the value of the tooltipcode attribute.
 * @return String The attribute value
 */
	public String getTooltipcode(){
		return dataContainer.getTooltipcode();
	}

/**
 * Set the help to be shown when hovering over this object to the given value.
 * If another tooltip was already present it will be replaced.
 * 
 * @param tooltip		the tooltip
 */
	public void setTooltip(String tooltip) {
		// Returns early when unchanged so the modified flag is not raised.
		if(tooltip==null?dataContainer.getTooltip()==null:tooltip.equals(dataContainer.getTooltip())){
			return;
		}
		dataContainer.setTooltip(tooltip);
		setModified();
	}

/**
 * Set the discard_label attribute of this UIObject to the given value.
 *
 * @param checked If true the attribute will be set, else the attribute will be removed.
 */
	public void setDiscardLabel(boolean checked){
		dataContainer.setDiscardLabel(checked);
		setModified();
	}
	
/**
 * Returns the discard_label attribute of this UIObject.
 * @return boolean The attribute value
 */
	public boolean getDiscardLabel(){
		return dataContainer.getDiscardLabel();
	}
	
/**
 * Sets the value of the ATTRIBUTE_ERROR to the value passed as argument.	
 * @param message	the error message 	
 */
	public void setError(String message) {
		dataContainer.setError(message);
		setModified();
	}

/**
 * Sets the value of the help-id attribute to the specified value what will identify 
 * the key in the help table on the server side.	
 *
 * @param helpId	the id of the help text
 */
	public void setHelpId(String helpId){
		dataContainer.setHelpId(helpId);
		setModified();
	}
	
/**
 * Sets the value of the help-id attribute to the specified value what will identify 
 * the key in the help table on the server side.	
 *
 * @param helpId	the internal help id
 */
	public void setInternalHelpId(String helpId){
		dataContainer.setInternalHelpId(helpId);
		setModified();
	}
	
/**
 * Returns the value of the help-id attribute.
 * @return A String object specifying the id in the help table.
 */
	public String getHelpId(){
		return dataContainer.getHelpId();
	}
	
/**
 * Removes invalid tags.
 */
	public void removeInvalidTags() {
		// Pre-order: this object first, then its children.
		if(this instanceof InputComponent)
			((InputComponent)this).removeInvalidTag();

		if(uiObjects!=null) {
			for(int i=0;i<uiObjects.size();i++) {	
				((UIObject)uiObjects.get(i)).removeInvalidTags();
			}
		}
	}
	
	public void validateAll() throws UserMessageCollection,Exception {
		ArrayList messages = new ArrayList();
		validate(messages);
		if (messages.size() > 0) {
			throw new UserMessageCollection("",messages);
		}
	}
	/**
	 * UserMessageExceptions are collected from every node in pre-order so that all messages are
	 * reported together. Any other exception stops the walk and is rethrown as a plain Exception
	 * carrying only its message, without its type or cause.
	 */
	protected void validate(ArrayList messages) throws Exception{
		if(this instanceof Validatable){
			try{
				((Validatable)this).validate();
			}catch(UserMessageException e){
				messages.add(e);
			}
			catch(Exception e){
				throw new Exception(e.getMessage());
			}
		}
		if(uiObjects!=null){
			for(int i=0;i<uiObjects.size();i++){	
				((UIObject)uiObjects.get(i)).validate(messages);
			}
		}
	}

/**
 * Sets the value of the attributes field to the HashMap object passed as argument to the method.	
 * @param attributes	the HashMap of attributes 
 */
	public void setAttributes(HashMap attributes){
		dataContainer.setAttributes(attributes);
		setModified();
	}
	
	
	/**
	 * Direct child UIObjects of this UIObject.
	 */
	protected ArrayList uiObjects = null;
	/**
	 * Starts false and is not transient, so the flag survives serialization and cloneThis.
	 */
	protected boolean modified = false;
	
	/**
	 * No duplicate check: a listener added twice is notified twice.
	 */
	private void addChangeListener(ChangeListener listener){
		getChangeListeners().add(listener);
	}
	/**
	 * Checks for listeners first so no empty list is created. Removes a single occurrence.
	 */
	private void removeChangeListener(ChangeListener listener){
		if(!hasChangeListeners()){
			return;
		}
		ArrayList changeListeners=getChangeListeners();
		if(changeListeners==null){
			return;
		}
		if(changeListeners.contains(listener)){
			changeListeners.remove(listener);
		}
	}
	/**
	 * The loop reads size() on every step, so listeners added during notification are also called.
	 */
	protected void notifyChangeListeners() {
		if(!hasChangeListeners()){
			return;
		}
		ArrayList changeListeners=getChangeListeners();
		if(changeListeners==null){
			return;
		}
		for(int i=0;i<changeListeners.size();i++){
			((ChangeListener)changeListeners.get(i)).stateChanged();
		}
	}
	
	/**
	 * These lazily filled caches hold Class objects used as keys in listenersMap. Two threads
	 * filling one at the same time both store the same Class, so the value stays the same.
	 */
	static Class changeListenerClass;
	static Class arrayListClass;
	static Class dragAndDropEventListenerClass;
	static Class listenerMapClass;
	static Class eventListenerClass;
	private boolean hasChangeListeners(){
		return hasListeners(changeListenerClass!=null?changeListenerClass:(changeListenerClass=loadClass("nl.quarara.esp.util.ChangeListener")));
	}
	
	private ArrayList getChangeListeners(){
		ArrayList changeListeners = (ArrayList) getListeners(
			changeListenerClass!=null?changeListenerClass:(changeListenerClass=loadClass("nl.quarara.esp.util.ChangeListener"))
			,arrayListClass!=null?arrayListClass:(arrayListClass=loadClass("java.util.ArrayList")) );
		return changeListeners;
	}

/**
 * Returns the value of the help-id attribute.
 * @return A String object having <tag>[<id>]. The tag here identifies the parent tag of the UIObject.
 */
 	public String getTaggedHelpdId(){
		return dataContainer.getTaggedHelpdId();
	}
/**
 * Returns the UIObjectDatacontainer.
 * @return UIObjectDatacontainer
 */ 	
	public UIObjectDatacontainer getDataContainer() {
		return dataContainer;
	}

	public void setDataContainer(UIObjectDatacontainer dataContainer) {
		this.dataContainer = dataContainer;
		setModified();
	}
	protected String getTranslatedAndQuotedLabel(){
		String label=getLabel();
		// A null or blank label gives an empty string. Otherwise the translated text is wrapped in
		// double quotes: a translation X becomes "X" including the quotes.
		return label==null||label.trim().length()==0?"":"\""+ESPTranslationContext.getTranslationHelper().translate(label)+"\"";
	}
	/**
	 * Deep copy through Java serialization: the whole child tree, the data container and every
	 * registered listener must be Serializable, or writeObject throws NotSerializableException.
	 * Listeners are copied along with the object rather than shared.
	 */
	public UIObject cloneThis() throws Exception{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(this);
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(in);
		return (UIObject) ois.readObject();
	}
	/**
	 * Interface to subscribe an EventListener to the UIObject. 
	 *
	 * @param listener Listener to be subscribed.
	 * @param eventType Type of the event for which listener will be subscribed.
	 */
	protected void subscribeTo(EventListener listener, String eventType) {
		subscribeTo(listener,getEventListenerMap(),eventType);
	}
	protected void subscribeTo(DragAndDropEventListener listener, String eventType) {
		subscribeTo(listener,getDragAndDropEventListenerMap(),eventType);
	}
	/**
	 * The per-event list is created on first subscription. contains uses equals, so an equal
	 * listener is not added a second time. ListenerMap.put clears the cached key array.
	 */
	protected void subscribeTo(Object listener,ListenerMap listeners,String eventType) {
		ArrayList list = (ArrayList) listeners.get(eventType);
		if (list == null) {
			list = new ArrayList(1);
			listeners.put(eventType,list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
			setModified();
		}
	}
	
	/**
	 * The event types used here are "drop", "remove" and "receive".
	 */
	public void addOnDragDropListener(DragAndDropEventListener listener) {
		subscribeTo(listener,"drop");
	}
	public void addOnRemoveListener(DragAndDropEventListener listener) {
		subscribeTo(listener,"remove");
	}
	public void addOnReceiveListener(DragAndDropEventListener listener) {
		subscribeTo(listener,"receive");
	}
	public void notifyDragDropListeners(DragAndDropBean bean, String eventType) throws Exception {
		if (hasDragAndDropEventListeners()) {
			ListenerMap listeners = getDragAndDropEventListenerMap();
			ArrayList list = (ArrayList) listeners.get(eventType);
			if (list != null) {
				for (int i=0;i<list.size();i++) {
					((DragAndDropEventListener) list.get(i)).event(bean,eventType);
				}
			}
		}
	}
	public boolean hasDragAndDropEventListeners() {
		return hasListeners(dragAndDropEventListenerClass!=null?dragAndDropEventListenerClass:(dragAndDropEventListenerClass=loadClass("nl.quarara.esp.event.DragAndDropEventListener")));
	}
	private ListenerMap getDragAndDropEventListenerMap() {
		ListenerMap listeners = (ListenerMap) getListeners(
			dragAndDropEventListenerClass!=null?dragAndDropEventListenerClass:(dragAndDropEventListenerClass=loadClass("nl.quarara.esp.event.DragAndDropEventListener"))
			,listenerMapClass!=null?listenerMapClass:(listenerMapClass=loadClass("nl.quarara.esp.uiobjects.UIObject$ListenerMap")));
		return listeners;
	}
	
	/**
	 * Interface to unsubscribe EventListener.
	 * 
	 * @param listener Listener to be unsubscribed.
	 * @param eventType Type of the event for which listener will be unsubscribed.
	 */
	public void unsubscribeTo(EventListener listener, String eventType) {
		ArrayList list = getSubscriptionsTo(eventType);
		if (list != null) {
			// Removes every occurrence and marks modified once per removal.
			while (list.contains(listener)) {
				list.remove(listener);
				setModified();
			}
		}
	}
	public void unsubscribeTo(DragAndDropEventListener listener, String eventType) {
		// Checked first so that unsubscribing does not create an empty listener map.
		if (hasDragAndDropEventListeners()) {
			ArrayList list = getSubscriptionsToDragAndDropEvents(eventType);
			if(list!=null){
				while(list.contains(listener)){
					list.remove(listener);
					setModified();
				}
			}
		}
	}
	protected void removeListener(EventListener listener) {
		if(hasListeners(eventListenerClass!=null?eventListenerClass:(eventListenerClass=loadClass("nl.quarara.esp.event.EventListener")))){
			ListenerMap listeners = getEventListenerMap();
			ArrayList list;
			for (Iterator iter=listeners.values().iterator();iter.hasNext();) {
				list = (ArrayList) iter.next();
				if(list!=null){
					while(list.contains(listener)){
						list.remove(listener);
						setModified();
					}
				}
			}
		}
	}

	/**
	 * Map for listeners, keyed by the class type of the listener.
	 * The value is the listener container, an ArrayList or a ListenerMap.
	 */
	private HashMap listenersMap;
	/**
	 * Return true if UIObject has listeners of type specified as argument.
	 * @param listenerType Class of listener.
	 * @return boolean
	 */
	private boolean hasListeners(Class listenerType) {
		// An empty container counts as no listeners. Event lists are never removed from the map
		// when unsubscribing, so a ListenerMap can be non-empty while every list in it is empty.
		if (listenersMap == null) {
			return false;
		}
		Object o = listenersMap.get(listenerType);
		if (o == null) {
			return false;
		}
		if (o instanceof ArrayList) {
			return ((ArrayList)o).size() > 0;
		}
		if (o instanceof ListenerMap) {
			return ((ListenerMap)o).size() > 0;
		}
		return false;
	}

	/**
	 * Notify listeners by the given event.
	 */
	protected void notifyListeners(String event) throws Exception {
		if (hasListeners(eventListenerClass != null ? eventListenerClass : (eventListenerClass = loadClass("nl.quarara.esp.event.EventListener")))) {
			ListenerMap listeners = getEventListenerMap();
			ArrayList list = (ArrayList) listeners.get(event);
			if(list != null) {
				for (int i = 0; i < list.size(); i++) {
					((EventListener)list.get(i)).event(this,event);
				}
			}
		}
	}
	
	private ArrayList getSubscriptionsToDragAndDropEvents(String eventType){
		if(hasDragAndDropEventListeners()){
			return (ArrayList) getDragAndDropEventListenerMap().get(eventType);
		}
		return null;
	}
	private ArrayList getSubscriptionsTo(String eventType){
		if(hasEventListeners()){
			return (ArrayList) getEventListenerMap().get(eventType);
		}
		return null;
	}
	public boolean hasEventListeners(){
		if(hasListeners(eventListenerClass!=null?eventListenerClass:(eventListenerClass=loadClass("nl.quarara.esp.event.EventListener")))){
			// The second check covers a ListenerMap that is present but empty.
			return !getEventListenerMap().isEmpty();
		}
		return false;
	}
	/**
	 * Returns null when there are no event listeners. Keys can include event types whose lists
	 * have been emptied.
	 */
	public Object[] getEventKeys(){
		if(hasListeners(eventListenerClass!=null?eventListenerClass:(eventListenerClass=loadClass("nl.quarara.esp.event.EventListener")))){
			return getEventListenerMap().getKeys();
		}
		return null;
	}
	/**
	 * An event whose list exists but is empty counts as having no listeners.
	 */
	public boolean hasListenersForEvent(String eventType){
		ArrayList list=getSubscriptionsTo(eventType);
		return(list!=null&&!list.isEmpty());
	}
	private ListenerMap getEventListenerMap(){
		ListenerMap listeners = (ListenerMap) getListeners(eventListenerClass!=null?eventListenerClass:(eventListenerClass=loadClass("nl.quarara.esp.event.EventListener"))
			,listenerMapClass!=null?listenerMapClass:(listenerMapClass=loadClass("nl.quarara.esp.uiobjects.UIObject$ListenerMap")));
		return listeners;
	}
	/**
	 * Return listener container for the specified listener type, creating one of the given container type if absent.
	 * 
	 * @param listenerType class of the listener
	 * @param type container class, ArrayList or ListenerMap
	 * @return the listener container
	 */
	private Object getListeners(Class listenerType, Class type) {
		if (listenersMap == null) {
			listenersMap = new HashMap(1);
		}
		Object o = listenersMap.get(listenerType);
		if (o == null) {
			// The container kind is picked by comparing Class identity with the cached ArrayList
			// and ListenerMap classes.
			if (type == (arrayListClass!=null?arrayListClass:(arrayListClass=loadClass("java.util.ArrayList")))) {
				o = new ArrayList(1);
			}
			if (type == (listenerMapClass!=null?listenerMapClass:(listenerMapClass=loadClass("nl.quarara.esp.uiobjects.UIObject$ListenerMap")))) {
				o = new ListenerMap(1,1);
			}
			listenersMap.put(listenerType,o);
		}
		return o;
	}
	/**
	 * Set the state of the UIObject to modified.
	 */
	public void setModified() {
		// Only this object is flagged; parents are not told. resetModified, by contrast, also
		// clears all descendants.
		if (!modified) {
			modified = true;
		}
	}
	/**
	 * Return the boolean value that indicated the uiobject has been modified.
	 */
	public boolean isModified() {
		return modified;
	}
	/**
	 * Reset the modified state to unmodified.
	 * Simultaneously the modified state of all uiobjects that are children of this object will be reset to unmodified.
	 */
	public void resetModified() {
		modified = false;
		if (uiObjects != null) {
			for (int i = 0; i < uiObjects.size(); i++) {
				((UIObject)uiObjects.get(i)).resetModified();
			}
		}
	}
	/**
	 * Decorate this uiobject using the given decorator and the bean data of the uiobject.
	 * When recursively is set to true, all children of the uiobject will be decorated.
	 * 
	 * @param decorator
	 * @param recursively
	 */
	public void decorate(Decorator decorator,boolean recursively) {
		// The decorator is applied to the parent before its children.
		decorator.decorate(this);
		if (recursively && uiObjects != null) {
			for (int i = 0; i < uiObjects.size(); i++) {
				((UIObject)uiObjects.get(i)).decorate(decorator,recursively);
			}
		}
	}
	/**
	 * Equality is by id only, so two objects with equal ids, or both with a null id, are equal.
	 * ArrayList.remove(Object) and contains on child and listener lists rely on this.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof UIObject) {
			return getId() == null ? ((UIObject) obj).getId() == null : getId().equals(((UIObject) obj).getId());
		}
		return super.equals(obj);
	}
	public int hashCode() {
		return getId().hashCode();
	}
	/**
	 * HashMap that caches its key array.
	 */
	class ListenerMap extends HashMap {
		private static final long serialVersionUID = 1L;
		private Object [] keys;
		public ListenerMap(int initialCapacity,int loadFactor) {
			super(initialCapacity,initialCapacity );
		}
		public void clear() {
			keys = null;
			super.clear();
		}
		public Object put(Object key,Object value) {
			keys = null;
			return super.put(key,value);
		}
		public void putAll(Map map) {
			keys = null;
			super.putAll(map);
		}
		public Object remove(Object key) {
			keys = null;
			return super.remove(key);
		}
		/**
		 * The same array is returned until the next put, putAll, remove or clear, so callers must
		 * not modify it.
		 */
		public Object[] getKeys(){
			if(keys==null){
				keys=super.keySet().toArray();
			}
			return keys;
		}
	}
	/**
	 * Stream the data as text characters towards the OutputStream.
	 * The postFix parameter is used for error logging.
	 * 
	 * @param outputStream
	 * @param postfix
	 * @param query data query
	 * @return null by default.
	 */
	public String filldataStream(OutputStream outputStream, String postfix, String query) {
		return null;
	}
	public boolean insertBefore(UIObject newChild,UIObject refChild,boolean recursively){
		setModified();
		// containsUIObject runs first so that move, which takes newChild out of lists as it
		// searches, only runs when refChild can be found. This object is marked modified even when
		// false is returned.
		return containsUIObject(refChild,recursively) && move(this,newChild,refChild,true,recursively);
	}
	public boolean insertAfter(UIObject newChild,UIObject refChild,boolean recursively){
		setModified();
		return containsUIObject(refChild,recursively) && move(this,newChild,refChild,false,recursively);
	}
	/**
	 * Each list visited loses newChild before it is scanned, so newChild is taken out of its old
	 * position wherever it sits along the search path. The removal goes through equals, which
	 * compares ids, so it drops the first child with an equal id. Children are inserted straight
	 * into the list, bypassing addUIObject, so no change listener is registered and no list owner
	 * below this level is marked modified.
	 */
	private static boolean move(UIObject object,UIObject newChild,UIObject refChild,boolean before,boolean recursively) {
		if (object.hasUIObjects()) {
			ArrayList list = object.getUIObjects();
			list.remove(newChild);
			for (int i=0;i<list.size();i++) {
				if (list.get(i)==refChild){
					list.add(before?i:i+1,newChild);
					return true;
				}
				if (recursively&&move((UIObject)list.get(i),newChild,refChild,before,recursively)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Stored as the string "true" or "false". Because setAttributeAsObject checks for a change,
	 * setting the same value again does not mark the object modified.
	 */
	public UIObject setDisabled(boolean value){
		setAttribute(ATTRIBUTE_DISABLED, String.valueOf(value));
		return this;
	}
	public boolean isDisabled(){
		// Only the exact string "true" counts as disabled; a missing attribute gives false.
		return "true".equals(getAttribute(ATTRIBUTE_DISABLED));
	}

	/**
	 * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError and keeps the
	 * original as its cause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
