/*
 * Reads the Compare Directories settings from the shared Options instance and packs them into the
 * six-string array that ReportHeaders turns into the comparisonOptions group. The mode code and
 * the archive flag are always read from the options. Each filter slot holds either the default
 * from DiffDirsOptions or, when requested, the first entry of its saved history.
 */
package ro.dalvetec.diff.script;

import ro.dalvetec.exml.options.DiffDirsOptions;
import ro.dalvetec.exml.options.Options;

/**
 * The comparison details of the Compare Directories window, in the slots the reports use (see
 * {@link CompareDirs#getDiffDirsOptions}): [0] mode code, [1] look inside archives, [2] include
 * files, [3] include folders, [4] exclude files, [5] exclude folders.
 */
public final class ReportSettings {

  /**
   * The options keys of the filter histories, in slot order; the first history entry is the
   * filter in use.
   */
  private static final String[] FILTER_KEYS = {"diff_dirs_include_files_filter",
      "diff_dirs_include_folders_filter", "diff_dirs_exclude_files_filter", "diff_dirs_exclude_folders_filter"};

  private ReportSettings() {
  }

  /**
   * @param withFilters <code>true</code> to report the filters in use, <code>false</code> for
   *          the default filters.
   * @return The six comparison details.
   */
  public static String[] create(boolean withFilters) {
    Options options = Options.getInstance();
    String[][] defaults = {DiffDirsOptions.INCLUDE_FILES, DiffDirsOptions.INCLUDE_FOLDERS,
        DiffDirsOptions.EXCLUDE_FILES, DiffDirsOptions.EXCLUDE_FOLDERS};
    String[] result = new String[6];
    // Stored as the decimal code, which ReportHeaders maps to a mode name.
    result[0] = Integer.toString(options.getIntegerProperty("diff.dirs.binary.comparison"));
    result[1] = Boolean.toString(options.getBooleanProperty("diff.dirs.look.in.archives"));
    for (int i = 0; i < 4; i++) {
      // An empty default array gives an empty filter.
      String value = defaults[i].length > 0 ? defaults[i][0] : "";
      if (withFilters) {
        String[] history = options.getStringArrayProperty(FILTER_KEYS[i]);
        // An absent or empty history, or a null first entry, keeps the default value.
        if (history != null && history.length > 0 && history[0] != null) {
          value = history[0];
        }
      }
      // Filter i goes to slot i + 2, after the mode and archive slots; FILTER_KEYS and defaults
      // share this order.
      result[i + 2] = value;
    }
    return result;
  }
}
