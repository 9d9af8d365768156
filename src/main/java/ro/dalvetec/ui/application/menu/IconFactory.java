/*
 * Derives the icon a themed menu item paints from its original icon. In a dark theme an ImageIcon
 * goes through LightenGlyphFilter, which inverts only dark grey pixels, and a RetinaIcon is
 * rebuilt with its scaling factor. Other icons, and every icon in a light theme, come back
 * unchanged. A new image is created on every call.
 */
package ro.dalvetec.ui.application.menu;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ro.dalvetec.ui.hidpi.RetinaIcon;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * Gives the icons of themed menu items: in a dark theme the dark grey glyphs of the icons are
 * lightened so they stay visible on the dark menus; coloured pixels are kept.
 */
public final class IconFactory {

  private IconFactory() {
  }

  /**
   * Lightens the dark, unsaturated pixels.
   */
  private static class LightenGlyphFilter extends RGBImageFilter {
    LightenGlyphFilter() {
      // The result depends only on the colour and never on x or y, so the filter may run once per
      // palette entry of indexed images instead of once per pixel.
      canFilterIndexColorModel = true;
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
      int r = (rgb >> 16) & 0xff;
      int g = (rgb >> 8) & 0xff;
      int b = rgb & 0xff;
      int max = Math.max(r, Math.max(g, b));
      int min = Math.min(r, Math.min(g, b));
      // Dark grey: low brightness and little saturation.
      if (max < 110 && max - min < 30) {
        // Inverting each channel turns dark grey into light grey: (64,64,64) has max 64 and spread
        // 0, so it becomes (191,191,191); red (255,0,0) has spread 255 and is kept.
        r = 255 - r;
        g = 255 - g;
        b = 255 - b;
        // The alpha byte is kept, so transparent pixels stay transparent.
        return (rgb & 0xff000000) | (r << 16) | (g << 8) | b;
      }
      return rgb;
    }
  }

  /**
   * Gives the icon an item shows.
   *
   * @param item The item.
   *
   * @return The original icon of the item, lightened in a dark theme. <code>null</code> when the
   * item has no icon.
   */
  public static Icon getThemedIcon(ThemedItem item) {
    Icon icon = item.getOriginalIcon();
    if (icon instanceof ImageIcon && ThemeManager.getInstance().isDarkTheme()) {
      Image image = ((ImageIcon) icon).getImage();
      Image themed = Toolkit.getDefaultToolkit().createImage(
          new FilteredImageSource(image.getSource(), new LightenGlyphFilter()));
      // Rebuilding as a RetinaIcon keeps the original's scaling factor, which a plain ImageIcon
      // would not carry.
      if (icon instanceof RetinaIcon) {
        return new RetinaIcon(themed, ((RetinaIcon) icon).getScalingFactor());
      }
      return new ImageIcon(themed);
    }
    return icon;
  }
}
