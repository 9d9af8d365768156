/*
 * Opens a diff: location in an EditorArea and checks the DiffEditor tab it creates. The diff URL
 * is built from a CompareFilesDescriptor of two temporary files that differ in one element value.
 * The URL is opened on the event thread, and the editor is read only after the queued loads have
 * run.
 */
package ro.dalvetec.exml.editor.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.EditorArea;

/**
 * The comparison tab the editor area opens for a "diff:" location.
 */
class DiffEditorTest {

  @TempDir
  Path tmp;

  /**
   * A "diff:" location opens a comparison tab titled after its files, whose Compare page shows
   * their difference.
   */
  @Test
  void diffLocationOpensComparison() throws Exception {
    // The files differ only in the text of b, so exactly one difference is expected.
    URL left = Files.writeString(tmp.resolve("a.xml"), "<a><b>1</b></a>").toUri().toURL();
    URL right = Files.writeString(tmp.resolve("b.xml"), "<a><b>2</b></a>").toUri().toURL();
    URL diffUrl = DiffUrls.buildDiffUrl(new CompareFilesDescriptor(null, left, null, right, null, false));
    // A side parameter added with false reads back as Boolean.FALSE, not as null.
    assertEquals(Boolean.FALSE, DiffUrls.getSide(DiffUrls.addSideParameter(diffUrl, false)));
    EditorArea area = new EditorArea();
    SwingUtilities.invokeAndWait(() -> {
      try {
        area.open(diffUrl);
      } catch (java.io.IOException e) {
        throw new IllegalStateException(e);
      }
    });
    DiffEditor editor = (DiffEditor) area.getComponentAt(0);
    // The files load on the event queue: wait for both queued loads.
    SwingUtilities.invokeAndWait(() -> { });
    // Each empty invokeAndWait returns only after the events queued before it have run.
    SwingUtilities.invokeAndWait(() -> { });
    // The tab title joins the two file names with a two-way arrow.
    assertEquals("a.xml \u2194 b.xml", area.getTitleAt(0));
    assertTrue(editor.getEditorPage("Compare") instanceof ComparePage);
    assertEquals(1, editor.getDiffPanel().getDifferences().size());
    // The descriptor kept by the editor still names the left file given at build time.
    assertEquals(left, editor.getDescriptor().getLeftUrl());
  }
}
