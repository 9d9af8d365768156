/*
 * Starts the program with no file, opens File > New > New file... through click, and works the
 * template chooser that appears. It selects the first template of the last category in the tree
 * and confirms. It then names the new file n.xml in the temporary directory through the file
 * chooser. Finally it checks that the file exists on disk and that an editor tab is titled n.xml.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File &gt; New &gt; New file in the main window.
 */
class NewDocumentTest {

  @TempDir
  Path dir;

  /** The main window. */
  private final MainWindowDriver main = new MainWindowDriver();

  @AfterEach
  void close() throws Exception {
    main.close();
  }

  /**
   * The document is created from the template chosen, under "New document", in the file named,
   * and opened.
   */
  @Test
  void createsAndOpensTheDocument() throws Exception {
    main.start();
    main.click("File", "New", "New file...");
    Window dialog = MainWindowDriver.waitWindow(".TemplateChooserDialog");
    // The first tree in the dialog holds the template categories under its root.
    JTree tree = MainWindowDriver.onEdt(() -> MainWindowDriver.find(dialog, JTree.class).get(0));
    SwingUtilities.invokeAndWait(() -> {
      TreeModel model = tree.getModel();
      // The last child of the root is taken as the category, and the assertion below checks its
      // shown text.
      Object category = model.getChild(model.getRoot(), model.getChildCount(model.getRoot()) - 1);
      // The category shows its text, not its message key.
      assertEquals("New document", category.toString());
      // The path root > category > first template selects that template; Ok is clicked in the same
      // event-thread task.
      tree.setSelectionPath(new TreePath(new Object[] {model.getRoot(), category, model.getChild(category, 0)}));
      for (JButton b : MainWindowDriver.find(dialog, JButton.class)) {
        if ("Ok".equalsIgnoreCase(b.getText())) {
          b.doClick();
        }
      }
    });
    File created = dir.resolve("n.xml").toFile();
    // choose polls for the file chooser that Ok opens and approves n.xml; the extra flush runs
    // events posted while the file is created and opened.
    MainWindowDriver.choose(created);
    MainWindowDriver.flush();
    assertTrue(created.exists());
    String tab = MainWindowDriver.onEdt(() -> {
      // Searches every tabbed pane in the content pane for a tab titled n.xml, returning null if
      // none so the assertEquals below fails.
      for (JTabbedPane tabs : MainWindowDriver.find(main.frame.getContentPane(), JTabbedPane.class)) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
          if ("n.xml".equals(tabs.getTitleAt(i))) {
            return tabs.getTitleAt(i);
          }
        }
      }
      return null;
    });
    assertEquals("n.xml", tab);
  }
}
