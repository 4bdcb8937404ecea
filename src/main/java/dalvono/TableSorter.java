package dalvono;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model over another one, whose rows it shows sorted by the column whose header was
 * clicked last; a second click on the same header reverses the order. It follows the inner model:
 * rows loaded anew show in the order the model holds them, until a header is clicked again.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
  private final TableModel model;
  // indexes[i] is the inner model's row shown at row i
  private int[] indexes = new int[0];
  private int sortColumn = -1;
  private boolean ascending = true;

  public TableSorter(TableModel model) {
    this.model = model;
    model.addTableModelListener(this);
    sort();
  }

  private void sort() {
    int rows = model.getRowCount();
    Integer[] order = new Integer[rows];
    for (int i = 0; i < rows; i++) order[i] = i;
    if (sortColumn != -1) {
      Arrays.sort(order, new Comparator<Integer>() {
        public int compare(Integer r1, Integer r2) {
          Object a = model.getValueAt(r1, sortColumn);
          Object b = model.getValueAt(r2, sortColumn);
          // Empty values go first
          int c = (a == null) ? (b == null ? 0 : -1) : (b == null ? 1 : ((Comparable) a).compareTo(b));
          return ascending ? c : -c;
        }
      });
    }
    int[] sorted = new int[rows];
    for (int i = 0; i < rows; i++) sorted[i] = order[i];
    indexes = sorted;
  }

  public void sortByColumn(int column) {
    ascending = (column != sortColumn) || !ascending;
    sortColumn = column;
    sort();
    fireTableDataChanged();
  }

  public void tableChanged(TableModelEvent e) {
    sortColumn = -1;
    sort();
    if (e.getFirstRow() == TableModelEvent.HEADER_ROW) fireTableStructureChanged();
    else fireTableDataChanged();
  }

  public void addMouseListenerToHeaderInTable(final JTable table) {
    table.getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int column = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
        if (e.getClickCount() == 1 && column != -1) sortByColumn(column);
      }
    });
  }

  public int getRowCount() {
    return indexes.length;
  }

  public int getColumnCount() {
    return model.getColumnCount();
  }

  public String getColumnName(int column) {
    return model.getColumnName(column);
  }

  public Class getColumnClass(int column) {
    return model.getColumnClass(column);
  }

  public Object getValueAt(int row, int column) {
    return model.getValueAt(indexes[row], column);
  }
}
