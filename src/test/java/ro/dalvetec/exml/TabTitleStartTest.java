/*
 * Starts the program on two files whose names hold spaces and collects every tab title under the
 * main window on the EDT. It then checks that both names appear as written rather than escaped.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tab of a file whose name holds a space shows the name, not its URL escape.
 */
class TabTitleStartTest {

  @Test
  void tabShowsTheDecodedName(@TempDir Path dir) throws Exception {
    Path md = Files.writeString(dir.resolve("my note.md"), "# Note");
    Path xml = Files.writeString(dir.resolve("my file.xml"), "<a/>");
    Oxygen.main(new String[] {md.toString(), xml.toString()});

    Frame main = null;
    for (Frame f : Frame.getFrames()) {
      // Frames are matched by the title "XML Editor"; the last visible one found is kept.
      if (f.isVisible() && "XML Editor".equals(f.getTitle())) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    Frame mainFrame = main;
    List<String> titles = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> titles(mainFrame, titles));
    // A title such as "my%20note.md" fails here; the collected titles are printed on failure.
    assertTrue(titles.contains("my note.md"), titles.toString());
    assertTrue(titles.contains("my file.xml"), titles.toString());
    SwingUtilities.invokeAndWait(mainFrame::dispose);
  }

  /**
   * Walks the whole tree depth first, adding the titles of every JTabbedPane; nested panes count
   * too, because a tabbed pane is also searched as a container.
   */
  private static void titles(Component c, List<String> found) {
    if (c instanceof JTabbedPane) {
      for (int i = 0; i < ((JTabbedPane) c).getTabCount(); i++) {
        found.add(((JTabbedPane) c).getTitleAt(i));
      }
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        titles(child, found);
      }
    }
  }
}
