/*
 * Paints and hit-tests the side pane's item buttons itself instead of using child components.
 * layout walks the pane's groups and items into three parallel lists (bounds, items and groups)
 * that share one index. getPreferredSize and paint rebuild the lists every time. The mouse handler
 * resolves a press through getSelectedItemIndex and the index getters, against the lists of the
 * last layout. installUI must run first because it stores the pane that every other method reads;
 * uninstallUI clears it and detaches the handler.
 */
package ro.dalvetec.ui.theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

import com.jidesoft.plaf.SidePaneUI;
import com.jidesoft.swing.SidePane;
import com.jidesoft.swing.SidePaneGroup;
import com.jidesoft.swing.SidePaneItem;

/**
 * The UI of the JIDE side panes that hold the buttons of the auto-hidden views: one flat button
 * per item, in the SidePane.* colours the theme sets, the selected item highlighted. Items are laid
 * along the side the pane is attached to, text rotated on the left and right sides; groups are
 * separated by a gap. Pressing a button selects its item. The theme defaults register it by class
 * name as the "SidePaneUI".
 */
public class SidePaneUIDelegate extends SidePaneUI {

  /**
   * The gap between groups and around the text of a button.
   */
  private static final int GAP = 6;

  /**
   * The pane.
   */
  private SidePane sidePane;

  /**
   * The bounds of the buttons, in the order of the items.
   */
  private final List<Rectangle> bounds = new ArrayList<>();

  /**
   * The items of the buttons.
   */
  private final List<SidePaneItem> items = new ArrayList<>();

  /**
   * The groups of the buttons.
   */
  private final List<SidePaneGroup> groups = new ArrayList<>();

  /**
   * Selects the pressed item.
   */
  private final MouseAdapter mouseHandler = new MouseAdapter() {
    @Override
    public void mousePressed(MouseEvent e) {
      // Hit-testing uses the bounds of the most recent layout, so it matches what was last
      // painted.
      int index = getSelectedItemIndex(e.getPoint());
      if (index >= 0) {
        SidePaneGroup group = getGroupForIndex(index);
        SidePaneItem item = getItemForIndex(index);
        // The index came from bounds, which layout fills in step with groups and items, so group
        // and item are non-null here.
        group.setSelectedItem(item);
        // After the selection changes, the press is forwarded to the item's own listener, if it
        // has one.
        if (item.getMouseListener() != null) {
          item.getMouseListener().mousePressed(e);
        }
        // Repainting redraws every button, so the previously selected one loses its highlight.
        sidePane.repaint();
      }
    }
  };

  /**
   * Creates the UI of a side pane.
   *
   * @param c The side pane.
   * @return The UI.
   */
  public static ComponentUI createUI(JComponent c) {
    return new SidePaneUIDelegate();
  }

  @Override
  public void installUI(JComponent c) {
    sidePane = (SidePane) c;
    // The pane is made opaque because paint fills its whole area with the button background.
    sidePane.setOpaque(true);
    sidePane.addMouseListener(mouseHandler);
  }

  @Override
  public void uninstallUI(JComponent c) {
    c.removeMouseListener(mouseHandler);
    // Clearing the pane makes a later getSelectedItemIndex on this instance skip its lazy layout
    // instead of reading a detached pane.
    sidePane = null;
  }

  /**
   * @return <code>true</code> if the pane is on the left or right side.
   */
  private boolean isVertical() {
    int side = sidePane.getAttachedSide();
    // Any side other than WEST or EAST, including NORTH and SOUTH, lays the buttons out
    // horizontally.
    return side == SwingConstants.WEST || side == SwingConstants.EAST;
  }

  /**
   * Computes the bounds of the buttons.
   *
   * @param fm The metrics of the font.
   * @return The length of all the buttons along the side.
   */
  private int layout(FontMetrics fm) {
    // The lists are rebuilt from scratch on every call, so removed items or groups never linger
    // and the three lists always have the same size.
    bounds.clear();
    items.clear();
    groups.clear();
    boolean vertical = isVertical();
    // Every button is one text line plus GAP thick across the side. Example: a font height of 16
    // gives 22.
    int thickness = fm.getHeight() + GAP;
    int position = 0;
    for (SidePaneGroup group : sidePane.getGroups()) {
      for (SidePaneItem item : group) {
        Icon icon = item.getIcon();
        // Along the side, a button is its title width plus GAP at each end, and an icon adds its
        // size in that direction plus half a GAP. Example: a horizontal pane, a title 50 wide and
        // an icon 16 wide give 50 + 12 + 16 + 3 = 81.
        int length = fm.stringWidth(item.getTitle() != null ? item.getTitle() : "") + 2 * GAP;
        if (icon != null) {
          length += (vertical ? icon.getIconHeight() : icon.getIconWidth()) + GAP / 2;
        }
        bounds.add(vertical ? new Rectangle(0, position, thickness, length)
            : new Rectangle(position, 0, length, thickness));
        items.add(item);
        groups.add(group);
        position += length;
      }
      // The gap is added after every group, including the last. Example: buttons of 62 and 81 in
      // one group and 40 in the next end at 62 + 81 + 6 + 40 + 6 = 195, which is the returned
      // length.
      position += GAP;
    }
    return position;
  }

