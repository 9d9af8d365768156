/*
 * Swing button whose icon is a 32 by 12 swatch of the current color with a gray border. Clicking
 * it opens the standard color dialog, titled with the tooltip text. If the dialog is cancelled,
 * the old color is kept.
 */
package ro.dalvetec.exml.options;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A button showing a color; pressing it chooses another color.
 */
public class ColorChooserButton extends JButton {

  /**
   * The color shown, may be <code>null</code>.
   */
  private Color selectedColor;

  /**
   * Constructor.
   */
  public ColorChooserButton() {
    setIcon(new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        // With no color set, only the border is drawn and the swatch stays empty.
        if (selectedColor != null) {
          g.setColor(selectedColor);
          g.fillRect(x, y, getIconWidth(), getIconHeight());
        }
        g.setColor(Color.GRAY);
        // The border is one pixel smaller than the icon, so its right and bottom edges stay inside
        // the 32 by 12 area.
        g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
      }

      @Override
      public int getIconWidth() {
        return 32;
      }

      @Override
      public int getIconHeight() {
        return 12;
      }
    });
    addActionListener(e -> {
      Color chosen = JColorChooser.showDialog(this, getToolTipText(), selectedColor);
      if (chosen != null) {
        setSelectedColor(chosen);
      }
    });
  }

  /**
   * @return The color shown, may be <code>null</code>.
   */
  public Color getSelectedColor() {
    return selectedColor;
  }

  /**
   * @param color The color to show.
   */
  public void setSelectedColor(Color color) {
    this.selectedColor = color;
    repaint();
  }
}
