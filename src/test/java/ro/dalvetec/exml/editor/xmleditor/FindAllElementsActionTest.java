/*
 * Starts the whole application on an XML file with a DTD, then drives Find All Elements through
 * the main window by reflection and checks the line added to the Results view. The steps must run
 * in order: find the visible main frame, fire the editor action so the dialog opens, wait until
 * the dialog shows, fill the element and attribute combos and press OK, then read the results. All
 * Swing work runs on the event thread through invokeAndWait.
 */
package ro.dalvetec.exml.editor.xmleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Oxygen;

/**
 * Find All Elements, among the XML editor's actions, finds the elements of the document that have
 * the chosen name and attribute, and lists them in the Results view.
 */
class FindAllElementsActionTest {

  @Test
  void findAllElements(@TempDir Path dir) throws Exception {
    // The DTD makes id an ID attribute of p.
    Files.write(dir.resolve("t.dtd"), "<!ELEMENT r (p+)>\n<!ELEMENT p (#PCDATA)>\n<!ATTLIST p id ID #IMPLIED>\n"
        .getBytes(StandardCharsets.UTF_8));
    File file = dir.resolve("f.xml").toFile();
    Files.write(file.toPath(), "<!DOCTYPE r SYSTEM \"t.dtd\">\n<r><p id=\"a\">x</p><p>y</p></r>\n"
        .getBytes(StandardCharsets.UTF_8));
    // Passing the file path opens it in an editor of the main window.
    Oxygen.main(new String[] {file.getAbsolutePath()});
    Frame main = null;
    // The last visible frame whose class name ends with .EditorMainFrame is used.
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && f.getClass().getName().endsWith(".EditorMainFrame")) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    final Frame frame = main;
    // The main window runs in the class loader of the program: reach it by reflection.
    Class<?> dialogClass = Class.forName("ro.dalvetec.find.FindAllElementsDialog", true, frame.getClass().getClassLoader());
    // Static method, so it is invoked on null.
    Object dialog = dialogClass.getMethod("getInstance").invoke(null);
    SwingUtilities.invokeAndWait(() -> {
      try {
        JTabbedPane editors = (JTabbedPane) frame.getClass().getMethod("getEditorArea").invoke(frame);
        Object editor = editors.getSelectedComponent();
        for (Object action : (List<?>) editor.getClass().getMethod("getEditorActions").invoke(editor)) {
          if (String.valueOf(((Action) action).getValue(Action.NAME)).startsWith("Find All Elements")) {
            // invokeLater lets this invokeAndWait return while the action opens the dialog, so the
            // test thread can poll for it.
            SwingUtilities.invokeLater(() -> ((Action) action).actionPerformed(null));
          }
        }
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    // Waits up to 100 times 100 ms for the dialog to show.
    for (int i = 0; i < 100 && !((Component) dialog).isShowing(); i++) {
      Thread.sleep(100);
    }
    // One-element array so the event-thread lambda can pass the result lines out.
    final Object[] lines = new Object[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        Object names = dialogClass.getMethod("getElementNameCombo").invoke(dialog);
        // Element p with attribute id matches only the first p, since the second has no id.
        names.getClass().getMethod("setComboText", String.class).invoke(names, "p");
        Object attributes = dialogClass.getMethod("getAttributeNameCombo").invoke(dialog);
        attributes.getClass().getMethod("setComboText", String.class).invoke(attributes, "id");
        dialogClass.getMethod("doOk").invoke(dialog);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    SwingUtilities.invokeAndWait(() -> {
      try {
        Object results = frame.getClass().getMethod("getResultsView").invoke(frame);
        // Lines of the Results tab named Find All Elements.
        lines[0] = results.getClass().getMethod("getResultLines", String.class).invoke(results, "Find All Elements");
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    assertEquals(List.of("p  [" + file.toURI().toURL() + " 2:4]"), lines[0]);
    // Disposes the main window on the event thread once the check is done.
    SwingUtilities.invokeAndWait(frame::dispose);
  }
}
