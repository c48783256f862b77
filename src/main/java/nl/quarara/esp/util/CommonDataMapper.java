/*
 * Reads and writes properties of objects of one class through their public getter, "is" and
 * one-argument setter methods, found by reflection. getInstance keeps one mapper per class in a
 * static map, and init fills four name-keyed maps of methods and types. getValue and getReturnType
 * follow dotted paths by handing the rest of the path to the mapper for the first segment's
 * declared return type. setValue first passes the value through createObject, which converts it to
 * the setter's parameter type with a one-argument constructor.
 */
package nl.quarara.esp.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Possibility to get or set specific (Data-)Objects persisted attributes (or parameters)
 * where names and values of the attributes can differ from instance to instance.
 * Values of public getter methods can be read from data objects. Data objects values 
 * can be set by public setter methods.
 *
 */
public class CommonDataMapper implements DataMapper, ObjectDataReader {
	private static final long serialVersionUID = -7668279631738478970L;
	private static final Object[] emptyObjectArray = new Object[0];
	/**
	 * Filled lazily by getInstance, so repeated calls for the same Class return the same mapper.
	 */
	private static HashMap commonObjectReaders = new HashMap();
	
	/**
	 * Transient, so these maps come back null after deserialization; each lookup below calls
	 * init() to rebuild them in that case.
	 */
	private transient HashMap getters;
	private transient HashMap setters;
	private transient HashMap returnClasses;
	private transient HashMap parmClasses;

	private Class _class;
	/**
	 * Per target type, maps a constructor's single parameter type to that constructor; shared by
	 * all mappers and created on first use in createObject.
	 */
	private static HashMap constructors;
	

	protected CommonDataMapper(Class clss){
		if(clss == null)
			throw new IllegalArgumentException("Tried to create CommonDataMapper with Class: null!");
		this._class = clss;
		init();
	}
	
	public static CommonDataMapper getInstance(Class clss) {		
		CommonDataMapper instance =
			(CommonDataMapper) commonObjectReaders.get(clss);
		if (instance == null) {
			instance = new CommonDataMapper(clss);
			commonObjectReaders.put(clss, instance);
		}
		return instance;
	}
	
	
	public Class getDataObjectClass() {
		return this._class;
	}
	
	
	public Object getValue(Object object, String key) throws Exception {
		
		if (object == null) return null;
		// "." stands for the object itself, as does "this" unless the class has a matching getter.
		if (".".equals(key) || ("this".equals(key) && !hasGetter(key))) {
			return object;
		}
		// Example: "person.birthday" gives i = 6, so getPerson() is invoked and the mapper for its
		// declared return type reads "birthday" from the result; a null intermediate yields null,
		// and a trailing dot as in "person." reads only "person".
		int i = key.indexOf('.');
		if (i < 0) {
			return getGetterMethod(key).invoke(object, emptyObjectArray);
		}else{
			if (i == key.length() - 1) {
				return getGetterMethod(key.substring(0, i)).invoke(object, emptyObjectArray);
			}
			Object obj =
				getGetterMethod(key.substring(0, i)).invoke(object, emptyObjectArray);
			Class objClass = getType(key.substring(0, i));
			CommonDataMapper objReader = getInstance(objClass);
			return objReader.getValue(obj, key.substring(i + 1));
		}
	}
	
	
	public Class getType(String key) throws Exception {
		return getReturnType(key);
	}
	
