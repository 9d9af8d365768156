/*
 * Starts the whole program on an empty .md file and finds the Markdown page's text area through
 * the visible frames. It puts HTML on the system clipboard, runs the paste action bound to Ctrl+V,
 * and expects Markdown text in the area. Components are matched by class name rather than by type,
 * every Swing access goes through invokeAndWait, and all frames are disposed at the end.
 */
package ro.dalvetec.exml.editor.eb.scroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Oxygen;

/**
 * HTML pasted into the Markdown page of the program becomes Markdown.
 */
class MarkdownHtmlPasteTest {

  /**
   * A depth-first search that returns the first JTextArea with a MarkdownEditorPage ancestor, or
   * null.
   */
  private static JTextArea findMarkdownText(Component c) {
    if (c instanceof JTextArea && isInMarkdownPage(c)) {
      return (JTextArea) c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        JTextArea found = findMarkdownText(child);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static boolean isInMarkdownPage(Component c) {
    for (Container p = c.getParent(); p != null; p = p.getParent()) {
      // Matching on the name suffix accepts a class of that name from any package or class loader.
      if (p.getClass().getName().endsWith(".MarkdownEditorPage")) {
        return true;
      }
    }
    return false;
  }

  @Test
  void pastedHtmlBecomesMarkdown(@TempDir Path dir) throws Exception {
    File md = dir.resolve("p.md").toFile();
    // The file starts empty, so after the paste the text area holds only the pasted text.
    Files.write(md.toPath(), new byte[0]);
    Oxygen.main(new String[] {md.getAbsolutePath()});
    JTextArea[] text = new JTextArea[1];
    // Polls up to 50 times, 200 ms apart, about ten seconds in all, because the window may appear
    // after main returns; the loop stops as soon as an area is found.
    for (int i = 0; i < 50 && text[0] == null; i++) {
      Thread.sleep(200);
      SwingUtilities.invokeAndWait(() -> {
        for (Frame f : Frame.getFrames()) {
          if (f.isVisible() && text[0] == null) {
            text[0] = findMarkdownText(f);
          }
        }
      });
    }
    assertNotNull(text[0], "Markdown page");
    String html = "<html><body><h1>T</h1><p>a <b>b</b></p></body></html>";
    // Both HTML and plain-text flavors are offered, and getTransferData returns the same HTML for
    // either. The result therefore shows whether the HTML was converted or inserted raw.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
      @Override
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavor.allHtmlFlavor, DataFlavor.stringFlavor};
      }

      @Override
      public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.allHtmlFlavor.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
      }

      @Override
      public Object getTransferData(DataFlavor flavor) {
        return html;
      }
    }, null);
    SwingUtilities.invokeAndWait(() -> {
      // Ctrl+V, as the page binds it.
      Object key = text[0].getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
      text[0].getActionMap().get(key).actionPerformed(new ActionEvent(text[0], ActionEvent.ACTION_PERFORMED, null));
    });
    String[] pasted = new String[1];
    // The text is read in a separate event-thread call, after the paste call has returned.
    SwingUtilities.invokeAndWait(() -> pasted[0] = text[0].getText());
    // Trace: the h1 T becomes a # heading, the p becomes a paragraph after a blank line, and the b
    // element becomes **b**.
    assertEquals("# T\n\na **b**", pasted[0]);
    SwingUtilities.invokeAndWait(() -> {
      for (Frame f : Frame.getFrames()) {
        f.dispose();
      }
    });
  }
}
