/*
 * Builds the metadata header written at the top of directory comparison reports, in three formats
 * from the same data. Two private builders turn the comparison details array and the DiffOptions
 * into lists of (label, key, value) triples. textHeader and jsonHeader print the key and the
 * value, while xmlHeader joins label and value into one meta content. The user and the start and
 * end times come from the TimeSpan, with the system user name when it gives no label. Each format
 * has its own quoting or escaping routine, and a group with no entries is left out of every
 * format.
 */
package ro.dalvetec.diff.script;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.diff.api.DiffOptions;

/**
 * The header of the directory comparison reports, in YAML, JSON and XML: who made the report and
 * when, the comparison options (mode, archives, filters) and the diff options.
 * <p>
 * The XML header is read back by the report loader: the {@code comparisonOptions} meta holds
 * "Comparison mode:&lt;mode&gt;" and "Look inside archives:&lt;bool&gt;", the
 * {@code comparisonStartTimestamp} and {@code comparisonEndTimestamp} metas ISO local date-times.
 */
public final class ReportHeaders {

  /**
   * The comparison mode names, by code.
   */
  private static final String[] MODES = {"content", "binary", "timestamp"};

  /**
   * Holds only static helpers, so it is never instantiated.
   */
  private ReportHeaders() {
  }

  /**
   * @param details The comparison details: [0] mode code, [1] include archives, [2..5] include
   *          files, include folders, exclude files, exclude folders. May be <code>null</code>.
   * @return The (label, value) pairs of the comparison options.
   */
  private static List<String[]> comparisonOptions(String[] details) {
    List<String[]> result = new ArrayList<>();
    // Fewer than six details, or none, give an empty list, and every format then omits the
    // comparisonOptions group.
    if (details != null && details.length >= 6) {
      int mode = 0;
      try {
        // A null or non-numeric code makes parseInt throw NumberFormatException, which leaves mode
        // at 0.
        mode = Integer.parseInt(details[0]);
      } catch (NumberFormatException e) {
        // content
      }
      // Codes outside 0..2 also fall back to index 0: "1" gives "binary", while "7" or "x" gives
      // "content". Each triple holds the label used by the XML pairs, the key used by YAML and
      // JSON, and the value.
      result.add(new String[] {"Comparison mode", "comparisonMode", MODES[mode >= 0 && mode < 3 ? mode : 0]});
      // Only "true" in any letter case counts as true; null, "yes" or "1" give "false".
      result.add(new String[] {"Look inside archives", "lookInsideArchives", String.valueOf("true".equalsIgnoreCase(details[1]))});
      result.add(new String[] {"Include files filter", "includeFilesFilter", details[2]});
      result.add(new String[] {"Include folders filter", "includeFoldersFilter", details[3]});
      result.add(new String[] {"Exclude files filter", "excludeFilesFilter", details[4]});
      result.add(new String[] {"Exclude folders filter", "excludeFoldersFilter", details[5]});
    }
    return result;
  }

  /**
   * @return The (label, key, value) triples of the diff options.
   */
  private static List<String[]> diffOptions(DiffOptions o) {
    List<String[]> result = new ArrayList<>();
    // A null DiffOptions gives an empty list, so the diffOptions group is omitted.
    if (o != null) {
      result.add(new String[] {"Algorithm", "algorithm", String.valueOf(o.getAlgorithm())});
      result.add(new String[] {"Maximum number of differences", "maxDiffs", String.valueOf(o.getMaxNumberOfDiffs())});
      result.add(new String[] {"Ignore whitespaces", "ignoreWhitespaces", String.valueOf(o.isIgnoreWhitespaces())});
      result.add(new String[] {"Ignore processing instructions", "ignoreProcessingInstructions", String.valueOf(o.isIgnorePI())});
      result.add(new String[] {"Ignore comments", "ignoreComments", String.valueOf(o.isIgnoreComments())});
      result.add(new String[] {"Ignore CDATA", "ignoreCDATA", String.valueOf(o.isIgnoreCDATA())});
      result.add(new String[] {"Ignore DOCTYPE", "ignoreDOCTYPE", String.valueOf(o.isIgnoreDOCTYPE())});
      result.add(new String[] {"Ignore text", "ignoreText", String.valueOf(o.isIgnoreText())});
      result.add(new String[] {"Ignore namespaces", "ignoreNamespaces", String.valueOf(o.isIgnoreNamespaces())});
      result.add(new String[] {"Ignore namespace declarations", "ignoreNamespaceDeclarations", String.valueOf(o.isIgnoreNamespaceDeclarations())});
      result.add(new String[] {"Ignore prefixes", "ignorePrefixes", String.valueOf(o.isIgnorePrefixes())});
      result.add(new String[] {"Ignore attribute order", "ignoreAttributesOrder", String.valueOf(o.isIgnoreAttributesOrder())});
      result.add(new String[] {"Ignore expansion state for empty elements", "ignoreExpansionStateOfEmptyElements", String.valueOf(o.isIgnoreStateOfEmptyElements())});
      // The XPath value is empty unless the option is on and a default expression is set.
      result.add(new String[] {"Ignore nodes by XPath expression", "ignoreNodesByXPath",
          o.isIgnoreNodesByXPath() && o.getDefaultXPath() != null ? o.getDefaultXPath() : ""});
    }
    return result;
  }

