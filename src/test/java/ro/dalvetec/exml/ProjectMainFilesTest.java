/*
 * Starts the program with no file and takes the first popup item of the first showing tree that
 * has a popup menu. It clicks that item later, so a modal dialog can open without blocking the
 * test thread. It then waits for a window whose class name ends with .MainFilesDialog and checks
 * the window's title.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The main files action of the Project view.
 */
class ProjectMainFilesTest {

  /** The main window. */
  private final MainWindowDriver main = new MainWindowDriver();

  @AfterEach
  void close() throws Exception {
    main.close();
  }

  /**
   * The context menu of the project opens the Enable main files dialog.
   */
  @Test
  void contextMenuOpensTheMainFilesDialog() throws Exception {
    main.start();
    JMenuItem enable = MainWindowDriver.onEdt(() -> {
      for (JTree tree : MainWindowDriver.find(main.frame.getContentPane(), JTree.class)) {
        if (tree.isShowing() && tree.getComponentPopupMenu() != null) {
          // Only the first component of the popup is taken, cast to JMenuItem.
          return (JMenuItem) tree.getComponentPopupMenu().getComponent(0);
        }
      }
      return null;
    });
    assertNotNull(enable, "Project context menu");
    SwingUtilities.invokeLater(enable::doClick);
    Window dialog = MainWindowDriver.waitWindow(".MainFilesDialog");
    assertEquals("Enable main files", ((Dialog) dialog).getTitle());
    // Disposing the dialog before @AfterEach closes the frame leaves no window for later tests to
    // find.
    SwingUtilities.invokeAndWait(dialog::dispose);
  }
}
