/*
 * Starts the Diff Files window with a third path as the ancestor and checks how each difference is
 * typed against it. It also checks that a missing ancestor leaves an error status instead of a
 * two-way comparison. Results are read on the event thread once the background comparison has
 * finished.
 */
package ro.dalvetec.diff.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.diff.text.DiffEntry;

/**
 * The Diff Files window given an ancestor marks each difference by the side that made it.
 */
class DiffFilesThreeWayTest {

  @TempDir
  Path tmp;

  @Test
  void differencesAreMarkedAgainstTheAncestor() throws Exception {
    String left = Files.writeString(tmp.resolve("l.txt"), "L\nX\n3\n4\n").toString();
    String right = Files.writeString(tmp.resolve("r.txt"), "1\nY\n3\nR\n").toString();
    String ancestor = Files.writeString(tmp.resolve("a.txt"), "1\n2\n3\n4\n").toString();
    DiffFilesMainFrame[] frame = new DiffFilesMainFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      String[] args = {left, right, ancestor};
      frame[0] = (DiffFilesMainFrame) new DiffFilesFrameDescriptor().createMainWindow(() -> { }, null, null, args);
      frame[0].processArguments(args);
      frame[0].setVisible(true);
    });
    List<String> types = new ArrayList<>();
    // Stops at the first poll that yields entries. Each entry is recorded as its type followed by
    // its range.
    for (int i = 0; i < 50 && types.isEmpty(); i++) {
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() -> {
        for (DiffEntry d : frame[0].getComparePanel().getDifferences()) {
          types.add(d.getType() + " " + d);
        }
      });
    }
    SwingUtilities.invokeAndWait(frame[0]::dispose);
    assertEquals("[OUTGOING [0,1) -> [0,1), CONFLICT [2,3) -> [2,3), INCOMING [6,7) -> [6,7)]", types.toString());
  }

  /** A missing ancestor is reported, and the two sides are not compared without it. */
  @Test
  void missingAncestorStaysReported() throws Exception {
    String left = Files.writeString(tmp.resolve("l.txt"), "1\n").toString();
    String right = Files.writeString(tmp.resolve("r.txt"), "2\n").toString();
    String[] args = {left, right, tmp.resolve("nope.txt").toString()};
    DiffFilesMainFrame[] frame = new DiffFilesMainFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      frame[0] = (DiffFilesMainFrame) new DiffFilesFrameDescriptor().createMainWindow(() -> { }, null, null, args);
      frame[0].processArguments(args);
      frame[0].setVisible(true);
    });
    // A fixed 1.5 s wait is used because no difference ever appears to poll for.
    Thread.sleep(1500);
    String[] status = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      status[0] = frame[0].getComparePanel().getComparisonStatus();
      frame[0].dispose();
    });
    // The status must start with "Error: " and name the missing file.
    assertTrue(status[0].startsWith("Error: ") && status[0].contains("nope.txt"), status[0]);
  }
}
