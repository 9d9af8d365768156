/*
 * Table header that works out its tooltip per column. It renders the header value as the header
 * would; when the rendered title needs more width than the column has, it shows the whole title,
 * otherwise the renderer's own tooltip if there is one.
 */
package ro.dalvetec.ui.application;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The header of an {@link ApplicationTable}: a column whose title does not fit its width shows the
 * whole title as tooltip.
 */
@SuppressWarnings("serial")
public class ApplicationTableHeader extends JTableHeader {

  /**
   * @param columnModel The column model.
   */
  public ApplicationTableHeader(TableColumnModel columnModel) {
    super(columnModel);
    // Registers the header with the tooltip manager.
    setToolTipText("");
  }

  /**
   * @see javax.swing.table.JTableHeader#getToolTipText(java.awt.event.MouseEvent)
   */
  @Override
  public String getToolTipText(MouseEvent event) {
    // A point outside every column gives -1, and then no tooltip.
    int index = columnAtPoint(event.getPoint());
    if (index >= 0) {
      TableColumn column = getColumnModel().getColumn(index);
      Object value = column.getHeaderValue();
      // The column's own renderer takes precedence over the header default, as it does when the
      // header paints.
      TableCellRenderer renderer = column.getHeaderRenderer() != null
          ? column.getHeaderRenderer() : getDefaultRenderer();
      JTable table = getTable();
      if (renderer != null && table != null && value != null) {
        // Row -1 stands for the header row; the component is only asked for its preferred size,
        // never painted.
        Component component = renderer.getTableCellRendererComponent(
            table, value, false, false, -1, index);
        // Example: a title needing 120 pixels in an 80-pixel column returns the title text; in a
        // 150-pixel column it does not.
        if (component.getPreferredSize().width > column.getWidth()) {
          return String.valueOf(value);
        }
        if (component instanceof JComponent
            && ((JComponent) component).getToolTipText() != null) {
          return ((JComponent) component).getToolTipText();
        }
      }
    }
    return null;
  }
}
