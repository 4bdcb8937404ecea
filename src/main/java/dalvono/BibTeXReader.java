package dalvono;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * This class is used to read data from the BibTeX file.
 *
 * Use this class as follows:
 * <pre><code>
 *      BibTeXReader BIR = new BibTeXReader(source);
 *      BIR.setValidation(true);
 *      BIR.setInformer(informer);
 *      BIR.setGlobalVariables(globalVariables);
 *      BibData data = BIR.readData(fieldNames);
 * </code></pre>
 *
 */
public class BibTeXReader
{

  private String urlfile;

  private boolean validation = true;
  private Informer informer;
  private GlobalVariables globalVariables;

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
   * @param informer An informer class, needed to display BibTeX messages to the user.
   * @see BibTeXReader#getInformer
   */
  public void setInformer(Informer informer)
  {
    this.informer = informer;
  }

  /**
   * Gets the informer.
   * @return The informer
   * @see BibTeXReader#setInformer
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
   * Spaces are collapsed to one and newlines removed; tabs are kept. E.g. "a   b\n c" gives "a b
   * c".
   */
  public String removeWhite(String text)
  {
    // remove withespaces

    StringTokenizer st = new StringTokenizer(text,"  ");
    String strout = "";
    while(st.hasMoreTokens()) {
     strout = strout + " " +  st.nextToken(); 
    }
      st = new StringTokenizer(strout,"\n");
      strout = "";
     while(st.hasMoreTokens()) { strout = strout + st.nextToken(); }
     strout = strout.trim();
     return strout;
   
  }

  private HashMap readRow(String strrow)
  {
    HashMap row = new HashMap();
    // Expects "@type{key, name = \"value\", ...}": type between "@" and "{", key up to the first
    // comma, fields up to the last "}". If a part is missing the substring throws, and readData
    // leaves the entry out.
    int head = strrow.indexOf("@");
    int brace = strrow.indexOf("{",head);
    int comma = strrow.indexOf(",",brace); 
    int last = strrow.lastIndexOf("}");

    String bibtype = strrow.substring(head+1,brace).trim();
    // The type is lower-cased but the key keeps its case.
    bibtype = bibtype.toLowerCase();
    String bibkey = strrow.substring(brace+1,comma).trim();
    String fields = strrow.substring(comma+1,last).trim();
    // every line items to hash
    int pos=0;

     boolean there=true;
     while (there) 
     {
      // Each field must be name = "value" with double quotes; the loop stops at the first field
      // without them, and the next search starts 2 past the closing quote, skipping the comma.
      int equal= fields.indexOf("=",pos);
      int q1 = fields.indexOf("\"",equal+1);
      int q2 = fields.indexOf("\"",q1+1);
      if( (equal!=-1) & (q1!=-1) & (q2!=-1) ) {
        row.put(fields.substring(pos,equal).trim(),removeWhite(fields.substring(q1+1,q2)));
        pos=q2+2;
      } else {
        there=false;
      };
     } // while there
     // An article without a journal is stored as misc.
     if (bibtype.equals("article")) {
       if( row.get("journal") == null ) bibtype = "misc";
     }
    row.put("bibtype",bibtype);
    row.put("bibkey",bibkey);

// year
    if ( (row.get("year")==null) && (bibkey!=null))
    {
      int colon = bibkey.indexOf(':');
      if( colon!=-1)
      {
        String year = bibkey.substring(colon+1,Math.min(colon+5,bibkey.length()));
        if(year !=null) {
            row.put("year",year);
        }
      }
    }

    return row;

  }
  
  private String[] hashToArray(HashMap mapin, String[] names) 
  {
     String[] line = new String[names.length];
     for (int j = 0; j<names.length; j++ ) 
     {
       // Fields absent from the entry are left null.
       line[j] = (String) mapin.get(names[j]);
     }
     return line;
  }

  public BibTeXReader()
  {
  }

  public BibTeXReader(String input)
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
    URLConnection conn = null;
    BibData data = new BibData(ff);

    if(urlfile == null || urlfile.equals("")) return data;

    try
    {
      conn = (new URL(urlfile)).openConnection();
    }
    catch(Exception e)
    {
      System.out.println("BibTeXReader cannot open the file: "+this.urlfile);
      return data;
    }

    ImportReader ir = new ImportReader("");
    ir.setInformer(informer);
    if (globalVariables != null) {
      ir.setSLACBase(globalVariables.getSLACBase());
      ir.setImportLimit(globalVariables.getImportLimit());
    }


try {
         BufferedReader in =
            new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StreamTokenizer tok = new StreamTokenizer(in);

        // Every character up to '~' is a word character and '@' is whitespace, so each token is
        // the text between two '@' signs, one entry; an '@' inside a value splits that entry.
        tok.wordChars(0,'~');
        tok.whitespaceChars('@','@');

        String entry;
        while (tok.nextToken() != StreamTokenizer.TT_EOF) {
            // The tokenizer drops the '@', and readRow needs it, so it is added back.
            entry = "@"+tok.sval;
            HashMap row;
            // A malformed entry, or text before the first one, is left out and the rest is read
            try { row = readRow(entry); }
            catch (Exception e) { System.out.println("Entry left out: "+e); continue; }

                String eprint = (String) row.get("eprint");
                if (  validation && (eprint!=null) ) {
                        int ipos = eprint.indexOf(":");
                        // Text up to the first ":" is dropped, e.g. "x:123" gives the query "find
                        // eprint 123".
                        if(ipos != -1) {eprint=eprint.substring(ipos+1,eprint.length());};
                eprint = "find eprint " + eprint;
                ir.setQuery(eprint);
                // Only the first row of the lookup result is kept, in place of the entry read from
                // the file; the entry stays as read when SLAC has no record for it.
                BibData found = ir.readData(ff);
                data.addRow(found.getRowCount()>0 ? found.getRow(0) : hashToArray(row,ff));
                } else {
                  data.addRow(hashToArray(row,ff));
                };
        }
        in.close();
          
   } catch (Exception e) {System.out.println("Problems reading data: "+e); };

    return data;
  }

};
