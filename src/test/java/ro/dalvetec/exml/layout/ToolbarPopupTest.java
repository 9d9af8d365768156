/*
 * Starts the program on a small XML file, reaches the toolbar manager of the main window by
 * reflection, and right-clicks the File toolbar with a synthetic mouse press. The test reads the
 * popup that opens through the menu selection path, clicks its Hide item and checks the bar's
 * hidden state. Results leave the event-thread lambdas through one-element arrays, because a
 * lambda can only capture effectively final locals.
 */
package ro.dalvetec.exml.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Oxygen;

/**
 * The context menu of a toolbar in the main window.
 */
class ToolbarPopupTest {

  /**
   * A right click on the File toolbar offers Configure, Reset and Hide; Hide hides the bar.
   */
  @Test
  void fileToolbarPopupHidesTheBar(@TempDir Path dir) throws Exception {
    File file = dir.resolve("p.xml").toFile();
    Files.write(file.toPath(), "<p/>".getBytes(StandardCharsets.UTF_8));
    Oxygen.main(new String[] {file.getAbsolutePath()});
    Frame main = null;
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && f.getClass().getName().endsWith(".EditorMainFrame")) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    // The main window runs in the class loader of the program: reach it by reflection.
    final Frame frame = main;
    // bar[0] keeps the File bar component and bar[1] the bar manager; only bar[0] is used once the
    // lambda has run.
    final Object[] bar = new Object[2];
    SwingUtilities.invokeAndWait(() -> {
      try {
        bar[1] = call(call(frame, "getLayoutManager"), "getDockableBarManager");
        Component fileBar = (Component) call(bar[1], "getDockableBar", "File");
        bar[0] = fileBar;
        // A press of button 3 with BUTTON3_DOWN_MASK, one click at (5, 5), and the popup-trigger
        // flag set to true.
        fileBar.dispatchEvent(new MouseEvent(fileBar, MouseEvent.MOUSE_PRESSED, 0,
            InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    List<String> items = new ArrayList<>();
    JMenuItem[] hide = new JMenuItem[1];
    SwingUtilities.invokeAndWait(() -> {
      // The open popup is found on the menu selection path; each of its children is recorded by
      // its text, with "-" for anything that is not a menu item, such as a separator.
      for (MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath()) {
        if (element instanceof JPopupMenu) {
          for (Component c : ((JPopupMenu) element).getComponents()) {
            String text = c instanceof JMenuItem ? ((JMenuItem) c).getText() : "-";
            items.add(text);
            if ("Hide toolbar File".equals(text)) {
              hide[0] = (JMenuItem) c;
            }
          }
        }
      }
    });
    assertEquals("Configure toolbars...", items.get(0));
    assertEquals("Reset toolbars", items.get(1));
    assertEquals("-", items.get(2));
    // The recorded item list is the failure message, so a missing Hide item shows what the popup
    // held instead.
    assertNotNull(hide[0], items.toString());
    SwingUtilities.invokeAndWait(() -> {
      hide[0].doClick();
      // Clearing the selected path closes the popup after the click.
      MenuSelectionManager.defaultManager().clearSelectedPath();
    });
    assertTrue((Boolean) call(bar[0], "isHidden"));
    SwingUtilities.invokeAndWait(frame::dispose);
  }

  /**
   * Calls a public method by name and argument count.
   */
  private static Object call(Object target, String name, Object... args)
      throws ReflectiveOperationException {
    // getMethods includes inherited public methods; the first one with the given name and argument
    // count is invoked, so overloads with the same count are not told apart. When none matches,
    // the call ends in NoSuchMethodException.
    for (Method m : target.getClass().getMethods()) {
      if (m.getName().equals(name) && m.getParameterCount() == args.length) {
        return m.invoke(target, args);
      }
    }
    throw new NoSuchMethodException(name);
  }
}
