/*
 * Parses a BibTeXML file with the AElfred XmlParser and collects each element that carries a name
 * attribute as one row of field values. doParse installs a fresh BibTeXHandler, whose attribute
 * callbacks fill a map that startElement turns into a row laid out like fnames. read parses the
 * URL given to the constructor and prints each collected row, doing nothing when no URL was set.
 */
package dalvono;

import com.microstar.xml.HandlerBase;
import com.microstar.xml.XmlParser;

import java.util.Arrays;
import java.util.HashMap;

public class XMLReader {
  private String urlfile;
  private boolean validation = true;
  private Informer informer;
  private GlobalVariables globalVariables;
  
  //  Fields
  private final String[] fnames = { 
  "bibtype",  // 0
  "name",  // 1
  "author",  // 2
  "title",  // 3
  "journal",  // 4
  "volume",  // 5
  "pages",  // 6
  "year",  // 7
  "eprint",  // 8
  "SLACcite",  // 9
  "slackey",  // 10
  "keywords",  // 11
  "level",  // 12
  "booktitle",  // 13
  "month",  // 14
  "number",  // 15
  "edition",  // 16
  "publisher",  // 17
  "howpublished",  // 18
  "institution",  // 19
  "school",  // 20
  "organization",   // 21 
  "series",  // 22 
  "note",  // 23
  "type",  // 24
  "annote"  // 25
};


  // BibTeX references types
  private final String[] reftypes = { 
  "article", "book", "booklet", "inbook", "incollection", 
  "inproceedings","manual",  "mastersthesis", "misc", 
  "phdthesis",  "proceedings", "techreport",  "unpublished"};
 
  /**
   * Rows of the last read, taken from the handler; column i holds the value of fnames[i].
   */
  private String[][] fvalues;
  private BibTeXHandler bth;

  public void setInformer(Informer informer) { this.informer = informer; }
  public Informer getInformer() { return informer; }

  
  public void setGlobalVariables(GlobalVariables globalVariables) { 
      this.globalVariables = globalVariables; 
    }

  public BibTeXHandler getHandler() { return bth; }
  
 /**
  * Each call replaces the handler, so getHandler reports only the latest parse; a parse error is
  * printed and the records collected before it stay available.
  */
 public void doParse(String url) {
  // Create an XmlParser
  XmlParser parser = new XmlParser();
  bth = new BibTeXHandler();
  parser.setHandler(bth);

  // Parse the given URL with no public ID and no encoding
  try {
    parser.parse(url,null,(String) null);
  } catch(Exception ex) {
    System.out.println("Problems parsing: " + ex);
  }
}

/**
 * Linear search over fnames, so "journal" gives 4 and an unknown name gives -1.
 */
public int getNField(String fieldName) {
  for(int i=0; i<fnames.length; i++)
    if(fieldName.equals(fnames[i]))  return i;
  return -1;
} 

public void read() {
  if (urlfile==null || urlfile.equals("")) return;
  doParse(urlfile);
  
    
  int nRecords = getHandler().getNRecords();
  fvalues = getHandler().getFieldValues();
  for(int k=0; k<nRecords; k++) {
    System.out.println("\n---------------");
    for(int i=0; i<fnames.length; i++)
    System.out.println(fnames[i]+"("+k+") = "+fvalues[k][i]);
  }
} // read

class BibTeXHandler extends HandlerBase {

  /**
   * The parser reports an element's attributes before calling startElement, so this map holds the
   * pending element's attributes until startElement consumes or discards them.
   */
  HashMap attributes = new HashMap();
  String[][] fvalues; 
  
  String bibtype = null;
  String bibkey = null;
  boolean validitem = false;
  boolean[] bfields; 
  int nrecord = 0;
  
  public void attribute(String name, String value, boolean isSpecified) {
  attributes.put(name, value);
  }

  public void startElement (String elementName) throws Exception {
    // Only named elements are records, the <dalvono> wrapper aside; the others' attributes are dropped
    if(attributes.get("name")==null || elementName.equals("dalvono")) { attributes = new HashMap(); return; }
  
    // Column 0 takes the element name as the bibtype; the other columns read the attribute of the
    // same name, or null when it is absent, so the name attribute lands in column 1.
    this.fvalues[nrecord][0] = elementName;
    for(int i=1; i<fnames.length; i++) {
      this.fvalues[nrecord][i] = (String) attributes.get(fnames[i]); 
    }
    nrecord++;
    attributes = new HashMap(); 
  }

  public BibTeXHandler() {
    // Storage is fixed at 10000 rows, each with one column per entry of fnames.
    this.fvalues = new String[10000][fnames.length];
    this.bfields = new boolean[fnames.length];
    Arrays.fill( bfields, false);
  }

  public int getNRecords() { return nrecord; }  
  public String[][] getFieldValues() { return fvalues; }  
  
}

  public static void main(String[] args) {
  new XMLReader("file:/home/someuser/jbproject/dalvono/prova.xml").read(); 
  } // main


  public XMLReader() {
  }
  public XMLReader(String urlfile) {
    this.urlfile = urlfile;
  }

}
