/*
 * Converts object graphs to and from a simple XML form. Writing walks an object recursively:
 * values with a registered text converter become text elements, and other objects become elements
 * whose children are their properties. Reading uses SAX: SaxHandler keeps the object being built
 * plus a stack of its parents, and pushes a new entry for each nested bean, collection, map, array
 * or map entry. When that entry's end tag arrives, the entry is popped and its result set into the
 * parent. Both directions share the static name, converter and mapping tables, so addMapping calls
 * must come before the stream or parse calls they should affect.
 */
package nl.quarara.oxml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OXML
{
	/**
	 * Each cached Class field is filled on first use by the "field == null ? (field =
	 * lookupClass(...)) : field" pattern and then reused.
	 */
	static Class stringClass;
	static Class oxmlClass;
	static Class integerClass;
	static Class longClass;
	static Class shortClass;
	static Class floatClass;
	static Class doubleClass;
	static Class booleanClass;
	static Class bigIntegerClass;
	static Class bigDecimalClass;
	static Class dateClass;
	static Class sqlDateClass;
	static Class byteArrayClass;
	static Class collectionClass;
	static Class mapClass;
	static Class mapEntryClass;
	static Class arrayListClass;
	static Class hashMapClass;

	/**
	 * Source of indentation: inset prints a prefix of this string, so a depth greater than its
	 * length throws StringIndexOutOfBoundsException.
	 */
	private static final String blanks = "                                                                                                                                                                                                                                                                                                             ";
	/**
	 * Parameter list for the fallback in getParseObject, which builds values through a public
	 * constructor taking one String.
	 */
	private static final Class[] oneStringClassArray = new Class[]{stringClass == null ? (stringClass = lookupClass("java.lang.String")) : stringClass};  	
	/**
	 * Resolves element names that are not registered short names into classes (see getClass).
	 */
	private static final ClassLoader classLoader = (oxmlClass == null ? (oxmlClass = lookupClass("nl.quarara.oxml.OXML")) : oxmlClass).getClassLoader();
	/**
	 * Cache of reflective bean converters per class, filled lazily by getOXMLConverter.
	 */
	private static final HashMap oxmlConverters = new HashMap();   
	/**
	 * Per-class renaming rules registered through addMapping; a class with no entry writes every
	 * property as an element under its own name.
	 */
	private static final HashMap oxmlMappings = new HashMap();   
	/**
	 * Replacements run in table order with "&" first, so the ampersands added by the later rows
	 * are not escaped a second time.
	 */
	private static final String[][] escape = new String[][] { { "&", "&amp;" }, 
		   													  { "<", "&lt;" },
		   													  { ">", "&gt;" },
		   													  { "\"", "&quot;" } };

	/**
	 * Shared by both date converters, each of which locks on it because SimpleDateFormat keeps
	 * mutable state. Only the day is kept: a Date at 15:30 streams as its day and parses back as
	 * midnight in the default time zone.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final boolean indent = true;
	/**
	 * Keyed both by Class, for writing and for parsing typed properties, and by short tag name, so
	 * SaxHandler can match a root element such as "integer" directly.
	 */
	private static final HashMap objectStringConverters = new HashMap();
	/**
	 * Short tag name to class; getClass consults it before the class loader, and addMapping uses
	 * it to detect conflicts.
	 */
	private static final HashMap stringClassMappings = new HashMap();
	/**
	 * Class to short tag name; primitives share their wrapper's name, so an int and an Integer are
	 * both written as "integer".
	 */
	private static final HashMap classStringMappings = new HashMap();

	static {
		// String is the only built-in type whose writer escapes XML characters; the numeric and
		// boolean converters inherit the plain toString writer.
		objectStringConverters.put(stringClass == null ? (stringClass = lookupClass("java.lang.String")) : stringClass, new AbstractObjectStringConverter() {
			public Object parse(String buffer) {
				return buffer;
			}
			public void stream(Object object, PrintWriter writer) {
				writer.print(OXML.escape((String)object));			
			}			
		});
		// The same converter instance is registered again under its tag name so a root element
		// <string> finds it by name.
		objectStringConverters.put("string",objectStringConverters.get(stringClass == null ? (stringClass = lookupClass("java.lang.String")) : stringClass));
		stringClassMappings.put("string", stringClass == null ? (stringClass = lookupClass("java.lang.String")) : stringClass);
		classStringMappings.put(stringClass == null ? (stringClass = lookupClass("java.lang.String")) : stringClass, "string");
		objectStringConverters.put(integerClass == null ? (integerClass = lookupClass("java.lang.Integer")) : integerClass, new AbstractObjectStringConverter() {
			public Object parse(String buffer) {
				return new Integer(buffer);
			}			
		});		
		// The primitive key lets a bean property of type int be parsed with the Integer converter
		// during reading.
		objectStringConverters.put(int.class,objectStringConverters.get(integerClass == null ? (integerClass = lookupClass("java.lang.Integer")) : integerClass));
		objectStringConverters.put("integer", objectStringConverters.get(integerClass == null ? (integerClass = lookupClass("java.lang.Integer")) : integerClass));
		stringClassMappings.put("integer", integerClass == null ? (integerClass = lookupClass("java.lang.Integer")) : integerClass);
		classStringMappings.put(integerClass == null ? (integerClass = lookupClass("java.lang.Integer")) : integerClass, "integer");
		classStringMappings.put(int.class, "integer");
		objectStringConverters.put(longClass == null ? (longClass = lookupClass("java.lang.Long")) : longClass, new AbstractObjectStringConverter() {
			public Object parse(String buffer) {
				return new Long(buffer);
			}			
		});		
		objectStringConverters.put(long.class,objectStringConverters.get(longClass == null ? (longClass = lookupClass("java.lang.Long")) : longClass));
		objectStringConverters.put("long", objectStringConverters.get(longClass == null ? (longClass = lookupClass("java.lang.Long")) : longClass));
		stringClassMappings.put("long", longClass == null ? (longClass = lookupClass("java.lang.Long")) : longClass);
		classStringMappings.put(long.class, "long");
		classStringMappings.put(longClass == null ? (longClass = lookupClass("java.lang.Long")) : longClass, "long");
		objectStringConverters.put(shortClass == null ? (shortClass = lookupClass("java.lang.Short")) : shortClass, new AbstractObjectStringConverter() {
			public Object parse(String buffer) {
				return new Short(buffer);
			}			
		});		
		objectStringConverters.put(short.class,objectStringConverters.get(shortClass == null ? (shortClass = lookupClass("java.lang.Short")) : shortClass));
		objectStringConverters.put("short", objectStringConverters.get(shortClass == null ? (shortClass = lookupClass("java.lang.Short")) : shortClass));
		stringClassMappings.put("short", shortClass == null ? (shortClass = lookupClass("java.lang.Short")) : shortClass);
		classStringMappings.put(short.class, "short");
		classStringMappings.put(shortClass == null ? (shortClass = lookupClass("java.lang.Short")) : shortClass, "short");
		objectStringConverters.put(floatClass == null ? (floatClass = lookupClass("java.lang.Float")) : floatClass, new AbstractObjectStringConverter() {
			public Object parse(String buffer) {
				return new Float(buffer);
			}			
		});		
		objectStringConverters.put(float.class,objectStringConverters.get(floatClass == null ? (floatClass = lookupClass("java.lang.Float")) : floatClass));
		objectStringConverters.put("float", objectStringConverters.get(floatClass == null ? (floatClass = lookupClass("java.lang.Float")) : floatClass));
		stringClassMappings.put("float", floatClass == null ? (floatClass = lookupClass("java.lang.Float")) : floatClass);
		classStringMappings.put(float.class, "float");
		classStringMappings.put(floatClass == null ? (floatClass = lookupClass("java.lang.Float")) : floatClass, "float");
		objectStringConverters.put(doubleClass == null ? (doubleClass = lookupClass("java.lang.Double")) : doubleClass, new AbstractObjectStringConverter() {
			public Object parse(String buffer) {
				return new Double(buffer);
			}			
		});		
		objectStringConverters.put(double.class,objectStringConverters.get(doubleClass == null ? (doubleClass = lookupClass("java.lang.Double")) : doubleClass));
		objectStringConverters.put("double", objectStringConverters.get(doubleClass == null ? (doubleClass = lookupClass("java.lang.Double")) : doubleClass));
		stringClassMappings.put("double", doubleClass == null ? (doubleClass = lookupClass("java.lang.Double")) : doubleClass);
		classStringMappings.put(double.class, "double");
		classStringMappings.put(doubleClass == null ? (doubleClass = lookupClass("java.lang.Double")) : doubleClass, "double");
		objectStringConverters.put(booleanClass == null ? (booleanClass = lookupClass("java.lang.Boolean")) : booleanClass, new AbstractObjectStringConverter() {
			public Object parse(String buffer) {
				// Only the exact text "true" gives TRUE; "TRUE", "1" or an empty element all give
				// FALSE.
				return "true".equals(buffer) ? Boolean.TRUE : Boolean.FALSE;
			}			
		});		
		objectStringConverters.put(boolean.class,objectStringConverters.get(booleanClass == null ? (booleanClass = lookupClass("java.lang.Boolean")) : booleanClass));
		objectStringConverters.put("boolean", objectStringConverters.get(booleanClass == null ? (booleanClass = lookupClass("java.lang.Boolean")) : booleanClass));
		stringClassMappings.put("boolean", booleanClass == null ? (booleanClass = lookupClass("java.lang.Boolean")) : booleanClass);
		classStringMappings.put(boolean.class, "boolean");
		classStringMappings.put(booleanClass == null ? (booleanClass = lookupClass("java.lang.Boolean")) : booleanClass, "boolean");
		// BigInteger and BigDecimal have no primitive form, so they are registered only under
		// their class and tag name.
		objectStringConverters.put(bigIntegerClass == null ? (bigIntegerClass = lookupClass("java.math.BigInteger")) : bigIntegerClass, new AbstractObjectStringConverter() {
			public Object parse(String buffer) {
				return new BigInteger(buffer);
			}			
		});		
		objectStringConverters.put("biginteger", objectStringConverters.get(bigIntegerClass == null ? (bigIntegerClass = lookupClass("java.math.BigInteger")) : bigIntegerClass));
		stringClassMappings.put("biginteger", bigIntegerClass == null ? (bigIntegerClass = lookupClass("java.math.BigInteger")) : bigIntegerClass);
		classStringMappings.put(bigIntegerClass == null ? (bigIntegerClass = lookupClass("java.math.BigInteger")) : bigIntegerClass, "biginteger");
		objectStringConverters.put(bigDecimalClass == null ? (bigDecimalClass = lookupClass("java.math.BigDecimal")) : bigDecimalClass, new AbstractObjectStringConverter() {
			public Object parse(String buffer) {
				return new BigDecimal(buffer);
			}			
		});		
		objectStringConverters.put("bigdecimal", objectStringConverters.get(bigDecimalClass == null ? (bigDecimalClass = lookupClass("java.math.BigDecimal")) : bigDecimalClass));
		stringClassMappings.put("bigdecimal", bigDecimalClass == null ? (bigDecimalClass = lookupClass("java.math.BigDecimal")) : bigDecimalClass);
		classStringMappings.put(bigDecimalClass == null ? (bigDecimalClass = lookupClass("java.math.BigDecimal")) : bigDecimalClass, "bigdecimal");
		objectStringConverters.put(dateClass == null ? (dateClass = lookupClass("java.util.Date")) : dateClass, new AbstractObjectStringConverter() {
			public Object parse(String buffer) throws Exception {
				synchronized(dateFormat) { return dateFormat.parse(buffer); }
			}
			public void stream(Object object, PrintWriter writer) {
				synchronized(dateFormat) { writer.print(dateFormat.format((Date)object)); }
			}			
		});		
		// java.sql.Date gets its own reader and writer but no short tag name, so a root
		// java.sql.Date is written under its full class name (see the fallback in stream).
		objectStringConverters.put(sqlDateClass == null ? (sqlDateClass = lookupClass("java.sql.Date")) : sqlDateClass, new AbstractObjectStringConverter() {
			public Object parse(String buffer) throws Exception {
				synchronized(dateFormat) { return new java.sql.Date(dateFormat.parse(buffer).getTime()); }
			}
			public void stream(Object object, PrintWriter writer) {
				synchronized(dateFormat) { writer.print(dateFormat.format((Date)object)); }
			}
		});
		objectStringConverters.put("date",objectStringConverters.get(dateClass == null ? (dateClass = lookupClass("java.util.Date")) : dateClass));
		stringClassMappings.put("date", dateClass == null ? (dateClass = lookupClass("java.util.Date")) : dateClass);
		classStringMappings.put(dateClass == null ? (dateClass = lookupClass("java.util.Date")) : dateClass, "date");
		// Byte arrays are written as Base64 text and decoded from the element text when read.
		objectStringConverters.put(byteArrayClass == null ? (byteArrayClass = lookupClass("[B")) : byteArrayClass, new AbstractObjectStringConverter() {
			public Object parse(String buffer) throws Exception {
				return Base64.decode(buffer.toCharArray());
			}
			public void stream(Object object, PrintWriter writer) {
				writer.print(Base64.encode((byte[])object));			
			}			
		});		
		objectStringConverters.put("bytes",objectStringConverters.get(byteArrayClass == null ? (byteArrayClass = lookupClass("[B")) : byteArrayClass));
		stringClassMappings.put("bytes", byteArrayClass == null ? (byteArrayClass = lookupClass("[B")) : byteArrayClass);
		classStringMappings.put(byteArrayClass == null ? (byteArrayClass = lookupClass("[B")) : byteArrayClass, "bytes");
	}

	/**
	 * Registers a tag name with no attribute or element renaming and with all properties written.
	 */
	public static void addMapping(Class clss, String name) throws Exception
	{
		addMapping(clss, name, (String[][])null, (String[][])null, false);
	}

	/**
	 * Registers a tag name, optional renaming and the exclusive flag for a class. Each pair in
	 * either array is {propertyName, xmlName}. Registering the same class and name again replaces
	 * the mapping, but any conflicting pair throws. For example, after addMapping(Person.class,
	 * "person"), both addMapping(Person.class, "human") and addMapping(Other.class, "person")
	 * fail. So does addMapping(String.class, "text"), because of the built-in "string" entry.
	 */
	public static void addMapping(Class clss, String name, String[][] attributeMappings, String[][] elementMappings, boolean exclusive) throws Exception
	{
		if(name == null || name.trim().length() == 0 || clss == null)  
			throw new Exception("Tried to add mapping containing null values: name='" + name + "'<-> class='" + clss + "'!");
		// A conflict exists when the name is taken by another class, or the class already has
		// another name.
		if((stringClassMappings.containsKey(name) && !clss.equals(stringClassMappings.get(name))) ||
				(classStringMappings.containsKey(clss) && !name.equals(classStringMappings.get(clss))))  
			throw new Exception("Tried to overwrite mapping");
		// The mapping is built before any table is changed, so a constructor failure leaves all
		// three tables as they were.
		OXMLMapping oxml = new OXMLMapping(attributeMappings, elementMappings, exclusive);
		stringClassMappings.put(name, clss);
		classStringMappings.put(clss, name);
		oxmlMappings.put(clss, oxml);
	}

	/**
	 * Writes a UTF-8 document with an XML declaration. The caller's stream is flushed but not
	 * closed.
	 */
	public static void stream(Object dataBean, OutputStream outputStream) throws Exception
	{
	    OutputStreamWriter oswriter = new OutputStreamWriter( outputStream, "UTF-8" );
		PrintWriter writer = new PrintWriter(oswriter);
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// A null tag name makes the root element's tag come from its class; depth starts at 0 with
		// an empty ancestor stack.
		stream(dataBean, null, writer, 0, new Stack());
		writer.flush();
	}

	/**
	 * Writes to System.out without an XML declaration, in the platform default charset, after
	 * buffering the whole output in memory.
	 */
	public static void print(Object dataBean) throws Exception
	{
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    OutputStreamWriter oswriter = new OutputStreamWriter( baos );
		PrintWriter writer = new PrintWriter(oswriter);
	    stream(dataBean, null, writer, 0, new Stack());
		// Closing flushes the writer chain into the buffer; reading the bytes before this could
		// miss output.
		writer.close();
		System.out.write(baos.toByteArray());
	}

	/**
	 * Recursive writer. The checks run in this order: blank values, values with a text converter,
	 * cycle skip, then the bean element with attributes and children. tagName is null for roots
	 * and collection, array or map items, so those take their tag from their class, which the
	 * reader uses to pick the item type.
	 */
	private static void stream(Object dataBean, String tagName, PrintWriter writer, int inset, Stack stack) throws Exception
	{
		// This branch is reached only for roots and collection, array or map items, since blank
		// properties are skipped earlier. A blank string such as "  " becomes <string/> and reads
		// back as "", and null becomes <null/>. No indentation or newline is written here.
		if(isInsignificant(dataBean)) {
			if(dataBean == null)
				writer.print("<null/>");
			else{
				writer.print("<");
				writer.print(classStringMappings.get(dataBean.getClass()));
				writer.print("/>");
			}
			return;
		}
		// The lookup uses the exact runtime class, so a subclass of a registered type does not
		// match and is written as a bean.
		ObjectStringConverter objectStringConverter = (ObjectStringConverter)objectStringConverters.get(dataBean.getClass());
		if(objectStringConverter != null) {
			if(tagName == null)
				tagName = (String)classStringMappings.get(dataBean.getClass());
			// Falls back to the full class name when no short name is registered, which getClass
			// can load back through the class loader.
			if(tagName == null)
				tagName = dataBean.getClass().getName();
			inset(writer, inset);
			writer.print("<");
			writer.print(tagName);
			writer.print(">");
			objectStringConverter.stream(dataBean, writer);
			writer.print("</");
			writer.print(tagName);
			writer.println(">");
			return;
		}		
		// objects already being written are skipped to avoid endless recursion on cycles
		if(stack.contains(dataBean)) 
			return;  
		// The stack holds only the chain of ancestors, because the entry is removed when its
		// element closes. So an object reached twice through separate branches is written twice,
		// and only a reference back to an ancestor is dropped. Stack.contains compares with
		// equals, so an equal but distinct ancestor also counts.
		stack.push(dataBean);
		inset(writer, inset);
		OXMLConverter converter = getOXMLConverter(dataBean.getClass());
		OXMLMapping mapping = getOXMLMapping(dataBean.getClass());
		// getXMLTag from getOXMLConverter prefers the name registered with addMapping.
		if(tagName == null)
			tagName = converter.getXMLTag();
		writer.print("<");
		writer.print(tagName);
		// Attributes are written only for mapped classes. Each value uses its class's text
		// converter if one exists, and otherwise escaped String.valueOf. Null or blank values
		// leave the attribute out entirely.
		if(mapping != null) {
			String[] attributeNames = mapping == null ? null : mapping.getAttributeNames();
			if(attributeNames != null && attributeNames.length > 0)
				for(int i = 0; i < attributeNames.length; i++) {
					String name = attributeNames[i];
					// Attribute lists hold XML names; the property to read is found through the
					// reverse mapping.
					String objectAttributeName = mapping.getObjectAttributeNameForXMLAttribute(name);
					Object value = converter.getValue(dataBean, objectAttributeName);
					if(!isInsignificant(value)) {
						writer.print(" ");
						writer.print(name);
						writer.print("=\"");
						ObjectStringConverter valueConverter = (ObjectStringConverter)objectStringConverters.get(value.getClass());
						if(valueConverter != null)
							valueConverter.stream(value, writer);
						else
							writer.print(escape(String.valueOf(value)));
						writer.print("\"");							
					}
				}
		}
		writer.println(">");
		// With a mapping the element list comes from getElementNames, which may rename, reorder or
		// limit properties; without one every property name from the converter is used as is.
		String[] elementNames;
		if(mapping != null)
			elementNames = mapping.getElementNames(converter);
		else
			elementNames = converter.getAttributeNames();
		if(elementNames != null && elementNames.length > 0) {
			inset++;
			// The cases inside this loop are text values, collections, arrays and maps, and any
			// other value is written as a nested bean under the property's element name.
			for(int i = 0; i < elementNames.length; i++) {
				String name = elementNames[i];
				// A property named "class" is never written.
				if("class".equals(name))
					continue;
				// Element names may be renamed XML names, so they are translated back to the
				// property name before its value is read.
				String attributeName = mapping == null ? name : mapping.getObjectAttributeNameForXMLElement(name);
				Object value = converter.getValue(dataBean, attributeName);   
				// Null and blank values produce no element, so when read back the property keeps
				// whatever the no-arg constructor gave it.
				if(isInsignificant(value)) {
					continue;
				}
				objectStringConverter = (ObjectStringConverter)objectStringConverters.get(value.getClass());
				// Text values become <name>text</name> on one line.
				if(objectStringConverter != null) {
					inset(writer, inset);
					writer.print("<");
					writer.print(name);
					writer.print(">");
					objectStringConverter.stream(value, writer);
					writer.print("</");
					writer.print(name);
					writer.println(">");
				}	
				else if(value instanceof Collection) {
					// Writes the current indent, then raises the depth so items sit one level
					// deeper; the decrement below restores it before the closing tag.
					inset(writer, inset++);
					writer.print("<");
					writer.print(name);
					writer.println(">");
					for(Iterator iter = ((Collection)value).iterator(); iter.hasNext(); ) 
						stream(iter.next(), null, writer, inset, stack);
					inset--;						
					inset(writer, inset);
					writer.print("</");
					writer.print(name);
					writer.println(">");
				}
				else if(value instanceof Object[]) {
					// Object arrays use the same layout as collections; each element is written
					// under its own type tag.
					inset(writer, inset++);
					writer.print("<");
					writer.print(name);
					writer.println(">");
					Object[] objects = (Object[])value;
					for(int j = 0; j < objects.length; j++) 
						stream(objects[j], null, writer, inset, stack);
					inset--;						
					inset(writer, inset);
					writer.print("</");
					writer.print(name);
					writer.println(">");
				}	
				else if(value instanceof Map) {
					// Each entry is wrapped in <entry> one level deeper, with the key and then the
					// value two levels deeper. The reader's MapEntry treats the first child as the
					// key and the second as the value.
					inset(writer, inset);
					writer.print("<");
					writer.print(name);
					writer.println(">");
					for(Iterator iter = ((Map)value).entrySet().iterator(); iter.hasNext(); ) {
						Map.Entry entry = (Map.Entry)iter.next();
						inset++;
						inset(writer, inset);
						writer.println("<entry>");
						// The key must be written before the value to match the order the reader
						// relies on.
						stream(entry.getKey(), null, writer, inset + 1, stack);
						stream(entry.getValue(), null, writer, inset + 1, stack);
						// Prints the closing indent at the entry's level, then lowers the depth
						// back for the next entry.
						inset(writer, inset--);
						writer.println("</entry>");
					}
					inset(writer, inset);
					writer.print("</");
					writer.print(name);
					writer.println(">");
				}	
				else
					stream(value, name, writer, inset, stack);
			}
			// Restores the element's own depth so its closing tag lines up with its opening tag.
			inset--;
		} 
		inset(writer, inset);
		writer.print("</");
		writer.print(tagName);
		writer.println(">");
		// Leaving the ancestor chain lets later sibling branches write the same object again.
		stack.remove(dataBean);
	}
	
	/**
	 * Prints depth spaces, one per level.
	 */
	private static void inset(PrintWriter writer, int inset) {
		writer.print(blanks.substring(0, inset));
	}
	
	/**
	 * For each pair, indexOf scans from y, and after a replacement y jumps past the inserted text
	 * so its own characters are not matched again. Example: "a<b&c" becomes "a<b&amp;c" in the "&"
	 * pass, then "a&lt;b&amp;c" in the "<" pass. Attribute values are quoted with double quotes,
	 * which the table covers.
	 */
	private static String escape(String value) {
		for(int i = 0, y = 0; i < escape.length; i++, y = 0) 
			while((y = value.indexOf(escape[i][0], y)) >= 0) { 
				// The ternary handles a match at the last character, where there is no tail to
				// append.
				value = value.substring(0, y) + escape[i][1] + (y < value.length() - 1 ? value.substring(y + 1) : "");
				if((y = y + escape[i][1].length()) >= value.length())
					break;
			}		  
		return value;
	}

	/**
	 * Null and strings that are empty after trimming count as having no value to write.
	 */
	private static boolean isInsignificant(Object value)
	{
		if(value == null)
			return true;
		if(value instanceof String && ((String)value).trim().length() == 0)
			return true;
		return false;
	}

	/**
	 * Returns null for classes never passed to addMapping.
	 */
	protected static OXMLMapping getOXMLMapping(Class clazz) 
	{
		return (OXMLMapping) oxmlMappings.get(clazz);
	}
	
	/**
	 * Creates and caches one bean converter per class. The anonymous subclass makes a name
	 * registered with addMapping win over CommonOXMLConverter's default tag.
	 */
	protected static OXMLConverter getOXMLConverter(Class clazz) 
	{
		OXMLConverter converter = (OXMLConverter) oxmlConverters.get(clazz);
		if(converter == null)
			oxmlConverters.put(clazz, converter = new CommonOXMLConverter(clazz) {
				private static final long serialVersionUID = 1L;
				@Override
				public String getXMLTag() {
					if(classStringMappings.containsKey(getDataObjectClass()))
						return (String) classStringMappings.get(getDataObjectClass());
					return super.getXMLTag();
				}
			});
		return converter;
	}

	/**
	 * Builds a new SAX parser per call and returns the root value. The result is null when the
	 * document's root is <null/>, and also when no start element was seen.
	 */
	public static Object parse(InputStream inputStream) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// External general and parameter entities are switched off before the parser is created,
		// so entity references to outside resources are not loaded.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		SaxHandler handler = new SaxHandler();
		parser.parse(inputStream, handler);
		return handler.getObject();
	}	

	/**
	 * Applies one XML attribute to the object being built. The name is translated through the
	 * mapping, names the converter cannot set are ignored, and the text is parsed according to the
	 * property's type.
	 */
	public static void append(StackEntry entry, String name, String value) throws Exception {
		if(entry.mapping != null) {
			name = entry.mapping.getObjectAttributeNameForXMLAttribute(name);
		}
		if(entry.converter.isSettable(name))
			entry.converter.setValue(entry.object, name, getParseObject(entry.converter.getType(name), value));
	}

	/**
	 * Uses the registered text converter for the type, and otherwise calls a public constructor
	 * taking one String. A type with neither fails with the reflection exception.
	 */
	private static Object getParseObject(Class type, String value) throws Exception {
		ObjectStringConverter objectStringConverter = getObjectStringConveter(type);
		if(objectStringConverter != null)
			return objectStringConverter.parse(value);
		return type.getConstructor(oneStringClassArray).newInstance(value);
	}

	private static ObjectStringConverter getObjectStringConveter(Class type) {
		return (ObjectStringConverter)objectStringConverters.get(type);
	}

	/**
	 * The tag name is resolved first as a short name and then as a fully qualified class name.
	 */
	private static StackEntry createStackEntry(String name) throws Exception {
		return createStackEntry(name, getClass(name));
	}

	/**
	 * The object is created up front with a public no-arg constructor so that attributes and child
	 * elements can be set into it while parsing continues; a class without one makes
	 * getConstructor throw.
	 */
	private static StackEntry createStackEntry(String name, Class clss) throws Exception {
		StackEntry entry = new StackEntry();
		entry.name = name;
		entry.clss = clss;
		entry.converter = getOXMLConverter(entry.clss);
		entry.mapping = getOXMLMapping(entry.clss);
		entry.object = entry.clss.getConstructor((Class[])null).newInstance((Object[])null);
		return entry;
	}

	/**
	 * Item types come from each child's tag name, matching how the writer tags items. An ArrayList
	 * is built when the declared type is Collection or anything ArrayList can be assigned to, such
	 * as List. Otherwise a HashSet is built when HashSet fits, such as for Set. Anything else uses
	 * its no-arg constructor, for example LinkedList.
	 */
	private static StackEntry createCollectionStackEntry(String name, Class type) throws Exception {
		StackEntry entry = new StackEntry();
		entry.name = name;
		entry.clss = type;
		entry.converter = new OXMLParser() {
			public Class getType(String name) throws Exception {
				return OXML.getClass(name);
			}
			public boolean isSettable(String name) throws Exception {
				return true; 
			}
			public void setValue(Object object, String activeField, Object value) throws Exception {
				((Collection)object).add(value);
			}};
		entry.object = type == (collectionClass == null ? (collectionClass = lookupClass("java.util.Collection")) : collectionClass) ||
            type.isAssignableFrom(arrayListClass == null ? (arrayListClass = lookupClass("java.util.ArrayList")) : arrayListClass) ? new ArrayList() :
            	type.isAssignableFrom(HashSet.class) ? new HashSet() :
            	entry.clss.getConstructor((Class[])null).newInstance((Object[])null);
		return entry;
	}

	/**
	 * Items are collected in an ArrayList, and getFinishedObject copies them into a new array of
	 * the component type when the array element closes.
	 */
	private static StackEntry createArrayStackEntry(final String name, Class type) throws Exception {
		StackEntry entry = new StackEntry() {
			public Object getFinishedObject() throws Exception {
				return ((ArrayList)object).toArray((Object[])Array.newInstance(clss.getComponentType(), ((ArrayList)object).size()));
			}
		};
		entry.name = name;
		entry.clss = type;
		entry.converter = new OXMLParser() {
			public Class getType(String name) throws Exception {
				// Every child is read as the component type, so child tag names do not influence
				// the item type.
				return entry.clss.getComponentType();
			}
			public boolean isSettable(String name) throws Exception {
				return true; 
			}
			public void setValue(Object object, String activeField, Object value) throws Exception {
				((ArrayList)object).add(value);
			}};
		entry.object = new ArrayList();
		return entry;
	}

	/**
	 * Every child is read as a MapEntry, and only <entry> children are accepted, so any other
	 * child is skipped as an unknown field. Map or HashMap yields a HashMap, and other types use
	 * their no-arg constructor, for example TreeMap.
	 */
	private static StackEntry createMapStackEntry(String name, Class type) throws Exception {
		StackEntry entry = new StackEntry();
		entry.name = name;
		entry.clss = type;
		entry.converter = new OXMLParser() {
			public Class getType(String name) throws Exception {
				return mapEntryClass == null ? (mapEntryClass = lookupClass("nl.quarara.oxml.OXML$MapEntry")) : mapEntryClass;
			}
			public boolean isSettable(String name) throws Exception {
				return "entry".equals(name); 
			}
			public void setValue(Object object, String activeField, Object value) throws Exception {
				((Map)object).put(((MapEntry)value).getKey(), ((MapEntry)value).getValue());
			}};
		entry.object = type == (mapClass == null ? (mapClass = lookupClass("java.util.Map")) : mapClass) ||
                type == (hashMapClass == null ? (hashMapClass = lookupClass("java.util.HashMap")) : hashMapClass) ? new HashMap() :
                	entry.clss.getConstructor((Class[])null).newInstance((Object[])null);
		return entry;
	}

	/**
	 * Holds one <entry> while its children are read; each child's type comes from its own tag
	 * name.
	 */
	private static StackEntry createMapEntryStackEntry(String name) throws Exception {
		StackEntry entry = new StackEntry();
		entry.name = name;
		entry.clss = mapEntryClass == null ? (mapEntryClass = lookupClass("nl.quarara.oxml.OXML$MapEntry")) : mapEntryClass;
		entry.converter = new OXMLParser() {
			public Class getType(String name) throws Exception {
				return OXML.getClass(name);
			}
			public boolean isSettable(String name) throws Exception {
				return true; 
			}
			// the first child element is the key, the second one the value
			public void setValue(Object object, String activeField, Object value) throws Exception {
				MapEntry mapEntry = (MapEntry)object;
				if(mapEntry.getKey() == null)
					mapEntry.setKey(value);
				else
					mapEntry.setValue(value);
			}};
		entry.object = new MapEntry();
		return entry;
	}

	/**
	 * A ClassNotFoundException from the class loader propagates to the caller, and the SAX handler
	 * wraps it.
	 */
	private static Class getClass(String name) throws Exception {
		Class clss = (Class) stringClassMappings.get(name);
		if(clss != null)
			return clss;
		return classLoader.loadClass(name);
	}

	/**
	 * Two-way text form of a leaf value: parse receives the element's full text and stream writes
	 * the element content.
	 */
	public interface ObjectStringConverter
	{
		public Object parse(String buffer) throws Exception;			
		public void stream(Object object, PrintWriter writer) throws Exception;			
	}

	/**
	 * The default writer prints toString without escaping, which suits numbers and booleans whose
	 * text holds no XML-special characters.
	 */
	public static abstract class AbstractObjectStringConverter implements ObjectStringConverter
	{
		public void stream(Object object, PrintWriter writer) 
		{
			writer.print(object.toString());			
		}			
	}

	/**
	 * Renaming rules for one class, built from {propertyName, xmlName} pairs. In exclusive mode
	 * only the listed elements are written; otherwise unlisted properties follow the listed ones.
	 * The same mapping is used in reverse while parsing.
	 */
	private static class OXMLMapping
	{
		/**
		 * Caches the computed element list per converter class so the property merge in
		 * getElementNames runs once.
		 */
		private HashMap converterXMLElementsMappings = new HashMap();
		private HashMap xmlAttributesToObjectAttributes;
		private HashMap objectAttributesToXMLAttributes;
		private HashMap xmlElementsToObjectAttributes;
		private HashMap objectAttributesToXMLElements;
		/**
		 * In exclusive mode this holds the property names from the attribute pairs, followed by
		 * those from the element pairs.
		 */
		private String objectAttributes[];
		private String xmlAttributes[];
		private String xmlElements[];
		private boolean exclusive;
		
		public OXMLMapping(String[][] attributeMappings, String[][] elementMappings, boolean exclusive) throws Exception 
		{
			this.exclusive = exclusive;
			if(exclusive) {
				// Sized to hold both kinds of pairs in one array.
				objectAttributes = new String[(attributeMappings == null ? 0 : attributeMappings.length) + (elementMappings == null ? 0 : elementMappings.length)];
			}
			if(attributeMappings != null) {
				xmlAttributesToObjectAttributes = new HashMap(attributeMappings.length);
				objectAttributesToXMLAttributes = new HashMap(attributeMappings.length);
				xmlAttributes = new String[attributeMappings.length];
				for(int i = 0; i < attributeMappings.length; i++) {
					xmlAttributes[i] = attributeMappings[i][1] ; 
					xmlAttributesToObjectAttributes.put(attributeMappings[i][1], attributeMappings[i][0]);
					objectAttributesToXMLAttributes.put(attributeMappings[i][0], attributeMappings[i][1]);
					if(exclusive)
						objectAttributes[i] = attributeMappings[i][0];
				}
			}
			if(elementMappings != null) {
				xmlElementsToObjectAttributes = new HashMap(elementMappings.length);
				objectAttributesToXMLElements = new HashMap(elementMappings.length);
				xmlElements = new String[elementMappings.length];
				for(int i = 0; i < elementMappings.length; i++) {
					xmlElements[i] = elementMappings[i][1];
					xmlElementsToObjectAttributes.put(elementMappings[i][1], elementMappings[i][0]); 
					objectAttributesToXMLElements.put(elementMappings[i][0], elementMappings[i][1]); 
					if(exclusive)
						objectAttributes[(xmlAttributes == null ? 0 : xmlAttributes.length) + i] = elementMappings[i][0];
				}
			}
		}

		/**
		 * In exclusive mode this returns only the listed XML element names, which is null when
		 * none were given, so no children are written. Otherwise it puts the listed element names
		 * first, then every property not mapped to an attribute or element, in converter order.
		 * Example: properties {id, name, age}, attributes {{"id","key"}} and elements
		 * {{"name","fullName"}} give ["fullName", "age"].
		 */
		public String[] getElementNames(OXMLConverter converter) 
		{
			if(exclusive) {
				return xmlElements;
			}
			String[] elements = (String[]) converterXMLElementsMappings.get(converter.getClass());
			if(elements == null) {
				ArrayList list = new ArrayList();
				String[] attrubuteNames = converter.getAttributeNames();
				if(xmlElements != null)
					for(int i = 0; i < xmlElements.length; i++) 
						list.add(xmlElements[i]);
				for(int i = 0; i < attrubuteNames.length; i++) {
					if((objectAttributesToXMLAttributes == null || !objectAttributesToXMLAttributes.containsKey(attrubuteNames[i])) &&
							(objectAttributesToXMLElements == null || !objectAttributesToXMLElements.containsKey(attrubuteNames[i]))) {
						list.add(attrubuteNames[i]);
					}
				}
				elements = (String[]) list.toArray(new String[list.size()]);
				converterXMLElementsMappings.put(converter.getClass(), elements);
			}
			return elements;			
		}

		/**
		 * Unmapped names pass through unchanged, so the same name is used for XML and for the
		 * property.
		 */
		public String getObjectAttributeNameForXMLAttribute(String name) 
		{
			if(xmlAttributesToObjectAttributes == null)
				return name;
			String atrributeName = (String)xmlAttributesToObjectAttributes.get(name);
			return atrributeName == null ? name : atrributeName;
		}

		public String getObjectAttributeNameForXMLElement(String name) 
		{
			if(xmlElementsToObjectAttributes == null)
				return name;
			String atrributeName = (String)xmlElementsToObjectAttributes.get(name);
			return atrributeName == null ? name : atrributeName;
		}

		/**
		 * Returns XML attribute names, not property names, or null when no attribute pairs were
		 * given.
		 */
		public String[] getAttributeNames() 
		{
			return xmlAttributes;
		}

	}

	/**
	 * Temporary holder while an <entry> is parsed; the map entry's setValue later copies both
	 * halves into the map.
	 */
	public static class MapEntry
	{
		Object key;
		Object value;

		public Object getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}

		public void setKey(Object key) {
			this.key = key;
		}

		public void setValue(Object value) {
			this.value = value;
		}
	}

	/**
	 * One object under construction during parsing. It holds the tag name whose end tag completes
	 * it, its class, how children are set into it and its mapping. getFinishedObject is overridden
	 * where the built object differs from the result, such as arrays, null and root text values.
	 */
	static class StackEntry 
	{
		public Object object;
		public String name;
		public Class clss;
		public OXMLParser converter;
		public OXMLMapping mapping;
		
		public Object getFinishedObject() throws Exception {
			return object;
		}
	}

	/**
	 * Parsing state. entry is the object now being filled and stack holds its parents. buffer
	 * collects text while objectStringConverter is set, activeField names the text child being
	 * read, and unknownField names a child being skipped.
	 */
	static class SaxHandler extends DefaultHandler
	{
		StackEntry entry;
		StringBuffer buffer = new StringBuffer();
		ObjectStringConverter objectStringConverter;
		Stack stack = new Stack();
		String activeField;
		String unknownField;

		public SaxHandler() {
			super();
		}

		/**
		 * The first element decides what the root is, and every later element is a child of the
		 * current entry.
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			try {
				if(entry == null) {
					// A root <null/> makes getObject return null.
					if("null".equals(qName)) {
						entry = new StackEntry() {
							public Object getFinishedObject() throws Exception {
								return null;
							}
						};
						entry.name = qName;
					}
					else {
						// A root that is a plain value, such as <integer>, is found by its tag
						// name, and its text is parsed only when getObject is called.
						objectStringConverter = (ObjectStringConverter) objectStringConverters.get(qName);
						if(objectStringConverter != null) {
							entry = new StackEntry() {
								public Object getFinishedObject() throws Exception {
									return objectStringConverter.parse(buffer.toString());
								}
							};
							entry.name = qName;
							buffer.setLength(0);
						}
						else 
						{
							// Any other root is a bean whose class comes from the tag name, and
							// its XML attributes are applied at once.
							entry = createStackEntry(qName);
							for(int i = 0; i < attributes.getLength(); i++) 
								append(entry, attributes.getQName(i), attributes.getValue(i));
						}
					}
					return;
				}
				if("null".equals(qName)) { // a null element of a collection, an array or a map entry
					// The parent is pushed under a placeholder with a null object, so the matching
					// end tag pops the parent and passes it null.
					stack.add(entry);
					entry = new StackEntry();
					entry.name = qName;
					return;
				}
				// The child tag is translated through the current entry's mapping before asking
				// whether it is settable.
				String name = entry.mapping == null ? qName : entry.mapping.getObjectAttributeNameForXMLElement(qName); 
				if(entry.converter.isSettable(name)) {
					Class type = entry.converter.getType(name);
					// A text-valued child only starts buffering here; its value is parsed and set
					// when its end tag arrives.
					objectStringConverter = (ObjectStringConverter) objectStringConverters.get(type);
					if(objectStringConverter != null) {
						buffer.setLength(0);
						activeField = qName;
					}
					else if((collectionClass == null ? (collectionClass = lookupClass("java.util.Collection")) : collectionClass).isAssignableFrom(type)) {
						stack.add(entry);
						entry = createCollectionStackEntry(qName, type);
					}
					else if((mapClass == null ? (mapClass = lookupClass("java.util.Map")) : mapClass).isAssignableFrom(type)) {
						stack.add(entry);
						entry = createMapStackEntry(qName, type);
					}
					else if(type.isArray()) {
						stack.add(entry);
						entry = createArrayStackEntry(qName, type);
					}
					else if((mapEntryClass == null ? (mapEntryClass = lookupClass("nl.quarara.oxml.OXML$MapEntry")) : mapEntryClass) == type) {
						stack.add(entry);
						entry = createMapEntryStackEntry(qName);
					}
					else {
						stack.add(entry);
						entry = createStackEntry(qName, type);
						for(int i = 0; i < attributes.getLength(); i++) 
							append(entry, attributes.getQName(i), attributes.getValue(i));
					}
				}
				else {
					// While this is set, endElement ignores end tags until it sees one with this
					// name.
					unknownField = qName;
				}
			}
			catch(Exception e) {
				// SAX callbacks may only throw SAXException, so reflection and parse errors are
				// wrapped with the original as cause.
				throw new SAXException(e);
			}
		}

		/**
		 * SAX may deliver one text node in several calls, so the pieces are appended and text
		 * outside a text-valued element is dropped.
		 */
		public void characters(char ch[], int start, int length) {
			if(objectStringConverter != null)
				buffer.append(ch, start, length);
		}

		/**
		 * Three cases run in order: finishing a skipped element, finishing a text-valued property,
		 * or finishing a nested entry and handing its result to the parent.
		 */
		public void endElement(String uri, String localName, String qName) throws SAXException {
			try {
				if(unknownField != null) {
					if(unknownField.equals(qName))
						unknownField = null;
				}
				else if(activeField != null && activeField.equals(qName)) {
					// activeField still holds the XML tag and must become the property name before
					// setting.
					if(entry.mapping != null)
						activeField = entry.mapping.getObjectAttributeNameForXMLElement(activeField);
					entry.converter.setValue(entry.object, activeField, objectStringConverter.parse(buffer.toString()));
					// Clearing the converter stops characters() from buffering text that belongs
					// to the next element.
					objectStringConverter = null;
					activeField = null;
				}
				else if(entry != null && entry.name.equals(qName) && !stack.isEmpty()) {
					Object value = entry.getFinishedObject();
					entry = (StackEntry)stack.pop();
					String name = entry.mapping == null ? qName : entry.mapping.getObjectAttributeNameForXMLElement(qName);
					entry.converter.setValue(entry.object, name, value);
				}					
			}
			catch(Exception e) {
				throw new SAXException(e);
			}
		}

		/**
		 * For a text root the text is parsed on this call, so a parse error surfaces here rather
		 * than during SAX parsing.
		 */
		public Object getObject() throws Exception {
			return entry == null ? null : entry.getFinishedObject();
		}
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so the inline lookups
	 * in static initializers and ternaries need no checked-exception handling; the original
	 * exception is kept as its cause.
	 */
	static Class lookupClass(String className) 
    {
		try{
			return Class.forName(className);
        }
		catch(ClassNotFoundException e){
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }				
	}
}
