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
  PrintWriter writer = askExportFile(new FilterMaker(this,"xml","BibTeXML (.xml)"));
  if(writer==null) return;
  export(data, writer);
} // export
    
/**
Exports the data contained in the BibData object to BibTeXML format
to a PrintWriter stream
@param writer the PrintWriter to store the data
*/
public void export(BibData data, PrintWriter writer) {
// Takes the dimensions of the BibData object
  int rows = data.getRowCount();
  String[] fields = data.getFieldNames();
// Timestamp
  String stamp = new SimpleDateFormat("EEEE dd 'of' MMMM 'of' yyyy 'at' HH:mm").format(new Date());

// Writes the header  
  writer.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");  
  writer.println("<?xml-stylesheet href=\"dalvono.css\" type=\"text/css\"?>");  
  writer.println("<!DOCTYPE bibliography SYSTEM \"dalvono.dtd\" >");
  writer.println("");
  writer.println("<bibliography>");
  writer.println("<dalvono name=\"DalvoNo selection\" "+"date=\""+stamp+"\">");
  
  for(int i=0; i<rows; i++) {
    String[] keyvalues = data.getRow(i); 
    String entry = keyvalues[data.getColumnNumber("bibtype")];
    String key = keyvalues[data.getColumnNumber("bibkey")];
    writer.println("  <"+entry.toLowerCase());
    writer.println("     name=\""+escapeAttribute(key)+"\"");
  // Writes each remaining field as an attribute of the entry
    for(int k=2; k<fields.length; k++) {
      String value = keyvalues[data.getColumnNumber(fields[k])];
      String name = fields[k];
      if (value != null)
        writer.println("     "+name+"=\""+escapeAttribute(value)+"\"");
    } // for k ...
    writer.println("  />");
  } 
  writer.println("</dalvono>");
  writer.println("</bibliography>");
  writer.close();
}

// Escapes the characters that are not allowed inside a quoted XML attribute value
private static String escapeAttribute(String value) {
  if (value == null) return null;
  return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
}

} // XMLExporter
