/*
 * Starts the whole program on a one-element XML file, finds its main window, fires the Show View
 * action reached by reflection, then drives the dialog that opens. The test thread polls for the
 * dialog while the action runs on the event thread. It types into the filter field and presses OK
 * through invokeAndWait, and reads the tree model between those steps. The find helper locates the
 * tree and the field by type, so the test relies on no dialog field names.
 */
package ro.dalvetec.exml.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Oxygen;

/**
 * Window > Show View in the main window: the dialog lists the views and its filter narrows them.
 */
class ShowViewDialogTest {

  /**
   * Typing part of a view name leaves only that view, selected; OK closes the dialog.
   */
  @Test
  void filterLeavesTheMatchingView(@TempDir Path dir) throws Exception {
    File file = dir.resolve("a.xml").toFile();
    Files.write(file.toPath(), "<a/>".getBytes(StandardCharsets.UTF_8));
    Oxygen.main(new String[] {file.getAbsolutePath()});
    Frame main = null;
    // The frame class is matched by name, not by type; if several visible frames match, the last
    // one in getFrames order is kept.
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && f.getClass().getName().endsWith(".EditorMainFrame")) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    // The main window runs in the class loader of the program: reach its action by reflection.
    Object layout = main.getClass().getMethod("getLayoutManager").invoke(main);
    Object catalog = layout.getClass().getMethod("getViewCatalog").invoke(layout);
    Action showView = (Action) catalog.getClass().getMethod("getShowViewAction").invoke(catalog);
    final Frame frame = main;
    // invokeLater rather than invokeAndWait keeps the test thread free to poll for the dialog
    // while the action is still running on the event thread.
    SwingUtilities.invokeLater(() -> showView.actionPerformed(new ActionEvent(frame, 0, "")));

    Dialog dialog = null;
    // Polls at most 50 times with 100 ms sleeps, about 5 seconds, for a visible dialog titled Show
    // View, and stops as soon as one is found.
    for (int i = 0; i < 50 && dialog == null; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows()) {
        if (w.isVisible() && w instanceof Dialog && "Show View".equals(((Dialog) w).getTitle())) {
          dialog = (Dialog) w;
        }
      }
    }
    assertNotNull(dialog, "Show View dialog");
    JTree tree = find(dialog, JTree.class);
    JTextField field = find(dialog, JTextField.class);
    SwingUtilities.invokeAndWait(() -> field.setText("archive"));
    // The empty task runs only after the events queued by the text change, so a filter update
    // posted to the event queue is applied before the model is read.
    SwingUtilities.invokeAndWait(() -> { });

    TreeModel model = tree.getModel();
    Object root = model.getRoot();
    // With the filter "archive" the root keeps one group, that group keeps one view, and that view
    // is the selected node.
    assertEquals(1, model.getChildCount(root));
    Object group = model.getChild(root, 0);
    assertEquals(1, model.getChildCount(group));
    Object view = model.getChild(group, 0);
    assertEquals(view, tree.getSelectionPath().getLastPathComponent());
    // getView is looked up as a declared method and made accessible, so it need not be public; it
    // returns the view's Action, whose name must contain the filter text in any case.
    java.lang.reflect.Method getView = view.getClass().getDeclaredMethod("getView");
    getView.setAccessible(true);
    Action action = (Action) getView.invoke(view);
    assertTrue(String.valueOf(action.getValue(Action.NAME)).toLowerCase().contains("archive"));

    final Dialog shown = dialog;
    SwingUtilities.invokeAndWait(() -> {
      try {
        shown.getClass().getMethod("doOk").invoke(shown);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    assertFalse(dialog.isVisible());
    SwingUtilities.invokeAndWait(frame::dispose);
  }

  /**
   * The first component of a type under a container.
   */
  private static <T> T find(Container c, Class<T> type) {
    // Depth-first: each child is tested before its own children are searched, so the first match
    // in component order wins; c itself is never tested, and null means nothing below matched.
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        return type.cast(child);
      }
      if (child instanceof Container) {
        T found = find((Container) child, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
