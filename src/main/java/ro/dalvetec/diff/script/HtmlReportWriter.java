/*
 * Builds self-contained HTML reports of directory comparisons as strings. Both builders open the
 * page with start, list the directories with appendDirs, add the settings from ReportHeaders and
 * write one table row per difference, then close with end. The 2-way builder reads marked entries
 * from CompareDirs. The 3-way builder groups MergeDiff objects by status code and by CompareDirs
 * category. When file reports are wanted and a report URL is given, fileReportsDir creates a
 * sibling directory, writeFileReport saves a line diff of each chosen pair there, and the row
 * links to it by a relative path. All shown text goes through esc.
 */
package ro.dalvetec.diff.script;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.diff.merge.LineMerge;
import ro.dalvetec.diff.merge.MergeDiff;

/**
 * Writes the HTML reports of the directory comparisons (2-way and 3-way). With the "ifcr" choice,
 * a line comparison report is also written for every modified pair of files, in the directory
 * named after the report file plus {@link #FILE_REPORTS_SUFFIX}, linked from the main report.
 */
public final class HtmlReportWriter {

  /**
   * Suffix of the directory holding the file comparison reports.
   */
  static final String FILE_REPORTS_SUFFIX = "-OXY-FC-REPORTS";

  /**
   * The default style of the reports.
   */
  private static final String DEFAULT_CSS =
      "body{font-family:sans-serif;font-size:10pt}table{border-collapse:collapse}"
      + "td,th{border:1px solid #bbb;padding:2px 6px;text-align:left}th{background:#eee}"
      + ".M{background:#fff3c4}.O1{background:#ffd9d9}.O2{background:#d9ffd9}"
      + ".del{background:#ffd9d9}.ins{background:#d9ffd9}pre{margin:0}";

  private HtmlReportWriter() {
  }

  /**
   * Builds the HTML report of a 2-way directory comparison.
   *
   * @param diffList The entries built by {@link CompareDirs#buildDiffFilesList}: relative paths
   *          marked "M1: "/"M2: " (modified), "O1: "/"O2: " (only in the 1st/2nd directory).
   * @param paths The two compared directories.
   * @param viewPaths The aliases shown instead of the directory paths, or <code>null</code>.
   * @param diOptions The diff options.
   * @param diOptionsDetails The comparison details, or <code>null</code>.
   * @param outHtml The report file, or <code>null</code> when the report is not saved by the script.
   * @param suppressLinks <code>true</code> to write no links to the compared files.
   * @param fromScript <code>true</code> when the report is made by the command-line script.
   * @param includeFileReports <code>true</code> to also write the file comparison reports (needs
   *          <code>outHtml</code>).
   * @param timeSpan The timing of the comparison, or <code>null</code>.
   * @param title The report title, <code>null</code> for the default one.
   * @param css The report style, <code>null</code> for the default one.
   * @return The HTML document.
   */
  public static String buildTwoWayReport(List diffList, String[] paths, String[] viewPaths,
      DiffOptions diOptions, String[] diOptionsDetails, URL outHtml, boolean suppressLinks,
      boolean fromScript, boolean includeFileReports, TimeSpan timeSpan, String title, String css) {
    // counts is handed to CompareDirs to fill, then read as the only-in-1st, only-in-2nd and
    // modified totals of the summary line.
    int[] counts = new int[3];
    List entries = CompareDirs.getFinalDiffListForRawFormatting(diffList, counts);
    // Without an output URL there is no reports directory, so no file report is written even when
    // includeFileReports is true.
    File reportsDir = includeFileReports ? fileReportsDir(outHtml) : null;
    StringBuilder sb = new StringBuilder();
    start(sb, title != null ? title : "Directories comparison", css);
    appendDirs(sb, paths, viewPaths, 2, suppressLinks);
    appendHeader(sb, diOptions, diOptionsDetails, timeSpan, fromScript);
    // The total is the sum of the three counts: 2, 1 and 4 give "Differences: 7 (only in the 1st
    // directory: 2, only in the 2nd directory: 1, modified: 4)".
    sb.append("<p>Differences: ").append(counts[0] + counts[1] + counts[2])
        .append(" (only in the 1st directory: ").append(counts[0])
        .append(", only in the 2nd directory: ").append(counts[1])
        .append(", modified: ").append(counts[2]).append(")</p>\n");
    if (!entries.isEmpty()) {
      sb.append("<table>\n<tr><th>Status</th><th>File</th></tr>\n");
      for (Object e : entries) {
        String entry = (String) e;
        // An entry "O1: a/b.xml" gives the mark "O1" from its first two characters and the path
        // "a/b.xml" from index 4; the trim lets a padded one-letter mark equal "M". The mark also
        // becomes the CSS class of the row, which DEFAULT_CSS styles.
        String mark = entry.substring(0, 2).trim();
        String rel = entry.substring(4);
        sb.append("<tr class=\"").append(mark).append("\"><td>").append(mark).append("</td><td>");
        // Both sides are built from the relative path even when the file exists in only one
        // directory; the links below skip the missing side.
        File left = new File(paths[0], rel);
        File right = new File(paths[1], rel);
        String label = esc(rel);
        if ("M".equals(mark) && reportsDir != null) {
          // Only modified entries get a file report; a null name, from a failed read or write,
          // leaves the plain label.
          String name = writeFileReport(reportsDir, rel, left, right);
          if (name != null) {
            // The link is relative to the main report, because the reports directory is its
            // sibling: the directory name, a slash, then a name such as a_b.xml.html.
            label = "<a href=\"" + esc(reportsDir.getName() + "/" + name) + "\">" + label + "</a>";
          }
        }
        sb.append(label);
        if (!suppressLinks) {
          // O2 files exist only in the 2nd directory, so they get no 1st link, and O1 files get no
          // 2nd link.
          if (!"O2".equals(mark)) {
            sb.append(" [<a href=\"").append(esc(left.toURI().toString())).append("\">1st</a>]");
          }
          if (!"O1".equals(mark)) {
            sb.append(" [<a href=\"").append(esc(right.toURI().toString())).append("\">2nd</a>]");
          }
        }
        sb.append("</td></tr>\n");
      }
      sb.append("</table>\n");
    }
    sb.append("<p>M: modified file; O1: file only found in the 1st directory; O2: file only found in the 2nd directory.</p>\n");
    return end(sb);
  }

