/*
 * Round-trips a two-way directory comparison through the loadable XML report. TwoWayComparator
 * builds the tree, and CompareDirs.getComparisonReportAsXMLFLO writes it with details and a
 * TimeSpan. DiffReportReader.loadReport then reads the file back into ReportData, whose counts,
 * mode, filters and timestamps are checked.
 */
package ro.dalvetec.diff.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.script.CompareDirs;
import ro.dalvetec.diff.script.TimeSpan;
import ro.dalvetec.diff.ui.copy.DiffNode;
import ro.dalvetec.diff.ui.copy.TwoWayComparator;

/**
 * Loading a saved directory comparison report into the Compare Directories window.
 */
class DiffReportReaderTest {

  @TempDir
  Path tmp;

  /**
   * A report saved for loading gives back the tree, its counts, the filters and the mode.
   */
  @Test
  void loadsSavedReport() throws Exception {
    File a = Files.createDirectories(tmp.resolve("A")).toFile();
    File b = Files.createDirectories(tmp.resolve("B")).toFile();
    Files.writeString(a.toPath().resolve("x.xml"), "<a>1</a>");
    Files.writeString(b.toPath().resolve("x.xml"), "<a>2</a>");
    Files.writeString(a.toPath().resolve("only1.txt"), "1");
    Files.writeString(b.toPath().resolve("only2.txt"), "2");
    // The comparison runs with mode 1, which comparisonMode must give back.
    DiffNode root = new TwoWayComparator().compare(a, b, null, 1, null, new DiffInfo());
    // The last four details must come back unchanged and in order as data.filters, the empty
    // string included.
    String[] details = {"1", "false", "*.xml,*.txt", "*", "", ".git"};
    String xml = CompareDirs.getComparisonReportAsXMLFLO(root, a.getAbsolutePath(), b.getAbsolutePath(),
        new DiffInfo().getAsDiffOptions(true), details, new TimeSpan(Instant.now(), Instant.now(), "tester"));
    File report = Files.writeString(tmp.resolve("r.xml"), xml).toFile();

    DiffReportReader.ReportData data = DiffReportReader.loadReport(report, a, b, false);

    assertNotNull(data);
    // One modified file and one file on each side only, as built above.
    assertEquals("1 1 1", data.statistics.modifiedCount + " " + data.statistics.leftOnlyCount + " "
        + data.statistics.rightOnlyCount);
    assertEquals(1, data.comparisonMode);
    assertArrayEquals(new String[] {"*.xml,*.txt", "*", "", ".git"}, data.filters);
    assertNotNull(data.timestamps);
  }
}
