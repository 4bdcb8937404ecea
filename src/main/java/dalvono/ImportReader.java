package dalvono;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 *  This class contains information and methods to obtain data from SLAC.
 */

public class ImportReader
{
  /**
   * Stores the standard query to SLAC for importing.
  **/
  String SLACBase= "http://www-spires.dur.ac.uk/cgi-bin/spiface/find/hep";

  String query;
  boolean nonpublished=true;
  int importLimit=25;
  protected Informer informer;

  /**
   * Set the query to SLAC
  **/
  public void setQuery(String queryi){
   if (queryi==null)
   {query="";return;}
   query=queryi.trim().replace(' ','+');
  }
  public void setImportLimit(int importLimiti)
  {
  importLimit=importLimiti;
  }
  public int getImportLimit()
  {
    return importLimit;
  }
  public void setInformer(Informer informeri)
  {
    informer=informeri;
  }
  public Informer getInformer()
  {
    return informer;
  }
  /**
   * Set the base of import SLAC url.
   */
  public void setSLACBase(String slacBasei)
  {
    SLACBase=slacBasei;
  }

  /**
   * Return the base of import SLAC url.
   */
  public String getSLACBase(){
    return SLACBase;
  }

  /**
   * Removes new lines, extra white spaces, etc. Suited to clean data from SLAC.
   */
  public String removeWhite(String aString){
      StringTokenizer stringTok = new StringTokenizer(aString,"  ");
      String newString="";
      while(stringTok.hasMoreTokens()){
      		newString+=" "+stringTok.nextToken();
      }
      stringTok = new StringTokenizer(newString,"\n");
      newString="";
      while(stringTok.hasMoreTokens()){
      		newString+=stringTok.nextToken();
      }
      return newString.trim();
  }

  /**
   * Cleans BibTeX textual record.
   */
  public String cleanRow(String aString){
    int startpos=aString.indexOf("<pre>");
    int endpos=aString.indexOf("</pre>",startpos);
    return (aString.substring(startpos+5,endpos)).trim();
  }

  /**
   * Reads a BibTex record given in a textual form.
   *
   * @param aString The page text containing the BibTeX record.
   */
  public HashMap readRow(String aString){
   HashMap hash = new HashMap();
   aString=cleanRow(aString);
   int pos, pos0,pos1, pos2;
   String value;
   //get type and bibkey info
   pos=aString.indexOf("@");
   pos0=aString.indexOf("{",pos);
   pos1=aString.indexOf(",",pos0);
   pos2=aString.lastIndexOf("}");
   String bibtype=(aString.substring(pos+1,pos0)).trim().toLowerCase();
   String bibkey=(aString.substring(pos0+1,pos1)).trim();
   aString=(aString.substring(pos1+1,pos2)).trim();
   //get the other fields
   boolean iscycle=true;
   pos=0;
   while (iscycle) {
     pos0=aString.indexOf("=",pos);
     pos1=aString.indexOf("\"",pos0+1);
     pos2=aString.indexOf("\"",pos1+1);
     iscycle =(pos0!=-1)&(pos1!=-1)&(pos2!=-1);
     if(!iscycle) { break; }
     hash.put(
       (aString.substring(pos,pos0).trim()),
       (removeWhite(aString.substring(pos1+1,pos2)))
         );
     pos=pos2+2;
   }
   /* post processing for special cases */
   if (bibtype.equals("article") && (hash.get("journal"))==null)
   { // article type with no journal is handed as of misc type
     bibtype="misc";
   }
   hash.put("bibtype",bibtype);
   hash.put("bibkey",bibkey);
   if(hash.get("year")==null&&bibkey!=null)
   {
      int pos3=bibkey.indexOf(':');
      if (pos3!=-1)
      {String yearStr=bibkey.substring(pos3+1,Math.min(pos3+5,bibkey.length()));
       if (yearStr!=null) hash.put("year",yearStr);
      }
   }
   return (hash);
  }

