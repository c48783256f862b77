package nl.quarara.esp.xml;

import java.lang.reflect.Method;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import nl.quarara.jeelog.Log;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluates XPath expressions, preferring the Xalan CachedXPathAPI when it can be loaded and
 * otherwise the JAXP XPath.
 */
public class XPathHelper {

  /**
   * The factory is shared across instances and created once. Each instance gets its own XPath.
   */
  private static XPathFactory factory = null;
  private XPath xPath = null;
  private Class xpathApiClass = null;
  private Object xpathApiObject = null;
  private Method xpathApiEvalMethod = null;

  public XPathHelper(){
    Exception xpathApiException = null;
    Exception jaxpException = null;
    try {
      xpathApiClass = (Class)getClass().getClassLoader().loadClass("org.apache.xpath.CachedXPathAPI");
      xpathApiObject = xpathApiClass.newInstance();
      xpathApiEvalMethod = xpathApiClass.getMethod("eval", new Class[]{Node.class,String.class});
    } catch (Exception e) {
      xpathApiException = e;
    }

    // JAXP is tried only when CachedXPathAPI is unavailable, so only one of the two evaluators is
    // ever set up.
    if (xpathApiEvalMethod == null){
      try {
        if (factory == null) {
          factory = XPathFactory.newInstance();
        }
        xPath = factory.newXPath();
      } catch (Exception e) {
        jaxpException = e;
      }
    }

    if (xpathApiEvalMethod == null && xPath == null){
      if (xpathApiException != null){
        Log.error(xpathApiException);
      }
      if (jaxpException != null){
        Log.error(jaxpException);
      }
      // Both failures are logged first. Construction fails only when no evaluator at all is
      // available.
      throw new RuntimeException("Problem occurred. See previous messages!");
    }
  }

  /**
   * Evaluates the nodeMap based on the expresion.
   * @param node the node to be evaluated
   * @param expresion the expresion to be used
   * @return the nodelist found
   * @throws Exception
   */
  public NodeList getNodeList(Node node, String expresion) throws Exception {
    // A non-null xPath means the JAXP path. Otherwise the constructor has set the reflected eval
    // method.
    if (xPath != null){
      return (NodeList)xPath.evaluate(expresion, node, XPathConstants.NODESET);
    } else {
      // eval returns a Xalan result object whose value is read by method name through reflection,
      // so there is no compile-time dependency on Xalan.
      Object xobjectDTM = xpathApiEvalMethod.invoke(xpathApiObject, new Object[]{node,expresion});
      Method m = xobjectDTM.getClass().getMethod("nodelist", (Class[])null);
      return (NodeList)m.invoke(xobjectDTM, (Object[])null);
    }
  }

  /**
   * Evaluates the nodeMap based on the expresion.
   * @param node the node to be evaluated
   * @param expresion the expresion to be used
   * @return true or false
   * @throws Exception
   */
  public boolean getBoolean(Node node, String expresion) throws Exception {
    if (xPath != null){
      return ((Boolean)xPath.evaluate(expresion, node, XPathConstants.BOOLEAN)).booleanValue();
    } else {
      Object xobjectDTM = xpathApiEvalMethod.invoke(xpathApiObject, new Object[]{node,expresion});
      Method m = xobjectDTM.getClass().getMethod("bool", (Class[])null);
      return ((Boolean)m.invoke(xobjectDTM, (Object[])null)).booleanValue();
    }
  }

  /**
   * Evaluates the nodeMap based on the expresion.
   * @param node the node to be evaluated
   * @param expresion the expresion to be used
   * @return the node found
   * @throws Exception
   */
  public Node getNode(Node node, String expresion) throws Exception {
    if (xPath != null){
      return (Node)xPath.evaluate(expresion, node, XPathConstants.NODE);
    } else {
      Object xobjectDTM = xpathApiEvalMethod.invoke(xpathApiObject, new Object[]{node,expresion});
      Method m = xobjectDTM.getClass().getMethod("node", (Class[])null);
      return (Node)m.invoke(xobjectDTM, (Object[])null);
    }
  }

  /**
   * Evaluates the nodeMap based on the expresion.
   * @param node the node to be evaluated
   * @param expresion the expresion to be used
   * @return the string found
   * @throws Exception
   */
  public String getString(Node node, String expresion) throws Exception {
    if (xPath != null){
      return (String)xPath.evaluate(expresion, node, XPathConstants.STRING) ;
    } else {
      Object xobjectDTM = xpathApiEvalMethod.invoke(xpathApiObject, new Object[]{node,expresion});
      Method m = xobjectDTM.getClass().getMethod("str", (Class[])null);
      return (String)m.invoke(xobjectDTM, (Object[])null);
    }
  }

  /**
   * Evaluates the nodeMap based on the expresion.
   * @param node the node to be evaluated
   * @param expresion the expresion to be used
   * @return the double found
   * @throws Exception
   */
  public double getDouble(Node node, String expresion) throws Exception {
    if (xPath != null){
      // NUMBER results come back as Double. A non-numeric value yields NaN rather than an error.
      return ((Double)xPath.evaluate(expresion, node, XPathConstants.NUMBER)).doubleValue();
    } else {
      Object xobjectDTM = xpathApiEvalMethod.invoke(xpathApiObject, new Object[]{node,expresion});
      Method m = xobjectDTM.getClass().getMethod("num", (Class[])null);
      return ((Double)m.invoke(xobjectDTM, (Object[])null)).doubleValue();
    }
  }
}
