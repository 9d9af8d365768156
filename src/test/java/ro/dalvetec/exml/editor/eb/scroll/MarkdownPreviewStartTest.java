/*
 * Launches the program on a long generated Markdown file and reaches its Markdown page through the
 * component tree. It edits while the preview is hidden, shows the preview through the page's own
 * action, scrolls the source, and expects the showing preview to be scrolled away from its top.
 * Fixed sleeps give the program time between these steps.
 */
package ro.dalvetec.exml.editor.eb.scroll;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Oxygen;

/**
 * The Markdown preview from the program's start: shown after edits made while it was hidden, it
 * follows the source scroll at once. The program runs in its own class loader, so its page is
 * reached through Swing and its public methods.
 */
class MarkdownPreviewStartTest {

  @Test
  void previewShownAfterHiddenEditsFollowsTheScroll(@TempDir Path dir) throws Exception {
    StringBuilder md = new StringBuilder();
    // 150 heading and paragraph pairs make the source far taller than its view, leaving room to
    // scroll far down.
    for (int i = 0; i < 150; i++) {
      md.append("# Heading ").append(i).append("\n\nParagraph ").append(i).append(" with some text.\n\n");
    }
    Path file = Files.writeString(dir.resolve("long.md"), md);
    Oxygen.main(new String[] {file.toString()});

    List<Component> all = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      for (Frame f : Frame.getFrames()) {
        collect(f, all);
      }
    });
    Component page = null;
    // If more than one page exists, the last match wins.
    for (Component c : all) {
      if (c.getClass().getSimpleName().equals("MarkdownEditorPage")) {
        page = c;
      }
    }
    assertNotNull(page, "Markdown page");
    JTextArea source = null;
    for (Component c : all) {
      // Only text areas inside the page count, and the last one found is kept.
      if (c instanceof JTextArea && SwingUtilities.isDescendingFrom(c, page)) {
        source = (JTextArea) c;
      }
    }
    // These are effectively final copies for use in the lambdas below.
    JTextArea text = source;
    Component markdownPage = page;
    // An edit while the preview is hidden, then Show preview.
    SwingUtilities.invokeAndWait(() -> text.insert("Intro\n\n", 0));
    Thread.sleep(1500);
    // getActions is called by reflection because the page's class comes from the program's own
    // loader, so a cast to the test's copy of the class would fail.
    List<?> actions = (List<?>) page.getClass().getMethod("getActions").invoke(page);
    SwingUtilities.invokeAndWait(() -> {
      for (Object a : actions) {
        if ("Show preview".equals(((Action) a).getValue(Action.NAME))) {
          ((Action) a).actionPerformed(new ActionEvent(markdownPage, ActionEvent.ACTION_PERFORMED, ""));
        }
      }
    });
    Thread.sleep(1000);
    JScrollPane sourceScroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, text);
    // 4000 is a pixel offset on the source scroll bar; the scroll bar's model clamps it to the
    // maximum if the content is shorter.
    SwingUtilities.invokeAndWait(() -> sourceScroll.getVerticalScrollBar().setValue(4000));
    Thread.sleep(1000);

    int[] previewTop = {-1};
    SwingUtilities.invokeAndWait(() -> {
      List<Component> now = new ArrayList<>();
      for (Frame f : Frame.getFrames()) {
        collect(f, now);
      }
      for (Component c : now) {
        // The showing editor pane is taken as the preview; the y of its visible rectangle is how
        // far it is scrolled.
        if (c instanceof JEditorPane && c.isShowing()) {
          previewTop[0] = ((JEditorPane) c).getVisibleRect().y;
        }
      }
    });
    // A y above 0 means the preview moved down with the source; -1 means no editor pane was
    // showing.
    assertTrue(previewTop[0] > 0, "preview top: " + previewTop[0]);
  }

  /**
   * Adds c and all its descendants to out, each parent before its children.
   */
  private static void collect(Component c, List<Component> out) {
    out.add(c);
    if (c instanceof Container) {
      for (Component k : ((Container) c).getComponents()) {
        collect(k, out);
      }
    }
  }
}
