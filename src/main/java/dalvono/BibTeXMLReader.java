package dalvono;

import com.microstar.xml.HandlerBase;
import com.microstar.xml.XmlParser;

import java.net.URL;
import java.util.HashMap;

/**
 * This class is used to read data from the BibTeXML file.
 *
 * Use this class as follows:
 * <pre><code>
 *      BibTeXMLReader BIR = new BibTeXMLReader(source);
 *      BIR.setValidation(true);
 *      BIR.setInformer(informer);
 *      BIR.setGlobalVariables(globalVariables);
 *      BibData data = BIR.readData(fieldNames);
 * </code></pre>
 *
 */
public class BibTeXMLReader
{

  private String urlfile;

  private boolean validation = true;
  private Informer informer;
  private GlobalVariables globalVariables;
  private String[] fnames;
  private String[][] fvalues;
  private BibTeXHandler bth;

  /**
   * Sets the key "validation".  If true, every record read will be cross-checked against the SLAC database, and replaced
   * by the one from that database.  This will search 
   * for the key <i>eprint</i>; if absent, it will keep the current data.
   * @param bool If true, each record will be cross-checked.  
   */
  public void setValidation(boolean bool)
  {
    validation = bool;
  }

  /**
   * Sets the informer to send messages to the status bar (<code>StatusInformer</code> class)
   * @param informer An informer class, needed to display BibTeXML messages to the user.
   * @see BibTeXMLReader#getInformer
   */
  public void setInformer(Informer informer)
  {
    this.informer = informer;
  }

  /**
   * Gets the informer.
   * @return The informer
   * @see BibTeXMLReader#setInformer
   */
  public Informer getInformer()
  {
    return informer;
  }

  /**
   * Passes a reference to the global variables class, <code>GlobalVariables</code>.
   * @param variables Reference to the global variables class.
   * @see GlobalVariables
   */
  public void setGlobalVariables(GlobalVariables variables)
  {
    globalVariables = variables;
  }

/**
 * Inner class to handle the data as it is being read.  It collects the field values
 * of each record as the xmlparser reads through the input file.
 */

  class BibTeXHandler extends HandlerBase
  {

    /**
     * Collects the attributes the parser reports before the matching startElement call.
     */
    HashMap attrs = new HashMap();
    String[] fnames;
    String[][] fvalues;
    boolean isbibfile = false;
    int nrecord=0;

    /**
     * Called by the parser for each attribute of the next element.
     */
    public void attribute(String aname, String value, boolean isSpecified)
    {
      attrs.put(aname,value);
    }

    /**
     * Called by the parser at the start of each element; stores a record when the element has a name attribute.
     */

    public void startElement(String elname) throws Exception
    {

      // The root element marks the file as a dalvono file; its attributes are dropped so they do
      // not go into the first record.
      if( elname.equals("dalvono")) {
        isbibfile = true;
        attrs = new HashMap();
        return;
      };
      // Returns without clearing attrs, so attributes of an "extra" element stay in the map for
      // the next element.
      if( elname.equals("extra")) {
        return;
      };

      // Elements read before the root are ignored.
      if (!isbibfile) return;
      
      // Only elements with a "name" attribute become records: the element name goes in column 0,
      // the name in column 1, and fields from index 2 on are matched by name, with null where
      // absent. Other elements leave attrs uncleared.
      if( attrs.get("name") != null ) {
        fvalues[nrecord][0] = elname;
        fvalues[nrecord][1] = (String) attrs.get("name");
        for ( int i = 2; i<fnames.length; i++) {
          fvalues[nrecord][i] = (String) attrs.get(fnames[i]);
        }
        nrecord++;
        attrs = new HashMap();
        return;
      }
    }

    /**
     * Returns how many records were found.
     * @return Number of records
     */
    public int getNRecords() {return nrecord;};

    /**
     * Returns the 2-dimensional field values.
     * @return 2D array with the field values.
     */
    public String[][] getFieldValues() {return fvalues;};

    /**
     * Main constructor.
     * @param fields Fields to be part of the data.
     */
    public BibTeXHandler(String[] fields)
    {
      super();
      this.fnames = fields;
      // Fixed room for 10000 records; one more makes startElement throw, and doParse catches that
      // with the first 10000 kept.
      this.fvalues = new String[10000][fnames.length];
    }
  }

  public BibTeXHandler getHandler() {return bth;};
/**
 * parser for the xml data file
 */

  public void doParse(String url, String[] ff)
  {

    XmlParser parser = new XmlParser();
    bth = this.new BibTeXHandler(ff);
    parser.setHandler(bth);

    try {
      // url is used as the system id, so it must be a URL string such as "file:/path".
      parser.parse(url,(String) null,(String) null);
    } catch (Exception e) {
        // Errors are only printed; records stored before the error remain in the handler.
        System.out.println("Problems parsing: "+e); };
  }

/**
 * Returns the position of a field in the field names, or -1 if absent.
 */
  public int getNField(String field)
  {
    // Requires fnames to be set, which readData does before calling this.
    for (int i=0; i<fnames.length; i++ ) {
      if (field.equals(fnames[i])) return i; }
    return -1;

  }

  public BibTeXMLReader()
  {
  }

  public BibTeXMLReader(String input)
  {
    urlfile = input;
  }

  /**
   * The main procedure to read the data, once a source has been fed by the constructor. 
   * @param ff A list of the fields to read.
   * @return The data
   */
  public BibData readData(String[] ff)
  {
    BibData data = new BibData(ff);

    // A null or empty source gives an empty BibData that still has the field names.
    if(urlfile == null || urlfile.equals("")) return data;

    // Only checks that the URL can be opened; the parser opens it again on its own.
    try
    {
      (new URL(urlfile)).openConnection();
    }
    catch(Exception e)
    {
      System.out.println("BibTeXMLReader cannot open the file: "+this.urlfile);
      return data;
    }

    // One ImportReader is reused for every validation lookup, with the query changed for each
    // record.
    ImportReader ir = new ImportReader("");
    ir.setInformer(informer);
    if (globalVariables != null) {
      ir.setSLACBase(globalVariables.getSLACBase());
      ir.setImportLimit(globalVariables.getImportLimit());
    }


    // Must be set before getNField is called below.
    this.fnames = ff;
    doParse(urlfile, ff);

    int nrecord = getHandler().getNRecords();
    fvalues    = getHandler().getFieldValues();

    for (int i=0; i<nrecord; i++ ) {
      // ff must contain "eprint", otherwise getNField returns -1 and this index throws.
      String eprint = fvalues[i][getNField("eprint")];
      if (  validation && (eprint!=null) ) {
        // Text up to the first ":" is dropped, e.g. "x:123" becomes the query "find eprint 123".
        int ipos = eprint.indexOf(":");
        if(ipos != -1) {eprint=eprint.substring(ipos+1,eprint.length());};
        eprint = "find eprint " + eprint;
        ir.setQuery(eprint);
        // Only the first row of the lookup result is kept, and it replaces the record read from
        // the file; the record stays as read when SLAC has no record for it.
        BibData found = ir.readData(ff);
        data.addRow(found.getRowCount()>0 ? found.getRow(0) : fvalues[i]);
      } else {
        // Records without an eprint, or read with validation off, are kept as parsed.
        data.addRow(fvalues[i]);
      }
    }
    return data;
  }

};