  /**
   * Builds the HTML report of a 3-way directory comparison, grouped as outgoing, incoming,
   * modifications and conflicts.
   *
   * @param mergeDiffs The 3-way differences.
   * @param paths The first, second and base directories.
   * @param viewPaths The aliases shown instead of the directory paths, or <code>null</code>.
   * @param diOptions The diff options.
   * @param diOptionsDetails The comparison details, or <code>null</code>.
   * @param outHtml The report file, or <code>null</code>.
   * @param suppressLinks <code>true</code> to write no links to the compared files.
   * @param fromScript <code>true</code> when the report is made by the command-line script.
   * @param includeFileReports <code>true</code> to also write the file comparison reports of the
   *          pairs modified in both directories.
   * @param timeSpan The timing of the comparison, or <code>null</code>.
   * @param title The report title, <code>null</code> for the default one.
   * @param css The report style, <code>null</code> for the default one.
   * @return The HTML document.
   */
  public static String buildThreeWayReport(List<MergeDiff> mergeDiffs, String[] paths, String[] viewPaths,
      DiffOptions diOptions, String[] diOptionsDetails, URL outHtml, boolean suppressLinks,
      boolean fromScript, boolean includeFileReports, TimeSpan timeSpan, String title, String css) {
    File reportsDir = includeFileReports ? fileReportsDir(outHtml) : null;
    // categories maps each category name to its status codes and byCode groups the diffs by code,
    // so the loops below list diffs category by category in categoryNames order, skipping codes
    // that have no diffs.
    Map<String, List<Byte>> categories = CompareDirs.getDiffCategoryCodes();
    Map<Byte, List<MergeDiff>> byCode = CompareDirs.getThreeWayDiffsGroupedByDiffStatusCode(mergeDiffs);
    StringBuilder sb = new StringBuilder();
    start(sb, title != null ? title : "3-way directories comparison", css);
    appendDirs(sb, paths, viewPaths, 3, suppressLinks);
    appendHeader(sb, diOptions, diOptionsDetails, timeSpan, fromScript);
    int total = 0;
    StringBuilder body = new StringBuilder();
    for (String category : CompareDirs.categoryNames) {
      StringBuilder rows = new StringBuilder();
      int count = 0;
      for (Byte code : categories.get(category)) {
        List<MergeDiff> list = byCode.get(code);
        if (list == null) {
          continue;
        }
        String description = CompareDirs.getDescriptionForThreeWayDiffStatusCode(code);
        // The description is split at its first colon: "X1:changed" gives the mark "X1" and the
        // label "changed". A mark containing "1" takes the file from the first URL, any other mark
        // from the second.
        String mark = description.substring(0, description.indexOf(':'));
        String label = description.substring(description.indexOf(':') + 1);
        boolean fromFirst = mark.contains("1");
        for (MergeDiff diff : list) {
          count++;
          File file = toFile(fromFirst ? diff.getFirstUrl() : diff.getSecondUrl());
          // The relative path is the absolute file path minus the directory path and one
          // separator: directory /d/one and file /d/one/x/y.xml give x/y.xml. The directory path
          // must therefore be absolute and in the form getAbsolutePath returns.
          String rel = file.getAbsolutePath().substring(paths[fromFirst ? 0 : 1].length() + 1);
          String shown = esc(rel);
          // Only status codes 9 and 12 get a line report, which always compares the files of the
          // first and second URL, whatever the mark.
          if (reportsDir != null && (code == 9 || code == 12)) {
            String name = writeFileReport(reportsDir, rel, toFile(diff.getFirstUrl()), toFile(diff.getSecondUrl()));
            if (name != null) {
              shown = "<a href=\"" + esc(reportsDir.getName() + "/" + name) + "\">" + shown + "</a>";
            }
          }
          rows.append("<tr><td>").append(esc(mark)).append("</td><td>").append(esc(label))
              .append("</td><td>").append(shown);
          if (!suppressLinks) {
            rows.append(" [<a href=\"").append(esc(file.toURI().toString())).append("\">file</a>]");
          }
          rows.append("</td></tr>\n");
        }
      }
      // An empty category leaves no heading or table, and the total counts only the listed diffs.
      if (count > 0) {
        total += count;
        body.append("<h3>").append(category).append(" (").append(count).append(")</h3>\n")
            .append("<table>\n<tr><th>Mark</th><th>Difference</th><th>File</th></tr>\n")
            .append(rows).append("</table>\n");
      }
    }
    // The total goes before the category tables, which is why they were first collected in body.
    sb.append("<p>Differences: ").append(total).append("</p>\n").append(body);
    return end(sb);
  }

