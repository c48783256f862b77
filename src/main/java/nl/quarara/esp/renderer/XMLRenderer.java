/*
 * Turns a Screen tree of UIObjects into an XML string by building a DOM document whose root
 * element "x" holds one element per object, nested as the objects are nested. render stores the
 * screen through setScreen before serialising it, and updateScreen copies request parameters back
 * into the current screen's fields. One static DOMImplementation creates every document.
 */
package nl.quarara.esp.renderer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.util.KeyValueSet;
import nl.quarara.esp.xml.XMLFactory;
import nl.quarara.esp.xml.XMLHelper;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLRenderer extends Renderer {
  /**
   * Each label is written as an element of this name inside a label element, with the label text
   * in a CDATA section.
   */
  private static String LANGUAGE_TAG = "esplangcode";

  private static DOMImplementation impl = XMLFactory.getDOMImplementation();

  public XMLRenderer(Configuration config, Screen screen) {
    super(config, screen);
  }

  public void updateScreen(HttpDataObject ddo) throws Exception {
    Screen screen = getScreen();
    // With no screen set yet, the request parameters are ignored.
    if (screen != null) {
      screen.updateFields(ddo.getParameterMap());
    }
  }
  
  public String render(Screen screen) {
    setScreen(screen);
    // The screen is stored first, so getScreen returns it here and in later updateScreen calls.
    return XMLHelper.parseToString(getDocument(getScreen()));
  }

  public void render(Screen screen, PrintWriter out) {
    out.write(render(screen));
  }

  protected static Document getNewDocument() {
    // An empty namespace and a null doctype give a plain document with root element "x"; the
    // rendered tree goes beneath it.
    return impl.createDocument("", "x", null);
  }
  
  public static Document getDocument(UIObject object) {
    Document doc = getNewDocument();
    DocumentFragment fragment = doc.createDocumentFragment();
    // Elements are built into the fragment first, then moved under the root with one append.
    createElement(fragment, object);
    doc.getDocumentElement().appendChild(fragment);
    return doc;
  }

  /**
   * Recursive: each child UIObject becomes a child element, depth first, in list order. Map
   * attributes are set after id, name, type and tooltip, so a map key such as "id" overwrites
   * them.
   */
  private static void createElement(Node parent, UIObject object) {
    final Document doc = parent.getOwnerDocument();
    final String tag = object.getTag();
    final String id = object.getId();
    final String name = object.getName();
    final String type = object.getType();
    final String label = object.getLabel();
    final String tooltip = object.getTooltip();
    final Map attributes = object.getAttributes();
    final ArrayList objects = object.getUIObjects();
    final ArrayList elements = object.getElements();
    
    // appendChild returns the appended node, so node is the new element already attached to
    // parent.
    final Element node = (Element) parent.appendChild(doc.createElement(tag));
    
    if (id != null) {
      node.setAttribute("id", id);
    }
    
    if (name != null) {
      node.setAttribute("name", name);
    }
    
    if (type != null) {
      node.setAttribute("type", type);
    }
    
    if (tooltip != null) {
      node.setAttribute("tooltip", tooltip);
    }
    
    if (label != null) {
      Element el = (Element) node.appendChild(doc.createElement("label"));
      el.appendChild(doc.createElement(LANGUAGE_TAG)).appendChild(doc.createCDATASection(label));
    }
    
    if (attributes != null) {
      for (Iterator it = attributes.keySet().iterator(); it.hasNext(); ) {
        String key = (String) it.next();
        node.setAttribute(key, (String) attributes.get(key));
      }
    }
    
    if (objects != null) {
      for (Iterator it = objects.iterator(); it.hasNext(); ) {
        createElement(node, (UIObject) it.next());
      }
    }

    if (elements != null) {
      for (Iterator it = elements.iterator(); it.hasNext(); ) {
        KeyValueSet kvs = (KeyValueSet) it.next();
        // A null value becomes an empty CDATA section, so the element is still written.
        node.appendChild(doc.createElement(kvs.key)).appendChild(doc.createCDATASection(kvs.value != null ? kvs.value : ""));
      }
    }
  }
}
