package dalvono;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
This implements an exporter to export to BibTeXML format 
@see BibData
@see Exporter
*/
public class XMLExporter extends Exporter {
/**
Exports the data contained in the BibData object to BibTeXML format
*/
public void export(BibData data) {
// Ask for the name of the output file
  PrintWriter pww = askExportFile(new FilterMaker(this,"xml","BibTeXML (.xml)"));
  if(pww==null) return;
  export(data, pww);
} // export
    
/**
Exports the data contained in the BibData object to BibTeXML format
to a PrintWriter stream
@param pww the PrintWriter to store the data
*/
public void export(BibData data, PrintWriter pww) {
// Takes the dimensions of the BibData object
  int rows = data.getRowCount();
  String[] fields = data.getFieldNames();
// Timestamp
  String stamp = new SimpleDateFormat("EEEE dd 'of' MMMM 'of' yyyy 'at' HH:mm").format(new Date());

// Writes the header  
  pww.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");  
  pww.println("<?xml-stylesheet href=\"dalvono.css\" type=\"text/css\"?>");  
  pww.println("<!DOCTYPE bibliography SYSTEM \"dalvono.dtd\" >");
  pww.println("");
  pww.println("<bibliography>");
  pww.println("<dalvono name=\"DalvoNo selection\" "+"date=\""+stamp+"\">");
  
  for(int i=0; i<rows; i++) {
    String[] keyvalues = data.getRow(i); 
    String entry = keyvalues[data.getColumnNumber("bibtype")];
    String key = keyvalues[data.getColumnNumber("bibkey")];
    pww.println("  <"+entry.toLowerCase());
    pww.println("     name=\""+escapeAttribute(key)+"\"");
  // Writes each remaining field as an attribute of the entry
    for(int k=2; k<fields.length; k++) {
      String value = keyvalues[data.getColumnNumber(fields[k])];
      String name = fields[k];
      if (value != null)
        pww.println("     "+name+"=\""+escapeAttribute(value)+"\"");
    } // for k ...
    pww.println("  />");
  } 
  pww.println("</dalvono>");
  pww.println("</bibliography>");
  pww.close();
}

// Escapes the characters that are not allowed inside a quoted XML attribute value
private static String escapeAttribute(String value) {
  if (value == null) return null;
  return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
}

} // XMLExporter
