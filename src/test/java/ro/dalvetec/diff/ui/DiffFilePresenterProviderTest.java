/*
 * Checks that the presenter from DiffFilePresenterProvider opens a Compare Files window on two
 * URLs and finds their one difference. compareUrls is called on the event thread and returns a
 * FocusableView that is a DiffFilesMainFrame.
 */
package ro.dalvetec.diff.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The files comparison offered to other code.
 */
class DiffFilePresenterProviderTest {

  @TempDir
  Path tmp;

  /**
   * Comparing two URLs opens the Compare Files window on them.
   */
  @Test
  void compareUrlsOpensTheWindow() throws Exception {
    URL left = Files.writeString(tmp.resolve("l.xml"), "<a><b>1</b></a>").toUri().toURL();
    URL right = Files.writeString(tmp.resolve("r.xml"), "<a><b>2</b></a>").toUri().toURL();
    FocusableView[] view = new FocusableView[1];
    SwingUtilities.invokeAndWait(() -> view[0] = DiffFilePresenterProvider.getPresenter().compareUrls(left, right));
    DiffFilesMainFrame frame = (DiffFilesMainFrame) view[0];
    String diffs = "";
    // Polls up to 50 times, 100 ms apart, until the string is longer than the empty list "[]".
    for (int i = 0; i < 50 && diffs.length() < 3; i++) {
      Thread.sleep(100);
      String[] d = new String[1];
      SwingUtilities.invokeAndWait(() -> d[0] = frame.getComparePanel().getDifferences().toString());
      diffs = d[0];
    }
    SwingUtilities.invokeAndWait(frame::dispose);
    // Offset 6 of "<a><b>1</b></a>" is the digit, so the single difference is that one character
    // on both sides.
    assertEquals("[[6,7) -> [6,7)]", diffs);
  }
}