  @Override
  public Dimension getPreferredSize(JComponent c) {
    // Measuring with the font that paint uses keeps the preferred size in line with the painted
    // buttons. The layout here also refreshes the bounds used for hit-testing.
    FontMetrics fm = c.getFontMetrics(font());
    int length = layout(fm);
    int thickness = fm.getHeight() + GAP;
    return isVertical() ? new Dimension(thickness, length) : new Dimension(length, thickness);
  }

  /**
   * @return The font of the buttons.
   */
  private Font font() {
    Font font = sidePane.getFont();
    // Falls back to the Label.font default when the pane has no font of its own.
    return font != null ? font : UIManager.getFont("Label.font");
  }

  @Override
  public void paint(Graphics g, JComponent c) {
    // A copy of the graphics is changed and then disposed in finally, so the rendering hint,
    // colour and font set here do not leak to the caller.
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      // The whole pane is filled first, in SidePane.buttonBackground or in the pane's own
      // background if that key is unset.
      Color background = UIManager.getColor("SidePane.buttonBackground");
      g2.setColor(background != null ? background : c.getBackground());
      g2.fillRect(0, 0, c.getWidth(), c.getHeight());
      g2.setFont(font());
      FontMetrics fm = g2.getFontMetrics();
      // Laying out again with the metrics of this graphics keeps the painted bounds and the
      // hit-test bounds the same.
      layout(fm);
      boolean vertical = isVertical();
      for (int i = 0; i < bounds.size(); i++) {
        Rectangle r = bounds.get(i);
        SidePaneItem item = items.get(i);
        boolean selected = item.isSelected();
        if (selected) {
          Color selectedBackground = UIManager.getColor("SidePane.selectedButtonBackground");
          // With no selectedButtonBackground key, the selected button keeps the pane background
          // and only its text colour marks it.
          if (selectedBackground != null) {
            g2.setColor(selectedBackground);
            g2.fillRect(r.x, r.y, r.width, r.height);
          }
        }
        Color foreground = UIManager.getColor(
            selected ? "SidePane.selectedButtonForeground" : "SidePane.foreground");
        g2.setColor(foreground != null ? foreground : c.getForeground());
        // Each item gets its own copy, so translations and rotations do not add up from one item
        // to the next.
        Graphics2D itemGraphics = (Graphics2D) g2.create();
        try {
          int length = vertical ? r.height : r.width;
          if (vertical) {
            // Text runs top to bottom.
            itemGraphics.translate(r.x + r.width, r.y);
            itemGraphics.rotate(Math.PI / 2);
          } else {
            itemGraphics.translate(r.x, r.y);
          }
          int x = GAP;
          Icon icon = item.getIcon();
          if (icon != null) {
            // Centres the icon across the thickness. Example: a font height of 16, GAP 6 and an
            // icon 16 high give (22 - 16) / 2 = 3.
            icon.paintIcon(c, itemGraphics, x, (fm.getHeight() + GAP - icon.getIconHeight()) / 2);
            x += icon.getIconWidth() + GAP / 2;
          }
          // The title is skipped when the icon already reaches the far end of the button.
          if (item.getTitle() != null && x < length) {
            // The baseline sits half a GAP plus the ascent from the edge, which leaves half a GAP
            // on each side of the text line.
            itemGraphics.drawString(item.getTitle(), x, GAP / 2 + fm.getAscent());
          }
        } finally {
          itemGraphics.dispose();
        }
      }
    } finally {
      g2.dispose();
    }
  }

  @Override
  public int getSelectedItemIndex(Point p) {
    // Before the first paint or size query the lists are empty, so they are laid out here on
    // demand. A pane with no items stays empty and gives -1.
    if (bounds.isEmpty() && sidePane != null) {
      layout(sidePane.getFontMetrics(font()));
    }
    for (int i = 0; i < bounds.size(); i++) {
      if (bounds.get(i).contains(p)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public SidePaneGroup getGroupForIndex(int index) {
    // Out-of-range indexes, including -1, give null rather than throwing.
    return index >= 0 && index < groups.size() ? groups.get(index) : null;
  }

  @Override
  public SidePaneItem getItemForIndex(int index) {
    return index >= 0 && index < items.size() ? items.get(index) : null;
  }
}
