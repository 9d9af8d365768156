/*
 * Exercises the Compare Directories window and the copy machinery under it. The first test builds
 * the window through its descriptor on the Swing event thread and opens two directory URLs. It
 * then polls the tree table until the background comparison fills it. The second test compares
 * directories with TwoWayComparator directly and filters the tree with ModificationsOnlyTreeModel.
 * It then copies a left-only node with DiffCopier and records the count updates through a
 * DiffCountsListener.
 */
package ro.dalvetec.diff.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.diff.ui.copy.DiffCopier;
import ro.dalvetec.diff.ui.copy.DiffNode;
import ro.dalvetec.diff.ui.copy.DiffTreeModel;
import ro.dalvetec.diff.ui.copy.ModificationsOnlyTreeModel;
import ro.dalvetec.diff.ui.copy.TwoWayComparator;
import ro.dalvetec.ui.ProgressListener;

/**
 * The Compare Directories window: its comparison, its tree models and the copy of a change.
 */
class DiffDirectoriesFrameTest {

  @TempDir
  Path tmp;

  /**
   * The window started through its descriptor compares two directories given as arguments and
   * shows one row per difference under the directories it compared.
   */
  @Test
  void windowComparesArguments() throws Exception {
    File a = Files.createDirectories(tmp.resolve("A")).toFile();
    File b = Files.createDirectories(tmp.resolve("B")).toFile();
    Files.writeString(a.toPath().resolve("x.xml"), "<a>1</a>");
    Files.writeString(b.toPath().resolve("x.xml"), "<a>2</a>");
    Files.writeString(a.toPath().resolve("only1.txt"), "1");
    Files.writeString(b.toPath().resolve("only2.txt"), "2");
    // One-element arrays let the event-thread lambdas hand values back to the test thread.
    DiffDirectoriesMainFrame[] frame = new DiffDirectoriesMainFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      frame[0] = (DiffDirectoriesMainFrame) new DiffDirectoriesFrameDescriptor().createMainWindow(
          () -> { }, null, null, new String[0]);
      try {
        // The first open fills the left side and the second the right, as the chooser checks below
        // expect.
        frame[0].open(a.toURI().toURL());
        frame[0].open(b.toURI().toURL());
      } catch (java.io.IOException e) {
        throw new IllegalStateException(e);
      }
      frame[0].setVisible(true);
    });
    int rows = 0;
    // Polls up to 100 times, 100 ms apart, until three rows show: the modified x.xml and one file
    // on each side. The row count is read on the event thread.
    for (int i = 0; i < 100 && rows < 3; i++) {
      Thread.sleep(100);
      int[] r = new int[1];
      SwingUtilities.invokeAndWait(() -> r[0] = frame[0].getTreeTable().getRowCount());
      rows = r[0];
    }
    File[] dirs = new File[2];
    SwingUtilities.invokeAndWait(() -> {
      dirs[0] = frame[0].getLeftChooser().getDirectory();
      dirs[1] = frame[0].getRightChooser().getDirectory();
      frame[0].dispose();
    });
    // The window lists only the differences, so the identical files add no rows here. The two
    // choosers must hold the opened directories in order.
    assertEquals(3, rows);
    assertEquals(a, dirs[0]);
    assertEquals(b, dirs[1]);
  }

  /**
   * Copying a file found only on the left creates it on the right; only the modifications are
   * left in the view of the differences.
   */
  @Test
  void copyLeftOnlyFile() throws Exception {
    File a = Files.createDirectories(tmp.resolve("A")).toFile();
    File b = Files.createDirectories(tmp.resolve("B")).toFile();
    Files.writeString(a.toPath().resolve("only1.txt"), "one");
    Files.writeString(a.toPath().resolve("same.txt"), "s");
    Files.writeString(b.toPath().resolve("same.txt"), "s");
    // A is compared as the left side and B as the right.
    DiffNode root = new TwoWayComparator().compare(a, b, null, 0, null, null);
    DiffTreeModel full = new DiffTreeModel(root);
    // same.txt is identical on both sides, so the modifications-only view keeps just only1.txt.
    assertEquals(1, new ModificationsOnlyTreeModel(full, root).getChildCount(root));
    // Index 0 must be only1.txt for the copy below to create only1.txt in B.
    DiffNode only1 = root.getChildren().get(0);
    // Slot 0 counts removeFirst calls. Slots 1 and 2 add 1 for each increment and subtract 1 for
    // each decrement.
    int[] events = new int[3];
    DiffCountsListener counts = new DiffCountsListener() {
      @Override
      public void removeFirst() {
        events[0]++;
      }

      @Override
      public void updateSecond(boolean increment) {
        events[1] += increment ? 1 : -1;
      }

      @Override
      public void updateThird(boolean increment) {
        events[2] += increment ? 1 : -1;
      }

      @Override
      public void reset(int first, int second, int third) {
      }
    };
    // showError returns 0 without showing anything, so the copy never waits on a dialog.
    ProgressListener progress = new ProgressListener() {
      @Override
      protected int showError(String str, String errorResource) {
        return 0;
      }
    };
    // Copies only1 across to B.
    DiffCopier.copyAll(new DiffNode[] {only1}, true, progress, new java.util.ArrayList<>(), counts);
    assertEquals("one", Files.readString(b.toPath().resolve("only1.txt")));
    // The copy decrements the count behind updateSecond once, giving -1. The node's state becomes
    // SAME.
    assertEquals(-1, events[1]);
    assertEquals(DiffNode.SAME, only1.getState());
  }
}
