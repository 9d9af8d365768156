/*
 * Checks the line-level three-way merge and the status the directory three-way comparator gives
 * each file. The first test calls LineMerge directly. The second builds base, first and second
 * directories in a JUnit temporary folder and runs ThreeWayComparator over them. It then flattens
 * the resulting MergeDiff list into one string of name, status code and result code per entry.
 */
package ro.dalvetec.diff.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.diff.dirs.threeway.ThreeWayComparator;
import ro.dalvetec.diff.factory.DiffInfo;

/**
 * The 3-way statuses and the line merge they rest on.
 */
class ThreeWayMergeTest {

  @TempDir
  Path tmp;

  /**
   * Changes on different lines merge; changes of the same line conflict.
   */
  @Test
  void lineMergeKeepsBothChangesOrConflicts() {
    assertEquals("A\nb\nC\n", LineMerge.merge("a\nb\nc\n", "A\nb\nc\n", "a\nb\nC\n"));
    assertNull(LineMerge.merge("a\nb\n", "x\nb\n", "y\nb\n"));
  }

  /**
   * Each kind of change gets its status and resolution: mergeable edits and incoming changes are
   * applied, edits of the same line conflict, local additions are left alone.
   */
  @Test
  void statusesAndResolutions() throws Exception {
    Path base = Files.createDirectories(tmp.resolve("base"));
    Path first = Files.createDirectories(tmp.resolve("first"));
    Path second = Files.createDirectories(tmp.resolve("second"));
    Files.writeString(base.resolve("m.txt"), "1\n2\n3\n");
    Files.writeString(first.resolve("m.txt"), "one\n2\n3\n");
    Files.writeString(second.resolve("m.txt"), "1\n2\nthree\n");
    Files.writeString(base.resolve("c.txt"), "c\n");
    Files.writeString(first.resolve("c.txt"), "c1\n");
    Files.writeString(second.resolve("c.txt"), "c2\n");
    Files.writeString(first.resolve("mine.txt"), "m");

    // The arguments are first, second and base, followed by options left null or zero.
    List<MergeDiff> diffs = new ThreeWayComparator().compare(first.toFile(), second.toFile(), base.toFile(),
        null, 0, null, new DiffInfo());

    assertEquals(3, diffs.size());
    // The expected string also fixes the output order c.txt, m.txt, mine.txt, so the comparator's
    // ordering is checked too.
    assertEquals("c.txt:9:4 m.txt:12:0 mine.txt:1:1", describe(diffs));
  }

  /**
   * Keeps only the part of each path after the last '/' and joins entries as name:status:result.
   * The space is skipped before the first entry.
   */
  private static String describe(List<MergeDiff> diffs) {
    StringBuilder sb = new StringBuilder();
    for (MergeDiff d : diffs) {
      String path = d.getFirstUrl().getPath();
      sb.append(sb.length() > 0 ? " " : "").append(path.substring(path.lastIndexOf('/') + 1))
          .append(':').append(d.getStatusCode()).append(':').append(d.getResultCode());
    }
    return sb.toString();
  }
}
