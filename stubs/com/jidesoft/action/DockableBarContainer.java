/*
 * Stands in for JIDE's commercial DockableBarContainer as a plain Swing panel: the rows of
 * dockable bars on one side of the main window; in each row the bars are ordered by subindex.
 */
package com.jidesoft.action;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The bars docked on one side.
 */
public class DockableBarContainer extends JPanel {

  private static final long serialVersionUID = 1L;

  /** Client property holding a bar's position in its row. */
  private static final String SUBINDEX = "DockableBarContainer.subindex";

  /**
   * The side, 1 north, 2 south, 4 east, 8 west.
   */
  private final int side;

  /**
   * The rows.
   */
  private final List<JPanel> rows = new ArrayList<>();

  /**
   * @param side The side, 1 north, 2 south, 4 east, 8 west.
   */
  public DockableBarContainer(int side) {
    this.side = side;
    setLayout(new BoxLayout(this, isHorizontal() ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
  }

  /** @return The side. */
  public int getSide() {
    return side;
  }

  /** @return <code>true</code> for the top and bottom sides. */
  boolean isHorizontal() {
    return side == 1 || side == 2;
  }

  /**
   * Docks the bar.
   *
   * @param bar The bar.
   * @param row The row index.
   * @param newRow <code>true</code> to put the bar on a new row inserted at that index.
   * @param subindex The order in the row.
   */
  public void addDockableBar(DockableBar bar, int row, boolean newRow, int subindex) {
    removeDockableBar(bar);
    row = Math.max(0, row);
    JPanel rowPanel;
    if (newRow || row >= rows.size()) {
      rowPanel = new JPanel();
      if (isHorizontal()) {
        rowPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
      } else {
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.Y_AXIS));
      }
      rowPanel.setAlignmentX(LEFT_ALIGNMENT);
      int at = Math.min(row, rows.size());
      rows.add(at, rowPanel);
      add(rowPanel, at);
    } else {
      rowPanel = rows.get(row);
    }
    bar.putClientProperty(SUBINDEX, subindex);
    bar.setOrientation(isHorizontal() ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
    int at = 0;
    for (Component c : rowPanel.getComponents()) {
      Object s = ((JComponent) c).getClientProperty(SUBINDEX);
      if (s instanceof Integer && (Integer) s > subindex) {
        break;
      }
      at++;
    }
    rowPanel.add(bar, at);
    revalidate();
    repaint();
  }

  /**
   * @param bar The bar to take out.
   */
  public void removeDockableBar(DockableBar bar) {
    for (JPanel rowPanel : new ArrayList<>(rows)) {
      if (bar.getParent() == rowPanel) {
        rowPanel.remove(bar);
        if (rowPanel.getComponentCount() == 0) {
          rows.remove(rowPanel);
          remove(rowPanel);
        }
        revalidate();
        repaint();
      }
    }
  }

  /**
   * @param bar A bar.
   * @return Its row index, -1 if not here.
   */
  public int getRowOf(DockableBar bar) {
    for (int i = 0; i < rows.size(); i++) {
      if (bar.getParent() == rows.get(i)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * @param bar A bar.
   * @return Its order in the row.
   */
  int getSubindexOf(DockableBar bar) {
    Object s = bar.getClientProperty(SUBINDEX);
    return s instanceof Integer ? (Integer) s : 0;
  }
}
