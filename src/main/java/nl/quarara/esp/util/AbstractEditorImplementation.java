/*
 * Supplies default, reflection-driven editor behaviour: it derives property keys from getter, "is"
 * and setter method names, caches the methods per class, and moves values between an edited object
 * and a screen's input components. The mode methods set each component's hidden, readonly and
 * mandatory flags from field metadata for details, update or create screens. Objects are created
 * through a public no-arg constructor of clss, or, when the metadata object's class name ends in
 * "Manager_Impl", through a create method on that object chosen by the number of declared key
 * names. Subclasses supply the key-to-component map through getInputComponentMap, which nearly
 * every method consults.
 */
package nl.quarara.esp.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Time;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.esp.servlet.ESPUserContext;
import nl.quarara.esp.uiobjects.BaseSelectebleReferenceFields;
import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.ComboBox;
import nl.quarara.esp.uiobjects.DateSelectionField;
import nl.quarara.esp.uiobjects.DecimalField;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.NumberField;
import nl.quarara.esp.uiobjects.TimeField;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.vegas.meta.AttributeMeta;
import nl.quarara.vegas.meta.FieldMeta;
import nl.quarara.vegas.meta.ObjectMeta;
import nl.quarara.vegas.meta.ObjectRelationMeta;

public abstract class AbstractEditorImplementation extends CommonUIDataMapper
        implements Editor {
    
    /**
     * Object being edited; getUpdatedObject writes the screen values into it and returns it, so it
     * must be assigned before that call.
     */
    protected Object currentObject;
    
    /**
     * Bean class that drives the no-arg constructor fallback in getCreatedObject, property
     * discovery in createDefaultFieldKeys, component choice in createInputComponent and the type
     * lookup in initializeInputComponent.
     */
    protected Class clss;
    
    /**
     * The superclass receives the metadata that getMeta returns, and the bean class is taken from
     * that same metadata.
     */
    protected AbstractEditorImplementation(ObjectMeta meta) {
        super(meta);
        clss = meta.getClassType();
    }
    
    /**
     * No metadata reaches the superclass here; the mode-setting methods and the manager branch of
     * getCreatedObject only act when getMeta returns non-null.
     */
    protected AbstractEditorImplementation(Class clss) {
        this.clss = clss;
    }
    
    /**
     * Maps field keys to components; entries that are not InputComponents are skipped by the
     * instanceof checks in the mode methods and getInputComponents, but getInputComponent casts
     * them directly.
     */
    protected abstract Map getInputComponentMap() throws Exception;
    
    /**
     * Builds the setter map for a class once, on its first lookup, and serves later lookups from
     * the cache. Returns null when the class has no setter for the key. If several setters share a
     * name, the one met last in getMethods order overwrites the others.
     */
    static final Method getSetter(String key, Class _class) {
        if (setters == null) {
            setters = new DefaultEditor.HashMap();
        }
        if (!setters.containsKey(_class)) {
            DefaultEditor.HashMap classSetters = new DefaultEditor.HashMap();
            Method[] mts = _class.getMethods();
            for (int i = 0; i < mts.length; i++) {
                if (IntrospectionHelper.isSetter(mts[i])) {
                    // Drops the three-letter prefix and lowercases the next letter, e.g.
                    // "setFirstName" becomes "firstName".
                    String ky = mts[i].getName().substring(3, 4).toLowerCase() + mts[i].getName().substring(4);
                    classSetters.put(ky, mts[i]);
                }
            }
            setters.put(_class, classSetters);
        }
        return (Method) ((Map) setters.get(_class)).get(key);
    }
    
    /**
     * Same lazy per-class cache as getSetter, but it also accepts "is" methods. If both getX and
     * isX exist, the one met last in getMethods order wins.
     */
    static final Method getGetter(String key, Class _class) {
        if (getters == null) {
            getters = new DefaultEditor.HashMap();
        }
        if (!getters.containsKey(_class)) {
            DefaultEditor.HashMap classGetters = new DefaultEditor.HashMap();
            Method[] mts = _class.getMethods();
            for (int i = 0; i < mts.length; i++) {
                if (IntrospectionHelper.isGetter(mts[i])) {
                    String ky = mts[i].getName().substring(3, 4).toLowerCase() + mts[i].getName().substring(4);
                    classGetters.put(ky, mts[i]);
                } else if (IntrospectionHelper.isIsser(mts[i])) {
                    // Two-letter prefix here, e.g. "isActive" becomes "active".
                    String ky = mts[i].getName().substring(2, 3).toLowerCase() + mts[i].getName().substring(3);
                    classGetters.put(ky, mts[i]);
                }
            }
            getters.put(_class, classGetters);
        }
        return (Method) ((Map) getters.get(_class)).get(key);
    }
    
    /**
     * Marks each key field's component mandatory; key names missing from the map, or mapped to
     * non-components, are skipped.
     */
    protected static void setKeysMandatory(ObjectMeta meta, Map map) {
        String[] keyNames = meta.getKeyNames();
        for (int i = 0; i < keyNames.length; i++) {
            Object o = map.get(keyNames[i]);
            if (o instanceof InputComponent) {
                ((InputComponent) o).setMandatory(true);
            }
        }
    }
    
    /**
     * Same walk as setKeysMandatory, but it makes the key components readonly.
     */
    protected static void setKeysReadonly(ObjectMeta meta, Map map) {
        String[] keyNames = meta.getKeyNames();
        for (int i = 0; i < keyNames.length; i++) {
            Object o = map.get(keyNames[i]);
            if (o instanceof InputComponent) {
                ((InputComponent) o).setReadonly(true);
            }
        }
    }    
    
    /**
     * Read-only view: only visibility comes from the metadata, while every matched field is
     * readonly and not mandatory, so no input is demanded. Only entries whose attribute is a
     * FieldMeta are touched; relation attributes keep their current flags.
     */
    protected void setInDetailsMode() throws Exception {
        ObjectMeta objectMeta = getMeta();
        if (objectMeta == null) {
            return;
        }
        Map map = getInputComponentMap();
        Iterator iter = map.keySet().iterator();
        String key;
        Object o;
        AttributeMeta am;
        InputComponent ic;
        FieldMeta fm;
        while (iter.hasNext()) {
            key = (String) iter.next();
            o = map.get(key);
            am = objectMeta.getAttribute(key);
            if ((o instanceof InputComponent) && (am instanceof FieldMeta)) {
                ic = ((InputComponent) o);
                fm = (FieldMeta) am;
                /*
                 * Set the inputfields corresponding to the FieldMeta
                 * in details modus
                 */
                ic.setHidden(fm.isHidden());
                // Forced readonly regardless of the metadata, because a details screen allows no
                // editing.
                ic.setReadonly(true);
                ic.setMandatory(false);
            }
        }
    }
    
    /**
     * Applies the update-specific flags, then forces the keys readonly after the loop. That later
     * call overrides isReadonlyForUpdate for key fields, so an object's identity cannot be edited.
     */
    protected void setInUpdateMode() throws Exception {
        ObjectMeta objectMeta = getMeta();
        if (objectMeta == null) {
            return;
        }
        Map map = getInputComponentMap();
        Iterator iter = map.keySet().iterator();
        String key;
        Object o;
        AttributeMeta am;
        InputComponent ic;
        FieldMeta fm;
        while (iter.hasNext()) {
            key = (String) iter.next();
            o = map.get(key);
            am = objectMeta.getAttribute(key);
            if ((o instanceof InputComponent) && (am instanceof FieldMeta)) {
                ic = ((InputComponent) o);
                fm = (FieldMeta) am;
                /*
                 * Set the inputfields corresponding to the FieldMeta
                 * in update mode
                 */
                ic.setHidden(fm.isHiddenForUpdate());
                ic.setReadonly(fm.isReadonlyForUpdate());
                ic.setMandatory(fm.isMandatoryForUpdate());
            }
        }
        /*
         * Set the keys readonly when updating..
         */
        setKeysReadonly(objectMeta, map);
    }
    
    /**
     * Applies the create-specific flags, then forces the keys mandatory after the loop, overriding
     * isMandatoryForCreate for key fields, since a new object needs its keys filled.
     */
    protected void setInCreateMode() throws Exception {
        ObjectMeta objectMeta = getMeta();
        if (objectMeta == null) {
            return;
        }
        Map map = getInputComponentMap();
        Iterator iter = map.keySet().iterator();
        String key;
        Object o;
        AttributeMeta am;
        InputComponent ic;
        FieldMeta fm;
        while (iter.hasNext()) {
            key = (String) iter.next();
            o = map.get(key);
            am = objectMeta.getAttribute(key);
            if ((o instanceof InputComponent) && (am instanceof FieldMeta)) {
                ic = ((InputComponent) o);
                fm = (FieldMeta) am;
                /*
                 * Set the inputfields corresponding to the FieldMeta
                 * in createmode
                 */
                ic.setHidden(fm.isHiddenForCreate());
                ic.setReadonly(fm.isReadonlyForCreate());
                ic.setMandatory(fm.isMandatoryForCreate());
            }
        }
        /*
         * Set the keys mandatory when creating..
         */
        setKeysMandatory(objectMeta, map);
    }
    
    /**
     * This method will delete the object from the collection of
     * available objects.
     *
     * Default behavior is that the each selected object being begin
     * deleted should implement a method <i>delete()</i>
     *
     * @param object the object to delete
     */
    public void deleteObject(Object object) throws Exception {
        // Looks up a public no-arg delete() on the runtime class. Only a missing method is turned
        // into the explanatory exception; a failure inside delete() comes out as the reflection
        // exception from invoke.
        try {
            Method delete = object.getClass().getMethod("delete", null);
            delete.invoke(object, null);
        } catch (NoSuchMethodException e) {
            throw new Exception(
                    "Missing method implementation: " + this.getClass().getName() + ".deleteObject(Object object)!\n" +
                            "To enable the deletion of objects these objects either should implement a method" +
                            " delete() or you have to overwite in your subclass of DefaultEditor the method " +
                            ".deleteObject(Object object) that is defined in the superclass " +
                            DefaultEditor.class.getName()
                    );
        }
    }
    
    /**
     * This method will delete the objects from the collection of
     * available objects.
     *
     * Default behavior is that the each selected object being begin
     * deleted should implement a method <i>delete()</i>
     *
     * @param selectedObjects the objects to delete
     */
    public void deleteObjects(Collection selectedObjects) throws Exception {
        // Delegeert delete van de collection naar een enkelvoudige delete.
        Iterator it = selectedObjects.iterator();
        // Deletes one object at a time in iteration order; an exception stops the loop, so earlier
        // deletions stand and later objects remain.
        while (it.hasNext()) {
            deleteObject(it.next());
        }
    }
    
    /**
     * In the manager branch the strategies are tried in order: no keys means a no-arg create,
     * several keys mean a PK-class create, and one key means a create taking a java.lang value. If
     * none of these returns, a DataBean create is tried for any key count.
     */
    public Object getCreatedObject(UIObject createScreen) throws Exception {
        try {
            // TODO : dit is niet echt PK proof. Beter zoeken op de parameter van create op de manager
            ObjectMeta meta = this.getMeta();
            // The metadata object doubles as the manager, and every create method found is invoked
            // on it.
            if ( meta != null && meta.getClass().getName().endsWith("Manager_Impl")) {
                Class managerImplClass = meta.getClass();
                
                String businessObjectBaseName = managerImplClass.getName();
                int lastDotIndex = businessObjectBaseName.lastIndexOf('.');
                // Strips the package and the suffix, e.g. "a.b.CustomerManager_Impl" becomes
                // "Customer"; with no dot, lastIndexOf gives -1 and the start index becomes 0.
                businessObjectBaseName = businessObjectBaseName.substring(lastDotIndex < 0 ? 0 : lastDotIndex + 1, businessObjectBaseName.length() - "Manager_Impl".length());
                
                Method[] methods = managerImplClass.getMethods();
                String[] keyNames = meta.getKeyNames();
                Method method;
                Object o;
                
                /*
                 * No keys declared. Assume an argumentless create method.
                 */
                if ( keyNames.length == 0) {
                    try {
                        for(int i = 0; i < methods.length; i++) {
                            method = methods[i];
                            if ( "create".equals(method.getName()) && method.getParameterTypes().length == 0) {
                                o = method.invoke(meta, null);
                                updateObject(o, createScreen);
                                return o;
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }
                
                /*
                 * When more then one key declared use the standard VEGAS PK.
                 */
                if ( keyNames.length > 1 ) {
                    // E.g. "CustomerPK". The parameter type is matched by name suffix, so any type
                    // whose name ends this way qualifies.
                    String pkClassName = businessObjectBaseName + "PK";
                    try {
                        for(int i = 0; i < methods.length; i++) {
                            method = methods[i];
                            if ( "create".equals(method.getName()) && method.getParameterTypes().length == 1
                                    && method.getParameterTypes()[0].getName().endsWith(pkClassName)) {
                                // The PK class needs a public no-arg constructor. It is filled
                                // from the screen by matching property names before create, and
                                // the created object is filled again afterwards.
                                o = method.getParameterTypes()[0].newInstance();
                                updateObject(o, createScreen);
                                o = method.invoke(meta, new Object[] { o });
                                updateObject(o, createScreen);
                                return o;
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }
                
                /*
                 * Precisely one key declared. Assume a create method taking a java.lang key type.
                 */
                if ( keyNames.length == 1 ) {
                    // The key value is read as text from that key's component; without such a
                    // component this strategy is skipped.
                    InputComponent ic = this.getInputComponent(keyNames[0]);
                    if ( ic != null ) {
                        String stringValue = ic.getValue();
                        Package javaLangPackage = Object.class.getPackage();
                        try {
                            for(int i = 0; i < methods.length; i++) {
                                method = methods[i];
                                if ( "create".equals(method.getName()) && method.getParameterTypes().length == 1
                                        && javaLangPackage.equals(method.getParameterTypes()[0].getPackage())) {
                                    Object pk;
                                    // A String key is passed through unchanged; other types are
                                    // parsed with their static valueOf(String).
                                    if ( method.getParameterTypes()[0] == String.class ) {
                                        pk = stringValue;
                                    } else {
                                        Method valueOfMethod = method.getParameterTypes()[0].getMethod("valueOf", new Class[] { String.class });
                                        // E.g. Integer.valueOf("42") gives 42; unparsable text
                                        // makes invoke throw, and that exception leaves the
                                        // method.
                                        pk = valueOfMethod.invoke(null, new Object[] { stringValue });
                                    }
                                    o = method.invoke(meta, new Object[] { pk });
                                    updateObject(o, createScreen);
                                    return o;
                                }
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                }
                
                /*
                 * Finally call create with a filled data bean
                 */
                String beanClassName = businessObjectBaseName + "DataBean";
                // E.g. "CustomerDataBean": the bean is created with its no-arg constructor, filled
                // from the screen, passed to create, and the result is filled again.
                for(int i = 0; i < methods.length; i++) {
                    method = methods[i];
                    if ( "create".equals(method.getName()) && method.getParameterTypes().length == 1
                            && method.getParameterTypes()[0].getName().endsWith(beanClassName)) {
                        Object bean = method.getParameterTypes()[0].newInstance();
                        updateObject(bean, createScreen);
                        o = method.invoke(meta, new Object[] { bean });
                        updateObject(o, createScreen);
                        return o;
                    }
                }
                
                // Reached when the manager has no create method that fits any strategy.
                throw new Exception(
                        "Missing method implementation: " + this.getClass().getName() + ".getCreatedObject(UIObject createScreen)!\n" +
                                "To enable the creation of objects you either should implement a empty public" +
                                " constructor or you have to overwite in your subclass the method " +
                                "getCreatedObject(UIObject createScreen) that is defined in the superclass " +
                                DefaultEditor.class.getName()
                        );
                
            }
            
            // Non-manager path: clss must have a public no-arg constructor. The new instance gets
            // its values from the create screen.
            Constructor constructor = clss.getConstructor();
            Object object = constructor.newInstance();
            updateObject(object, createScreen);
            return object;
        } catch (NoSuchMethodException e) {
            throw new Exception(
                    "Missing method implementation: " + this.getClass().getName() + ".getCreatedObject(UIObject createScreen)!\n" +
                            "To enable the creation of objects you either should implement a empty public" +
                            " constructor or you have to overwite in your subclass the method " +
                            "getCreatedObject(UIObject createScreen) that is defined in the superclass " +
                            DefaultEditor.class.getName()
                    );
        }
    }
    
    /**
     * This method will init the InputComponents on the screen,
     * using the method <i>updateInputComponent(key, object)</i>
     *
     * @param obj the editable object
     * @param screen the screen to init
     */
    public void updateScreen(Object obj, UIObject screen) throws Exception {
        // TODO updateScreen(Object, UIObject) en updateInputComponent(String, Object) met elkaar vergelijken
        // en gemene == refactoren.
        Map ics = getInputComponents(screen);
        // Only components that are both mapped and present on this screen are filled, each by key
        // from obj.
        Iterator it = ics.keySet().iterator();
        while (it.hasNext()) {
            updateInputComponent((String) it.next(), obj);
        }
    }
    
    /**
     * This method will update the object, using the screen.
     *
     * The default behavior is to search the match between the keys
     * of the <i>Map</i> getInputComponentsMap() and the keys of the
     * object to edit.
     *
     * @param obj the object to update
     * @param screen the screen, containing the updatet values
     */
    public void updateObject(Object obj, UIObject screen) throws Exception {
        // TODO updateObject(Object, UIObject) en updateObject(Object, String, InputComponent) met elkaar vergelijken
        // en gemene == refactoren.
        Map ics = getInputComponents(screen);
        // Copies each shown component's value into obj through the three-argument overload.
        Iterator it = ics.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            InputComponent ic = (InputComponent) ics.get(key);
            if (ic != null) {
                updateObject(obj, key, ic);
            }
        }
    }
    
    /** This method will return the InputComponent with the fieldName
     *
     * The standard behavoir is by looking in getInputComponentMap()
     *
     * @param key the name of the field
     */
    public InputComponent getInputComponent(String key) throws Exception {
        // Returns null for an unknown key; a mapped value that is not an InputComponent raises
        // ClassCastException.
        return (InputComponent) getInputComponentMap().get(key);
    }
    
    /**
     * Intersects the screen's InputComponents with the editor's map and keys the result by field
     * name, so components mapped but not on this screen are ignored. Membership uses the list's
     * contains, i.e. equals.
     */
    protected Map getInputComponents(UIObject screen) throws Exception {
        ArrayList al = screen.getUIObjects(InputComponent.class, true);
        Map map = new DefaultEditor.HashMap();
        Map inputComponents = getInputComponentMap();
        Iterator it = inputComponents.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object ic = inputComponents.get(key);
            if (ic instanceof InputComponent && al.contains(ic)) {
                map.put(key, ic);
            }
        }
        return map;
    }
    
    /**
     * This method will update the InputComponent with the fieldName,
     * using the method <i>updateInputComponent(ic, key, object)</i>
     *
     * @param key the name of the attribute to fill
     * @param object the object providing the data to fill the inputcomponent
     */
    public void updateInputComponent(String key, Object object) throws Exception {
        // A key without a component passes null on to the three-argument overload.
        InputComponent ic = getInputComponent(key);
        updateInputComponent(ic, key, object);
    }
    
    /**
     * Dates use the medium date style and Times the medium time style of the user's locale. Time
     * is a Date subclass, hence its exclusion in the first test. Anything else goes through
     * String.valueOf, so null yields "null". Each formatter is created once and then reused, so
     * the locale read at its first use sticks.
     */
    public String valueToString(Object value) {
        if (value instanceof Date && !(value instanceof Time)) {
            if (dateFormat == null) {
                dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, ESPUserContext.getLocale());
            }
            return dateFormat.format((Date) value);
        } else if (value instanceof Time) {
            if (timeFormat == null) {
                timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, ESPUserContext.getLocale());
            }
            return timeFormat.format((Time) value);
        } else {
            return String.valueOf(value);
        }
    }
    
    /**
     * Edits in place: the same currentObject reference is returned after the screen values are
     * applied.
     */
    public Object getUpdatedObject(UIObject updateScreen) throws Exception {
        updateObject(currentObject, updateScreen);
        return currentObject;
    }
    
    /**
     * Collects read/write properties: a getter or "is" method counts only if a setter for the
     * derived key takes exactly its return type. E.g. int getAge() with setAge(int) yields "age",
     * but setAge(Integer) does not.
     */
    protected String[] createDefaultFieldKeys() {
        // todo: reflectie is wel te verbeteren.
        Method[] mts = clss.getMethods();
        ArrayList keys = new ArrayList();
        for (int i = 0; i < mts.length; i++) {
            if (IntrospectionHelper.isGetter(mts[i]) || IntrospectionHelper.isIsser(mts[i])) {
                String key = (IntrospectionHelper.isGetter(mts[i])) ?
                        mts[i].getName().substring(3, 4).toLowerCase() + mts[i].getName().substring(4) : mts[i].getName().substring(2, 3).toLowerCase() + mts[i].getName().substring(3);
                Method setter = getSetter(key, clss);
                if (setter != null && setter.getParameterTypes()[0] == mts[i].getReturnType()) {
                    keys.add(key);
                }
            }
        }
        return (String[]) keys.toArray(new String[keys.size()]);
    }
    
    /**
     * Picks a component from the getter's return type and returns null for a key without a getter.
     * Time is tested before Date because every Time is also a Date.
     */
    protected InputComponent createInputComponent(String key) {
        // Now this is overly simplified...
        Method getter = getGetter(key, clss);
        if (getter != null) {
            if (Time.class.isAssignableFrom(getter.getReturnType())) {
                return new TimeField(key);
            } else if (Date.class.isAssignableFrom(getter.getReturnType())) {
                return new DateSelectionField(key);
            } else if (Boolean.class.isAssignableFrom(getter.getReturnType()) || getter.getReturnType() == boolean.class) {
                return new CheckBox(key);
            } else {
                if (Number.class.isAssignableFrom(getter.getReturnType()) || getter.getReturnType() == int.class ||
                        getter.getReturnType() == short.class || getter.getReturnType() == long.class || getter.getReturnType() == double.class || getter.getReturnType() == float.class) {
                    // Numeric types listed here, and Number subclasses, get a NumberField; char,
                    // byte and other types fall to a plain Field.
                    return new NumberField(key, 0L, 23);
                }
                return new Field(key);
            }
        }
        return null;
    }
    
    /**
     * Delegates to the InputComponent factory for field and relation metadata; any other attribute
     * kind, or null, gives null.
     */
    protected InputComponent getNewInputComponent(AttributeMeta am) throws Exception{
        if(am instanceof FieldMeta){
            return InputComponent.getInputComponent(((FieldMeta)am));
        }else if (am instanceof ObjectRelationMeta){
            return InputComponent.getInputComponent(((ObjectRelationMeta)am));
        }
        else{
            return null;
        }
    }
    
    /**
     * Resets a component to its empty default, with the property type taken from the data mapper.
     * The branch order matters: reference fields, checkboxes, strings and combo boxes are matched
     * first, and DecimalField is tested before the numeric list so it gets 0.0 instead of the text
     * "0".
     */
    public void initializeInputComponent(String key) throws Exception {
        InputComponent ic = getInputComponent(key);
        Class type = getDataMapper(clss).getReturnType(key);
        if (ic instanceof BaseSelectebleReferenceFields) {
            ((BaseSelectebleReferenceFields) ic).setSelectedObject(null);
        } else if (ic instanceof CheckBox) {
            ((CheckBox) ic).setValue(false);
        } else if (String.class.isAssignableFrom(type) || ic instanceof ComboBox) {
            ic.setValue();
        } else if (ic instanceof DecimalField) {
            ((DecimalField) ic).setValue(0.0);
        } else if (type == int.class || type == java.lang.Integer.class
                || type == long.class || type == java.lang.Long.class
                || type == java.math.BigDecimal.class || type == java.math.BigInteger.class
                || type == short.class || type == java.lang.Short.class
                || type == double.class || type == java.lang.Double.class
                || type == float.class || type == java.lang.Float.class) {
            // Numeric properties start as the text "0" rather than empty.
            ic.setValueAsString("0");
        } else {
            ic.setValue();
        }
    }
    
    /**
     * This method will init the InputComponents on the screen,
     * using the method <i>initializeInputComponent(String)</i>
     */
    public void initializeScreen(UIObject screen) throws Exception {
        // TODO initializeScreen(UIObject) en initializeInputComponent(String) met elkaar vergelijken en gemene == refactoren.
        Map ics = getInputComponents(screen);
        // Resets only the components that are both mapped and present on this screen.
        Iterator it = ics.keySet().iterator();
        while (it.hasNext()) {
            initializeInputComponent((String) it.next());
        }
    }
    
    /**
     * The default permits deletion of every object; subclasses can override this and the next two
     * checks to restrict particular objects.
     */
    public boolean allowDelete(Object object) throws Exception {
        return true;
    }
    
    public boolean allowDetails(Object object) throws Exception {
        return true;
    }
    
    public boolean allowEdit(Object object) throws Exception {
        return true;
    }
    
}