  private static File toFile(URL url) {
    try {
      // File(URI) throws IllegalArgumentException for a URI that is not an absolute, hierarchical
      // file: URI, and toURI throws URISyntaxException for a URL that is not a valid URI. Both
      // fall back to the raw URL path, whose percent-escapes stay undecoded.
      return new File(url.toURI());
    } catch (URISyntaxException | IllegalArgumentException e) {
      return new File(url.getPath());
    }
  }

  /**
   * @return The directory of the file comparison reports, created; <code>null</code> without a
   *         report file.
   */
  private static File fileReportsDir(URL outHtml) {
    if (outHtml == null) {
      return null;
    }
    File report = toFile(outHtml);
    // A report /out/r.html gives the directory /out/r.html followed by FILE_REPORTS_SUFFIX, next
    // to the report.
    File dir = new File(report.getParentFile(), report.getName() + FILE_REPORTS_SUFFIX);
    // The result of mkdirs is not checked: if the directory cannot be made, each later write
    // throws IOException, writeFileReport returns null, and the rows stay unlinked.
    dir.mkdirs();
    return dir;
  }

  /**
   * Writes the line comparison report of a pair of files.
   *
   * @return The name of the written report, or <code>null</code> if it could not be written.
   */
  private static String writeFileReport(File dir, String rel, File left, File right) {
    // Separators of either kind become underscores, flattening the tree: "x/y.xml" gives
    // "x_y.xml.html".
    String name = rel.replace('/', '_').replace('\\', '_') + ".html";
    try {
      // Both files are decoded as UTF-8 whatever their encoding; a read failure makes the method
      // return null, and no report is written.
      String t1 = new String(Files.readAllBytes(left.toPath()), StandardCharsets.UTF_8);
      String t2 = new String(Files.readAllBytes(right.toPath()), StandardCharsets.UTF_8);
      List<String> l1 = LineMerge.lines(t1);
      List<String> l2 = LineMerge.lines(t2);
      List<LineMerge.Hunk> hunks = LineMerge.changes(l1, l2);
      StringBuilder sb = new StringBuilder();
      start(sb, "Files comparison: " + rel, null);
      sb.append("<p>1st: ").append(esc(left.getAbsolutePath())).append("<br/>2nd: ")
          .append(esc(right.getAbsolutePath())).append("</p>\n");
      // A null hunk list is reported as files too large to compare line by line; the page is still
      // written and linked.
      if (hunks == null) {
        sb.append("<p>The files are too large to be compared line by line.</p>\n");
      } else {
        sb.append("<p>Differences: ").append(hunks.size()).append("</p>\n<table>\n");
        for (LineMerge.Hunk h : hunks) {
          sb.append("<tr><th>1st lines ").append(h.baseStart + 1).append('-').append(h.baseEnd)
              .append("</th><th>2nd lines ").append(h.start + 1).append('-').append(h.end).append("</th></tr>\n");
          sb.append("<tr><td class=\"del\"><pre>");
          for (int i = h.baseStart; i < h.baseEnd; i++) {
            // No separator is added between lines; the line breaks shown inside pre come only from
            // the strings that LineMerge.lines returns.
            sb.append(esc(l1.get(i)));
          }
          sb.append("</pre></td><td class=\"ins\"><pre>");
          for (int i = h.start; i < h.end; i++) {
            sb.append(esc(l2.get(i)));
          }
          sb.append("</pre></td></tr>\n");
        }
        sb.append("</table>\n");
      }
      Files.write(new File(dir, name).toPath(), end(sb).getBytes(StandardCharsets.UTF_8));
      return name;
    } catch (IOException e) {
      return null;
    }
  }

