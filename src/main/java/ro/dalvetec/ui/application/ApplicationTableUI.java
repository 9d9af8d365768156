/*
 * Wraps the look and feel's table UI and forwards every TableUI call to it. It keeps the table
 * between installUI and uninstallUI so that paintBackground can paint the viewport area below the
 * last row. There it fills the background, continues the table's stripes with the colours the
 * table gives for the following row numbers, and draws the vertical grid lines down to the
 * viewport bottom.
 */
package ro.dalvetec.ui.application;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumnModel;
import javax.swing.plaf.TableUI;

/**
 * Wraps the look and feel UI of an {@link ApplicationTable}. Everything is handed to the wrapped
 * UI; as a {@link ViewportPainter} it also paints the part of the viewport the rows do not cover,
 * continuing the stripes and the vertical grid lines of the table down to the viewport bottom.
 */
public class ApplicationTableUI extends TableUI implements ViewportPainter {

  /**
   * The look and feel UI.
   */
  private final TableUI delegate;

  /**
   * The table.
   */
  private JTable table;

  /**
   * @param delegate The look and feel UI.
   */
  public ApplicationTableUI(TableUI delegate) {
    this.delegate = delegate;
  }

  /**
   * @return The look and feel UI.
   */
  public TableUI getDelegate() {
    return delegate;
  }

  @Override
  public void installUI(JComponent c) {
    // Stored before delegating, so paintBackground can reach the table as soon as installation
    // starts.
    table = (JTable) c;
    delegate.installUI(c);
  }

  @Override
  public void uninstallUI(JComponent c) {
    delegate.uninstallUI(c);
    // Cleared after the delegate is done, after which paintBackground only fills the background.
    table = null;
  }

  @Override
  public void paint(Graphics g, JComponent c) {
    // The table itself is painted entirely by the wrapped UI; only the viewport area outside the
    // rows is painted here.
    delegate.paint(g, c);
  }

  @Override
  public void update(Graphics g, JComponent c) {
    delegate.update(g, c);
  }

  @Override
  public Dimension getPreferredSize(JComponent c) {
    return delegate.getPreferredSize(c);
  }

  @Override
  public Dimension getMinimumSize(JComponent c) {
    return delegate.getMinimumSize(c);
  }

  @Override
  public Dimension getMaximumSize(JComponent c) {
    return delegate.getMaximumSize(c);
  }

  @Override
  public boolean contains(JComponent c, int x, int y) {
    return delegate.contains(c, x, y);
  }

  @Override
  public int getBaseline(JComponent c, int width, int height) {
    return delegate.getBaseline(c, width, height);
  }

  @Override
  public int getAccessibleChildrenCount(JComponent c) {
    return delegate.getAccessibleChildrenCount(c);
  }

  @Override
  public Accessible getAccessibleChild(JComponent c, int i) {
    return delegate.getAccessibleChild(c, i);
  }

  /**
   * Paints the viewport: its background, then below the last row the stripes of the rows that
   * would follow and the vertical grid lines of the columns.
   *
   * @see ro.dalvetec.ui.application.ViewportPainter#paintBackground(java.awt.Graphics, javax.swing.JViewport)
   */
  @Override
  public void paintBackground(Graphics g, JViewport viewport) {
    g.setColor(viewport.getBackground());
    g.fillRect(0, 0, viewport.getWidth(), viewport.getHeight());
    // Without an installed table, or when the viewport shows another view, only the background
    // fill happens.
    if (table == null || viewport.getView() != table) {
      return;
    }
    Point viewPosition = viewport.getViewPosition();
    // This is the distance from the viewport top to the table's bottom; it is at least the
    // viewport height when rows fill the view.
    int tableBottom = table.getHeight() - viewPosition.y;
    int rowHeight = table.getRowHeight();
    boolean stripes = table instanceof ApplicationTable
        && ((ApplicationTable) table).isDrawingStripes();
    // A zero row height would keep the loop from advancing, so stripes are then skipped.
    if (stripes && rowHeight > 0) {
      int row = table.getRowCount();
      // Example: an unscrolled 100-pixel table of 10 rows of 20 pixels in a 250-pixel viewport
      // gets stripes for rows 10 to 17 at y = 100 to 240, the last one cut off at the viewport
      // edge.
      for (int y = Math.max(tableBottom, 0); y < viewport.getHeight(); y += rowHeight, row++) {
        Color stripe = ((ApplicationTable) table).getStripeColorForRow(row);
        // A null colour leaves that row in the background colour.
        if (stripe != null) {
          g.setColor(stripe);
          g.fillRect(0, y, viewport.getWidth(), rowHeight);
        }
      }
    }
    if (table.getShowVerticalLines() && tableBottom < viewport.getHeight()) {
      g.setColor(table.getGridColor());
      TableColumnModel columns = table.getColumnModel();
      // Column edges start shifted left by the horizontal scroll, since this painting is not
      // scrolled with the view.
      int x = -viewPosition.x;
      int top = Math.max(tableBottom, 0);
      for (int i = 0; i < columns.getColumnCount(); i++) {
        x += columns.getColumn(i).getWidth();
        // Each line sits on the last pixel of its column, at the running sum of widths minus one.
        // For example, widths 50 and 30 give lines at x = 49 and 79 when not scrolled.
        g.drawLine(x - 1, top, x - 1, viewport.getHeight());
      }
    }
  }
}
