/*
 * Supplies DOM parsing objects: a DocumentBuilderFactory is built by trying the Xerces
 * implementation through reflection first and the JAXP default second, after which loading of
 * external entities, external DTDs and XIncludes is switched off on it. Some results are kept in
 * static fields after the first successful call: the factory, one shared builder and the
 * DOMImplementation. getBuilder instead makes a fresh factory and builder on every call, with the
 * namespace and validation settings the caller asks for. getDocument parses a file through the
 * shared builder.
 */
package nl.quarara.esp.xml;

import java.io.File;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nl.quarara.jeelog.Log;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class  XMLFactory {
  /**
   * Kept only once a lookup succeeds; while it is null, each call tries both routes again.
   */
  private static DOMImplementation domImplementation = null;
  /**
   * Filled only by getDocumentBuilderFactory; getDocumentBuilder and getBuilder build their own
   * factories instead of reading this field.
   */
  private static DocumentBuilderFactory documentbuilderFactory = null;
  /**
   * One builder shared by every getDocumentBuilder and getDocument call.
   */
  private static DocumentBuilder documentbuilder = null;

  public static DocumentBuilderFactory getDocumentBuilderFactory(){
    if (documentbuilderFactory == null){
      documentbuilderFactory = newDocumentBuilderFactory();
    }
    return documentbuilderFactory;
  }

  public static DocumentBuilderFactory newDocumentBuilderFactory(){
    DocumentBuilderFactory factory = null;
    Throwable xerces = null;
    Throwable jaxp= null;

    // First attempt to use Xerces
    try {
      // Loading the class by name lets this code compile and run without Xerces on the classpath;
      // any failure, including a missing class, is kept for reporting later.
      Class clazz = XMLFactory.class.getClassLoader().loadClass("org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
      Method m = clazz.getMethod("newInstance", (Class[])null);
      factory = (DocumentBuilderFactory)m.invoke(null, (Object[])null);
    } catch (Throwable t) {
      xerces = t;
    }

    // Then attempt to use JAXP
    if (factory == null){
      try {
        // Reached only when the Xerces route left factory null.
        factory = DocumentBuilderFactory.newInstance();
      } catch (Throwable t){
        jaxp = t;
      }
    }

    // If we have no factory print stack traces
    if (factory == null){
      // Both causes are printed only when neither route produced a factory, and the method then
      // returns null.
      if (xerces != null){
        xerces.printStackTrace();
      }
      if (jaxp != null){
        jaxp.printStackTrace();
      }
    } else {
      // These well-known SAX and Xerces feature names stop the parser from fetching external
      // general entities, external parameter entities and external DTDs.
      setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
      setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
      setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      try {
        factory.setXIncludeAware(false);
      } catch (Throwable t) {
        // not supported by this implementation
      }
    }

    return factory;
  }

  /**
   * Implementations differ in which features they accept, so a rejected feature is skipped and the
   * remaining settings still apply.
   */
  private static void setFeature(DocumentBuilderFactory factory, String name, boolean value) {
    try {
      factory.setFeature(name, value);
    } catch (Throwable t) {
      // not supported by this implementation
    }
  }

  public static DocumentBuilder getDocumentBuilder() throws Exception{
    if (documentbuilder == null){
      // Built once from a new factory, so it carries the feature settings, and kept; later calls
      // return this same instance.
      documentbuilder = newDocumentBuilderFactory().newDocumentBuilder();
    }
    return documentbuilder;
  }

  public static DocumentBuilder getBuilder() {
    return getBuilder(false, false);
  }

  public static DocumentBuilder getBuilder(boolean isValidating) {
    return getBuilder(false, isValidating);
  }

  public static DocumentBuilder getNameSpaceAwareBuilder() {
    return getBuilder(true, false);
  }

  public static DocumentBuilder getNameSpaceAwareBuilder(boolean isValidating) {
    return getBuilder(true, isValidating);
  }

  public static DocumentBuilder getBuilder(boolean namespaceAware,
                                                  boolean validating) {
    // Because each call gets its own factory and builder, settings chosen by one caller never
    // reach another; any failure is logged and null is returned.
    DocumentBuilder result = null;
    try {
      DocumentBuilderFactory dbf = newDocumentBuilderFactory();
      dbf.setValidating(validating);
      dbf.setNamespaceAware(namespaceAware);
      result = dbf.newDocumentBuilder();
    } catch (Exception e) {
      Log.error(e);
    }
    return result;
  }

  
  public static DOMImplementation getDOMImplementation(){
    if (domImplementation == null){
      Throwable xerces = null;
      Throwable jaxp= null;
  
      // First attempt to use Xerces
      try {
        Class clazz = XMLFactory.class.getClassLoader().loadClass("org.apache.xerces.dom.DOMImplementationImpl");
        Method m = clazz.getMethod("getDOMImplementation", (Class[])null);
        domImplementation = (DOMImplementation)m.invoke(null, (Object[])null);
      } catch (Throwable t) {
        xerces = t;
      }
  
      // Then attempt to use JAXP
      if (domImplementation == null){
        try {
          // The fallback takes the implementation from a freshly built JAXP builder.
          domImplementation = newDocumentBuilderFactory().newDocumentBuilder().getDOMImplementation();
        } catch (Throwable t){
          jaxp = t;
        }
      }
  
      // If we have no implementation print stack traces
      if (domImplementation == null){
        if (xerces != null){
          xerces.printStackTrace();
        }
        if (jaxp != null){
          jaxp.printStackTrace();
        }
      }
    }
    return domImplementation;
  }

  public static Document getDocument(File file) throws Exception {
    try {
      Log.debug("Parse document");
      // The file is passed as a URL string, which the parser uses as the system identifier for
      // resolving relative references inside the document.
      return getDocumentBuilder().parse(file.toURL().toString());
    } catch (Exception ex) {
      // Only the message is logged; the same exception is rethrown to the caller.
      Log.error(ex.getMessage());
      throw ex;
    }
  }
}
