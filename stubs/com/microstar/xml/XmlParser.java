/*
 * Stand-in for the AElfred XML parser's XmlParser, which no registry serves. It parses over the
 * JDK's SAX parser and reports each element to its handler: attribute(name, value, isSpecified)
 * once per attribute, then startElement(name). External DTDs are not fetched.
 */
package com.microstar.xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.Attributes2;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {

  private HandlerBase handler;

  public void setHandler(HandlerBase handler) {
    this.handler = handler;
  }

  /**
   * Parses the document at systemId, a URL; publicId and encoding may be null.
   */
  public void parse(String systemId, String publicId, String encoding) throws Exception {
    InputSource source = new InputSource(systemId);
    source.setPublicId(publicId);
    source.setEncoding(encoding);
    SAXParserFactory.newInstance().newSAXParser().parse(source, new DefaultHandler() {
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }

      public void startElement(String uri, String localName, String qName, Attributes atts)
          throws SAXException {
        try {
          for (int i = 0; i < atts.getLength(); i++) {
            handler.attribute(atts.getQName(i), atts.getValue(i),
                !(atts instanceof Attributes2) || ((Attributes2) atts).isSpecified(i));
          }
          handler.startElement(qName);
        } catch (SAXException e) {
          throw e;
        } catch (Exception e) {
          throw new SAXException(e);
        }
      }
    });
  }
}
