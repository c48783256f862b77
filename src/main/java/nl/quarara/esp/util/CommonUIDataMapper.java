/*
 * Copies values in both directions between a data object's properties and the named input
 * components of a UIObject screen. updateUIObject reads each property through a DataMapper, cached
 * per data class, and pushes it into the component with the same key. updateObject goes the other
 * way: it finds a public setter by that key and converts the component's value to the setter's
 * parameter type. Components are keyed by getKey, which is their name by default, so a component
 * only maps when its name equals a property name. Getter and setter tables are built by reflection
 * once per class and kept in static maps shared by every instance, as are the lazily loaded Class
 * objects used for type checks.
 */
package nl.quarara.esp.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.esp.servlet.ESPUserContext;
import nl.quarara.esp.uiobjects.BaseSelectebleReferenceFields;
import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.ComboBox;
import nl.quarara.esp.uiobjects.DateField;
import nl.quarara.esp.uiobjects.DateSelectionField;
import nl.quarara.esp.uiobjects.DecimalField;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.MnemonicCompoment;
import nl.quarara.esp.uiobjects.NumberField;
import nl.quarara.esp.uiobjects.RadioButton;
import nl.quarara.esp.uiobjects.TimeField;
import nl.quarara.esp.uiobjects.TimestampField;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.vegas.meta.ObjectMeta;

/**
 * Maps values between data objects and the input components of a UIObject.
 */
public class CommonUIDataMapper implements UIDataMapper {

	/**
	 * Generated Serial Version UID
	 */
	private static final long serialVersionUID = 4085013474373377269L;

	/** 
	 * A zero-length array of objects corresponding to an empty parameter list.
	 */
	protected static final Object[] noParms = new Object[0];

	/**
	 * Per bean class, a map from property name to its public getter, including "is" methods;
	 * filled lazily by getGetter and shared across all instances.
	 */
	static HashMap getters;
	/**
	 * Per bean class, a map from property name to its public setter; filled lazily by getSetter
	 * and shared across all instances.
	 */
	static HashMap setters;

	/**
	 * Only set by the second constructor and returned by getMeta; the mapping code does not read
	 * it.
	 */
	private ObjectMeta meta;
	/**
	 * Created on first use in valueToString with the user's locale at that moment, then reused by
	 * this instance.
	 */
	protected DateFormat dateFormat;
	protected DateFormat timeFormat;
	
	/**
	 * Per-instance cache of DataMapper by data class, filled on demand by getDataMapper.
	 */
	protected Map mappers = new HashMap(1);


	public CommonUIDataMapper() {
		super();
	}
	
	public CommonUIDataMapper(final ObjectMeta meta) {
		super();
		this.meta = meta;
	}


	/**
	 * Returns the cached mapper for the class, or fetches one from CommonDataMapper.getInstance
	 * and stores it, so each class is looked up once per instance.
	 */
	protected final DataMapper getDataMapper(final Class dataClass) {
		DataMapper mapper = (DataMapper)mappers.get(dataClass);
		if (mapper == null) {
			mapper = CommonDataMapper.getInstance(dataClass);
			mappers.put(dataClass, mapper);
		}
		return mapper;
	}

