/*
 * Converts font and color options between their text form in a NotifyableMap and AWT objects.
 * Every read and write goes through the map's string getters and setters, so changes reach its
 * listeners. Fonts round-trip through the "family-STYLE-size" text that Font.decode accepts.
 * Colors are written as comma lists and read from either comma lists or hex.
 */
package ro.dalvetec.options;

import java.awt.Color;
import java.awt.Font;

import javax.swing.plaf.FontUIResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes the font and color options of an options map. A font is kept as text in the
 * form {@link Font#decode(String)} reads ("Monospaced-PLAIN-12"), a color as "red,green,blue" (or
 * "#rrggbb").
 */
public class OptionFontLoader {

  private static final Logger logger = LoggerFactory.getLogger(OptionFontLoader.class.getName());

  /**
   * The font of the options that have none.
   */
  private static final String DEFAULT_FONT = "Dialog-PLAIN-12";
  /**
   * The font of the text editors that have none.
   */
  private static final String DEFAULT_EDITOR_FONT = "Monospaced-PLAIN-12";

  /**
   * The options.
   */
  private final NotifyableMap options;

  /**
   * Constructor.
   *
   * @param options The options read and written.
   */
  public OptionFontLoader(NotifyableMap options) {
    this.options = options;
  }

  /**
   * @param key A font option.
   * @return The font of the option, or a plain font when the option has none.
   */
  public Font getFont(String key) {
    String value = options.getStringProperty(key);
    if (value == null || value.trim().isEmpty()) {
      // An unset or blank option falls back by key: any key starting with "editor" gets the
      // monospaced font, and every other key gets the dialog font.
      value = key.startsWith("editor") ? DEFAULT_EDITOR_FONT : DEFAULT_FONT;
    }
    return Font.decode(value.trim());
  }

  /**
   * @param key A font option.
   * @return The font of the option as a look and feel resource.
   */
  public FontUIResource loadFont(String key) {
    return new FontUIResource(getFont(key));
  }

  /**
   * Sets a font option.
   *
   * @param key  The option.
   * @param font The font.
   */
  public void setFont(String key, Font font) {
    // Builds the name Font.decode expects; for example, a bold italic 14 point Serif font becomes
    // "Serif-BOLDITALIC-14".
    String style = font.isBold() ? (font.isItalic() ? "BOLDITALIC" : "BOLD") : (font.isItalic() ? "ITALIC" : "PLAIN");
    options.setStringProperty(key, font.getFamily() + "-" + style + "-" + font.getSize());
  }

  /**
   * @param key A color option.
   * @return The color of the option, <code>null</code> when it has none or it is not a color.
   */
  public Color getColor(String key) {
    return parseColor(options.getStringProperty(key));
  }

  /**
   * Sets a color option.
   *
   * @param key   The option.
   * @param color The color, <code>null</code> to remove the option.
   */
  public void setColor(String key, Color color) {
    if (color == null) {
      // Removing the key, rather than storing null, lets it fall back to the alternate defaults or
      // the defaults.
      options.remove(key);
    } else {
      // Alpha is appended only when the color is not fully opaque: Color(255,0,0) gives "255,0,0",
      // and Color(255,0,0,128) gives "255,0,0,128".
      options.setStringProperty(key, color.getRed() + "," + color.getGreen() + "," + color.getBlue()
          + (color.getAlpha() != 255 ? "," + color.getAlpha() : ""));
    }
  }

  /**
   * @param text "red,green,blue[,alpha]" or "#rrggbb".
   * @return The color, <code>null</code> when the text is not one.
   */
  static Color parseColor(String text) {
    if (text == null || text.trim().isEmpty()) {
      return null;
    }
    text = text.trim();
    try {
      if (text.startsWith("#")) {
        // new Color(int) reads only the low 24 bits and is always opaque, so "#ff8000" gives
        // 255,128,0. Text too large for an int, or a bare "#", throws and yields null.
        return new Color(Integer.parseInt(text.substring(1), 16));
      }
      String[] parts = text.split(",");
      // Any other number of parts falls through to null without a log entry.
      if (parts.length == 3 || parts.length == 4) {
        int alpha = parts.length == 4 ? Integer.parseInt(parts[3].trim()) : 255;
        return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
            Integer.parseInt(parts[2].trim()), alpha);
      }
    } catch (IllegalArgumentException e) {
      // Both a NumberFormatException from parsing and the range error Color throws for a part
      // outside 0..255, such as "300,0,0", end here.
      logger.debug("Not a color: " + text);
    }
    return null;
  }
}
