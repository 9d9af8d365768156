/*
 * Opens a Markdown file, types X into its editor, saves through File > Save, and reads the file
 * from disk to see the edit. With no selection, replaceSelection inserts at the caret, and the
 * test expects the caret at offset 0, which gives XHello.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File &gt; Save in the main window.
 */
class FileSaveTest {

  @TempDir
  Path dir;

  /** The main window. */
  private final MainWindowDriver main = new MainWindowDriver();

  @AfterEach
  void close() throws Exception {
    main.close();
  }

  /**
   * File &gt; Save writes the edited Markdown document.
   */
  @Test
  void saveWritesTheSelectedDocument() throws Exception {
    File md = MainWindowDriver.write(dir, "c.md", "Hello\n");
    main.start(md);
    JTextComponent text = main.editorText("Hello");
    assertNotNull(text, "Markdown text");
    SwingUtilities.invokeAndWait(() -> text.replaceSelection("X"));
    // The file is read right after invokeAndWait returns, that is once the Save action has run on
    // the event thread.
    SwingUtilities.invokeAndWait(main.item("File", "Save")::doClick);
    assertTrue(Files.readString(md.toPath()).startsWith("XHello"), Files.readString(md.toPath()));
  }
}
