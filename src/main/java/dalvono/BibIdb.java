/*
 * Connects through JDBC to a database whose properties file is idb/dalvono.prp under the working
 * directory. On first use, and only after the user agrees, it copies a dalvono.prp found on the
 * classpath into that directory. It creates the bibtex table when the database's table catalog
 * does not list it. The constructor runs setUpConnection, and every other method relies on the
 * connection, statement and resultSet fields that call fills. All queries share the one Statement,
 * and errors are printed rather than thrown.
 */
package dalvono;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

/**
 * Class to connect and execute actions on the database
 */
public class BibIdb {

  /**
   * Stays null when the driver class or the connection fails, which the execute methods check
   * before running anything.
   */
  Connection connection;
  /**
   * One statement serves every query, so each new query through it closes the ResultSet it
   * produced before.
   */
  Statement statement;
  ResultSet resultSet;

  /**
   * Set up the connection with the Databese.
   */
  public void setUpConnection(){
    // This is the working directory, so DalvoNo must be started from the directory that holds idb/.
    String userDir = System.getProperty("user.dir");
    String driverName = "jdbc.idbDriver";
    // The URL is absolute, built from user.dir. The check and copy below use the relative path
    // idb/dalvono.prp, which resolves against the same directory.
    String url = "jdbc:idb:"+userDir+"/idb/dalvono.prp";
    // Check if dalvono.prp exists 
    String firstUse = "idb/dalvono.prp";
    if(!(new File(firstUse)).exists()){
      // Any answer other than Yes, including closing the dialog, ends the program after the
      // message below.
      int i =JOptionPane.showConfirmDialog(null, "It looks like this is the fist time you use DalvoNo\nNo DalvoNo database found\nI will make de directory"+userDir+"/idb\nand will put there the file dalvono.prp\nand the data for all databases.\nSince now on "+userDir+" will be your DalvoNo directory\nand you should start it from there. Is that ok?");
      if(i != JOptionPane.YES_OPTION){
        JOptionPane.showMessageDialog(null, "Im sorry DalvoNo cannot work without a database!");
        System.exit(0);
      }
      try{
        // The file is looked up in this class's package on the classpath. Any exception during the
        // copy is only printed, and the connection attempt below still runs.
        URL u = getClass().getResource("dalvono.prp");
        System.out.println(u);
        URLConnection conn = u.openConnection();
        BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
        System.out.println(bis);
        (new File("idb/")).mkdir();
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream("idb/dalvono.prp"));
        System.out.println(bos);
        int c;
        // read returns -1 at end of stream, and every other value is one byte copied unchanged.
        while((c=bis.read())!=-1){
          bos.write(c);
        }
        bis.close();
        bos.close();
      }
      catch(Exception e){System.out.println("EXCEPTION: "+e);}
    }
    try {
      // Loading the class lets the driver register itself, so DriverManager.getConnection can find
      // it for the jdbc:idb URL.
      Class.forName(driverName);
      System.out.println("Opening db connection");
      connection = DriverManager.getConnection(url, "", "");
      statement = connection.createStatement();
      // check if the table bibtex exists
      String query="SELECT * FROM dalvono$db$Tables WHERE TableName LIKE 'bibtex'";
      resultSet = statement.executeQuery(query); 
      // first returns false when no catalog row matches, so the table is created only in a
      // database that lacks it.
      if(!resultSet.first())setTable();
    } catch (ClassNotFoundException e) {
      System.err.println("Cannot find the database driver classes.");
      System.err.println(e);
    } catch (SQLException e) {
      System.err.println("Cannot connect to this database.");
      System.err.println(e);
    }
  }

  /**
   * Set up the BibTeX table
   * The bibkey here is the TEXBib 
   */
  private void setTable(){
    // Builds one CREATE TABLE statement with 27 columns. bibkey is declared second because
    // BibData.addRow keys each row on position 1, so rows from SELECT * on this table are keyed by
    // bibkey.
    String toExecute = "CREATE TABLE bibtex (";
    toExecute += "bibtype VARCHAR(15) NOT NULL,";
    // A second insert with an existing bibkey is rejected, and execute only prints that error.
    toExecute += "bibkey VARCHAR(40) PRIMARY KEY UNIQUE NOT NULL,";
    toExecute += "author VARCHAR(200),";
    toExecute += "title VARCHAR(300),";
    toExecute += "journal VARCHAR(100),";
    toExecute += "volume VARCHAR(10),";
    toExecute += "pages VARCHAR(20),";
    toExecute += "year VARCHAR(4),";
    toExecute += "eprint VARCHAR(22),";
    toExecute += "SLACcitation VARCHAR(40),";
    toExecute += "slackey VARCHAR(8),";
    toExecute += "keywords VARCHAR(100),";
    // An insert that omits level gets 'C', while an explicit null is rejected.
    toExecute += "level VARCHAR(1) DEFAULT 'C' NOT NULL,";
    toExecute += "booktitle VARCHAR(200),";
    toExecute += "month VARCHAR(8),";
    toExecute += "number VARCHAR(4),";
    toExecute += "edition VARCHAR(20),";
    toExecute += "publisher VARCHAR(40),";
    toExecute += "howpublished VARCHAR(200),";
    toExecute += "institution VARCHAR(100),";
    toExecute += "school VARCHAR(100),";
    toExecute += "organization VARCHAR(200),";
    toExecute += "series VARCHAR(40),";
    toExecute += "note VARCHAR(300),";
    toExecute += "type VARCHAR(10),";
    toExecute += "annote VARCHAR(10),";
    toExecute += "collaboration VARCHAR(100)";
    toExecute += ")";
    execute(toExecute);
  }

  /**
   * Execute a SQL sentence
   */
  public void execute(String toExecute){
    if ((connection == null) || (statement == null)) {
      System.err.println("There is no database to execute the query"); 
      return;
    }    
    // Failures such as a duplicate key are printed to stderr and never reach the caller.
    try { statement.execute(toExecute);}
    catch (SQLException e) { System.err.println(e); }
  }

  /**
   * Execute a SQL sentence whose ? marks take the values in order; a null value is stored as NULL
   */
  public void execute(String toExecute, String[] values){
    if ((connection == null) || (statement == null)) {
      System.err.println("There is no database to execute the query");
      return;
    }
    try (PreparedStatement prepared = connection.prepareStatement(toExecute)) {
      // JDBC placeholders count from 1, so values[0] fills the first ?. For example, "UPDATE
      // bibtex SET level=? WHERE bibkey=?" with {"A","Doe"} binds A and then Doe.
      for(int i=0; i<values.length; i++) prepared.setString(i+1, values[i]);
      prepared.execute();
    }
    catch (SQLException e) { System.err.println(e); }
  }

  /**
   * Obtain the field names of a table 
   */
  public String[] getFieldNames(String tableName){ 
    String [] fieldNames = null;
    try{
      // Only the metadata is needed, so at most one row is fetched. This limit stays on the shared
      // statement until it is reset below.
      statement.setMaxRows(1);
      resultSet = statement.executeQuery("SELECT * FROM "+tableName);
      ResultSetMetaData resultSetMD = resultSet.getMetaData();
      int ncolumns = resultSetMD.getColumnCount();
      fieldNames = new String[ncolumns];
      for(int i=0; i<ncolumns; i++){
	fieldNames [i] = resultSetMD.getColumnLabel(i+1);
      }
      // The limit is set back to 10000, so later queries through this statement, executeQuery
      // included, return at most 10000 rows.
      statement.setMaxRows(10000);
      return fieldNames;
    }
    catch(SQLException e){ System.out.println(e); }
    // Null when the query failed, and the one-row limit is lifted as on success.
    try { statement.setMaxRows(10000); }
    catch(SQLException e){ System.out.println(e); }
    return fieldNames;
  }

  /**
   * Execute a query and return a BibData array
   */
  public BibData executeQuery(String toExecute){
    // Stays null without a connection. On a failure partway through, the BibData built so far is
    // returned.
    BibData data = null;
    if ((connection == null) || (statement == null)) {
      System.err.println("There is no database to execute the query."); 
      return null;
    }
    try {
      resultSet = statement.executeQuery(toExecute);
      // find out the fields
      ResultSetMetaData resultSetMD = resultSet.getMetaData();
      int ncolumns = resultSetMD.getColumnCount();
      String [] fieldNames = new String[ncolumns];
      for(int i=0; i<ncolumns; i++){
	fieldNames [i] = resultSetMD.getColumnLabel(i+1);
      }
      // Column labels become the field names, so aliases in the query rename fields, and BibTable
      // looks values up by those names.
      data = new BibData(fieldNames);
      // read the results into the BibData
      while(resultSet.next()){
	String [] row = new String[ncolumns];
	for(int i=0; i<ncolumns; i++){
	// Each column must yield a String or null. Any other type throws ClassCastException, which is
	// caught below with the rows read so far kept.
	row[i] = (String)resultSet.getObject(i+1);
	}	
	data.addRow(row);
      }
    }
    catch (Exception e) { System.err.println(e); }
    return data;
  }

  /**
   * Close the connection and the statement
   */ 
  public void close(){
    System.out.println("Closing db connection");
    try {
      if (resultSet != null) {resultSet.close(); }
      if (statement != null) { statement.close(); }
      if (connection != null) { connection.close(); }
    } catch (SQLException e) {
      System.out.println("Cannot close the connection: " + e);
    }
  }

  /**
   * Connecting happens at construction, so creating an instance can show dialogs or exit the
   * program.
   */
  public BibIdb() {
    setUpConnection();
  }




}
