/*
 * Writes every row of a BibData as one HTML page. The page has a timestamped heading, then one
 * small table per entry with bibkey, type, author and title, plus journal, note, eprint and SLAC
 * rows when those columns are non-null. The eprint and SLAC rows link to pages built from two base
 * URLs, which the caller sets through the setters before exporting. export(BibData) asks for an
 * .html file through askExportFile, and export(BibData, PrintWriter) does the writing and closes
 * the writer.
 */
package dalvono;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* A class to export bibtex data as a formatted HTML page.
* HtmlExporter is an implementation of Exporter.
*/
public class HtmlExporter extends Exporter {

  /**
   * Base for SLAC record links, with ?key= and the slackey appended; if it was never set, the link
   * begins with the text null.
   */
  String SLACBase;
  /**
   * Base for eprint links; abs/ or ps/ and the eprint id are appended directly, so it needs a
   * trailing slash.
   */
  String eprintBase;

  public HtmlExporter() {
  }

  public void setSLACBase(String s) {
    SLACBase = s;
  }

  public void setEprintBase(String s) {
    eprintBase = s;
  }

  public void export(BibData d) {
    PrintWriter out = askExportFile(new FilterMaker(this,"html","HTML file (.html)"));
    // A null writer means no file was chosen, and nothing is written.
    if (out != null) {
      export(d,out);
    }
  }

  public void export(BibData d, PrintWriter o) {
    // Weekday, day, month name, year and 24-hour time in the default locale, used in both the page
    // title and the heading.
    String stamp = new SimpleDateFormat("EEEE dd 'of' MMMM 'of' yyyy 'at' HH:mm").format(new Date());
    int rCount = d.getRowCount();
    o.println("<html>");
    o.println("<title>BibTeX list at " + stamp + "</title>");
    o.println("<body bgcolor=white>");
    o.println("<table cellpadding=8 bgcolor=#8888dd><tr><td><b>" +
    "<font color=white face='Helvetica' size=+2> " +
    "BibTeX list at " + stamp + "</b></font></table>");
    for (int i=0; i<rCount; i++) {
      String [] rd = d.getRow(i);
      // Columns are looked up by name for each row. These four rows are always printed, and a null
      // value appears as the text null.
      String bibtype = escapeHtml(rd[d.getColumnNumber("bibtype")]);
      String bibkey = escapeHtml(rd[d.getColumnNumber("bibkey")]);
      String author = escapeHtml(rd[d.getColumnNumber("author")]);
      String title = escapeHtml(rd[d.getColumnNumber("title")]);
      o.println("<table cellpadding=2 bgcolor=#ffffcc>");
      o.println("<tr><td bgcolor=#33ccff><b>Bibkey:</b></td><td bgcolor=#ffcccc><b>" +
            "<font color=#0000ff> " + bibkey + "</font></b> (" + bibtype + ")</td></tr>");
      o.println("<tr><td bgcolor=#33ccff><b>Author:</b></td><td>" + author + "</td></tr>");
      o.println("<tr><td bgcolor=#33ccff><b>Title:</b></td><td bgcolor=#ccccff>" + title + "</td></tr>");
      String journal = rd[d.getColumnNumber("journal")];
      // Volume, year and pages are printed only together with a journal, after its name.
      if (journal != null) {
        String volume = escapeHtml(rd[d.getColumnNumber("volume")]);
        String pages = escapeHtml(rd[d.getColumnNumber("pages")]);
        String year = escapeHtml(rd[d.getColumnNumber("year")]);
        o.println("<tr><td  bgcolor=#33ccff><b>Journal:</b></td><td>" +
            escapeHtml(journal) + "<b> " + volume + "</b> (" + year + ") " + pages + "</td></tr>");
      }
      String note = rd[d.getColumnNumber("note")];
      if (note != null) {
        o.println("<tr><td bgcolor=#33ccff><b>Note:</b></td><td>" + escapeHtml(note) + "</td></tr>");
      }
      String eprint = rd[d.getColumnNumber("eprint")];
      if (eprint != null) {
        // Everything up to the first colon is dropped, so x:hep-ph/0101001 becomes hep-ph/0101001,
        // which then forms the abs/ and ps/ links.
        int i_col = eprint.indexOf(":");
        if (i_col != -1) {
          eprint = eprint.substring(i_col+1,eprint.length());
        }
        o.println("<tr><td bgcolor=#33ccff><b>Eprint:</b></td><td>" +
          escapeHtml(eprint) + "<a href=\"" + escapeHtml(eprintBase + "abs/" + eprint) + "\"> Abstract </a> and " +
          "<a href=\"" + escapeHtml(eprintBase + "ps/" + eprint) + "\"> Postcript </a></td></tr>");
      }
      String slackey = rd[d.getColumnNumber("slackey")];
      if (slackey != null) {
        o.println("<tr><td bgcolor=#33ccff><b>SLACkey:</b></td><td>" +
          "<a href=\"" + escapeHtml(SLACBase + "?key=" + slackey) + "\"> " + escapeHtml(slackey) + " SLAC record</a></td></tr>");
      }
      o.println("</table>");
      o.println("<br>");
    }
    o.println("</body>");
    o.println("</html>");
    // Closes the writer it was given, so the caller cannot write to it afterwards.
    o.close();
  }

  /**
   * Null passes through. The five markup characters are replaced, e.g. a<b & 'c' becomes a&lt;b
   * &amp; &#39;c&#39;.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    // Capacity starts at the input length; each replacement only makes the result longer.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

}
