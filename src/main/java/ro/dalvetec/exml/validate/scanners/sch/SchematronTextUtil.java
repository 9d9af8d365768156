package ro.dalvetec.exml.validate.scanners.sch;

import java.util.LinkedHashSet;

/**
 * Utility class for manipulating Schematron message strings.
 */
public class SchematronTextUtil {
  /**
   * Matches "[#", any run of ASCII letters, digits, '_' or '-', then "]", so "[#]" matches too.
   */
  private static final String ANCHOR_PATTERN = "\\[#[a-zA-Z0-9_-]*\\]";

  private SchematronTextUtil() {
    // prevent external instantiation
  }

  /**
   * Splits the text on "[#...]" anchors and, when there is more than one
   * segment, joins the distinct trimmed segments with a space, keeping their
   * first-seen order.
   *
   * @param text         text to modify
   * @return the de-duped message content
   */
  public static String dedupeSegments(final String text) {
    String result = text;

    final String[] segments = result.split(ANCHOR_PATTERN);
    // A text with only one segment is returned unchanged, anchor included. For example, in "Hello
    // [#a]" String.split drops the trailing empty part.
    if (segments.length > 1) {
      LinkedHashSet<String> segmentSet = new LinkedHashSet<>();
      for (String segment : segments) {
        // remove spaces
        segmentSet.add(segment.trim());
      }
      StringBuilder buffer = new StringBuilder();
      for (String segment : segmentSet) {
        buffer.append(segment).append(' ');
      }
      result = buffer.toString().trim();
    }

    return result;
  }
}
