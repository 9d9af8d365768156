/*
 * Exercises the NewProjectDialog singleton. createProject opens the dialog for a fresh
 * StandaloneWorkspaceController, fills in the name and directory on the event thread, and presses
 * OK. The tests then check the written .xpr file, the current project URL in
 * ProjectEditingStateManager and the folders the Project view reads. The dialog and its
 * NewProjectPanel are shared instances, so the empty-directory test restores the subdirectory
 * check box it changes.
 */
package ro.dalvetec.exml.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.EditorAreaManager;
import ro.dalvetec.exml.StandaloneWorkspaceController;
import ro.dalvetec.exml.editor.projecteditingstate.ProjectEditingStateManager;

/**
 * File &gt; New &gt; Project: the dialog creates a project file from the default project template.
 */
class NewProjectDialogTest {

  /**
   * The first template, selected when the dialog opens, name "demo" and a directory create demo.xpr there and make it the
   * current project.
   */
  @Test
  void createsTheProjectFile(@TempDir Path dir) throws Exception {
    NewProjectDialog dialog = createProject("demo", dir);
    File project = dir.resolve("demo.xpr").toFile();
    assertTrue(project.exists());
    assertFalse(dialog.isVisible());
    // The current project is compared with the new file's URL in external form, so the dialog must
    // both write the file and switch to it.
    assertEquals(project.toURI().toURL().toExternalForm(),
        ProjectEditingStateManager.getInstance().getProjectURL().toExternalForm());
    // The projectTree name attribute carries the file name with its extension, "demo.xpr", not the
    // bare project name.
    assertTrue(new String(Files.readAllBytes(project.toPath()), StandardCharsets.UTF_8)
        .contains("<projectTree name=\"demo.xpr\">"));
  }

  /**
   * A project named "R&amp;D" is written as a well-formed project file, so the Project view reads
   * its folder from it.
   */
  @Test
  void projectNameWithAmpersandGivesAReadableProject(@TempDir Path dir) throws Exception {
    createProject("R&D", dir);
    assertTrue(dir.resolve("R&D.xpr").toFile().exists());
    // ProjectTreeController reads its folders from the current project that createProject set.
    // Reading them succeeds only if the file with "&" in its name parses, and the single expected
    // folder is the canonical temporary directory.
    assertArrayEquals(new File[] {dir.toFile().getCanonicalFile()}, new ProjectTreeController().getProjectFiles());
  }

  /**
   * With the subdirectory box checked, a name and an empty directory give no valid location, so the
   * project is not put under the file system root.
   */
  @Test
  void emptyDirectoryIsNoLocation() throws Exception {
    NewProjectPanel panel = NewProjectDialog.getInstance().getTemplateChooser();
    SwingUtilities.invokeAndWait(() -> {
      // The check box state is remembered so the shared panel is left as it was found.
      boolean subdir = panel.getSubdirCheckBox().isSelected();
      try {
        panel.getSubdirCheckBox().setSelected(true);
        panel.setProjectName("demo");
        panel.setProjectDirectory("");
        // An empty directory stays empty instead of being turned into some default path, and with
        // the subdirectory option that leaves no valid location.
        assertEquals("", panel.getProjectDirectory());
        assertFalse(panel.hasValidLocation());
      } finally {
        panel.getSubdirCheckBox().setSelected(subdir);
      }
    });
  }

  /**
   * Opens the New Project dialog, names the project and its directory, and presses OK.
   */
  private static NewProjectDialog createProject(String name, Path dir) throws Exception {
    StandaloneWorkspaceController workspace =
        new StandaloneWorkspaceController(new EditorAreaManager(new EditorArea()));
    NewProjectDialog dialog = NewProjectDialog.getInstance();
    // showDialog blocks while the modal dialog is open, so it is queued and the loop below polls
    // with no time limit until the dialog shows.
    SwingUtilities.invokeLater(() -> dialog.showDialog(workspace));
    while (!dialog.isVisible()) {
      Thread.sleep(50);
    }
    SwingUtilities.invokeAndWait(() -> {
      NewProjectPanel panel = dialog.getTemplateChooser();
      panel.setProjectName(name);
      panel.setProjectDirectory(dir.toString());
      // Fields are set and OK is pressed in one event-thread task; after doOk the dialog is no
      // longer visible, as the first test asserts.
      dialog.doOk();
    });
    return dialog;
  }
}
