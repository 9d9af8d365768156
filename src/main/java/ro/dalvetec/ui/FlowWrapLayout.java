/*
 * A FlowLayout whose preferred and minimum sizes come from simulating the row wrapping against the
 * width of the container or of its first sized ancestor. Both sizes come from layoutSize, which
 * differs only in reading the children's preferred or minimum sizes; the minimum is then made
 * slightly narrower so the container can shrink. The actual placement of the components is
 * FlowLayout's own.
 */
package ro.dalvetec.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A flow layout whose preferred size wraps the components on as many rows as the width of the
 * container needs, so a container laid out by it grows in height instead of cutting off the
 * components that do not fit on one row.
 */
@SuppressWarnings("serial")
public class FlowWrapLayout extends FlowLayout {

  /**
   * @param align The alignment, one of the {@link FlowLayout} constants.
   * @param hgap The horizontal gap between components.
   * @param vgap The vertical gap between rows.
   */
  public FlowWrapLayout(int align, int hgap, int vgap) {
    super(align, hgap, vgap);
  }

  /**
   * @see java.awt.FlowLayout#preferredLayoutSize(java.awt.Container)
   */
  @Override
  public Dimension preferredLayoutSize(Container target) {
    return layoutSize(target, true);
  }

  /**
   * @see java.awt.FlowLayout#minimumLayoutSize(java.awt.Container)
   */
  @Override
  public Dimension minimumLayoutSize(Container target) {
    Dimension minimum = layoutSize(target, false);
    // Being hgap + 1 narrower than the computed size lets a narrowing parent give the container
    // less width, and the next size query then wraps onto more rows.
    minimum.width -= getHgap() + 1;
    return minimum;
  }

  /**
   * Computes the size needed to lay out the components on rows as wide as the container.
   *
   * @param target The container.
   * @param preferred <code>true</code> for the preferred sizes of the components, <code>false</code>
   * for their minimum sizes.
   *
   * @return The size.
   */
  private Dimension layoutSize(Container target, boolean preferred) {
    // The tree lock keeps the component list and sizes steady while they are read, as AWT layouts
    // do.
    synchronized (target.getTreeLock()) {
      int targetWidth = target.getSize().width;
      Container container = target;
      // A container not laid out yet takes the width of the first parent that has one.
      while (container.getSize().width == 0 && container.getParent() != null) {
        container = container.getParent();
      }
      targetWidth = container.getSize().width;
      // With no sized ancestor at all the width is unbounded, so every component is measured on
      // one row.
      if (targetWidth == 0) {
        targetWidth = Integer.MAX_VALUE;
      }

      int hgap = getHgap();
      int vgap = getVgap();
      Insets insets = target.getInsets();
      int horizontalInsetsAndGap = insets.left + insets.right + (hgap * 2);
      // Example: a 200-pixel container with no insets and hgap 5 leaves maxWidth 190; three
      // 80-pixel components give a first row of 80 + 5 + 80 = 165, and the third wraps because 165
      // + 80 exceeds 190.
      int maxWidth = targetWidth - horizontalInsetsAndGap;

      Dimension dim = new Dimension(0, 0);
      int rowWidth = 0;
      int rowHeight = 0;
      int count = target.getComponentCount();
      for (int i = 0; i < count; i++) {
        Component m = target.getComponent(i);
        if (m.isVisible()) {
          Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();
          if (rowWidth + d.width > maxWidth) {
            // A component that would push the row past maxWidth starts a new row, so the finished
            // row is added to the size first.
            addRow(dim, rowWidth, rowHeight);
            rowWidth = 0;
            rowHeight = 0;
          }
          if (rowWidth != 0) {
            rowWidth += hgap;
          }
          rowWidth += d.width;
          rowHeight = Math.max(rowHeight, d.height);
        }
      }
      addRow(dim, rowWidth, rowHeight);

      // The insets and the gaps on both sides are added back, matching FlowLayout's hgap margins
      // at the row ends and vgap above and below.
      dim.width += horizontalInsetsAndGap;
      dim.height += insets.top + insets.bottom + vgap * 2;

      // In a scroll pane the layout must shrink when the viewport does.
      Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);
      if (scrollPane != null && target.isValid()) {
        // Only a container already laid out is trimmed, by the same hgap + 1 used for the minimum
        // size.
        dim.width -= (hgap + 1);
      }
      return dim;
    }
  }

  /**
   * Adds a row to the size.
   *
   * @param dim The size so far.
   * @param rowWidth The width of the row.
   * @param rowHeight The height of the row.
   */
  private void addRow(Dimension dim, int rowWidth, int rowHeight) {
    // Rows stack: the size is as wide as the widest row and as tall as all rows, with one vgap
    // between consecutive rows and none before the first.
    dim.width = Math.max(dim.width, rowWidth);
    if (dim.height > 0) {
      dim.height += getVgap();
    }
    dim.height += rowHeight;
  }
}
