/*
 * Starts the main window on a one-line JavaScript file, finds its editable text, and clicks
 * Document > Format and Indent on the event thread. Any change in the text counts as formatting,
 * since the test only checks that the text differs from what was written.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Document menu of the main window.
 */
class DocumentMenuTest {

  @TempDir
  Path dir;

  /** The main window. */
  private final MainWindowDriver main = new MainWindowDriver();

  @AfterEach
  void close() throws Exception {
    // Disposes the main window after each test, and does nothing when start never found one.
    main.close();
  }

  /**
   * The Document menu shows the JavaScript editor's Format and Indent, which formats the text.
   */
  @Test
  void showsTheSelectedEditorActions() throws Exception {
    main.start(MainWindowDriver.write(dir, "s.js", "var a=1;function f(){return 2;}"));
    JTextComponent text = main.editorText("var a");
    assertNotNull(text, "JavaScript text");
    JMenuItem format = main.item("Document", "Format and Indent");
    assertNotNull(format, "Document > Format and Indent");
    // invokeAndWait returns only once the click has run on the event thread, so the text can be
    // read right after it.
    SwingUtilities.invokeAndWait(format::doClick);
    assertNotEquals("var a=1;function f(){return 2;}", MainWindowDriver.onEdt(text::getText));
  }
}
