/*
 * Drives a ComparisonFilesView on the Swing event thread over small files written to a JUnit
 * temporary directory. It reads the differences, the editability and text of the two editors, and
 * the result of saving. Each test gathers what it sees inside invokeAndWait into an
 * AtomicReference. It then asserts on the test thread once the event thread returns.
 */
package ro.dalvetec.diff.ui.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.diff.DiffType;

/**
 * The files comparison panel of the Compare Files window.
 */
class ComparisonFilesViewTest {

  @TempDir
  Path tmp;

  /**
   * Two XML files show one difference; copying it from right to left makes them equal; with an
   * ancestor the right side is read-only.
   */
  @Test
  void comparesAndCopiesChanges() throws Exception {
    // The two files differ in one character. In <a><b>1</b></a> the digit sits at offset 6, which
    // gives the expected interval [6,7) on both sides.
    URL left = Files.writeString(tmp.resolve("l.xml"), "<a><b>1</b></a>").toUri().toURL();
    URL right = Files.writeString(tmp.resolve("r.xml"), "<a><b>2</b></a>").toUri().toURL();
    AtomicReference<String> result = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      ComparisonFilesView view = new ComparisonFilesView(null, DiffType.COMPARE, true);
      view.openURLs(left, right, null, null);
      // The string is built in call order, so each space-separated field of the expected string
      // belongs to one step: the difference list, then right editability, then left text after the
      // copy, then the remaining count, then editability and three-way mode with an ancestor.
      StringBuilder sb = new StringBuilder(view.getDifferences().toString());
      sb.append(' ').append(view.getRightEditor().isEditable());
      // copyCurrentChange(false) copies the selected difference from right to left. After it the
      // left text equals the right and no difference remains.
      view.selectDifference(0);
      view.copyCurrentChange(false);
      sb.append(' ').append(view.getLeftEditor().getText()).append(' ').append(view.getDifferences().size());
      // Passing left as the ancestor turns the view into a three-way comparison, in which the
      // right editor reports itself not editable.
      view.openURLs(left, right, left, null);
      sb.append(' ').append(view.getRightEditor().isEditable()).append(' ').append(view.isThreeWay());
      result.set(sb.toString());
    });
    assertEquals("[[6,7) -> [6,7)] true <a><b>2</b></a> 0 false true", result.get());
  }

  /**
   * Saving writes the edited side to its file.
   */
  @Test
  void savesTheEditedSide() throws Exception {
    Path l = Files.writeString(tmp.resolve("l.txt"), "one\n");
    URL right = Files.writeString(tmp.resolve("r.txt"), "two\n").toUri().toURL();
    AtomicReference<Boolean> saved = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      ComparisonFilesView view = new ComparisonFilesView(null, DiffType.COMPARE, true);
      try {
        view.openURLs(l.toUri().toURL(), right, null, null);
      } catch (java.net.MalformedURLException e) {
        throw new IllegalStateException(e);
      }
      // Character differences: each is copied until the sides are equal.
      for (int i = 0; i < 10 && !view.getDifferences().isEmpty(); i++) {
        // Copying changes the differences, so index 0 is selected again on each pass. The bound of
        // ten stops the loop if the list never empties.
        view.selectDifference(0);
        view.copyCurrentChange(false);
      }
      // The left editor must be modified before save and unmodified after it. The short-circuit
      // skips save when nothing was copied.
      saved.set(view.getLeftEditor().isModified() && view.save() && !view.getLeftEditor().isModified());
    });
    assertTrue(saved.get());
    // Reading the file back shows that save wrote the left editor's text, not just that it cleared
    // the modified flag.
    assertEquals("two\n", Files.readString(l));
    assertFalse(Files.readString(l).contains("one"));
  }
}
