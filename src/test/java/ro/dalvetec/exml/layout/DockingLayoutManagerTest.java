/*
 * Checks which predefined layouts are listed from an installation folder named by a system
 * property, and starts the whole program to toggle the maximised editor area. The second test can
 * reach the running main window only through call, which invokes methods by reflection because the
 * program's classes come from another class loader than the test's.
 */
package ro.dalvetec.exml.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Oxygen;

/**
 * Layouts of the main window: the predefined layouts and maximising the editor area.
 */
class DockingLayoutManagerTest {

  /**
   * The predefined layouts are the .layout files of lib/layouts in the installation.
   */
  @Test
  void listsThePredefinedLayouts(@TempDir Path home) throws Exception {
    File layouts = home.resolve("lib/layouts").toFile();
    layouts.mkdirs();
    // Two .layout files and one other file; only the first two should be listed.
    for (String name : new String[] {"Author.layout", "Dev.layout", "notes.txt"}) {
      Files.write(new File(layouts, name).toPath(), "<layout/>".getBytes(StandardCharsets.UTF_8));
    }
    // The property is process-wide, so its old value is kept and put back afterwards.
    String old = System.getProperty("com.valtevik.editor.home.url");
    System.setProperty("com.valtevik.editor.home.url", home.toUri().toURL().toString());
    try {
      List<String> names = new ArrayList<>(DockingLayoutManager.listLayoutNames());
      // Sorted so the check does not depend on the order in which the names come back.
      names.sort(null);
      // Names come back without the .layout extension, and notes.txt is left out.
      assertEquals(Arrays.asList("Author", "Dev"), names);
    } finally {
      // System.setProperty rejects a null value with NullPointerException, so a property that was
      // unset is cleared instead.
      if (old == null) {
        System.clearProperty("com.valtevik.editor.home.url");
      } else {
        System.setProperty("com.valtevik.editor.home.url", old);
      }
    }
  }

  /**
   * Maximising the editor area hides the docked views and records it; the next toggle restores them.
   */
  @Test
  void maximiseHidesAndRestoresTheDockedViews(@TempDir Path dir) throws Exception {
    File file = dir.resolve("m.xml").toFile();
    Files.write(file.toPath(), "<m/>".getBytes(StandardCharsets.UTF_8));
    // Starts the full program with the file open, inside this test's process.
    Oxygen.main(new String[] {file.getAbsolutePath()});
    Frame main = null;
    // Keeps the last visible frame whose class name ends with .EditorMainFrame. The class is
    // matched by name because the program's classes cannot be referred to directly.
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && f.getClass().getName().endsWith(".EditorMainFrame")) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    // The main window runs in the class loader of the program: reach it by reflection.
    final Frame frame = main;
    final Object[] state = new Object[6];
    SwingUtilities.invokeAndWait(() -> {
      try {
        Object layout = call(frame, "getLayoutManager");
        // Application is loaded through the frame's class loader, so this is the program's
        // instance and not one from the test's own classes.
        Object app = Class.forName("ro.dalvetec.exml.Application", true,
            frame.getClass().getClassLoader()).getMethod("getInstance").invoke(null);
        // Makes sure the Archive_Browser view is on screen before the toggles, so hiding and
        // restoring it can be seen.
        call(app, "showDockableView", "Archive_Browser", false);
        Object container = call(layout, "getDockingContainer");
        state[0] = call(container, "isFrameShowing", "Archive_Browser");
        call(layout, "toggleMaximized", true);
        state[1] = call(container, "isFrameShowing", "Archive_Browser");
        // Read after maximising; the test expects 2 here and 0 after the second toggle restores
        // the views.
        state[2] = call(layout, "getPerspectiveOptionValue");
        call(layout, "toggleMaximized", true);
        state[3] = call(container, "isFrameShowing", "Archive_Browser");
        state[4] = call(layout, "getPerspectiveOptionValue");
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    assertTrue((Boolean) state[0]);
    assertFalse((Boolean) state[1]);
    assertEquals(2, state[2]);
    assertTrue((Boolean) state[3]);
    assertEquals(0, state[4]);
    // Closes the main window on the event thread when done.
    SwingUtilities.invokeAndWait(frame::dispose);
  }

  /**
   * Calls a public method by name and argument count.
   */
  private static Object call(Object target, String name, Object... args)
      throws ReflectiveOperationException {
    // getMethods lists public methods, inherited ones included. The first method with a matching
    // name and argument count is invoked, with no check of argument types, so overloads with the
    // same count are not told apart. Boxed Boolean arguments are unboxed by invoke.
    for (Method m : target.getClass().getMethods()) {
      if (m.getName().equals(name) && m.getParameterCount() == args.length) {
        return m.invoke(target, args);
      }
    }
    // No match throws, and the caller turns that into an IllegalStateException.
    throw new NoSuchMethodException(name);
  }
}
