/*
 * Loads one BibTeX file into the bibtex table of its own database, jbibtool.prp, in idb/ under the
 * working directory. readData connects, drops and recreates the table, and reads the column names
 * back from the database. It then turns each @-separated chunk of the file into one INSERT and
 * closes the connection at the end. A field is read only in the form name = "value", and an entry
 * with any field that matches no column is reported and not inserted.
 */
package dalvono;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.StreamTokenizer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * It will read BibTeX files and save the entries in the bibtex database table
 */
public class BibReader {
  
  String filename;
  Connection connection;
  Statement statement;

  public void readData() throws Exception{
    BufferedReader in = new BufferedReader(new FileReader(filename));
    // wordChars makes every character up to 126 part of a word, and '@' is then made a separator,
    // so a token runs from one @ to the next.
    StreamTokenizer st = new StreamTokenizer(in);
    st.wordChars(0, 126);
    st.whitespaceChars('@', '@');
    int i=0;
    // Creates or empties bibtex.properties in the working directory; nothing is written to it.
    new FileOutputStream("bibtex.properties").close();
    // open the connection
    setUpConnection();
    // Dropping the table first means each run replaces the previous contents.
    setTable();
    // The names are read after the table is recreated. Without a statement the array is empty, so
    // every field counts as unknown.
    String [] columns = columnNames();
    while(st.nextToken()!=StreamTokenizer.TT_EOF){
      String token = st.sval;
      String s = "INSERT INTO ";
      s+=" bibtex (";
      String t = " VALUES(";
      // the first token is the head
      if(i>0){
	// bibtype
	int brace = token.indexOf("{");
	int comma = token.indexOf(",");
	int last = token.lastIndexOf("}");
	// For the token article{Doe2001, author = "Jane Doe"} this gives bibtype article and bibkey
	// Doe2001. A token without { or , makes substring throw out of readData.
	String bibtype = token.substring(0, brace).trim();
	String bibkey = token.substring(brace+1,comma).trim();
	s+="bibtype,bibkey";
	// The literal is left open. Each value adds ',' before it, and "')" closes it at execution,
	// giving VALUES('article','Doe2001','Jane Doe').
	t+="'"+quote(bibtype)+"','"+quote(bibkey);
	// the rest of the entry
	boolean cont = true;
	boolean known = true;
	String fields = token.substring(comma+1, last).trim();
	int pos =0;
	while(cont){
	  // Each pass finds the next = and the first two double quotes after it. A brace-delimited
	  // value is not matched, and the loop stops at the first field without a quoted value.
	  int equal = fields.indexOf("=",pos);
	  int q1 = fields.indexOf("\"",equal+1);
	  int q2 = fields.indexOf("\"",q1+1);
	  cont = ((equal !=-1)&(q1 !=-1)&(q2 !=-1));
	  if(cont){
	    String leftSide = fields.substring(pos, equal).trim();
	    String rightSide = fields.substring(q1+1, q2);
	    // Matching ignores case, so Author maps to the database's own spelling of the column.
	    String column = findColumn(columns, leftSide);
	    if(column == null){
	      System.err.println("Unknown field "+leftSide+" in entry "+bibkey);
	      known = false;
	    }
	    s+=","+column;
	    t+="','"+quote(rightSide);
	    // Skips the closing quote and one more character, normally the comma before the next
	    // field.
	    pos = q2+2;
	  }	
	}
	// execute the sentence
	if(known) execute(s+")"+t+"')");
      }
      i++;
    }
    // close connection
    close();
    in.close();
  }

  // doubles single quotes so a value stays inside its SQL string literal
  private static String quote(String value){
    // O'Neil becomes O''Neil, which SQL reads back as O'Neil.
    return value.replace("'", "''");
  }

  // column names of the bibtex table as reported by the database
  private String[] columnNames(){
    if(statement == null) return new String[0];
    try{
      ResultSet rs = statement.executeQuery("SELECT * FROM bibtex");
      ResultSetMetaData md = rs.getMetaData();
      String[] names = new String[md.getColumnCount()];
      for(int k=0;k<names.length;k++) names[k] = md.getColumnName(k+1);
      rs.close();
      return names;
    }catch(SQLException e){
      System.err.println(e);
      return new String[0];
    }
  }

  // the table column matching a BibTeX field name, or null if there is none
  private static String findColumn(String[] columns, String name){
    for(int k=0;k<columns.length;k++){
      // The first match wins.
      if(columns[k].equalsIgnoreCase(name)) return columns[k];
    }
    return null;
  }
  
  public void setTable(){
    // On a fresh database the DROP fails, and execute prints the error before the CREATE runs.
    execute("DROP TABLE bibtex");
    // These 26 columns have no collaboration column, so an entry with that field is skipped here.
    String c ="CREATE TABLE bibtex (";
    c+="bibtype VARCHAR(15),";
    c+="bibkey VARCHAR(40) PRIMARY KEY UNIQUE,";
    c+="author VARCHAR(100),";
    c+="title VARCHAR(200),";
    c+="journal VARCHAR(100),";
    c+="volume VARCHAR(10),";
    c+="pages VARCHAR(20),";
    c+="year VARCHAR(4),";
    c+="eprint VARCHAR(20),";
    c+="SLACcitation VARCHAR(40),";
    c+="slackey VARCHAR(8),";
    c+="keywords VARCHAR(100),";
    c+="level VARCHAR(1),";
    c+="booktitle VARCHAR(200),";
    c+="month VARCHAR(8),";
    c+="number VARCHAR(4),";
    c+="edition VARCHAR(20),";
    c+="publisher VARCHAR(40),";
    c+="howpublished VARCHAR(200),";
    c+="institution VARCHAR(100),";
    c+="school VARCHAR(100),";
    c+="organization VARCHAR(100),";
    c+="series VARCHAR(40),";
    c+="note VARCHAR(100),";
    c+="type VARCHAR(10),";
    c+="annote VARCHAR(10)";
    c+=")";
    execute(c);
  }

  public void setUpConnection(){
    String driverName = "jdbc.idbDriver";
    // its own database in idb/ of the working directory, as DalvoNo keeps its own there
    String url = "jdbc:idb:"+System.getProperty("user.dir")+"/idb/jbibtool.prp";      
    // launch
    try {
      Class.forName(driverName);
      System.out.println("Opening db connection");
      connection = DriverManager.getConnection(url, "", "");
      statement = connection.createStatement();
    } catch (ClassNotFoundException e) {
      System.err.println("Cannot find the database driver classes.");
      System.err.println(e);
    } catch (SQLException e) {
      System.err.println("Cannot connect to this database.");
      System.err.println(e);
    }
  }

  public void execute(String toExecute){
    if ((connection == null) || (statement == null)) {
      System.err.println("There is no database to execute the query"); 
      return;
    }    
    try { 
      statement.execute(toExecute);
    } catch (SQLException e) {
      System.err.println(e);
    }
  }

  /**
   * Unlike the other database methods, errors here propagate to the caller.
   */
  public void close() throws SQLException{
    System.out.println("Closing db connection");
    if (statement != null) statement.close();
    if (connection != null) connection.close();
  }

  public static void main(String[] args) throws Exception{
    (new BibReader("/home/bibuser/proves.bib")).readData();
  }

  /**
   * Only stores the path; nothing is read until readData.
   */
  public BibReader(String filename) {
    this.filename = filename;
  }



}
