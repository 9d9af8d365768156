/*
 * Checks, on the event thread, that ApplicationTable shows rows in sorted view order once it is
 * sorted by its first column. It also checks that the header's default renderer puts an icon on
 * the sorted column only. The renderer is called directly with row -1, the header row, once for
 * each column, and the returned JLabel is inspected.
 */
package ro.dalvetec.ui.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import org.junit.jupiter.api.Test;

/**
 * Sorting the table shows the sort icon on the header of the sorted column only.
 */
public class ApplicationTableTest {

  @Test
  public void sortingMarksTheHeader() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      DefaultTableModel model = new DefaultTableModel(new Object[][] {{"b", 2}, {"a", 1}},
          new Object[] {"Name", "Size"});
      ApplicationTable table = new ApplicationTable(model);
      TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<>(model);
      table.setRowSorter(sorter);
      sorter.setSortKeys(List.of(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
      // View row 0 after an ascending sort on Name: the model's second row, a, now comes first.
      assertEquals("a", table.getValueAt(0, 0));
      TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
      // The renderer may hand back the same component on every call, so this icon is checked
      // before the renderer is called for the next column.
      JLabel sorted = (JLabel) renderer.getTableCellRendererComponent(table, "Name", false, false, -1, 0);
      assertNotNull(sorted.getIcon());
      JLabel other = (JLabel) renderer.getTableCellRendererComponent(table, "Size", false, false, -1, 1);
      assertNull(other.getIcon());
    });
  }
}
