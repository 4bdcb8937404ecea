/*
 * Stand-in for the AElfred XML parser's HandlerBase, which no registry serves: the handler that
 * XmlParser reports to. Each callback does nothing until a subclass overrides it.
 */
package com.microstar.xml;

public class HandlerBase {

  /**
   * Called once for each attribute of the element whose startElement follows.
   */
  public void attribute(String aname, String value, boolean isSpecified) throws Exception {
  }

  /**
   * Called at the start of each element, after its attributes.
   */
  public void startElement(String elname) throws Exception {
  }
}