  /**
   * @param instant An instant, may be <code>null</code>.
   * @return The ISO local date-time of the instant in the default zone, or "".
   */
  static String timestamp(Instant instant) {
    // Converts in the JVM's default zone, so the same instant prints differently on machines in
    // other zones, and no offset is written.
    return instant == null ? ""
        : instant.atZone(ZoneId.systemDefault()).toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
  }

  private static String user(TimeSpan timeSpan) {
    String user = timeSpan != null ? timeSpan.getLabel() : null;
    // With no TimeSpan, or a null label, falls back to the user.name system property; the quote
    // and meta helpers turn a null result into an empty value.
    return user != null ? user : System.getProperty("user.name");
  }

  private static String yamlQuote(String s) {
    // Backslashes are escaped before quotes, or the backslash added for a quote would be doubled
    // again: a"b\c is written as "a\"b\\c", and null as an empty quoted string.
    return '"' + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + '"';
  }

  private static String jsonQuote(String s) {
    StringBuilder sb = new StringBuilder("\"");
    for (char ch : (s == null ? "" : s).toCharArray()) {
      switch (ch) {
        case '"':
          sb.append("\\\"");
          break;
        case '\\':
          sb.append("\\\\");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\t':
          sb.append("\\t");
          break;
        default:
          if (ch < 0x20) {
            sb.append(String.format("\\u%04x", (int) ch));
          } else {
            sb.append(ch);
          }
      }
    }
    return sb.append('"').toString();
  }

  /**
   * The YAML header: a {@code comparisonInfo} mapping, without a final line end.
   *
   * @param options The diff options.
   * @param details The comparison details (see {@link CompareDirs#getDiffDirsOptions}), or
   *          <code>null</code>.
   * @param timeSpan The timing and user of the comparison, or <code>null</code>.
   * @return The header.
   */
  public static String textHeader(DiffOptions options, String[] details, TimeSpan timeSpan) {
    StringBuilder sb = new StringBuilder("comparisonInfo:\n");
    sb.append("  description: \"Directories comparison report\"\n");
    sb.append("  userName: ").append(yamlQuote(user(timeSpan))).append('\n');
    if (timeSpan != null) {
      // The ISO timestamps are wrapped in quotes directly, without yamlQuote, as they contain no
      // quotes or backslashes.
      sb.append("  comparisonStartTimestamp: \"").append(timestamp(timeSpan.getStartTime())).append("\"\n");
      sb.append("  comparisonEndTimestamp: \"").append(timestamp(timeSpan.getEndTime())).append("\"\n");
    }
    List<String[]> comparison = comparisonOptions(details);
    if (!comparison.isEmpty()) {
      sb.append("  comparisonOptions:\n");
      for (String[] o : comparison) {
        // YAML uses the camel-case key at index 1, not the label.
        sb.append("    ").append(o[1]).append(": ").append(yamlQuote(o[2])).append('\n');
      }
    }
    List<String[]> diff = diffOptions(options);
    if (!diff.isEmpty()) {
      sb.append("  diffOptions:\n");
      for (String[] o : diff) {
        sb.append("    ").append(o[1]).append(": ").append(yamlQuote(o[2])).append('\n');
      }
    }
    // Drops the last '\n'; the description line is always written, so there is always one to drop.
    sb.setLength(sb.length() - 1);
    return sb.toString();
  }

