/*
 * Replaces the Application singleton with one that records openAndShowLocation, then fires an
 * activated hyperlink on an HtmlEditorPane. The link must reach the application as a system ID
 * plus the line number taken from its line fragment. The test then checks the rendered text and
 * that null text is replaced by a fallback message. The previous Application is restored in
 * finally, so later tests see the original.
 */
package ro.dalvetec.ui.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.Application;

/**
 * The HTML pane shows its HTML, opens its document links in the application, and shows a message
 * when it cannot render.
 */
public class HtmlEditorPaneTest {

  @Test
  public void linksOpenInTheApplicationAndNullTextGivesTheFallbackMessage() throws Exception {
    String[] opened = new String[1];
    // The application call is awaited through this latch outside the event-thread block, so it may
    // arrive on any thread.
    CountDownLatch latch = new CountDownLatch(1);
    Application previous = Application.getInstance();
    Application.setInstance(new Application() {
      @Override
      public boolean openAndShowLocation(DocumentPositionedInfo dpi, boolean requestFocus) {
        // Expected to record file:/tmp/a.xml and 3: the #line=3 fragment becomes the line number
        // and is stripped from the system ID.
        opened[0] = dpi.getSystemID() + " line " + dpi.getLine();
        latch.countDown();
        return true;
      }
    });
    try {
      HtmlEditorPane[] pane = new HtmlEditorPane[1];
      SwingUtilities.invokeAndWait(() -> {
        pane[0] = new HtmlEditorPane("text/html",
            "<html><body><a href='file:/tmp/a.xml#line=3'>A link</a></body></html>", true);
        // Installed before firing, otherwise the activation reaches no handler that opens
        // documents.
        pane[0].installHyperlinkListener(false);
        try {
          pane[0].fireHyperlinkUpdate(new HyperlinkEvent(pane[0], HyperlinkEvent.EventType.ACTIVATED,
              new URL("file:/tmp/a.xml#line=3")));
        } catch (java.net.MalformedURLException e) {
          throw new AssertionError(e);
        }
      });
      // Waits at most five seconds, so a lost call fails the test instead of hanging it.
      assertTrue(latch.await(5, TimeUnit.SECONDS));
      assertEquals("file:/tmp/a.xml line 3", opened[0]);

      SwingUtilities.invokeAndWait(() -> {
        Document doc = pane[0].getDocument();
        try {
          assertTrue(doc.getText(0, doc.getLength()).contains("A link"));
          pane[0].setText(null);
          // doc was fetched before setText, so the pane must keep the same document and put the
          // fallback text into it instead of throwing on null.
          assertEquals("Could not render the HTML content.", doc.getText(0, doc.getLength()));
        } catch (BadLocationException e) {
          throw new AssertionError(e);
        }
      });
    } finally {
      Application.setInstance(previous);
    }
  }
}
