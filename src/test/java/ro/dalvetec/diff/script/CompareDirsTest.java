/*
 * Drives CompareDirs.runComparison with command-line style argument arrays over small directories
 * and checks the report text or the rewritten files. Two-way runs check the JSON report and the
 * loadable XML report. A three-way run with -merge checks that the first directory receives the
 * change. An XML options file can replace the arguments. Each test builds its own directories
 * through dir in a fresh temporary folder, so tests share no state.
 */
package ro.dalvetec.diff.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The directory comparison command line (CompareDirs): 2-way reports and the 3-way merge.
 */
class CompareDirsTest {

  @TempDir
  Path tmp;

  /**
   * createDirectories also succeeds when the directory already exists.
   */
  private Path dir(String name) throws Exception {
    return Files.createDirectories(tmp.resolve(name));
  }

  /**
   * A 2-way comparison reports the modified file and the files found on one side only.
   */
  @Test
  void twoWayJsonReport() throws Exception {
    Path a = dir("A");
    Path b = dir("B");
    Files.writeString(a.resolve("x.xml"), "<a>1</a>");
    Files.writeString(b.resolve("x.xml"), "<a>2</a>");
    Files.writeString(a.resolve("only1.txt"), "1");
    Files.writeString(b.resolve("only2.txt"), "2");

    // json/raw selects the JSON form whose entries are matched below. The count of 3 is the
    // modified x.xml plus one file found on each side only.
    String report = CompareDirs.runComparison(new String[] {a.toString(), b.toString(), "-out", "json/raw"}, null);

    assertTrue(report.contains("\"diffsNo\": 3"), report);
    assertTrue(report.contains("{\"O1\": \"only1.txt\"}"));
    assertTrue(report.contains("{\"O2\": \"only2.txt\"}"));
    assertTrue(report.contains("{\"M\": \"x.xml\"}"));

    // The -if filter keeps only x.xml, so the two one-sided .txt files drop out and the count
    // falls to 1.
    String filtered = CompareDirs.runComparison(new String[] {a.toString(), b.toString(), "-if", "*.xml", "-out", "json/raw"}, null);
    assertTrue(filtered.contains("\"diffsNo\": 1"), filtered);
  }

  /**
   * The XML report made for loading records the comparison mode and the timestamps in the form
   * the report loader reads.
   */
  @Test
  void floReportHeaderIsReadable() throws Exception {
    Path a = dir("A");
    Path b = dir("B");
    Files.writeString(a.resolve("x.txt"), "1");
    Files.writeString(b.resolve("x.txt"), "2");

    // -cm binary sets the mode that the header must echo. xml/flo is the form DiffReportReader
    // loads.
    String report = CompareDirs.runComparison(new String[] {a.toString(), b.toString(), "-cm", "binary", "-out", "xml/flo"}, null);

    assertTrue(report.contains("<file name=\"x.txt\" matchType=\"1\""));
    // The mode is read from a "Comparison mode:" text in the report, not from an attribute.
    Matcher mode = Pattern.compile("Comparison mode:(\\w+)").matcher(report);
    assertTrue(mode.find());
    assertEquals("binary", mode.group(1));
    // Only the date prefix of the start timestamp is matched, because the time changes from run to
    // run.
    assertTrue(Pattern.compile("name=\"comparisonStartTimestamp\" content=\"\\d{4}-\\d\\d-\\d\\dT").matcher(report).find());
  }

  /**
   * A 3-way merge brings the change made in the second directory into the first one.
   */
  @Test
  void threeWayMergeAppliesIncomingChange() throws Exception {
    Path base = dir("Base");
    Path a = dir("A");
    Path b = dir("B");
    Files.writeString(base.resolve("a.txt"), "x");
    Files.writeString(a.resolve("a.txt"), "x");
    Files.writeString(b.resolve("a.txt"), "y");

    // With three directories and -merge, B's change (base x, B y) is copied into A. A matches the
    // base, so there is nothing to conflict.
    String report = CompareDirs.runComparison(new String[] {a.toString(), b.toString(), base.toString(), "-merge"}, null);

    assertEquals("y", Files.readString(a.resolve("a.txt")));
    // The merge report is indented key/value text that starts with the operation status.
    assertTrue(report.startsWith("mergeReport:\n  operationStatus: \"OPERATION COMPLETED\""), report);
    assertTrue(report.contains("updated:\n    filesNo: 1\n    files:\n    - a.txt"));
  }

  /**
   * The XML reports and the XML merge report are well-formed XML that lists the files, whatever
   * their names.
   */
  @Test
  void xmlReportsParse() throws Exception {
    Path base = dir("Base");
    Path a = dir("A");
    Path b = dir("B");
    // The names hold & and <, which must be escaped for every report below to parse.
    Files.writeString(a.resolve("a&b.txt"), "1");
    Files.writeString(b.resolve("c<d.txt"), "c");

    // Runs 2-way and 3-way in both raw and plain XML. The last run adds -mergeout for the XML
    // merge report.
    for (String[] args : new String[][] {{a.toString(), b.toString(), "-out", "xml/raw"},
        {a.toString(), b.toString(), "-out", "xml"},
        {a.toString(), b.toString(), base.toString(), "-out", "xml"},
        {a.toString(), b.toString(), base.toString(), "-out", "xml/raw"},
        {a.toString(), b.toString(), base.toString(), "-out", "xml", "-mergeout", tmp.resolve("M").toString()}}) {
      String report = CompareDirs.runComparison(args, null);
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(report)));
      // Only the -mergeout array has more than 5 entries. That run expects one file element, and
      // every other run expects two.
      assertEquals(args.length > 5 ? 1 : 2, doc.getElementsByTagName("file").getLength(), report);
    }
  }

  /**
   * An XML configuration file that starts with a comment gives its options: the directories and
   * the output format.
   */
  @Test
  void xmlConfigurationFileWithComment() throws Exception {
    Path a = dir("A");
    Path b = dir("B");
    Files.writeString(a.resolve("x.xml"), "<a>1</a>");
    Files.writeString(b.resolve("x.xml"), "<a>2</a>");
    Path cfg = tmp.resolve("cfg.xml");
    // The comment sits between the XML declaration and the root element. Options are id/value
    // pairs.
    Files.writeString(cfg, "<?xml version=\"1.0\"?>\n<!-- A and B -->\n<options>"
        + "<option><id>fp</id><value>" + a + "</value></option>"
        + "<option><id>sp</id><value>" + b + "</value></option>"
        + "<option><id>out</id><value>json/raw</value></option></options>");

    // -cf alone supplies both directories and the output format.
    String report = CompareDirs.runComparison(new String[] {"-cf", cfg.toString()}, null);

    assertTrue(report.contains("{\"M\": \"x.xml\"}"), report);
  }
}
