/*
 * Lets the UI tests start the program in process and reach its window through Swing. start calls
 * Oxygen.main and keeps the visible frame; the other methods find menus, text, lists and dialogs
 * by walking the component tree. Component reads run on the event thread through onEdt or
 * invokeAndWait. Waits poll from the test thread with sleeps, so modal dialogs opened through
 * click can appear meanwhile. Anything not found in time ends in a JUnit assertion or an
 * AssertionError.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the main window of the program started in the test's JVM (once a JVM: the start installs
 * the program's class loaders), through its Swing components.
 */
public class MainWindowDriver {

  /** The main window. */
  JFrame frame;

  /** Writes a file. */
  static File write(Path dir, String name, String content) throws Exception {
    // Content is written as UTF-8, replacing any file of that name, and the File is returned so it
    // can be passed to start.
    File file = dir.resolve(name).toFile();
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /** Closes the main window. */
  void close() throws Exception {
    // Does nothing when start never set the frame, so every @AfterEach can call it.
    if (frame != null) {
      SwingUtilities.invokeAndWait(frame::dispose);
    }
  }

  /** Starts the program on files and keeps its main window. */
  void start(File... files) throws Exception {
    // Absolute paths keep the arguments independent of the working directory.
    String[] args = new String[files.length];
    for (int i = 0; i < files.length; i++) {
      args[i] = files[i].getAbsolutePath();
    }
    Oxygen.main(args);
    // When several visible frames match, the last one in getFrames order is kept.
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && f.getClass().getName().endsWith(".EditorMainFrame")) {
        frame = (JFrame) f;
      }
    }
    assertNotNull(frame, "main window");
    // flush lets events queued while the window opened run before the test inspects it.
    flush();
  }

  /** Runs what waits on the event thread. */
  static void flush() throws Exception {
    // Each empty invokeAndWait waits for everything queued before it, so events posted by earlier
    // events also run, up to five rounds deep.
    for (int i = 0; i < 5; i++) {
      SwingUtilities.invokeAndWait(() -> { });
    }
  }

  /** Runs on the event thread and returns the result. */
  static <T> T onEdt(Callable<T> call) throws Exception {
    // A list carries the value out of the Runnable. Exceptions from the call are wrapped so
    // invokeAndWait reports them as an InvocationTargetException.
    List<T> result = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.add(call.call());
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    // The element exists because add ran before invokeAndWait returned; a null result is stored
    // and returned as null.
    return result.get(0);
  }

  /** @return The menu item at a path of the menu bar, <code>null</code> if none. */
  JMenuItem item(String... path) throws Exception {
    // The first path element matches a top menu by text. Each later element searches the current
    // menu's components, skipping non-items such as separators, and keeps the last item with that
    // text. Any step that finds nothing makes the result null; for example, item("File", "Nope")
    // gives null.
    return onEdt(() -> {
      JMenuBar bar = frame.getJMenuBar();
      JMenuItem at = null;
      for (int i = 0; i < bar.getMenuCount() && at == null; i++) {
        if (path[0].equals(bar.getMenu(i).getText())) {
          at = bar.getMenu(i);
        }
      }
      for (int p = 1; p < path.length && at != null; p++) {
        JMenuItem next = null;
        for (Component c : ((JMenu) at).getMenuComponents()) {
          if (c instanceof JMenuItem && path[p].equals(((JMenuItem) c).getText())) {
            next = (JMenuItem) c;
          }
        }
        at = next;
      }
      return at;
    });
  }

  /** Clicks a menu item later, for the dialogs it opens. */
  void click(String... path) throws Exception {
    JMenuItem item = item(path);
    assertNotNull(item, String.join(" > ", path));
    // invokeLater returns at once, so a modal dialog opened by the click does not block the test
    // thread, which then finds the dialog with waitWindow.
    SwingUtilities.invokeLater(item::doClick);
  }

  /** @return The components of a type under a container. */
  static <T> List<T> find(Container c, Class<T> type) {
    // Depth-first over the descendants only, the container itself excluded, with parents listed
    // before their children. Every child that is a Container is searched, so nested Swing
    // components are included.
    List<T> found = new ArrayList<>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Container) {
        found.addAll(find((Container) child, type));
      }
    }
    return found;
  }

  /** Waits for a shown window whose class name ends so. */
  static Window waitWindow(String suffix) throws Exception {
    // Tries up to 100 times, 100 ms apart (about 10 seconds), and returns the first showing window
    // in getWindows order.
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w.getClass().getName().endsWith(suffix)) {
          return w;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no window " + suffix);
  }

  /** Chooses a file in the file chooser shown. */
  static void choose(File file) throws Exception {
    JFileChooser chooser = null;
    // Sleeps before each look, up to 100 times; the chooser taken is the first JFileChooser of the
    // last showing window that holds one.
    for (int i = 0; i < 100 && chooser == null; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) {
          chooser = find(w, JFileChooser.class).get(0);
        }
      }
    }
    assertNotNull(chooser, "file chooser");
    JFileChooser shown = chooser;
    SwingUtilities.invokeAndWait(() -> {
      // Selecting and approving the file on the event thread closes the chooser as a user's pick
      // would; flush then runs the work that follows.
      shown.setSelectedFile(file);
      shown.approveSelection();
    });
    flush();
  }

  /** @return The results the Results view lists, as shown. */
  List<String> results() throws Exception {
    return onEdt(() -> {
      List<String> lines = new ArrayList<>();
      // Every JList in the content pane is read, not only those of the Results view, in find
      // order.
      for (JList<?> list : find(frame.getContentPane(), JList.class)) {
        @SuppressWarnings("unchecked")
        JList<Object> l = (JList<Object>) list;
        for (int i = 0; i < l.getModel().getSize(); i++) {
          // Each cell is rendered unselected and unfocused, so a label's text matches what the
          // list shows. Other renderers fall back to the element's string.
          Component r = l.getCellRenderer().getListCellRendererComponent(l, l.getModel().getElementAt(i), i, false, false);
          lines.add(r instanceof JLabel ? ((JLabel) r).getText() : String.valueOf(l.getModel().getElementAt(i)));
        }
      }
      return lines;
    });
  }

  /** Waits until a result holds a text. */
  void waitResult(String text) throws Exception {
    // Polls the rendered lines up to 100 times, 100 ms apart. A line matches when it contains the
    // text anywhere, and on timeout the message lists the current lines.
    for (int i = 0; i < 100; i++) {
      if (results().stream().anyMatch(l -> l.contains(text))) {
        return;
      }
      Thread.sleep(100);
    }
    throw new AssertionError(text + " not in " + results());
  }

  /** @return The editable text component of the editor area that shows a text. */
  JTextComponent editorText(String start) throws Exception {
    return onEdt(() -> {
      for (JTextComponent t : find(frame.getContentPane(), JTextComponent.class)) {
        // Hidden and read-only text components are skipped. The first match in find order is
        // returned, or null if none matches.
        if (t.isEditable() && t.isShowing() && t.getText().startsWith(start)) {
          return t;
        }
      }
      return null;
    });
  }

  /** Shows a view of the layout. */
  void showView(String key) throws Exception {
    // The layout manager and docking container are reached by reflection on the calling thread.
    // Only showFrame, with false as its second argument, runs on the event thread, and queued work
    // is then flushed.
    Object layout = frame.getClass().getMethod("getLayoutManager").invoke(frame);
    Object container = layout.getClass().getMethod("getDockingContainer").invoke(layout);
    SwingUtilities.invokeAndWait(() -> {
      try {
        container.getClass().getMethod("showFrame", String.class, boolean.class).invoke(container, key, false);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    flush();
  }
}
