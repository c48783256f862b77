/*
 * Serializes a DOM node as XML text to a Writer. Each print call builds a new JDK identity
 * Transformer, sets its encoding, header, indentation and document type properties from the
 * fields, then writes and flushes. The constructors only record the target and options.
 */
package nl.quarara.esp.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;

/**
 * Writes a DOM node as XML text, on the JDK's identity transformer.
 * xmlDeclaration: write the XML header (labelled with the encoding);
 * canonical: leave out the document type declaration; indent: spaces per level (0: none).
 */
public class DOMWriter {
  private Writer out;
  private boolean xmlDeclaration;
  private boolean canonical;
  private int indent;
  /**
   * Encoding named in the XML header; UTF-8 unless the OutputStream constructor sets it.
   */
  private String encoding;

  public DOMWriter(Writer out, boolean xmlDeclaration, boolean canonical, int indent) {
    this.out = out;
    this.xmlDeclaration = xmlDeclaration;
    this.canonical = canonical;
    this.indent = indent;
    this.encoding = "UTF-8";
  }

  public DOMWriter(boolean xmlDeclaration, boolean canonical, int indent) throws UnsupportedEncodingException {
    // Writes to standard output, encoded as UTF-8.
    this(System.out, xmlDeclaration, canonical, indent, "UTF-8");
  }

  public DOMWriter(OutputStream out, boolean xmlDeclaration, boolean canonical, int indent, String encoding)
      throws UnsupportedEncodingException {
    // The OutputStreamWriter encodes the characters; an unknown encoding name throws
    // UnsupportedEncodingException here.
    this(new OutputStreamWriter(out, encoding), xmlDeclaration, canonical, indent);
    // Overrides the UTF-8 set by the delegated constructor, so the header names the encoding that
    // the OutputStreamWriter actually uses.
    this.encoding = encoding;
  }

  public void print(Node node) throws TransformerException, java.io.IOException {
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, xmlDeclaration ? "no" : "yes");
    // An indent of 0 or less leaves the output unindented.
    if (indent > 0) {
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // The JDK's built-in transformer reads this property for the number of spaces per level.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent));
    }
    // Only a Document carries a document type, so for any other node none is written.
    DocumentType doctype = node instanceof Document ? ((Document) node).getDoctype() : null;
    if (!canonical && doctype != null) {
      if (doctype.getPublicId() != null) {
        transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
      }
      if (doctype.getSystemId() != null) {
        transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
      }
    }
    transformer.transform(new DOMSource(node), new StreamResult(out));
    // Flushes the buffered writer without closing it, so further nodes can be printed to the same
    // target.
    out.flush();
  }
}
