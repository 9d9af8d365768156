/*
 * Drives UnsavedChangesDialogs.confirmSaveAllOrCancel against a real EditorArea that holds one
 * modified XML file, with the question dialog replaced. The Application singleton is swapped for
 * one whose showComplexQuestionDialog returns the answer field, so each call sees the value set
 * just before it. The previous singleton is restored in finally, so later code gets it back even
 * when an assertion fails. Whether a call saved is told by reading the file on disk afterwards.
 */
package ro.dalvetec.exml.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.EditorAreaManager;
import ro.dalvetec.exml.editor.xmleditor.XmlEditor;

/**
 * The question asked before an operation that ignores unsaved changes.
 */
class UnsavedChangesDialogsTest {

  /**
   * The answer given to the question.
   */
  private int answer;

  /**
   * Cancel stops the operation, No goes on without saving, Yes saves the open documents.
   */
  @Test
  void saveAllOrCancel(@TempDir Path dir) throws Exception {
    File file = dir.resolve("a.xml").toFile();
    // The disk holds <a/>, so a save shows up as the change to <b/>.
    Files.write(file.toPath(), "<a/>".getBytes(StandardCharsets.UTF_8));
    Application previous = Application.getInstance();
    Application.setInstance(new Application() {
      @Override
      public int[] showComplexQuestionDialog(String title, String message, String[] buttonNames,
          int[] buttonIds, String checkboxMessage, int cancelId) {
        // The answer goes back as the only element of the result array.
        return new int[] {answer};
      }
    });
    try {
      EditorArea area = new EditorArea();
      EditorAreaManager manager = new EditorAreaManager(area);
      // Opening and editing run on the event thread; a checked exception from open is rethrown
      // unchecked because the lambda cannot throw it.
      SwingUtilities.invokeAndWait(() -> {
        try {
          area.open(file.toURI().toURL());
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
        ((XmlEditor) area.getComponentAt(0)).setText("<b/>");
      });
      // The "Cancel" button gives NO_OPTION, "No" gives CANCEL_OPTION.
      answer = JOptionPane.NO_OPTION;
      assertFalse(UnsavedChangesDialogs.confirmSaveAllOrCancel(null, manager));
      // No must come before Yes: it returns true yet leaves the file as <a/>, and that can only be
      // observed while the edit is still unsaved.
      answer = JOptionPane.CANCEL_OPTION;
      assertTrue(UnsavedChangesDialogs.confirmSaveAllOrCancel(null, manager));
      assertEquals("<a/>", Files.readString(file.toPath()));
      answer = JOptionPane.YES_OPTION;
      assertTrue(UnsavedChangesDialogs.confirmSaveAllOrCancel(null, manager));
      assertEquals("<b/>", Files.readString(file.toPath()));
      // After Yes the manager also reports nothing left to save.
      assertFalse(manager.hasUnsavedModifications());
    } finally {
      Application.setInstance(previous);
    }
  }
}
