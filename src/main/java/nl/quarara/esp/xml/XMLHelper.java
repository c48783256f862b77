/*
 * Converts between DOM trees and text, and searches DOM trees. Strings become documents through
 * builders from XMLFactory, and a new builder is made for every parse. Nodes become strings, byte
 * arrays or files by handing them to a DOMWriter that writes into a StringWriter, a byte stream or
 * a file. The lookup helpers match elements by tag name, node name or attribute value; some look
 * only at direct children and others at all descendants. Serialization failures are printed
 * instead of thrown.
 */
package nl.quarara.esp.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class  XMLHelper {
  public static void writeDocumenttoFile( Document doc, File outputFile, String styleSheet ){
    try {
      // The file is written with the same writer flags and indent of 3 that parseToString(Node)
      // uses by default.
      DOMWriter writer = new DOMWriter(new FileWriter(outputFile), true, true, 3 );
      writer.print(doc);
     } catch ( Exception e ) {
      e.printStackTrace();
    }
  }

  public static Node getChildNode(Node parent, String name) {
    Node result = null;
    // Only direct children are checked, and matching is on node name; the first match wins and
    // null comes back when nothing matches.
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeName().equals(name)) {
        result = child;
        break;
      }
    }
    return result;
  }

  public static Document parseStringToDocument(String string) throws SAXException, IOException {
    return parseStringToDocument(string, false, false);
  }

  public static Document parseStringToDocument(String string, boolean namespaceAware, boolean validating ) throws SAXException, IOException {
    StringReader sr = new StringReader(string);
    // Each parse gets a new builder with the requested settings, so no builder state carries over
    // between calls.
    DocumentBuilder db = XMLFactory.getBuilder(namespaceAware, validating);
    return (db.parse(new InputSource(sr)));
  }

