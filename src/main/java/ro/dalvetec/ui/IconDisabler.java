/*
 * Makes greyed copies of icons for disabled components and keeps them in a weak cache keyed by the
 * original icon. Image icons are greyed directly; any other icon is first painted into an ARGB
 * buffer of its size, and a RetinaIcon passes its scaling factor on to the grey copy.
 */
package ro.dalvetec.ui;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.Graphics2D;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import ro.dalvetec.ui.hidpi.RetinaIcon;

/**
 * Builds the greyed icons shown by disabled components.
 */
public class IconDisabler {

  /**
   * The disabled icons already built, by icon.
   */
  private static final Map<Icon, Icon> disabledIcons = new WeakHashMap<>();

  private IconDisabler() {
  }

  /**
   * Gives the disabled form of an icon, built once and kept while the icon is used.
   *
   * @param icon The icon, may be <code>null</code>.
   *
   * @return The disabled icon, <code>null</code> for a <code>null</code> icon.
   */
  public static synchronized Icon getDisabledIcon(Icon icon) {
    if (icon == null) {
      return null;
    }
    // The weak map lets an entry be dropped once nothing else holds its icon; the synchronized
    // method keeps lookups and inserts from racing.
    Icon disabled = disabledIcons.get(icon);
    if (disabled == null) {
      disabled = createDisabledIcon(icon);
      // A null result, from an icon with no size, is not stored, so it is built again, and again
      // null, on each call.
      if (disabled != null) {
        disabledIcons.put(icon, disabled);
      }
    }
    return disabled;
  }

  /**
   * Builds the disabled (greyed) form of an icon.
   *
   * @param icon The icon, may be <code>null</code>.
   *
   * @return The disabled icon, <code>null</code> for a <code>null</code> icon or one with no size.
   */
  public static Icon createDisabledIcon(Icon icon) {
    if (icon == null) {
      return null;
    }
    Image image;
    if (icon instanceof ImageIcon) {
      image = ((ImageIcon) icon).getImage();
    } else {
      int w = icon.getIconWidth();
      int h = icon.getIconHeight();
      if (w <= 0 || h <= 0) {
        return null;
      }
      BufferedImage buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = buffer.createGraphics();
      try {
        // The icon is painted with no component, at the buffer's origin.
        icon.paintIcon(null, g, 0, 0);
      } finally {
        g.dispose();
      }
      image = buffer;
    }
    Image grey = GrayFilter.createDisabledImage(image);
    if (icon instanceof RetinaIcon) {
      return new RetinaIcon(grey, ((RetinaIcon) icon).getScalingFactor());
    }
    return new ImageIcon(grey);
  }
}
