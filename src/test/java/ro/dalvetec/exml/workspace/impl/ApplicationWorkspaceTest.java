package ro.dalvetec.exml.workspace.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.EditorArea;

/**
 * The workspace plugins get from the main window opens, saves and deletes documents.
 */
class ApplicationWorkspaceTest {

  @AfterEach
  void forgetApplication() {
    Application.setInstance(null);
  }

  /**
   * A document that cannot be read is reported under "Errors"; one that can opens in the editor
   * area; saving all goes to the saver; deleting removes the file.
   */
  @Test
  void openSaveAndDelete(@TempDir Path dir) throws Exception {
    List<String> results = new ArrayList<>();
    Application.setInstance(new Application() {
      @Override
      public void addResult(String tabTitle, String message) {
        results.add(tabTitle + ": " + message);
      }
    });
    EditorArea editorArea = new EditorArea();
    int[] saved = new int[1];
    ApplicationWorkspace workspace = new ApplicationWorkspace(editorArea, () -> saved[0]++, null);

    File missing = dir.resolve("missing.txt").toFile();
    assertFalse(workspace.open(missing.toURI().toURL()));
    assertEquals(1, results.size());
    assertTrue(results.get(0).startsWith("Errors: Could not open the specified URL due to: "), results.get(0));

    File file = dir.resolve("a.txt").toFile();
    Files.write(file.toPath(), "text".getBytes(StandardCharsets.UTF_8));
    assertTrue(workspace.open(file.toURI().toURL()));
    assertEquals(1, editorArea.getTabCount());

    workspace.saveAll();
    assertEquals(1, saved[0]);
    workspace.delete(file.toURI().toURL());
    assertFalse(file.exists());
  }

  /**
   * A missing XML document is answered with false and reported under "Errors", as a missing text
   * file is.
   */
  @Test
  void missingXmlIsReported(@TempDir Path dir) throws Exception {
    List<String> results = new ArrayList<>();
    Application.setInstance(new Application() {
      @Override
      public void addResult(String tabTitle, String message) {
        results.add(tabTitle + ": " + message);
      }
    });
    ApplicationWorkspace workspace = new ApplicationWorkspace(new EditorArea(), () -> { }, null);

    assertFalse(workspace.open(dir.resolve("missing.xml").toUri().toURL()));
    assertEquals(1, results.size());
    assertTrue(results.get(0).startsWith("Errors: Could not open the specified URL due to: "), results.get(0));
  }
}
