/*
 * Starts the program on a map with one topicref and sets a templates folder in its options. It
 * then drives the DITA Maps Manager through its tree, toolbar and context menu from the test
 * thread. Clicks that open a modal dialog are queued with invokeLater, because invokeAndWait would
 * block until the dialog closed; the test then polls for the dialog with waitFor and answers it.
 * After each action it polls the map file until the change is written, and then compares the whole
 * file with white space between elements removed.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DITA Maps Manager's actions: the link with the editor, Change root map and Insert topicref
 * hierarchy.
 */
class DitaMapsManagerActionsTest {

  /**
   * With a map open, the linker follows the map tree, Change root map opens its dialog, New topic
   * makes a topic from a template and refers to it, and an outline inserted under the selected
   * topicref makes its topics and refers to them, nested as written.
   */
  @Test
  void mapsManagerActions(@TempDir Path dir) throws Exception {
    File map = dir.resolve("m.ditamap").toFile();
    Files.write(map.toPath(), "<map><topicref href=\"a.dita\"/></map>".getBytes(StandardCharsets.UTF_8));
    Path templates = Files.createDirectories(dir.resolve("tpl"));
    Files.write(templates.resolve("topic.dita"), "<topic id=\"t\"><title/></topic>".getBytes(StandardCharsets.UTF_8));
    // Passing the map path makes the program open the map in the Maps Manager.
    Oxygen.main(new String[] {map.getAbsolutePath()});
    JFrame main = null;
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && f.getClass().getName().endsWith(".EditorMainFrame")) {
        main = (JFrame) f;
      }
    }
    assertNotNull(main, "main window");
    // The program runs in its own class loader.
    Object options = Class.forName("ro.dalvetec.exml.options.Options", true, main.getClass().getClassLoader())
        .getMethod("getInstance").invoke(null);
    // Adds the temporary templates folder, so topic.dita is offered in the template chooser.
    options.getClass().getMethod("setStringArrayProperty", String.class, String[].class)
        .invoke(options, "user.custom.templates.directories", new String[] {templates.toString()});
    Container manager = (Container) DitaMapsManagerTest.find(main, "MapManagerPanel");
    JTree tree = (JTree) DitaMapsManagerTest.find(manager, "DitaMapTree");
    // Called by reflection, since the panel's class belongs to the program's loader.
    JPopupMenu menu = (JPopupMenu) manager.getClass().getMethod("getContextMenu").invoke(manager);
    try {
      // The map-to-editor linker is found among the tree's selection listeners by its class name.
      assertTrue(Arrays.stream(tree.getTreeSelectionListeners())
          .anyMatch(l -> l.getClass().getName().contains("MapEditorLinker")));
      SwingUtilities.invokeLater(() -> DitaMapsManagerTest.button(manager, "Change root map").doClick());
      // waitFor runs on the test thread when the method reference is evaluated; only dispose runs
      // on the event thread.
      SwingUtilities.invokeAndWait(waitFor(w -> w.getClass().getName().endsWith(".ChangeRootMapDialog"))::dispose);

      // New topic, from the template, referred from the map.
      SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(0));
      SwingUtilities.invokeLater(() -> item(menu, "New topic...").doClick());
      chooseTemplate();
      // Polls up to 50 times at 100 ms, about five seconds; a timeout shows up as a mismatch in
      // the assertion after it.
      for (int i = 0; i < 50 && !DitaMapsManagerTest.read(map).contains("topic.dita"); i++) {
        Thread.sleep(100);
      }
      assertEquals("<map><topicref href=\"a.dita\"/><topicref href=\"topic.dita\"/></map>",
          DitaMapsManagerTest.read(map));

      // Row 1 is the a.dita topicref, so the outline goes inside it.
      SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(1));
      SwingUtilities.invokeLater(() -> item(menu, "Insert topicref hierarchy...").doClick());
      Window outline = waitFor(w -> DitaMapsManagerTest.find(w, "JTextArea") != null);
      // The tab before Details makes it a child of Intro, so the result nests a.dita, Intro.dita,
      // Details.dita.
      SwingUtilities.invokeAndWait(() -> {
        ((JTextArea) DitaMapsManagerTest.find(outline, "JTextArea")).setText("Intro\n\tDetails");
        ((JButton) DitaMapsManagerTest.find(outline, "JButton")).doClick();
      });
      // Each outline line becomes a topic made from a template, so the chooser opens again.
      chooseTemplate();
      for (int i = 0; i < 50 && !DitaMapsManagerTest.read(map).contains("Details"); i++) {
        Thread.sleep(100);
      }
      assertEquals("<map><topicref href=\"a.dita\"><topicref href=\"Intro.dita\"><topicref href=\"Details.dita\"/>"
          + "</topicref></topicref><topicref href=\"topic.dita\"/></map>", DitaMapsManagerTest.read(map));
      // The new topics are written next to the map.
      assertTrue(Files.exists(dir.resolve("Details.dita")));
    } finally {
      SwingUtilities.invokeAndWait(main::dispose);
    }
  }

  /**
   * Chooses the test's template in the "Choose a file template" dialog.
   */
  private static void chooseTemplate() throws Exception {
    Window chooser = waitFor(w -> w.getClass().getName().endsWith(".TemplateChooserDialog"));
    SwingUtilities.invokeAndWait(() -> {
      JTree templatesTree = tree(chooser);
      // getRowCount is read on every pass, so rows revealed by one expansion are themselves
      // expanded later in the same loop.
      for (int row = 0; row < templatesTree.getRowCount(); row++) {
        templatesTree.expandRow(row);
      }
      for (int row = 0; row < templatesTree.getRowCount(); row++) {
        // Every matching row is selected in turn, so the last one whose label ends with "topic"
        // stays selected.
        if (String.valueOf(templatesTree.getPathForRow(row).getLastPathComponent()).endsWith("topic")) {
          templatesTree.setSelectionRow(row);
        }
      }
    });
    // pressOk is reached by reflection, since the dialog's class is in the program's loader, and
    // it is called from the test thread.
    chooser.getClass().getMethod("pressOk").invoke(chooser);
  }

  /**
   * Depth-first search for the first JTree below the container; null when there is none.
   */
  private static JTree tree(Container parent) {
    for (java.awt.Component c : parent.getComponents()) {
      JTree found = c instanceof JTree ? (JTree) c : c instanceof Container ? tree((Container) c) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Looks only at the menu's direct items; a missing item fails the test with its text.
   */
  private static JMenuItem item(JPopupMenu menu, String text) {
    for (java.awt.Component c : menu.getComponents()) {
      if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
        return (JMenuItem) c;
      }
    }
    throw new AssertionError(text);
  }

  /**
   * @return The shown window the test accepts, waited for.
   */
  private static Window waitFor(Predicate<Window> test) throws InterruptedException {
    // Sleeps before each scan, so the wait lasts up to 50 × 200 ms, ten seconds, before it fails.
    for (int i = 0; i < 50; i++) {
      Thread.sleep(200);
      for (Window w : Window.getWindows()) {
        if (w.isVisible() && test.test(w)) {
          return w;
        }
      }
    }
    throw new AssertionError("no window");
  }
}
