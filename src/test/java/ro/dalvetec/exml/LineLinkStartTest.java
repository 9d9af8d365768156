/*
 * Starts the program with no files, then builds a DocumentPositionedInfo for a file URL with a
 * line and column fragment and passes it to Application.openAndShowLocation. Both classes are
 * loaded through the class loader of the main window, because the program's copies are not the
 * ones this test class links against. The caret of the text component showing the document is then
 * read on the event thread and compared.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A link with a <code>line=</code> fragment, as HtmlEditorPane hands it to the running program,
 * opens the document with the caret on that line. The program runs in its own class loader, so
 * its classes are reached through that loader.
 */
class LineLinkStartTest {

  @Test
  void lineFragmentPlacesTheCaret(@TempDir Path dir) throws Exception {
    // The offsets checked below follow from the length of each line plus its newline.
    Path file = Files.writeString(dir.resolve("linked.xml"), "<a>\n  <b/>\n  <c/>\n</a>");
    Oxygen.main(new String[0]);
    Frame main = null;
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && "XML Editor".equals(f.getTitle())) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    ClassLoader program = main.getClass().getClassLoader();
    Class<?> dpiClass = program.loadClass("ro.dalvetec.document.DocumentPositionedInfo");
    // The fragment line=3;column=3 is appended to the file URI's string form after a hash.
    Object dpi = dpiClass.getConstructor(URL.class).newInstance(new URL(file.toUri() + "#line=3;column=3"));
    Object app = program.loadClass("ro.dalvetec.exml.Application").getMethod("getInstance").invoke(null);
    app.getClass().getMethod("openAndShowLocation", dpiClass, boolean.class).invoke(app, dpi, true);

    Frame mainFrame = main;
    int[] caret = {-1};
    SwingUtilities.invokeAndWait(() -> caret[0] = caretOf(mainFrame));
    // Line 3 starts at 11; column 3 is two characters further.
    assertEquals(13, caret[0]);
    SwingUtilities.invokeAndWait(mainFrame::dispose);
  }

  /**
   * Depth-first search for the first text component whose text starts with <a>, returning its
   * caret offset. A subtree that returns -1 means the search goes on to the next child, and -1
   * overall means nothing was found. Must run on the event thread.
   */
  private static int caretOf(Component c) {
    if (c instanceof JTextComponent && ((JTextComponent) c).getText().startsWith("<a>")) {
      return ((JTextComponent) c).getCaretPosition();
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        int found = caretOf(child);
        if (found != -1) {
          return found;
        }
      }
    }
    return -1;
  }
}
