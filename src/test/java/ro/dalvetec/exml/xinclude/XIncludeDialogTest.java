/*
 * Drives the Insert XInclude dialog on the event thread. A one-shot timer fires while the modal
 * dialog is open; it reads the ID tree and the href field, selects the first row and presses
 * Insert, and openDialog then returns the result checked here. Single-element arrays carry the
 * values out of the lambdas.
 */
package ro.dalvetec.exml.xinclude;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Insert XInclude dialog.
 */
class XIncludeDialogTest {

  /**
   * Picking a document lists its IDs; selecting one fills the xpointer and Insert returns the
   * href relative to the base document.
   */
  @Test
  void insertsSelectedFragment(@TempDir Path dir) throws Exception {
    Path target = dir.resolve("t.xml");
    Files.write(target, "<doc><sec id=\"s1\"><p id=\"p1\">x</p></sec></doc>".getBytes(StandardCharsets.UTF_8));
    XIncludeResult[] result = new XIncludeResult[1];
    String[] rows = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      XIncludeDialog dialog = XIncludeDialog.getInstance();
      dialog.urlField.setFileLocation(target.toString());
      // The modal openDialog call below blocks this event-thread task, but the timer still fires
      // inside the dialog's own event loop after 300 ms.
      Timer timer = new Timer(300, e -> {
        rows[0] = dialog.tree.getRowCount() + " " + dialog.hrefField.getText();
        dialog.tree.setSelectionRow(0);
        dialog.getOkButton().doClick();
      });
      timer.setRepeats(false);
      timer.start();
      try {
        result[0] = dialog.openDialog(dir.resolve("m.xml").toUri().toURL(), false);
      } catch (java.net.MalformedURLException e) {
        // Runnable cannot throw checked exceptions, so the URL error is rethrown unchecked.
        throw new IllegalStateException(e);
      }
    });
    // The tree has two rows for the document's IDs. The href is the bare file name because t.xml
    // sits beside the base m.xml.
    assertEquals("2 t.xml", rows[0]);
    assertEquals("t.xml", result[0].getHref());
    // Row 0 was selected, and its ID, s1, became the xpointer.
    assertEquals("s1", result[0].getXPointer());
    assertEquals(true, result[0].isParseXml());
    assertEquals(false, result[0].isFallback());
  }
}
