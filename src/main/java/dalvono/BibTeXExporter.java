package dalvono;

import java.io.PrintWriter;
import java.util.Arrays;

/**
 * This is the class to export the data into a .bib ASCII file, using the BibTeX extended format.
 *
 */
public class BibTeXExporter extends Exporter
{

  /** 
   * This class uses a file chooser dialog <code>askExportFile</code> to get the output file name and location.
   * @param data Bibliography data to be exported
   * @see Exporter.FilterMaker#FilterMaker
   * @see Exporter#askExportFile
   */
  public void export(BibData data)
  {
    FilterMaker ff = new FilterMaker(this, "bib", "BibTeX file (.bib)");
    PrintWriter writer = askExportFile(ff);
    if (writer != null) this.export(data, writer);
  }

  /** 
   * Write the data to the output file.
   * @param data Bibliography data to be exported
   * @param writer Ouput file to be used
   */
  public void export(BibData data, PrintWriter writer)
  {
    int rowCount = data.getRowCount();
    String[] columnNameArray = data.getFieldNames();

    // The file starts with a line holding one space.
    writer.println(" ");

    for (int i = 0; i < rowCount; i++) {

      String[] row = data.getRow(i);
      String type = row[data.getColumnNumber("bibtype")];
      String  key = row[data.getColumnNumber("bibkey")];
      writer.print(new StringBuffer().append("@").append(type).append("{").append(key).toString());
      // Columns 0 and 1 are skipped because type and key were already written in the entry header.
      for (int j = 2; j < columnNameArray.length; j++) {
        String columnValue = row[data.getColumnNumber(columnNameArray[j])];

        String columnName = columnNameArray[j];
        char[] blanks = {};
        // Names shorter than 7 characters are padded so the "=" signs line up, e.g. "year" gets 3
        // spaces; longer names stay as they are.
        if( columnName.length() < 7 ) {
          blanks = new char[7 - columnName.length()];
          Arrays.fill( blanks, ' ' );
        };
        columnName = new StringBuffer(columnNameArray[j]).append(String.valueOf(blanks)).toString();

        // Values over 64 characters break once, at the first space at or after index 52, and the
        // rest goes on a line indented by 12 spaces.
        if ( columnValue != null && columnValue.length() > 64) {
          int ipos = columnValue.indexOf(" ",52);
          if( ipos != -1 ) {
            columnValue = new StringBuffer().append(columnValue.substring(0,ipos)).append("\n            ")
                     .append(columnValue.substring(ipos+1,columnValue.length())).toString();
          };
        };
        // Null values and the keywords, level and slackey fields are never written.
        if (   columnValue == null 
            || columnNameArray[j].equals("keywords")
            || columnNameArray[j].equals("level")
            || columnNameArray[j].equals("slackey")
           ) ;
        else
          writer.print(new StringBuffer().append(",\n ").append(columnName).append(" = ")
                     .append("\"").append(columnValue).append("\"").toString());
      }
      writer.println("\n}\n");

    }
    // The writer is closed here, so callers cannot write to it afterwards.
    writer.close();
  }

}
