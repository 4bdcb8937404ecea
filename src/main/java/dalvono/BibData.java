package dalvono;

import java.util.HashMap;

/**
 * A DalvoNo specific two-dimensional, insert-ordered map-of-arrays data
 * structure. DalvoNo data are usually bibliographical references in the form of
 * some entry type (bibtype) and some bibliographical information encodded in
 * order, one piece in each data field (author, publication, title, etc). This
 * data structure allows you specify the name of each bibliographical field and
 * speedy on-line (as opposed to bulk operations) operations.
 */
public class BibData{
  private String [] ffnames;   
  /**
   * Fixed capacity: adding the 100001st row throws ArrayIndexOutOfBoundsException, since the array
   * never grows.
   */
  private String [] bibkeys = new String[100000];
  /**
   * Invariant: for every i below nrows, rows.get(bibkeys[i]) holds a RowObject whose row number is
   * i.
   */
  private HashMap rows = new HashMap(); //key: bibkey, value RowObject
  private int nrows = 0;

  /**
   * Remove the row with the given bibkey and shift all the rest. 
   */
  public void removeRow(String bibkey){
    // An unknown bibkey makes this throw NullPointerException before anything is changed.
    int rowToDelete = getRowNumber(bibkey);
    // Shifts every later key down one place and renumbers its row. For example, with 4 rows and
    // row 1 removed, rows 2 and 3 become 1 and 2. The old last slot keeps a stale key, but it lies
    // at or beyond nrows.
    for(int j=rowToDelete;j<nrows-1;j++){
      ((RowObject)rows.get(bibkeys[j+1])).setRowNumber(j);
      bibkeys[j] = bibkeys[j+1];
    }
    rows.remove(bibkey);
    nrows--;
  }

  /**
   * Add a new row
   */
  public void addRow(String [] nr){
    // nr[1] must hold the bibkey. The array is stored as given, not copied, so later writes to nr
    // change the stored row.
    rows.put(nr[1], new RowObject(nrows, nr));
    bibkeys[nrows] = nr[1];
    nrows++;  
  }

  /**
   * Get the row indexed by the number
   */
  public String [] getRow(int row){
    return ((RowObject)rows.get(bibkeys[row])).getRow();
  }

  /**
   * Get the row indexed by the bibkey
   */
  public String [] getRow(String bibkey){
    return ((RowObject)rows.get(bibkey)).getRow();
  }

  /**
   * Get the list of field names 
   */
  public String [] getFieldNames(){
    return ffnames;
  }
  
  /**
   * Get the number of columns
   */
  public int getColumnCount(){
    return ffnames.length;
  }
  
  /**
   * Get the number of rows
   */
  public int getRowCount(){
    return nrows;
  }

  /**
   * Get the value at (i, j)
   */ 
  public String getValueAt(int i, int j){
    // j indexes ffnames, so field order here is the column order of the row arrays.
    return ((RowObject)rows.get(bibkeys[i])).getRow()[j];
  }

  /**
   * Get the value at a field name row
   */
  public String getValueAt(String bibkey, String fieldName){
    return ((RowObject)rows.get(bibkey)).getRow()[getColumnNumber(fieldName)];
  }


  /**
   * Get the value at field name field of a given row
   */
  public String getValueAt(int nrow, String fieldName){
    // A null row gives null. An unknown field name gives index -1 and throws
    // ArrayIndexOutOfBoundsException.
    RowObject row = ((RowObject)rows.get(bibkeys[nrow]));
    if(row != null){
      return (row.getRow())[getColumnNumber(fieldName)];
    }else return null;
  }

  /**
   * Obtain the row number for the (unique) publication with bibkey
   */
  public int getRowNumber(String bibkey){
    return ((RowObject)rows.get(bibkey)).getRowNumber();
  }

  /**
   * Obtain the column number for the given field name
   */
  public int getColumnNumber(String name){
    // Stays -1 when no field matches, so callers that index with the result throw.
    int n=-1;
    // A null name throws NullPointerException on the first comparison.
    for(int i=0;i<getColumnCount();i++){
      if(name.equals(ffnames[i])){
	n=i; break;
      }
    } 
    return n;
  }

  /**
   * Obtain the column name 
   */
  public String getColumnName(int column){
    return ffnames[column];
  }

  /**
   * Set the value in position i,j
   */
  public void setValueAt(String s, int row, String columnName){
    ((RowObject)rows.get(bibkeys[row])).setValueAt(s, columnName);
  }

  

  /**
   * A private class that stores rows. Each row will have a bibkey, 
   * its numeric position in the table and the actual data stored the the
   * String array row.
   */
  private class RowObject{
    private int nrow;
    private String bibkey;
    private String [] row;

    public int getRowNumber(){return nrow;}
    public String getBibKey(){return bibkey;}
    public String [] getRow(){return row;}

    public void setRowNumber(int nrow){this.nrow = nrow;}
    public void setBibKey(String bibkey){this.bibkey=bibkey;}
    public void setRow(String [] row){this.row = row;}
    public void setValueAt(String s, String fieldName){
      row[getColumnNumber(fieldName)] = s;
    }
    public void setValueAt(String s, int f){
      row[f] = s;
    }

    public RowObject(int nrow, String[] row){
      this.nrow = nrow;
      this.bibkey = row[1]; //bibkey lies in the second position in the record
      this.row = row;
    }

  }


  /**
   * For test purposes only.
   */
  public static void main(String[] args){
    String [] fn = new String[3];
    fn[0]="bibtype";
    fn[1]="bibkey";
    fn[2]="author";
    BibData data = new BibData(fn);
    String[] r = new String[3];
    r[0]="Article"; r[1]="Doe"; r[2]="Jane Doe";
    data.addRow(r);
    for(int i=1;i<99999;i++){
      r[0]="Article"; r[1]="Pepet"; r[2]="Janet";
      data.addRow(r);      
    }
    r[0]="Article"; r[1]="Arca"; r[2]="Janet";
    data.addRow(r);
    long t0 = System.currentTimeMillis();
    System.out.println(data.getRowNumber("Arca"));
    long t1 = System.currentTimeMillis();
    System.out.println(t1-t0);
  }

  /**
   * The array is kept, not copied, and getFieldNames hands out this same array.
   */
  public BibData(String [] s){
    ffnames = s;
  }

}