//DOM ROUTINES

  public static void print(Node node) throws IOException{
    print(node, true, 3);
  }

  public static void print(Node node, boolean canonical, int indent ) throws IOException{
    try {
      // This writer is given no output target, unlike the other constructors used here, which
      // receive a writer or stream.
      DOMWriter writer = new DOMWriter(true, canonical, indent);
      writer.print(node);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  public static String parseToString(Document document) {
    return parseToString((Node)document);
  }
  
  /**
   * Ontleed document in een iso-8859-1 String.
   * @param document
   * @return String
   */
  public static String parseToStringISO8859(Document document) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The same encoding name labels the writer's output and decodes the collected bytes, so the
      // characters in the returned string match what was written.
      DOMWriter writer = new DOMWriter(out, true, true, 3, "ISO-8859-1");
      writer.print(document);
      // Any failure, including an unsupported encoding, is printed, and its message is returned in
      // place of the XML text.
      return out.toString("ISO-8859-1");
    } catch (Exception exc) {
      exc.printStackTrace();
      return exc.getMessage();
    }
  }

  /**
   * Ontleed document in een String in gegeven character encoding.
   * @param document
   * @param characterEncoding Moet wel aanwezig zijn, wordt gebruikt om de out
   * string te labelen in de xml header. 
   * @return String
   */
  public static String parseToString(Document document, String characterEncoding) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DOMWriter writer = new DOMWriter(out, true, true, 3, characterEncoding);
      writer.print(document);
      // An encoding name the platform does not know makes this call throw, and the exception
      // message is then returned.
      return out.toString(characterEncoding);
    } catch (Exception exc) {
      exc.printStackTrace();
      return exc.getMessage();
    }
  }


  public static byte[] parseToByteArray(Document document) {
    // getBytes() encodes with the platform default charset, whatever encoding the XML declaration
    // might name.
    return(parseToString(document).getBytes());
  }

  public static byte[] parseToByteArray(Node node) {
    return(parseToString(node).getBytes());
  }

  public static byte[] parseToByteArray(Node node, boolean canonical, int indent ) {
    return(parseToString(node, canonical, indent).getBytes());
  }

  public static String parseToString(Element element) {
    return parseToString((Node)element);
  }

  public static String parseToString(DocumentFragment docFrag) {
    return parseToString((Node)docFrag);
  }

  public static String parseToString(Node node) {
    return parseToString(node, true, 3);
  }

  public static String parseToString(Node node, boolean canonical, int indent ) {
    try {
      StringWriter sWriter = new StringWriter();
      // The canonical flag and indent are passed through, while the second argument is always
      // true.
      DOMWriter writer = new DOMWriter(sWriter, true, canonical, indent);
      writer.print(node);
      return sWriter.toString();
   } catch (Exception exc) {
      exc.printStackTrace();
      return exc.getMessage();
    }
  }
	
	public static Element getFirstElement(Element theElement, String tagName, String attributeName, String attributeValue){
		// getElementsByTagName searches all descendants in document order, not only direct
		// children, so the first matching element at any depth is returned.
		NodeList nodeList = theElement.getElementsByTagName(tagName);
		Element theReturn = null;
		for (int teller=0;teller<nodeList.getLength();teller++){
			if (((Element)nodeList.item(teller)).getAttribute(attributeName).equals(attributeValue)){
				theReturn = (Element)nodeList.item(teller);
				break;
			}
		}
		return theReturn;
	}

	public static Element getFirstNamedChildElement(Element element, String name) {
		Element result = null;
		Element[] elements = getNamedChildElements(element, name);
		// Because getNamedChildElements searches all descendants, this returns the first match in
		// document order, which can sit below a direct child.
		if (elements != null && elements.length > 0) {
			result = elements[0];
		}
		return result;
	}
	
	public static Element[] getElementsWithAttributeValue(NodeList input, String attribute, String value){
		Vector vector = new Vector();
		if (input != null) {
			for (int teller=0; teller < input.getLength(); teller++){
				// The node type is checked before the cast, so text and comment nodes in the list
				// are skipped; a null list gives an empty array.
				if (input.item(teller).getNodeType() == Node.ELEMENT_NODE && ((Element)input.item(teller)).getAttribute(attribute).equals(value)){
					vector.add((Element)input.item(teller));
				}
			}
		}
		return (Element[])vector.toArray(new Element[vector.size()]);
	}

	public static Element[] getElementsWithAttributeValue(Element[] input, String attribute, String value){
		Vector vector = new Vector();
		if (input != null) {
			for (int teller = 0; teller < input.length; teller++) {
				// Every entry is dereferenced, so the array is expected to hold no null elements;
				// a null array gives an empty result.
				if (input[teller].getAttribute(attribute).equals(value)) {
					vector.add(input[teller]);
				}
			}
		}
		return (Element[])vector.toArray(new Element[vector.size()]);
	}

	public static Element[] getNamedChildElements(Element element, String name) {
		Vector vector = new Vector();
		if (element != null) {
			// Matches are gathered from every depth; for example, <a><b/><c><b/></c></a> with name
			// "b" yields two elements.
			NodeList children = element.getElementsByTagName(name);
      if (children.getLength() > 0) {
        for (int teller = 0; teller < children.getLength(); teller++) {
          if (children.item(teller).getNodeType() == Node.ELEMENT_NODE) {
            vector.add((Element)children.item(teller));
          }
        }
      }
    }
    return (Element[])vector.toArray(new Element[vector.size()]);
  }

  public static boolean hasChild(Element element, String name) {
    boolean result = false;
    // Only direct children count, compared by node name, so text children named "#text" never
    // match an element name.
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i).getNodeName().equals(name)) {
        result = true;
        break;
      }
    }
    return result;
  }

  public static int childCount(Element element, String name) {
    int result = 0;
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      // For example, <e><item/>text<item/></e> with name "item" counts 2, since the text node's
      // name is "#text".
      if (children.item(i).getNodeName().equals(name)) {
        result++;
      }
    }
    return result;
  }
  
  public static Document newiso_8859_1Document(String rootTagName) throws SAXException, IOException {
    // The root tag name is put into the text without change and the result is parsed with a
    // builder that is neither namespace aware nor validating.
    Document document = XMLHelper.parseStringToDocument(
                          "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
                          +"<" + rootTagName + "></" + rootTagName + ">");
    return document; 
  }

  public static Document newiso_8859_1Document() throws SAXException, IOException {
    // Returns an empty document with no root element, made by a builder that is neither namespace
    // aware nor validating.
    return XMLFactory.getBuilder(false, false).newDocument();
  }
  
}
