/*
 * Turns colour option strings into java.awt.Color values, not the views' own Color type.
 * colorFromName tries, in order, a basic name from the NAMED table, a '#' hex value, and
 * comma-separated components, optionally wrapped in rgb(...) or rgba(...). getDefaultColor runs it
 * on an option's default text and falls back to white.
 */
package ro.dalvetec.exml.view.graphics;

import java.awt.Color;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ro.dalvetec.basic.util.NumberFormatException;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.DefaultOptions;

/**
 * Reads the colours kept in the options: "red,green,blue[,alpha]", "#rrggbb", "rgb(r,g,b)" or a
 * basic colour name.
 */
public class GraphicsColors {

  /**
   * The basic colour names.
   */
  private static final Map<String, Color> NAMED = new HashMap<>();
  static {
    NAMED.put("black", Color.black);
    NAMED.put("white", Color.white);
    NAMED.put("red", Color.red);
    // Green maps to (0,128,0), not to AWT's Color.green, which is (0,255,0).
    NAMED.put("green", new Color(0, 128, 0));
    NAMED.put("blue", Color.blue);
    NAMED.put("yellow", Color.yellow);
    NAMED.put("gray", Color.gray);
    NAMED.put("grey", Color.gray);
    NAMED.put("lightgray", Color.lightGray);
    NAMED.put("darkgray", Color.darkGray);
    NAMED.put("orange", Color.orange);
    NAMED.put("pink", Color.pink);
    NAMED.put("magenta", Color.magenta);
    NAMED.put("cyan", Color.cyan);
  }

  private GraphicsColors() {
  }

  /**
   * Parses a colour.
   *
   * @param name "red,green,blue[,alpha]", "#rrggbb", "rgb(r,g,b)" or a basic colour name.
   *
   * @return The colour, <code>null</code> for a <code>null</code> or empty name.
   *
   * @throws NumberFormatException If the name is not a colour.
   */
  public static Color colorFromName(String name) throws NumberFormatException {
    if (name == null || name.trim().isEmpty()) {
      return null;
    }
    String text = name.trim();
    // Trimming comes first and the lookup is lower-cased, so " Red " and "RED" both match.
    Color named = NAMED.get(text.toLowerCase(Locale.ENGLISH));
    if (named != null) {
      return named;
    }
    try {
      if (text.startsWith("#")) {
        // Parses the digits after '#' in base 16 into an opaque colour. A bad digit throws
        // java.lang.NumberFormatException, which the catch turns into the declared exception.
        return new Color(Integer.parseInt(text.substring(1), 16));
      }
      String lower = text.toLowerCase(Locale.ENGLISH);
      if ((lower.startsWith("rgb(") || lower.startsWith("rgba(")) && lower.endsWith(")")) {
        // Keeps what lies between the first '(' and the last character, so "rgb(1,2,3)" leaves
        // "1,2,3" for the split.
        text = text.substring(text.indexOf('(') + 1, text.length() - 1);
      }
      String[] parts = text.split(",");
      if (parts.length == 3 || parts.length == 4) {
        int alpha = parts.length == 4 ? Integer.parseInt(parts[3].trim()) : 255;
        return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
            Integer.parseInt(parts[2].trim()), alpha);
      }
    } catch (IllegalArgumentException e) {
      // Reported below.
    }
    // Reached for text that none of the forms accept, such as two or five parts. It is also
    // reached after a parse failure or after the IllegalArgumentException that the AWT constructor
    // throws for a component outside 0-255.
    throw new NumberFormatException("Not a color: " + name);
  }

  /**
   * Gives the default value of a colour option.
   *
   * @param key The colour option.
   *
   * @return The default colour of the option; white when the option has no default or it is
   * not a colour.
   */
  public static Color getDefaultColor(String key) {
    Color color = null;
    DefaultOptions defaults = Options.getInstance().getDefaults();
    if (defaults != null) {
      try {
        color = colorFromName(defaults.getStringProperty(key));
      } catch (NumberFormatException e) {
        // Not a colour.
      }
    }
    return color != null ? color : Color.white;
  }
}