  /**
   * Reads all lines from a given URL and returns them as a String.
   *
   * @param source A HTTP address of a Web page to be processed.
   *
   */
  public String readLines(String source)
  {
  String sbuffer="";
  try {
      URL url = new URL(source);
      URLConnection uc = url.openConnection();
      BufferedReader ur =
  				new BufferedReader(new InputStreamReader(uc.getInputStream()));
      String aString;
      while((aString = ur.readLine())!=null)
      {
        sbuffer+=aString;
      }
      ur.close();
  }
  catch (Exception e) {informer.showMessage(e+" (Probably there is no network available)");return null;}
  return (sbuffer);
  }

  /**
  * Reads all keys of records matching the current {@link #query}.
  */
  public String[] readKeys()
  {
    if (query.equals("")) return null;//case of erroneous query
    String sbuffer="";
    int pos=0,pos0,i=0,count=0;
    String source=SLACBase+"/www?rawcmd="+query+"&FORMAT=WWWBRIEF";
    informer.showMessage("Reading records from SLAC...");
    sbuffer=readLines(source);
    if (sbuffer==null) return null;
    String [] keyArray=new String[1000];
    while ((pos=sbuffer.indexOf("hep?key=",pos))!=-1)
    {
      pos0=sbuffer.indexOf(">",pos);
      String aKey=sbuffer.substring(pos+8,pos0);
      // the array grows as needed, so that the import limit is checked on every key found
      if (count==keyArray.length) keyArray=java.util.Arrays.copyOf(keyArray,2*count);
      keyArray[count]=aKey;
      informer.showMessage("Reading records from SLAC: "+(count+1));
      count++;
      pos=pos0;
    }
    String [] keyArray1= new String[count];
    for (i=0;i<count;i++) {keyArray1[i]=keyArray[i];}
    informer.showMessage("Found "+keyArray1.length+" records in SLAC");
    return (keyArray1);
  }

  /**
  * Converts a String hash table to a String array used in {@link BibData} data instances.
  *
  * @param hash Hash table to be translated into a String[].
  *
  * @param fnames Fields expected to be returned in the String array.
  *
  * @return A String[] containing the values corresponding to the
  * field names given by fnames.
  */
  protected String [] hashToArray(HashMap hash,String[] fnames)
  {
    String [] values = new String[fnames.length];
    for (int i=0;i<fnames.length;i++) {values[i]=(String) hash.get(fnames[i]); }
    return values;
  }

  /**
  * Imports and returns data given {@link #query} is set and one or more records
  * matching it exist in the SLAC database.
  *
  * @param fs A String[] indicating the fields that are to be extracted from the
  * SLAC-provided data.
  *
  * @return {@link BibData} instance containing information from SLAC matching
  * the query.
  */
  public BibData readData(String[] fs)
  {
  String sbuffer,source;
  String[] keyArray=readKeys();
  BibData result = new BibData(fs);
  if (keyArray==null) return result;
  if (keyArray.length>importLimit) {
      informer.showMessageDialog("The number of records found exceeds "+
      importLimit+"\nPlease constrain your search");
    informer.showMessage("Too many records found");
    return result;}
  for (int i=0;i<keyArray.length;i++) {
  String key=keyArray[i];
  source=SLACBase+"?key="+key+"&FORMAT=WWWBRIEFBIBTEX";

  informer.showMessage("Recovering record "+keyArray[i]+
   " (Record "+(i+1)+" in "+ keyArray.length +" records)");

  sbuffer=readLines(source);
  // a record that could not be fetched is left out, and readLines has told why
  if (sbuffer==null) continue;
  HashMap hash=readRow(sbuffer);
  hash.put("slackey",keyArray[i]);
  if ((hash.get("journal")!=null) ||nonpublished) result.addRow(hashToArray(hash,fs));
  }
  informer.showMessage("All data recovered");

  return (result);
  }

 /**
  * Creates a new <code>ImportReader</code> with no query and no informer.
  */
  public ImportReader()
  {
  }
 /**
  * Creates an <code>ImportReader</code> for the given query, reporting
  * messages through a new {@link Informer}.
  */
  public ImportReader(String aString)
  {
    setQuery(aString);
    informer = new Informer();
  }


}
