/*
 * Starts the program with a map of four topicrefs and finds the Maps Manager panel and its tree in
 * the main window. It uses the Move up and Demote toolbar actions to change the map, comparing the
 * map file after each step. The static helpers are shared with DitaMapsManagerActionsTest: read
 * normalises the file for comparison, find walks components breadth-first by class-name suffix,
 * and button finds the button bound to a named action.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A DITA map opened in the program goes to the DITA Maps Manager, whose actions edit it.
 */
class DitaMapsManagerTest {

  /**
   * A map of four topicrefs given on the command line is shown in the Maps Manager: Move up and
   * Demote change the map file.
   */
  @Test
  void mapOpensInTheMapsManager(@TempDir Path dir) throws Exception {
    File map = dir.resolve("m.ditamap").toFile();
    Files.write(map.toPath(), ("<map><title>M</title><topicref href=\"a.dita\"/><topicref href=\"b.dita\"/>"
        + "<topicref href=\"c.dita\"/><topicref href=\"d.dita\"/></map>").getBytes(StandardCharsets.UTF_8));
    Oxygen.main(new String[] {map.getAbsolutePath()});
    JFrame main = null;
    for (Frame f : Frame.getFrames()) {
      // Matches the class by name only, since it is loaded by the program's loader.
      if (f.isVisible() && f.getClass().getName().endsWith(".EditorMainFrame")) {
        main = (JFrame) f;
      }
    }
    assertNotNull(main, "main window");
    Container manager = (Container) find(main, "MapManagerPanel");
    JTree tree = (JTree) find(manager, "DitaMapTree");
    try {
      // map, title, a, b, c, d: b moves up, then c goes inside a.
      SwingUtilities.invokeAndWait(() -> {
        // Rows are map, title, a, b, c, d, so row 3 is b; moving it up puts b before a.
        tree.setSelectionRow(3);
        button(manager, "Move up").doClick();
      });
      assertEquals("<map><title>M</title><topicref href=\"b.dita\"/><topicref href=\"a.dita\"/>"
          + "<topicref href=\"c.dita\"/><topicref href=\"d.dita\"/></map>", read(map));
      SwingUtilities.invokeAndWait(() -> {
        // After the move the rows are map, title, b, a, c, d, so row 4 is c; Demote puts it inside
        // the a before it.
        tree.setSelectionRow(4);
        button(manager, "Demote").doClick();
      });
      assertEquals("<map><title>M</title><topicref href=\"b.dita\"/><topicref href=\"a.dita\">"
          + "<topicref href=\"c.dita\"/></topicref><topicref href=\"d.dita\"/></map>", read(map));

    } finally {
      SwingUtilities.invokeAndWait(main::dispose);
    }
  }

  /**
   * @return The map file, without white space between the elements (as read so far, while it is being written).
   */
  static String read(File map) throws Exception {
    // Text before "<map", such as an XML declaration, is skipped, and indexOf giving -1 on a
    // half-written file is clamped to 0. White space between tags is then removed, so "<map>\n
    // <topicref" becomes "<map><topicref".
    String xml = new String(Files.readAllBytes(map.toPath()), StandardCharsets.UTF_8);
    return xml.substring(Math.max(0, xml.indexOf("<map"))).replaceAll(">\\s+<", "><").trim();
  }

  /**
   * @return The first component whose class name ends with the name.
   */
  static Component find(Container parent, String className) {
    // The list serves as a queue, and each container's children are appended to it, giving a
    // breadth-first walk. The "." prefix means "DitaMapTree" matches x.DitaMapTree, but "MapTree"
    // does not.
    List<Component> all = new ArrayList<>(Arrays.asList(parent.getComponents()));
    while (!all.isEmpty()) {
      Component c = all.remove(0);
      if (c.getClass().getName().endsWith("." + className)) {
        return c;
      }
      if (c instanceof Container) {
        all.addAll(Arrays.asList(((Container) c).getComponents()));
      }
    }
    return null;
  }

  /**
   * @return The toolbar button of the action with the name.
   */
  static AbstractButton button(Container parent, String name) {
    // Same breadth-first walk, matching on the action's NAME value rather than the button's text;
    // no match fails the test with the name.
    List<Component> all = new ArrayList<>(Arrays.asList(parent.getComponents()));
    while (!all.isEmpty()) {
      Component c = all.remove(0);
      if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null
          && name.equals(((AbstractButton) c).getAction().getValue(Action.NAME))) {
        return (AbstractButton) c;
      }
      if (c instanceof Container) {
        all.addAll(Arrays.asList(((Container) c).getComponents()));
      }
    }
    throw new AssertionError(name);
  }
}
