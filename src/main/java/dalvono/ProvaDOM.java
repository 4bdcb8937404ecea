/*
 * Exercises the DOM API from the command line: parse loads an XML file into a document, doNode
 * prints a node and all its descendants, and main builds a new document in memory, writes it to
 * standard output, then dumps the parsed file. parse reports any failure and returns null, which
 * doNode and main treat as nothing to print.
 */
package dalvono;

import com.sun.xml.tree.XmlDocument;

import java.io.File;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProvaDOM
{
  /**
   * The file name becomes a file: URI built from its absolute path, so relative names resolve
   * against the working directory. Any exception is printed and null returned.
   */
  public XmlDocument parse(String fitxer)
  {
    XmlDocument doc = null;

    try
      {
      String uri = "file:" + new File(fitxer).getAbsolutePath();
      doc = XmlDocument.createXmlDocument(uri,true);
      }
    catch (Exception ex)
      {
      System.out.println(ex);
      }
    return doc;
  }

  /**
   * Pre-order, depth-first walk: a node's details print before those of its children, in document
   * order, and recursion goes as deep as the tree. Element nodes report a null value under DOM.
   */
  public void doNode(Node nodeorg)
  {
    if(nodeorg==null) return;
    NodeList children = nodeorg.getChildNodes();
    System.out.println("NodeName: "+nodeorg.getNodeName());
    System.out.println("NodeValue: "+nodeorg.getNodeValue());
    System.out.println("NodeType: "+nodeorg.getNodeType());
    System.out.println("Attributes: "+nodeorg.getAttributes());
    System.out.println("# Child nodes: "+children.getLength());
    int numElements = children.getLength();
    for (int i = 0; i < numElements; i++)
      {
        Node elem = children.item(i);
        if(elem!=null) doNode(elem);
      }
  }

  public static void main(String[] args)
  {
  ProvaDOM pd = new ProvaDOM();
  XmlDocument doc = pd.parse("/home/user/java/bibliography.xml");
  // The built document has one root element holding three identical record elements, each with an
  // author and a title element wrapping a text node.
  XmlDocument newdoc = new XmlDocument();
  Node principal = newdoc.createElement("principal");
  newdoc.appendChild(principal);
  Node elem = newdoc.createElement("record");
  Node elem2 = newdoc.createElement("author");
  Node elem3 = newdoc.createTextNode("Jordi Exemple");
  elem2.appendChild(elem3);
  elem.appendChild(elem2);
  elem2 = newdoc.createElement("title");
  elem3 = newdoc.createTextNode("De que nasci no vi");
  elem2.appendChild(elem3);
  elem.appendChild(elem2);
  principal.appendChild(elem);
  // nova entrada
  elem = newdoc.createElement("record");
  elem2 = newdoc.createElement("author");
  elem3 = newdoc.createTextNode("Jordi Exemple");
  elem2.appendChild(elem3);
  elem.appendChild(elem2);
  elem2 = newdoc.createElement("title");
  elem3 = newdoc.createTextNode("De que nasci no vi");
  elem2.appendChild(elem3);
  elem.appendChild(elem2);
  principal.appendChild(elem);
  // nova entrada
  elem = newdoc.createElement("record");
  elem2 = newdoc.createElement("author");
  elem3 = newdoc.createTextNode("Jordi Exemple");
  elem2.appendChild(elem3);
  elem.appendChild(elem2);
  elem2 = newdoc.createElement("title");
  elem3 = newdoc.createTextNode("De que nasci no vi");
  elem2.appendChild(elem3);
  elem.appendChild(elem2);
  principal.appendChild(elem);
  // Any write failure is swallowed without a message.
  try {
    newdoc.write(System.out);
   } catch(Exception e){};
  
  // Only the first top-level child of the parsed document is dumped.
  // A file that could not be parsed has been reported by parse, and has no tree to dump.
  if(doc!=null) pd.doNode(doc.getChildNodes().item(0));
  }
}
