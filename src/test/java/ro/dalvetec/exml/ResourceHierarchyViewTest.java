/*
 * Writes a small set of Ant files and opens build.xml in the main window. In that set, build.xml
 * imports common.xml (which imports deep.xml), imports a file that does not exist and includes
 * inc.xml. The test then reads the rows of the Resource Hierarchy/Dependencies tree on the EDT
 * through MainWindowDriver, recording each row as its depth and the last segment of its name.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Resource Hierarchy/Dependencies view of the main window.
 */
class ResourceHierarchyViewTest {

  @TempDir
  Path dir;

  /** The main window. */
  private final MainWindowDriver main = new MainWindowDriver();

  @AfterEach
  void close() throws Exception {
    main.close();
  }

  /**
   * The view shows the modules the selected Ant build file refers, a missing one included.
   */
  @Test
  void showsTheAntImports() throws Exception {
    MainWindowDriver.write(dir, "common.xml", "<project><import file='deep.xml'/></project>");
    MainWindowDriver.write(dir, "deep.xml", "<project/>");
    MainWindowDriver.write(dir, "inc.xml", "<project/>");
    main.start(MainWindowDriver.write(dir, "build.xml", "<project><import file='common.xml'/>"
        + "<import file='missing.xml'/><include file='inc.xml'/></project>"));
    main.showView("Resource_hierarchy_dependencies");
    List<String> rows = MainWindowDriver.onEdt(() -> {
      List<String> names = new ArrayList<>();
      for (JTree tree : MainWindowDriver.find(main.frame.getContentPane(), JTree.class)) {
        // Only the showing tree rooted at build.xml is read; other trees in the content pane are
        // skipped.
        if (tree.isShowing() && String.valueOf(tree.getModel().getRoot()).endsWith("build.xml")) {
          for (int i = 0; i < tree.getRowCount(); i++) {
            String row = String.valueOf(tree.getPathForRow(i).getLastPathComponent());
            // The path count is the depth, so deep.xml under common.xml under build.xml gives
            // "3:deep.xml". Since getRowCount counts only visible rows, the expected list also
            // needs common.xml expanded.
            names.add(tree.getPathForRow(i).getPathCount() + ":" + row.substring(row.lastIndexOf('/') + 1));
          }
        }
      }
      return names;
    });
    assertEquals(List.of("1:build.xml", "2:common.xml", "3:deep.xml", "2:missing.xml", "2:inc.xml"), rows);
  }
}
