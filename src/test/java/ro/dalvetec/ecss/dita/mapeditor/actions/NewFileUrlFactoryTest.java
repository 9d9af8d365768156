/*
 * Exercises creating a new DITA topic for a map: the factory shows a modal template chooser and
 * returns the URL of the file it wrote. The call blocks on the dialog, so it runs in its own
 * thread. Meanwhile the test finds the dialog among the open windows, picks a template on the
 * event dispatch thread and confirms. The template folder is set through a global option, which
 * the test resets at the end.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.StartupInitializer;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.options.Options;

/**
 * A new topic from a template, for a DITA map.
 */
public class NewFileUrlFactoryTest {

  /**
   * A new directory for each test, holding both the template folder and the map folder.
   */
  @TempDir
  Path dir;

  /**
   * The "Choose a file template" dialog offers the DITA templates; the topic is created next to
   * the map, named after the template and made unique.
   */
  @Test
  public void newTopicFromChosenTemplate() throws Exception {
    StartupInitializer.init();
    Path templates = Files.createDirectories(dir.resolve("tpl"));
    Files.writeString(templates.resolve("concept.dita"), "<concept id=\"c\"><title></title></concept>");
    Path maps = Files.createDirectories(dir.resolve("maps"));
    // A file already named after the template sits next to the map, so the new topic has to take a
    // unique name.
    Files.writeString(maps.resolve("concept.dita"), "<concept/>");
    URL mapURL = maps.resolve("m.ditamap").toUri().toURL();
    Options.getInstance().setStringArrayProperty("user.custom.templates.directories",
        new String[] {templates.toString()});
    try {
      // An array slot lets the worker thread's lambda hand back its result.
      URL[] created = new URL[1];
      Thread maker = new Thread(() -> created[0] = NewFileUrlFactory.createDitaFileUrl(
          mapURL, () -> null, new NodeAcceptor() { }, null, null, null));
      maker.start();
      TemplateChooserDialog dialog = null;
      // Polls up to 200 times at 50 ms, about ten seconds, for the dialog to be showing.
      for (int i = 0; i < 200 && dialog == null; i++) {
        Thread.sleep(50);
        for (Window w : Window.getWindows()) {
          if (w instanceof TemplateChooserDialog && w.isShowing()) {
            dialog = (TemplateChooserDialog) w;
          }
        }
      }
      // A final copy of the dialog found, because the lambda cannot capture the reassigned local.
      TemplateChooserDialog shown = dialog;
      SwingUtilities.invokeAndWait(() -> {
        JTree tree = findTree(shown);
        // Expanding a row adds its children as the rows right after it, and the growing row count
        // lets the loop reach templates inside folders; the last DITA template met stays selected.
        for (int row = 0; row < tree.getRowCount(); row++) {
          tree.expandRow(row);
          Object node = tree.getPathForRow(row).getLastPathComponent();
          if (node instanceof EditorTemplate && "dita".equals(((EditorTemplate) node).getExtension())) {
            tree.setSelectionRow(row);
          }
        }
        shown.pressOk();
      });
      // Waits at most ten seconds for the factory to return after OK is pressed.
      maker.join(10000);
      // concept.dita already exists next to the map, so the name gets the suffix _1, and the file
      // holds the template's content unchanged.
      assertEquals(maps.resolve("concept_1.dita").toUri().toURL(), created[0]);
      assertEquals("<concept id=\"c\"><title></title></concept>",
          Files.readString(new File(created[0].toURI()).toPath()));
    } finally {
      // Resets the global option so later tests do not see this template folder.
      Options.getInstance().setStringArrayProperty("user.custom.templates.directories", new String[0]);
    }
  }

  /**
   * Without a location for the map nothing is created and no dialog is shown.
   */
  @Test
  public void noLocationNoFile() {
    // With a null map URL the call returns null before any dialog appears, so it can run on the
    // test thread.
    assertNull(NewFileUrlFactory.createDitaFileUrl(null, () -> null, null, null, null, "T"));
  }

  /**
   * @return The first tree in a component.
   */
  private static JTree findTree(Component c) {
    // Searches depth first in child order, so "first" means the first tree met going down the
    // earliest branches; returns null when there is no tree or c is null.
    if (c instanceof JTree) {
      return (JTree) c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        JTree t = findTree(child);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }
}
