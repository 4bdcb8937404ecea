/*
 * Stand-in for Sun's XmlDocument (com.sun.xml.tree), which no registry serves: an XML document
 * read, built and written over the JDK's DOM.
 */
package com.sun.xml.tree;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XmlDocument {

  private final Document document;

  /**
   * A new, empty document.
   */
  public XmlDocument() {
    this(builder(false).newDocument());
  }

  private XmlDocument(Document document) {
    this.document = document;
  }

  private static DocumentBuilder builder(boolean validate) {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setValidating(validate);
    try {
      return factory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Reads the document at uri, checked against its DTD when validate is set.
   */
  public static XmlDocument createXmlDocument(String uri, boolean validate) throws IOException, SAXException {
    return new XmlDocument(builder(validate).parse(uri));
  }

  public Element createElement(String tagName) {
    return document.createElement(tagName);
  }

  public Text createTextNode(String data) {
    return document.createTextNode(data);
  }

  public Node appendChild(Node child) {
    return document.appendChild(child);
  }

  public NodeList getChildNodes() {
    return document.getChildNodes();
  }

  /**
   * Writes the document as indented XML text.
   */
  public void write(OutputStream out) throws IOException {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(document), new StreamResult(out));
    } catch (TransformerException e) {
      throw new IOException(e);
    }
  }
}