  /**
   * The JSON header: a {@code "comparisonInfo"} member indented for the report object, ending
   * with a comma (the differences member follows).
   *
   * @param options The diff options.
   * @param details The comparison details, or <code>null</code>.
   * @param timeSpan The timing and user of the comparison, or <code>null</code>.
   * @return The header.
   */
  public static String jsonHeader(DiffOptions options, String[] details, TimeSpan timeSpan) {
    StringBuilder sb = new StringBuilder("  \"comparisonInfo\": {\n");
    sb.append("    \"description\": \"Directories comparison report\",\n");
    sb.append("    \"userName\": ").append(jsonQuote(user(timeSpan)));
    // Every member after userName starts with its own comma and line end, so the last member never
    // carries a trailing comma, whichever groups are omitted.
    if (timeSpan != null) {
      sb.append(",\n    \"comparisonStartTimestamp\": \"").append(timestamp(timeSpan.getStartTime())).append('"');
      sb.append(",\n    \"comparisonEndTimestamp\": \"").append(timestamp(timeSpan.getEndTime())).append('"');
    }
    appendJsonGroup(sb, "comparisonOptions", comparisonOptions(details));
    appendJsonGroup(sb, "diffOptions", diffOptions(options));
    // The closing brace ends with a comma because the report object's differences member follows
    // this header.
    sb.append("\n  },");
    return sb.toString();
  }

  private static void appendJsonGroup(StringBuilder sb, String name, List<String[]> values) {
    // An empty group is left out entirely rather than written as an empty object.
    if (values.isEmpty()) {
      return;
    }
    sb.append(",\n    \"").append(name).append("\": {");
    for (int i = 0; i < values.size(); i++) {
      String[] o = values.get(i);
      // The comma goes before every entry but the first, keeping the object valid JSON.
      sb.append(i > 0 ? "," : "").append("\n      \"").append(o[1]).append("\": ").append(jsonQuote(o[2]));
    }
    sb.append("\n    }");
  }

  /**
   * The XML header: {@code <meta name=".." content=".."/>} elements, one a line, without a final
   * line end.
   *
   * @param options The diff options.
   * @param details The comparison details, or <code>null</code>.
   * @param timeSpan The timing and user of the comparison, or <code>null</code>.
   * @param indent The number of spaces before each element.
   * @return The header.
   */
  public static String xmlHeader(DiffOptions options, String[] details, TimeSpan timeSpan, int indent) {
    // A negative indent is treated as zero, since String.repeat rejects a negative count.
    String ind = " ".repeat(Math.max(0, indent));
    StringBuilder sb = new StringBuilder();
    appendMeta(sb, ind, "description", "Directories comparison report");
    appendMeta(sb, ind, "userName", user(timeSpan));
    if (timeSpan != null) {
      appendMeta(sb, ind, "comparisonStartTimestamp", timestamp(timeSpan.getStartTime()));
      appendMeta(sb, ind, "comparisonEndTimestamp", timestamp(timeSpan.getEndTime()));
    }
    List<String[]> comparison = comparisonOptions(details);
    if (!comparison.isEmpty()) {
      // The whole group becomes one meta whose content is the label:value list, the form the
      // loader parses.
      appendMeta(sb, ind, "comparisonOptions", pairs(comparison));
    }
    List<String[]> diff = diffOptions(options);
    if (!diff.isEmpty()) {
      appendMeta(sb, ind, "diffOptions", pairs(diff));
    }
    if (sb.length() > 0) {
      // Removes the newline after the last meta.
      sb.setLength(sb.length() - 1);
    }
    return sb.toString();
  }

  /**
   * @return "Label:value; Label:value;" - no space after the colon, the loader matches
   *         "Comparison mode:(\w+)".
   */
  private static String pairs(List<String[]> values) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < values.size(); i++) {
      String[] o = values.get(i);
      // Two entries give "Comparison mode:binary; Look inside archives:true;": a space separates
      // entries and each one ends with a semicolon.
      sb.append(i > 0 ? " " : "").append(o[0]).append(':').append(o[2]).append(';');
    }
    return sb.toString();
  }

  private static void appendMeta(StringBuilder sb, String indent, String name, String content) {
    // A null content becomes an empty attribute; the content is escaped for an attribute value,
    // while the name is written as is.
    sb.append(indent).append("<meta name=\"").append(name).append("\" content=\"")
        .append(BasicXmlUtil.escapeAttributeValue(content == null ? "" : content)).append("\"/>\n");
  }
}
