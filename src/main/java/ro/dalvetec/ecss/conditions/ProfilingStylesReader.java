/*
 * Turns the flag rules of DITAVAL files into profiling style objects. readStyles parses each file
 * and hands every prop element whose action is flag to toStyle, which reads the attribute name,
 * the value, the colors and the style words. parseColor maps named or hex colors to opaque ARGB
 * ints through the NAMED_COLORS table, which is built once when the class loads.
 */
package ro.dalvetec.ecss.conditions;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.dalvetec.ecss.dita.ParserProvider;

/**
 * Reads the profiling styles from the flagging rules of DITAVAL files: each
 * <code>prop</code> with action="flag" gives its color, background color and style (bold,
 * italics, underline, double-underline, overline) to the content with its attribute and value.
 */
public final class ProfilingStylesReader {

  private static final Logger logger = LoggerFactory.getLogger(ProfilingStylesReader.class.getName());

  /**
   * The color names DITAVAL files use, with their RGB values.
   */
  private static final Map<String, Integer> NAMED_COLORS = new HashMap<>();
  static {
    // Names and RGB values are paired by index, so both arrays must keep the same length and
    // order.
    String[] names = {"black", "silver", "gray", "white", "maroon", "red", "purple", "fuchsia", "green", "lime",
        "olive", "yellow", "navy", "blue", "teal", "aqua", "orange"};
    int[] rgbs = {0x000000, 0xC0C0C0, 0x808080, 0xFFFFFF, 0x800000, 0xFF0000, 0x800080, 0xFF00FF, 0x008000,
        0x00FF00, 0x808000, 0xFFFF00, 0x000080, 0x0000FF, 0x008080, 0x00FFFF, 0xFFA500};
    for (int i = 0; i < names.length; i++) {
      NAMED_COLORS.put(names[i], rgbs[i]);
    }
  }

  private ProfilingStylesReader() {
  }

  /**
   * @param ditavalFiles The DITAVAL files, in order.
   * @return The styles of their flagging rules; files that cannot be read are logged and skipped.
   */
  public static List<ProfilingAttributeStylePO> readStyles(URL[] ditavalFiles) {
    List<ProfilingAttributeStylePO> styles = new ArrayList<>();
    for (URL file : ditavalFiles) {
      try {
        // A new parser is made for each file; a failure in one file is logged, and the loop goes
        // on with the next while keeping the styles already read.
        DocumentBuilder db = ParserProvider.createParser();
        Document doc = db.parse(file.toExternalForm());
        // Prop elements are found at any depth; styles come file by file, and within a file in
        // document order.
        NodeList props = doc.getElementsByTagName("prop");
        for (int i = 0; i < props.getLength(); i++) {
          Element prop = (Element) props.item(i);
          if ("flag".equalsIgnoreCase(prop.getAttribute("action").trim())) {
            styles.add(toStyle(prop));
          }
        }
      } catch (Exception e) {
        logger.warn("Cannot read the profiling styles from " + file + ": " + e.getMessage(), e);
      }
    }
    return styles;
  }

  private static ProfilingAttributeStylePO toStyle(Element prop) {
    String att = prop.getAttribute("att").trim();
    String val = prop.getAttribute("val").trim();
    // Padding with spaces lets the contains checks below match whole space-separated words only.
    // For example "bold underline" gives bold and the Underline decoration, while "overlined"
    // matches nothing.
    String style = " " + prop.getAttribute("style").toLowerCase(Locale.ENGLISH) + " ";
    String decoration = null;
    // Only one decoration is kept: double-underline wins over underline, which wins over overline.
    if (style.contains(" double-underline ")) {
      decoration = "Double-underline";
    } else if (style.contains(" underline ")) {
      decoration = "Underline";
    } else if (style.contains(" overline ")) {
      decoration = "Overline";
    }
    // An empty att or val becomes ANY_VALUE, and both italics and italic turn on italic.
    return new ProfilingAttributeStylePO(
        att.isEmpty() ? ProfilingAttributeStylePO.ANY_VALUE : att,
        val.isEmpty() ? ProfilingAttributeStylePO.ANY_VALUE : val,
        parseColor(prop.getAttribute("color")),
        parseColor(prop.getAttribute("backcolor")),
        style.contains(" bold "),
        style.contains(" italics ") || style.contains(" italic "),
        decoration);
  }

  /**
   * @param color A color name or a #RRGGBB value.
   * @return The RGB value, 0 for none or an unknown color.
   */
  static int parseColor(String color) {
    String c = color != null ? color.trim().toLowerCase(Locale.ENGLISH) : "";
    if (c.isEmpty()) {
      return 0;
    }
    Integer named = NAMED_COLORS.get(c);
    if (named != null) {
      // Opaque, so black is not taken for "no color".
      return 0xFF000000 | named;
    }
    try {
      // The leading # is optional, so "#008000" and "008000" both give 0xFF008000. Text that is
      // not hex, or is too large for an int, gives 0.
      return 0xFF000000 | Integer.parseInt(c.startsWith("#") ? c.substring(1) : c, 16);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