	public Class getReturnType(String key) throws Exception {
		
		// Mirrors getValue but walks declared return types, so no instance is needed.
		if (".".equals(key) || ("this".equals(key) && !hasGetter(key))) {
			return _class;
		}
		int i = key.indexOf('.');
		if (i < 0) {
			return getReturnClass(key);
		}else{
			if (i == key.length() - 1) {
				return getReturnClass(key.substring(0, i));
			}			
			Class objClass = getReturnClass(key.substring(0, i));
			CommonDataMapper dataMapper = getInstance(objClass);
			return dataMapper.getReturnType(key.substring(i + 1));
		}
	}

	
	public void setValue(Object object, String key, Object value) throws Exception {
		
		getSetterMethod(key).invoke(
			object,
			new Object[] { createObject(value, getParameterType(key))});
	}
	
	
	private Object createObject(Object value, Class type) throws Exception {
		// Boxes primitive types, e.g. int becomes Integer, so the assignability test below works
		// with wrapped values.
		type = java.lang.invoke.MethodType.methodType(type).wrap().returnType(); // a primitive parameter takes its wrapper
		// Null values and values already of the right type are returned unchanged.
		if (value != null && !type.isAssignableFrom(value.getClass())) {
			Constructor constructor;
			if (constructors == null)
				constructors = new HashMap();
			HashMap constructorsForClass = (HashMap) constructors.get(type);
			if (constructorsForClass == null) {
				constructorsForClass = new HashMap();
				// Collects the public constructors that take exactly one argument, keyed by that
				// argument's type.
				Constructor[] ca = type.getConstructors();
				for (int i = 0; i < ca.length; i++) {
					if (ca[i].getParameterTypes().length == 1) {
						constructorsForClass.put(ca[i].getParameterTypes()[0], ca[i]);
					}
				}
			}
			
			// An exact match on the value's class wins; otherwise any constructor whose parameter
			// accepts the value is used, the last one found in HashMap order if several do.
			constructor = (Constructor) constructorsForClass.get(value.getClass());
			if (constructor == null) {
				Iterator iter = constructorsForClass.keySet().iterator();
				while (iter.hasNext()) {
					Class clss = (Class) iter.next();
					if (clss.isAssignableFrom(value.getClass())) {
						constructor = (Constructor) constructorsForClass.get(clss);
					}
				}
				// cache the match only after iterating, the map must not change during iteration
				if (constructor != null) {
					constructorsForClass.put(value.getClass(), constructor);
				}
			}
			
			if (constructor != null) {
				return constructor.newInstance(new Object[] { value });
			}else{
				// Last resort parses the text form: a Long 5 for an Integer setter finds no Long
				// or supertype constructor, so Integer(String) receives "5".
				constructor =
					(Constructor) constructorsForClass.get(String.class);
				if (constructor != null) {
					return constructor.newInstance(new Object[] { String.valueOf(value)});
				}else{
					throw new Exception("could not caste or parse "
						+ type.getName() + " to " + value.getClass().getName());
				}
			}
		}
		return value;
	}
	
	
	private void init() {
		Method all[] = _class.getMethods();
		String name;
		
		getters = new HashMap();
		returnClasses = new HashMap();
		setters = new HashMap();
		parmClasses = new HashMap();
	
		for (int i = 0; i < all.length; i++) {
			String methodName = all[i].getName();
			if(IntrospectionHelper.isGetter(all[i]) && Modifier.isPublic(all[i].getModifiers())) {
				// "getBirthday" becomes "birthday": the fourth character is lowercased and the
				// rest kept; "isActive" below becomes "active".
				name = methodName.substring(3, 4).toLowerCase()+methodName.substring(4);
				getters.put(name, all[i]);
				returnClasses.put(name, all[i].getReturnType());				
			}else 
			if(IntrospectionHelper.isIsser(all[i]) && Modifier.isPublic(all[i].getModifiers())){ 
				name = methodName.substring(2, 3).toLowerCase()+methodName.substring(3);
				getters.put(name, all[i]);
				returnClasses.put(name, all[i].getReturnType());				
			}else
			if(methodName.startsWith("set")
					&& methodName.length() > 3 
					&& all[i].getParameterTypes().length == 1
					&& Modifier.isPublic(all[i].getModifiers())){
				name = methodName.substring(3, 4).toLowerCase()+methodName.substring(4);
				setters.put(name, all[i]);
				parmClasses.put(name, all[i].getParameterTypes()[0]);
			}
		}
	}
	
	
	public String[] getGetterKeys() {
		if(getters == null)init();
		return (String[]) getters.keySet().toArray(new String[getters.size()]);
	}

	public String[] getSetterKeys() {
		if(setters == null)init();
		return (String[]) setters.keySet().toArray(new String[setters.size()]);
	}
	
	public boolean hasSetter(String name) {
		if(setters == null)init();
		// Names are matched after lowercasing their first character, so "Name" and "name" find the
		// same entry.
		return setters.containsKey(CommonDataMapper.firstToLowerCase(name));
	}

	public boolean hasGetter(String name) {
		if(getters == null)init();
		return getters.containsKey(CommonDataMapper.firstToLowerCase(name));
	}

	
	private Method getGetterMethod(String name) {
		if(getters == null)init();
		Method method = (Method)getters.get(CommonDataMapper.firstToLowerCase(name));
		if(method != null)
			return method;
		// Unknown names raise IllegalArgumentException instead of returning null.
		throw createException(name);
	}
	
	
	protected Method getSetterMethod(String name) {
		if(setters == null)init();
		Method method = (Method)setters.get(CommonDataMapper.firstToLowerCase(name));
		if(method != null)
			return method;
		throw createException(name);
	}
	
	
	public Class getReturnClass(String name) {
		if(returnClasses == null)init();
		Class clss = (Class)returnClasses.get(CommonDataMapper.firstToLowerCase(name));
		if(clss != null)
			return clss;
		throw createException(name);
	}

	
	public Class getParameterClass(String name) {
		if(parmClasses == null)init();
		Class clss = (Class)parmClasses.get(CommonDataMapper.firstToLowerCase(name));
		if(clss != null)
			return clss;
		throw createException(name);
	}

	
	/**
	 * Builds the exception shared by all four lookup methods.
	 */
	private IllegalArgumentException createException(String name) {
		return new IllegalArgumentException(
				"Could not find getter 'get"+firstToUpperCase(name)+"()' for " +
				"class "+_class.getName()+"!!. Either change the column name '"+name+"'" +
						" to name to match a valid public getXXX() method wich return type is not void, " +
						"or instantiate with a different Class as argument!");
	}

	
	private static String firstToUpperCase(String string) {
		// A name whose first character is not lowercase is returned untouched and untrimmed; an
		// empty or all-blank name makes charAt(0) throw.
		if (string == null
			|| !Character.isLowerCase(string.trim().charAt(0))) {
			return string;
		}
		string = string.trim();
		return new StringBuffer().append(string.substring(0, 1).toUpperCase()).append(
			string.substring(1)).toString();
	}

	
	private static String firstToLowerCase(String string) {
		// Same rule as firstToUpperCase in reverse: only names starting with a non-lowercase
		// character are trimmed and changed.
		if (string == null
			|| Character.isLowerCase(string.trim().charAt(0))) {
			return string;
		}
		string = string.trim();
		return new StringBuffer().append(string.substring(0, 1).toLowerCase()).append(
			string.substring(1)).toString();
	}
		

	/**
	 * Delegates to getParameterClass, so an unknown name throws rather than returning null.
	 */
	public Class getParameterType(String key) throws Exception {
		return getParameterClass(key);
	}
	
	
}
