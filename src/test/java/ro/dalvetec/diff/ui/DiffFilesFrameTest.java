/*
 * Starts the Diff Files window through DiffFilesFrameDescriptor with file paths as arguments and
 * inspects its compare panel. Creating the window, processing the arguments and showing it happen
 * in one event-thread task. The test then polls the panel until the background comparison reports
 * differences. It reads the results on the event thread before disposing the frame.
 */
package ro.dalvetec.diff.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Diff Files window started through its descriptor with two files as arguments.
 */
class DiffFilesFrameTest {

  @TempDir
  Path tmp;

  /**
   * Two XML files given as arguments are compared in the XML editors, which show their difference,
   * and nothing is reported on the error stream.
   */
  @Test
  void xmlFilesAreComparedInXmlEditors() throws Exception {
    String left = Files.writeString(tmp.resolve("l.xml"), "<a><b>1</b></a>").toString();
    String right = Files.writeString(tmp.resolve("r.xml"), "<a><b>2</b></a>").toString();
    DiffFilesMainFrame[] frame = new DiffFilesMainFrame[1];
    // System.err is redirected into a buffer while the files load, so parser messages such as
    // "[Fatal Error]" can be detected. The finally block puts the original stream back even if a
    // step throws.
    PrintStream stdErr = System.err;
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    System.setErr(new PrintStream(err, true));
    String diffs = "";
    try {
      SwingUtilities.invokeAndWait(() -> {
        String[] args = {left, right};
        frame[0] = (DiffFilesMainFrame) new DiffFilesFrameDescriptor().createMainWindow(() -> { }, null, null, args);
        // The same argument array goes to both createMainWindow and processArguments.
        frame[0].processArguments(args);
        frame[0].setVisible(true);
      });
      // Stops once the differences string is longer than the empty "[]".
      for (int i = 0; i < 50 && diffs.length() < 3; i++) {
        Thread.sleep(100);
        String[] d = new String[1];
        SwingUtilities.invokeAndWait(() -> d[0] = frame[0].getComparePanel().getDifferences().toString());
        diffs = d[0];
      }
    } finally {
      System.setErr(stdErr);
    }
    assertFalse(err.toString().contains("[Fatal Error]"), err.toString());
    DiffEditorInterface[] editor = new DiffEditorInterface[1];
    SwingUtilities.invokeAndWait(() -> {
      editor[0] = frame[0].getComparePanel().getLeftEditor();
      frame[0].dispose();
    });
    // The left editor must be the XML editor for these .xml files and must hold the left file's
    // text.
    assertTrue(editor[0] instanceof DiffXmlEditor, String.valueOf(editor[0]));
    assertEquals("<a><b>1</b></a>", editor[0].getText());
    // [6,7) is the changed digit at offset 6 on both sides.
    assertEquals("[[6,7) -> [6,7)]", diffs);
  }

  /**
   * A read-only option given with two files is kept: the right editor is not editable.
   */
  @Test
  void readOnlyOptionIsKeptForTwoFiles() throws Exception {
    String left = Files.writeString(tmp.resolve("l.txt"), "1\n").toString();
    String right = Files.writeString(tmp.resolve("r.txt"), "2\n").toString();
    // -rightReadOnly follows the two file paths.
    String[] args = {left, right, "-rightReadOnly"};
    DiffFilesMainFrame[] frame = new DiffFilesMainFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      frame[0] = (DiffFilesMainFrame) new DiffFilesFrameDescriptor().createMainWindow(() -> { }, null, null, args);
      frame[0].processArguments(args);
      frame[0].setVisible(true);
    });
    boolean[] editable = new boolean[2];
    int[] diffs = new int[1];
    // Stops once at least one difference exists, meaning both files have been loaded and compared.
    for (int i = 0; i < 50 && diffs[0] == 0; i++) {
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() -> diffs[0] = frame[0].getComparePanel().getDifferences().size());
    }
    // The flags are applied by a task queued after the one that loads the files.
    SwingUtilities.invokeAndWait(() -> { });
    SwingUtilities.invokeAndWait(() -> {
      editable[0] = frame[0].getComparePanel().isLeftEditable();
      editable[1] = frame[0].getComparePanel().isRightEditable();
      frame[0].dispose();
    });
    // Only the right side is locked; the left stays editable.
    assertTrue(editable[0]);
    assertFalse(editable[1]);
  }
}