  private static void start(StringBuilder sb, String title, String css) {
    // The title is escaped in both places, but the css string is inserted as given, so a custom
    // style must not contain "</style>".
    sb.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\"/>\n<title>").append(esc(title))
        .append("</title>\n<style>").append(css != null ? css : DEFAULT_CSS).append("</style>\n</head>\n<body>\n")
        .append("<h2>").append(esc(title)).append("</h2>\n");
  }

  private static String end(StringBuilder sb) {
    return sb.append("</body>\n</html>\n").toString();
  }

  private static void appendDirs(StringBuilder sb, String[] paths, String[] viewPaths, int count,
      boolean suppressLinks) {
    String[] labels = {"1st directory", "2nd directory", "Base directory"};
    sb.append("<table>\n");
    // Builders pass a count of 2 or 3; a paths array shorter than count just lists fewer rows.
    for (int i = 0; i < count && i < paths.length; i++) {
      // An alias is used only when viewPaths has a non-null entry at that index; the link always
      // points at the real path.
      String shown = viewPaths != null && i < viewPaths.length && viewPaths[i] != null ? viewPaths[i] : paths[i];
      sb.append("<tr><th>").append(labels[i]).append("</th><td>");
      if (suppressLinks) {
        sb.append(esc(shown));
      } else {
        sb.append("<a href=\"").append(esc(new File(paths[i]).toURI().toString())).append("\">")
            .append(esc(shown)).append("</a>");
      }
      sb.append("</td></tr>\n");
    }
    sb.append("</table>\n");
  }

  private static void appendHeader(StringBuilder sb, DiffOptions diOptions, String[] details,
      TimeSpan timeSpan, boolean fromScript) {
    String text = ReportHeaders.textHeader(diOptions, details, timeSpan);
    // The details element keeps the settings collapsed; the header text is escaped and put in pre
    // so its line breaks are shown.
    sb.append("<details><summary>").append(fromScript ? "Comparison settings (command line)" : "Comparison settings")
        .append("</summary>\n<pre>").append(esc(text)).append("</pre></details>\n");
  }

  private static String esc(String s) {
    // null becomes an empty string, so callers can pass missing titles or paths without checking.
    return BasicXmlUtil.escapeAttributeValue(s == null ? "" : s);
  }
}
