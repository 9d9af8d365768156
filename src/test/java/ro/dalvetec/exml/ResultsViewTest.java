/*
 * Starts the program on an Ant file whose dist target depends on the misspelled compil. It then
 * drives the Results view and the XML editor by reflection, since the methods it needs are not on
 * the Swing types. The first pass clicks the second item of the first error's context menu and
 * waits for revalidation to empty the Errors list. The second pass restores the broken text and
 * runs the editor's apply-all action. The texts array carries values out of the EDT lambdas: the
 * item's label, the text after the menu fix, the text after the default fixes and the results
 * view.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The quick fixes of a problem listed in the Results view change the document, which is then
 * validated again; so does the XML editor's action that applies the default fix of each problem.
 */
class ResultsViewTest {

  @Test
  void quickFixesChangeTheDocument(@TempDir Path dir) throws Exception {
    File ant = dir.resolve("b.ant").toFile();
    Files.write(ant.toPath(), ("<project default=\"dist\"><target name=\"compile\"/>"
        + "<target name=\"dist\" depends=\"compil\"/></project>").getBytes(StandardCharsets.UTF_8));
    Oxygen.main(new String[] {ant.getAbsolutePath()});
    Frame main = null;
    for (Frame f : Frame.getFrames()) {
      // The last visible frame whose class name ends in EditorMainFrame is kept; frames disposed
      // by earlier tests are not visible.
      if (f.isVisible() && f.getClass().getName().endsWith(".EditorMainFrame")) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    final Frame frame = main;
    final Object[] texts = new Object[4];
    SwingUtilities.invokeAndWait(() -> {
      try {
        JTabbedPane results = (JTabbedPane) frame.getClass().getMethod("getResultsView").invoke(frame);
        JList<?> list = (JList<?>) ((JScrollPane) results.getComponentAt(results.indexOfTab("Errors")))
            .getViewport().getView();
        // Cell 0 is the first listed problem; pressing two pixels inside it with the popup-trigger
        // flag opens that row's menu.
        Rectangle cell = list.getCellBounds(0, 0);
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
            cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        // Index 1 is the second menu item, which the test expects to be the reference change to
        // compile.
        texts[0] = ((JMenuItem) menu.getComponent(1)).getText();
        ((JMenuItem) menu.getComponent(1)).doClick();
        texts[3] = results;
      } catch (ReflectiveOperationException e) {
        // Runnable cannot throw checked exceptions, so reflection failures are wrapped;
        // invokeAndWait rethrows them as InvocationTargetException.
        throw new IllegalStateException(e);
      }
    });
    // Validation as you type (on by default) lists the fixed document's problems: none.
    java.lang.reflect.Method lines = texts[3].getClass().getMethod("getResultLines", String.class);
    // Polls up to 100 times at 100 ms, about 10 seconds, and moves on either way so that the
    // assertion below shows what is left.
    for (int i = 0; i < 100 && !((List<?>) lines.invoke(texts[3], "Errors")).isEmpty(); i++) {
      Thread.sleep(100);
    }
    assertEquals(List.of(), lines.invoke(texts[3], "Errors"));
    SwingUtilities.invokeAndWait(() -> {
      try {
        JTabbedPane editors = (JTabbedPane) frame.getClass().getMethod("getEditorArea").invoke(frame);
        Object editor = editors.getSelectedComponent();
        texts[1] = editor.getClass().getMethod("getText").invoke(editor);
        // The default fix of each problem: the first one, which creates the target.
        editor.getClass().getMethod("setText", String.class).invoke(editor, "<project default=\"dist\">\n"
            + "<target name=\"compile\"/><target name=\"dist\" depends=\"compil\"/></project>");
        // The restored text is validated first, so the apply-all action works on this text's
        // problems.
        editor.getClass().getMethod("checkForErrors").invoke(editor);
        for (Object action : (List<?>) editor.getClass().getMethod("getEditorActions").invoke(editor)) {
          // Actions are matched by their NAME value, and each match runs with a null event.
          if ("Apply all default quick fix proposals".equals(((Action) action).getValue(Action.NAME))) {
            ((Action) action).actionPerformed(null);
          }
        }
        texts[2] = editor.getClass().getMethod("getText").invoke(editor);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    assertEquals("Change reference to \"compile\"", texts[0]);
    assertEquals("<project default=\"dist\"><target name=\"compile\"/><target name=\"dist\" depends=\"compile\"/></project>",
        texts[1]);
    // The apply-all result keeps depends="compil" and adds a target named compil, unlike the menu
    // fix, which renamed the reference.
    assertEquals("<project default=\"dist\">\n<target name=\"compile\"/><target name=\"dist\" depends=\"compil\"/>"
        + "<target name=\"compil\"/></project>", texts[2]);
    SwingUtilities.invokeAndWait(frame::dispose);
  }
}
