package dalvono;

/**
Reader that allows to read records from SPIRES/SLAC to update the 
database
@see STWebReader
@see TxtReader
@see BblReader
*/

public class UpdateReader extends ImportReader {
  GlobalVariables globalVariables;
  // eprintsLimit Limit of eprints to display at the same time
  private int eprintsLimit = 25;
  
/**
Constructor.
@param globalVariables Shared variables across the classes of the application
*/
  public UpdateReader(GlobalVariables globalVariables) {
  this.globalVariables = globalVariables;
  nonpublished = false;
  informer = new Informer(); 
  informer.setStatusBar(globalVariables.getStatusBar());
  } // Constructor
  
/**
Reads the SLAC keys of the records from the database (the search is done 
with "slackey IS NOT NULL AND (journal IS NULL OR journal = '')")
*/  
  public String[] readKeys() {
    BibIdb bibIdb = globalVariables.getBibIdb();
    query = "SELECT * FROM bibtex WHERE slackey IS NOT NULL AND (journal IS NULL OR journal = '')";
    BibData data = bibIdb.executeQuery(query);
    String[] keys = new String[data.getRowCount()];
    for(int i=0; i<keys.length; i++) { 
      keys[i] = data.getValueAt(i,"slackey");   
      System.out.println(keys[i]);
    }
    return keys;
   } // readKeys

} // UpdateReader
