/*
 * Starts the program on one file, shows the Archive Browser view and records through reflection
 * that the docking container reports the view as showing. It then finds the tabbed pane that holds
 * the view, sends a middle-button click onto the Archive tab and reads the showing state again,
 * expecting false. The state array carries the container and both answers out of the EDT lambdas.
 * The helpers findViewTabs, archiveTab and call locate the pane, the tab and public methods.
 */
package ro.dalvetec.exml.docking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Oxygen;

/**
 * The tabs of the docked views in the main window.
 */
class DockingTabCustomizerTest {

  /**
   * A middle click on the tab of a docked view closes the view.
   */
  @Test
  void middleClickOnTabClosesTheView(@TempDir Path dir) throws Exception {
    File file = dir.resolve("t.xml").toFile();
    Files.write(file.toPath(), "<t/>".getBytes(StandardCharsets.UTF_8));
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
    final Object[] state = new Object[3];
    SwingUtilities.invokeAndWait(() -> {
      try {
        Object app = Class.forName("ro.dalvetec.exml.Application", true,
            frame.getClass().getClassLoader()).getMethod("getInstance").invoke(null);
        call(app, "showDockableView", "Archive_Browser", false);
        // The docking container comes from the frame's layout manager; it is kept so that the
        // second EDT pass asks the same object.
        Object container = call(call(frame, "getLayoutManager"), "getDockingContainer");
        state[0] = container;
        state[1] = call(container, "isFrameShowing", "Archive_Browser");
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    SwingUtilities.invokeAndWait(() -> {
      // Validated first, so the newly shown view's components are laid out before the pane is
      // searched.
      frame.validate();
      JTabbedPane tabs = findViewTabs(frame);
      assertNotNull(tabs, "tabs of the docked view");
      // Room for the tab header, however narrow the side the view docks on.
      tabs.setSize(300, 200);
      tabs.doLayout();
      Rectangle r = tabs.getBoundsAt(archiveTab(tabs));
      // A MOUSE_CLICKED with button 2, two pixels inside the tab's bounds, is dispatched straight
      // to the pane.
      tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_CLICKED, 0,
          InputEvent.BUTTON2_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON2));
      try {
        state[2] = call(state[0], "isFrameShowing", "Archive_Browser");
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    assertEquals(true, state[1]);
    assertEquals(false, state[2]);
    SwingUtilities.invokeAndWait(frame::dispose);
  }

  /**
   * The tabbed pane that holds the docked view frames.
   */
  private static JTabbedPane findViewTabs(Container c) {
    for (Component child : c.getComponents()) {
      // The pane must be a JTabbedPane whose class name ends in FrameContainer and must hold an
      // Archive tab; otherwise the search goes on into its children.
      if (child instanceof JTabbedPane && child.getClass().getName().endsWith("FrameContainer")
          && archiveTab((JTabbedPane) child) >= 0) {
        return (JTabbedPane) child;
      }
      if (child instanceof Container) {
        JTabbedPane found = findViewTabs((Container) child);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * The index of the Archive Browser's tab, or -1.
   */
  private static int archiveTab(JTabbedPane tabs) {
    for (int i = 0; i < tabs.getTabCount(); i++) {
      // String.valueOf turns a null title into "null", which never starts with "Archive".
      if (String.valueOf(tabs.getTitleAt(i)).startsWith("Archive")) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Calls a public method by name and argument count.
   */
  private static Object call(Object target, String name, Object... args)
      throws ReflectiveOperationException {
    for (Method m : target.getClass().getMethods()) {
      // Parameter types are not compared, so the arguments must suit the first method of this name
      // and count that getMethods returns; a boxed false is unboxed by invoke.
      if (m.getName().equals(name) && m.getParameterCount() == args.length) {
        return m.invoke(target, args);
      }
    }
    throw new NoSuchMethodException(name);
  }
}
