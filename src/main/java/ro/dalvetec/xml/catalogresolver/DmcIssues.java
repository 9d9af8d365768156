package ro.dalvetec.xml.catalogresolver;

import java.util.Map;

/**
 * Immutable issue table for referenced S1000D DMCs.
 */
public final class DmcIssues {

  /**
   * Referenced DMC file names.
   */
  private static final String dmcSeriesA = "DMC-S1000D-A-04-10-0301-00A-022A-D_004-00_EN-US.XML";
  /**
   * Each key has a different base name (before the first underscore), so a lookup by base name
   * matches at most one entry.
   */
  private static final String dmcSeriesE = "DMC-S1000D-E-04-10-0301-00A-022A-D_009-00_EN-US.XML";
  private static final String dmcSeriesF = "DMC-S1000D-F-04-10-0301-00A-022A-D_001-00_EN-US.XML";
  private static final String dmcSeriesG = "DMC-S1000D-G-04-10-0301-00A-022A-D_001-00_EN-US.XML";
  private static final String dmcSeriesH = "DMC-S1000D-H-04-10-0301-00A-022A-D_002-00_EN-US.XML";
  private static final String dmcSeriesJ = "DMC-S1000D-J-04-10-0301-00A-022A-D_001-00_EN-US.XML";

  /**
   * DMC to issue mapping.
   */
  private static final Map<String, String> issueByDmc = Map.of(
      dmcSeriesA, "4.0",
      dmcSeriesE, "4.1",
      dmcSeriesF, "4.2",
      dmcSeriesG, "5.0",
      dmcSeriesH, "6",
      dmcSeriesJ, "7");

  /**
   * Static lookup only; never instantiated.
   */
  private DmcIssues() {
  }

  /**
   * Result data for a known referenced S1000D DMC.
   *
   * @param dmcName DMC file name.
   * @param issue issue number for the referenced DMC.
   */
  public record DmcEntry(String dmcName, String issue) {
  }

  /**
   * Finds referenced DMC data.
   *
   * @param dmc DMC file name or base without extension.
   * @return referenced DMC data, or {@code null} if it is not known.
   */
  public static DmcEntry findEntry(String dmc) {
    DmcEntry result = null;
    String base = baseName(dmc);
    // A null or empty request returns null without scanning the table.
    if (base != null && !base.isEmpty()) {
      for (Map.Entry<String, String> mapEntry: issueByDmc.entrySet()) {
        // Only base names are compared, ignoring case, so the issue and language parts of the
        // request are ignored and any issue maps to the table's file name.
        if (baseName(mapEntry.getKey()).equalsIgnoreCase(base)) {
          result = new DmcEntry(mapEntry.getKey(), mapEntry.getValue());
          break;
        }
      }
    }
    return result;
  }

  /**
   * Extracts the S1000D base name.
   *
   * <p>The base name is the part before the first underscore, or else the
   * name without its extension.
   * </p>
   *
   * @param value file name or base name.
   *
   * @return base name, or original value if base name is not found.
   */
  public static String baseName(String value) {
    String base = value;
    if (value != null) {
      // Example: "DMC-S1000D-A-04-10-0301-00A-022A-D_004-00_EN-US.XML" gives
      // "DMC-S1000D-A-04-10-0301-00A-022A-D"; null stays null.
      int underscore = value.indexOf('_');
      if (underscore != -1) {
        base = value.substring(0, underscore);
      } else {
        int lastDot = value.lastIndexOf('.');
        // A dot at position 0 is not treated as an extension, so ".xml" is returned unchanged.
        base = lastDot > 0
            ? value.substring(0, lastDot)
            : value;
      }
    }
    return base;
  }
}