	/**
	 * Updates the input components of the UIObject to the values of the object
	 * 
	 */
	public void updateUIObject(final Object obj, final UIObject screen) throws Exception {
		// Keys come from getKey, so each property read in updateInputComponent is named after its
		// component; HashMap iteration means components are updated in no fixed order.
		Map components = getInputComponents(screen);
		Iterator it = components.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			InputComponent ic = (InputComponent) components.get(key);
			updateInputComponent(ic, key, obj);
		}
	}

	/**
	 * Updates the object with the values of the input components of the UIObject
	 *
	 * @throws Exception when one or more of the fields is not entered correctly
	 */
	public void updateObject(final Object obj, final UIObject screen) throws Exception {
		Map components = getInputComponents(screen);
		Iterator it = components.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			InputComponent ic = (InputComponent) components.get(key);
			// getInputComponents never stores null, but the check keeps a subclass map with null
			// values from failing.
			if (ic != null) {
				updateObject(obj, key, ic);
			}
		}
	}

	/**
	 * Converts one component's value and passes it to the setter named by key; when the object has
	 * no such setter, the component is ignored. The branch is chosen by the setter's parameter
	 * type in a fixed order, and the first match wins. Example: setAmount(BigDecimal) with a
	 * NumberField holding 12 takes the BigDecimal branch and sets new BigDecimal(12). Each branch
	 * prefers a typed accessor on the component and otherwise parses ic.getValue() as text. Parse
	 * errors such as NumberFormatException reach the caller.
	 */
	public void updateObject(final Object obj, final String key, final InputComponent ic) throws IllegalAccessException, InvocationTargetException, Exception {
		Class objClass = obj.getClass();

		Method setter = getSetter(key, objClass);
		if (setter != null) {
			// Setters found by getSetter are called with exactly one argument, so only the first
			// parameter type is read.
			Class parameterType = setter.getParameterTypes()[0];

			// String is final, so this matches only a String parameter; the raw component text is
			// passed unchanged.
			if ((stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).isAssignableFrom(parameterType)) {
				setter.invoke(obj, new Object[] { ic.getValue() });
			} else if ((bigDecimalClass == null ?	(bigDecimalClass = loadClass("java.math.BigDecimal")) : bigDecimalClass).isAssignableFrom(parameterType)) {
				BigDecimal value;
				if (ic instanceof DecimalField) {
					value = ((DecimalField) ic).getBigDecimal();
				} else if (ic instanceof NumberField) {
					value = new BigDecimal( ((NumberField)ic).getBigInteger() );
				} else {
					// Looks for a getBigDecimal method on the component's class and uses it only
					// if its return type is BigDecimal. Otherwise the text is parsed, and empty or
					// non-numeric text throws NumberFormatException.
					Method getter = getGetter("bigDecimal", ic.getClass());
					if ((getter != null) && (bigDecimalClass == null ? (bigDecimalClass = loadClass("java.math.BigDecimal")) : bigDecimalClass).isAssignableFrom(getter.getReturnType())) {
						value = (BigDecimal) getter.invoke(ic, noParms);
					} else {
						value = new BigDecimal(ic.getValue());
					}
				}
				setter.invoke(obj, new Object[] { value });
			} else if ((bigIntegerClass == null ? (bigIntegerClass = loadClass("java.math.BigInteger")) : bigIntegerClass).isAssignableFrom(parameterType)) {
				BigInteger value;
				if (ic instanceof NumberField) {
					value = ((NumberField) ic).getBigInteger();
				} else {
					Method getter = getGetter("bigInteger", ic.getClass());
					if ((getter != null) && (bigIntegerClass == null ? (bigIntegerClass = loadClass("java.math.BigInteger")) : bigIntegerClass).isAssignableFrom(getter.getReturnType())) {
						value = (BigInteger) getter.invoke(ic, noParms);
					} else {
						value = new BigInteger(ic.getValue());
					}
				}
				setter.invoke(obj, new Object[] { value });
			} else if (int.class.isAssignableFrom(parameterType) || (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass).isAssignableFrom(	parameterType)) {
				Integer value;
				if (ic instanceof NumberField) {
					value = ((NumberField) ic).getInteger();
				} else {
					Method getter = getGetter("integer", ic.getClass());
					if ((getter != null) && (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass).isAssignableFrom(getter.getReturnType())) {
						value = (Integer) getter.invoke(ic, noParms);
					} else {
						value = new Integer(ic.getValue());
					}
				}
				// Reflection cannot pass null to a primitive parameter, so a missing number
				// becomes 0 for int; an Integer setter still receives null.
				if (value == null && parameterType == int.class) {
					value = new Integer(0);
				}
				setter.invoke(obj, new Object[] { value });
			} else if (short.class.isAssignableFrom(parameterType) || (shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass).isAssignableFrom(parameterType)) {
				Short value;
				if (ic instanceof NumberField) {
					value = ((NumberField) ic).getShort();
				} else {
					Method getter = getGetter("short", ic.getClass());
					if ((getter != null) && (shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass).isAssignableFrom(getter.getReturnType())) {
						value = (Short) getter.invoke(ic, noParms);
					} else {
						value = new Short(ic.getValue());
					}
				}
				if (value == null && parameterType == short.class) {
					value = new Short((short) 0);
				}
				setter.invoke(obj, new Object[] { value });
			} else if (long.class.isAssignableFrom(parameterType) || (longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass).isAssignableFrom(parameterType)) {
				Long value;
				if (ic instanceof NumberField) {
					value = ((NumberField) ic).getLong();
				} else {
					Method getter = getGetter("long", ic.getClass());
					if ((getter != null) && (longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass).isAssignableFrom(getter.getReturnType())) {
						value = (Long) getter.invoke(ic, noParms);
					} else {
						value = new Long(ic.getValue());
					}
				}
				if (value == null && parameterType == long.class) {
					value = new Long(0);
				}
				setter.invoke(obj, new Object[] { value });
			} else if (boolean.class.isAssignableFrom(parameterType) || (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass).isAssignableFrom(parameterType)) {
				Boolean value;
				if (ic instanceof CheckBox) {
				    value = ((CheckBox)ic).getBoolean();
				} else {
    				Method getter = getGetter("boolean", ic.getClass());
    				if ((getter != null) && (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass).isAssignableFrom(getter.getReturnType())) {
    					value = (Boolean) getter.invoke(ic, noParms);
    				} else {
    					// Only the text "true", in any case, gives true; empty or any other text
    					// gives false.
    					value = new Boolean("true".equalsIgnoreCase(ic.getValue()));
    				}
				}
				if (value == null && parameterType == boolean.class) {
					value = Boolean.FALSE;
				}
				setter.invoke(obj, new Object[] { value });
			} else if ((timestampClass == null ? (timestampClass = loadClass("java.sql.Timestamp")) : timestampClass).isAssignableFrom(parameterType)) {
				Timestamp value = null;
				if (ic instanceof TimestampField) {
				    value = ((TimestampField)ic).getValueAsTimestamp();
				} else {
    				Method getter = null; 
    				// Tries getTimestamp first and, only if that is missing or not
    				// Timestamp-typed, getValueAsTimestamp; getter ends up holding whichever
    				// matched.
    				if (((getter = getGetter("timestamp", ic.getClass())) != null) && (timestampClass == null ? (timestampClass = loadClass("java.sql.Timestamp")) : timestampClass).isAssignableFrom(getter.getReturnType()) 
    				|| ((getter = getGetter("valueAsTimestamp", ic.getClass())) != null) && (timestampClass == null ? (timestampClass = loadClass("java.sql.Timestamp")) : timestampClass).isAssignableFrom(getter.getReturnType())) {
    					value = (Timestamp) getter.invoke(ic, noParms);
    				} else {
    					// Blank text maps to null; other text must be in the JDBC form yyyy-mm-dd
    					// hh:mm:ss[.fffffffff] accepted by Timestamp.valueOf.
    					value = ic.getValue().trim().equals("") ? null : Timestamp.valueOf(ic.getValue());
    				}
				}
				setter.invoke(obj, new Object[] { value });
			} else if ((timeClass == null ? (timeClass = loadClass("java.sql.Time")) : timeClass).isAssignableFrom(parameterType)) {
				Time value = null;
				if (ic instanceof TimeField) {
				    value = ((TimeField)ic).getValueAsTime();
				} else {
    				Method getter = null; 
    				if (((getter = getGetter("time", ic.getClass())) != null) && (timeClass == null ? (timeClass = loadClass("java.sql.Time")) : timeClass).isAssignableFrom(getter.getReturnType()) 
    				|| ((getter = getGetter("valueAsTime", ic.getClass())) != null) && (timeClass == null ? (timeClass = loadClass("java.sql.Time")) : timeClass).isAssignableFrom(getter.getReturnType())) {
    					value = (Time) getter.invoke(ic, noParms);
    				} else {
    					// Blank text maps to null; other text must be hh:mm:ss for Time.valueOf.
    					value = ic.getValue().trim().equals("") ? null : Time.valueOf(ic.getValue());
    				}
				}
				setter.invoke(obj, new Object[] { value });
			} else 
			if ((sqlDateClass == null ? (sqlDateClass = loadClass("java.sql.Date")) : sqlDateClass).isAssignableFrom(parameterType)) {
				Date value = null;
				if (ic instanceof DateField) {
				    // DateField yields a java.util.Date, which is turned into a java.sql.Date with
				    // the same millisecond value.
				    value = new Date( ((DateField)ic).getValueAsDate().getTime() );
				} else {
    				Method getter = null; 
    				if (((getter = getGetter("date", ic.getClass())) != null) && (sqlDateClass == null ? (sqlDateClass = loadClass("java.sql.Date")) : sqlDateClass).isAssignableFrom(getter.getReturnType()) 
    				|| ((getter = getGetter("valueAsDate", ic.getClass())) != null) && (sqlDateClass == null ? (sqlDateClass = loadClass("java.sql.Date")) : sqlDateClass).isAssignableFrom(getter.getReturnType())) {
    					value = (Date) getter.invoke(ic, noParms);
    				} else if (((getter = getGetter("date", ic.getClass())) != null) && (utilDateClass == null ? (utilDateClass = loadClass("java.util.Date")) : utilDateClass).isAssignableFrom(getter.getReturnType()) 
    				|| ((getter = getGetter("valueAsDate", ic.getClass())) != null) && (utilDateClass == null ? (utilDateClass = loadClass("java.util.Date")) : utilDateClass).isAssignableFrom(getter.getReturnType())) {
    					value = new Date( ((java.util.Date) getter.invoke(ic, noParms)).getTime() );
    				} else {
    					// Blank text maps to null; other text must be yyyy-[m]m-[d]d for
    					// Date.valueOf.
    					value = ic.getValue().trim().equals("") ? null : Date.valueOf(ic.getValue());
    				}
				}
				setter.invoke(obj, new Object[] { value });
			} else if ((utilDateClass == null ? (utilDateClass = loadClass("java.util.Date")) : utilDateClass).isAssignableFrom(parameterType)) {
				java.util.Date value = null;
				// DateSelectionField is tested before DateField, so a component matching both uses
				// the DateSelectionField accessor.
				if (ic instanceof DateSelectionField) {
				    value = ((DateSelectionField)ic).getValueAsDate();
				} else
				if (ic instanceof DateField) {
				    value = ((DateField)ic).getValueAsDate();
				} else {
					Method getter = null; 
					if (((getter = getGetter("date", ic.getClass())) != null) && (utilDateClass == null ? (utilDateClass = loadClass("java.util.Date")) : utilDateClass).isAssignableFrom(getter.getReturnType()) 
					|| ((getter = getGetter("valueAsDate", ic.getClass())) != null) && (utilDateClass == null ? (utilDateClass = loadClass("java.util.Date")) : utilDateClass).isAssignableFrom(getter.getReturnType())) {
						value = (java.util.Date) getter.invoke(ic, noParms);
					} else {
						// Text is parsed with java.sql.Date.valueOf, so the setter receives a
						// java.sql.Date, which is a java.util.Date.
						value = ic.getValue().trim().equals("") ? null : Date.valueOf(ic.getValue());
					}
				};
				setter.invoke(obj, new Object[] { value });
			} else if (double.class.isAssignableFrom(parameterType) || (doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass).isAssignableFrom(parameterType)) {
				Double value;
				if (ic instanceof DecimalField) {
					value = ((DecimalField) ic).getDouble();
				} else {
					Method getter = getGetter("double", ic.getClass());
					if ((getter != null) && (doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass).isAssignableFrom(getter.getReturnType())) {
						value = (Double) getter.invoke(ic, noParms);
					} else {
						value = new Double(ic.getValue());
					}
				}
				if (value == null && parameterType == double.class) {
					value = new Double(0);
				}
				setter.invoke(obj, new Object[] { value });
			} else if (float.class.isAssignableFrom(parameterType) || (floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass).isAssignableFrom(parameterType)) {
				Float value;
				if (ic instanceof DecimalField) {
					value = ((DecimalField) ic).getFloat();
				} else {
					Method getter = getGetter("float", ic.getClass());
					if ((getter != null) && (floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass).isAssignableFrom(getter.getReturnType())) {
						value = (Float) getter.invoke(ic, noParms);
					} else {
						value = new Float(ic.getValue());
					}
				}
				if (value == null && parameterType == float.class) {
					value = new Float(0);
				}
				setter.invoke(obj, new Object[] { value });
			} else if (char.class.isAssignableFrom(parameterType) || (characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass).isAssignableFrom(parameterType)) {
				// Only the first character is kept; empty text gives a space, so a char setter
				// never receives null here.
				setter.invoke(obj, new Object[] { new Character(ic.getValue().length() > 0 ? ic.getValue().charAt(0) : ' ') });
			} else if (ic instanceof BaseSelectebleReferenceFields) {
				Object value = ((BaseSelectebleReferenceFields) ic).getSelectedObject();
				setter.invoke(obj, new Object[] { value });
			}
		}

	}

	/**
	 * On first use for a class, every public method, inherited ones included, that
	 * IntrospectionHelper accepts as a setter is stored under its name with "set" dropped and the
	 * next letter lowercased. For example, setFirstName is stored as firstName. When overloads
	 * share a name, the one seen last in getMethods order is kept. An unknown key returns null.
	 */
	private static final Method getSetter(final String key, final Class beanClass) {
		if (setters == null) {
			setters = new HashMap();
		}
		if (!setters.containsKey(beanClass)) {
			HashMap classSetters = new HashMap();
			Method[] methods = beanClass.getMethods();
			for (int i = 0; i < methods.length; i++) {
				if (IntrospectionHelper.isSetter(methods[i])) {
					String propertyName = new StringBuffer().append(methods[i].getName().substring(3, 4).toLowerCase()).append(methods[i].getName().substring(4)).toString();
					classSetters.put(propertyName, methods[i]);
				}
			}
			setters.put(beanClass, classSetters);
		}

		return (Method) ((Map) setters.get(beanClass)).get(key);
	}

	private static final Method getGetter(final String key, final Class beanClass) {
		if (getters == null) {
			getters = new HashMap();
		}
		if (!getters.containsKey(beanClass)) {
			HashMap classGetters = new HashMap();
			Method[] methods = beanClass.getMethods();
			for (int i = 0; i < methods.length; i++) {
				if (IntrospectionHelper.isGetter(methods[i])) {
					// Drops "get" and lowercases the next letter, so getBigDecimal is stored as
					// bigDecimal; updateObject relies on these derived names.
					String propertyName = new StringBuffer().append(methods[i].getName().substring(3, 4).toLowerCase()).append(methods[i].getName().substring(4)).toString();
					classGetters.put(propertyName, methods[i]);
				} else if (IntrospectionHelper.isIsser(methods[i])) {
					// "is" methods drop two letters, so isActive is stored as active; a get and an
					// is method with the same property name overwrite each other in getMethods
					// order.
					String propertyName = new StringBuffer().append(methods[i].getName().substring(2, 3).toLowerCase()).append(methods[i].getName().substring(3)).toString();
					classGetters.put(propertyName, methods[i]);
				}
			}
			getters.put(beanClass, classGetters);
		}

		return (Method) ((Map) getters.get(beanClass)).get(key);
	}

	/**
	 * Collects every InputComponent the screen returns. Mnemonic components are skipped unless
	 * they are check boxes or radio buttons, so those two still take part in mapping. Components
	 * sharing a key replace each other, and only the last one kept is mapped.
	 */
	protected Map getInputComponents(final UIObject screen) throws Exception{
		ArrayList uiObjects = screen.getUIObjects(inputComponentClass == null ? (inputComponentClass = loadClass("nl.quarara.esp.uiobjects.InputComponent")) : inputComponentClass, true);
		Map map = new HashMap();
		for (int i = 0; i < uiObjects.size(); i++) {
			InputComponent ic = (InputComponent) uiObjects.get(i);
			if (!(ic instanceof MnemonicCompoment) || (ic instanceof CheckBox) || (ic instanceof RadioButton)) {
				map.put(getKey(ic), ic);
			}
		}
		return map;
	}

	/**
	 * Protected so a subclass can key components by something other than their name; both mapping
	 * directions use it.
	 */
	protected String getKey(final InputComponent ic) {
		return ic.getName();
	}


	/**
	 * Sets the input component to the value of the given property of the object.
	 */
	public void updateInputComponent(final InputComponent ic, final String key, final Object object) throws Exception {
		Object value = null;

		if (object != null) {
			value = getDataMapper(object.getClass()).getValue(object, key);
		}

		if (ic == null) {
			throw new Exception("null: " + key);
		} else if (ic instanceof BaseSelectebleReferenceFields) {
			// Text, numbers, booleans and dates are passed as text, while any other value,
			// including null, goes to setSelectedObject.
			if (value instanceof String) {
				ic.setValueAsString((String) value);
			} else if (value instanceof Number || value instanceof Boolean || value instanceof java.util.Date) {
			    ic.setValueAsString(String.valueOf(value));
			} else {
				((BaseSelectebleReferenceFields) ic).setSelectedObject(value);
			}
		} else {
			if (value == null) {
				ic.setValue();
			} else {
				// Special cases are tried in order before reflection. A Time value meets a
				// TimeField before the general Date case, and a Time value in a DateField takes
				// the Date case.
				if (value instanceof String && ic instanceof ComboBox) {
		       	    ((ComboBox)ic).setSelectedOptionValue((String)value);
				} else if (value instanceof Time && ic instanceof TimeField) {
					((TimeField) ic).setValue((Time)value);
				} else if (value instanceof java.util.Date && ic instanceof DateField) {
					((DateField) ic).setValue((java.util.Date)value);
				} else if (value instanceof Boolean && ic instanceof CheckBox) {
					((CheckBox) ic).setValue(((Boolean)value).booleanValue());
				} else {
					try {
						// getMethod matches the value's exact runtime class. A setValue(int) is
						// not found for an Integer, nor is a setValue(java.util.Date) for a
						// Timestamp. Those cases, and any failure inside invoke, drop into the
						// string fallback.
						Method setter = ic.getClass().getMethod("setValue", new Class[] {value.getClass()});
						setter.invoke(ic, new Object[] {value});
					} catch (Exception e) {
						// No matching setValue: fall back to a string representation
		           	    if (ic instanceof ComboBox) {
		           	    	((ComboBox)ic).setSelectedOptionValue(String.valueOf(value));
		           	    } else {
		           	    	// Dates and times become locale-formatted text here; other values use
		           	    	// String.valueOf.
		           	    	ic.setValueAsString(valueToString(value));
		           	    }
					}
				}
			}
		}

	}

	

	/**
	 * Returns a formatted date or time according to the locale of the current user.
	 * @param value
	 * @return String representation of either a date or time
	 */
	public String valueToString(final Object value) {

		// Time is excluded because it extends java.util.Date. java.sql.Date and Timestamp values
		// therefore use the MEDIUM date style and show the date only.
		if (value instanceof java.util.Date && !(value instanceof Time)) {
			if (dateFormat==null) {
				// The locale is read once per instance; later changes to the user context do not
				// affect an existing format.
				dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, ESPUserContext.getLocale());
			}
			return dateFormat.format((java.util.Date)value);
		}

		if (value instanceof Time) {
			if (timeFormat==null) {
				// Built once per instance with the MEDIUM time style, like the date format above.
				timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, ESPUserContext.getLocale());
			}

			return timeFormat.format((Time)value);
		}

		// Anything that is not a date or time falls back to String.valueOf, so a null value would
		// become the text "null".
		return String.valueOf(value);
	}
	
	public ObjectMeta getMeta() {
		return meta;
	}

	
	/**
	 * Lazily loaded Class objects for the type checks above; each stays null until the ternary
	 * expression that needs it first runs loadClass.
	 */
	static Class stringClass;
	static Class bigDecimalClass; 
	static Class bigIntegerClass;
	static Class integerClass;
	static Class shortClass;
	static Class longClass;
	static Class booleanClass;
	static Class timestampClass;
	static Class timeClass;
	static Class sqlDateClass;
	static Class utilDateClass;
	static Class doubleClass;
	static Class floatClass;
	static Class characterClass;
	static Class inputComponentClass;
	
	/**
	 * Loads a class by name. A missing class becomes a NoClassDefFoundError with the original
	 * exception as cause, and any throwable is passed on unchecked through rethrow.
	 */
	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	/**
	 * The cast to T is unchecked, so the throwable is thrown as-is without being declared. The
	 * RuntimeException return type lets callers write throw rethrow(t), although it never returns.
	 */
	private static<T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T)t;
	}

}
