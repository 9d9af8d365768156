/*
 * Runs Oxygen.main twice. The first run passes --help while System.out is redirected into a
 * buffer, to check the printed usage. The second run passes an XML file, to check that the main
 * window shows it. The window is found by its title and scanned on the event thread by find, which
 * gathers selected tab titles and shown texts into one list. Each assertion passes the gathered
 * text as its message, so a failure shows what was printed or shown.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start of the program: Oxygen.main with the default descriptor.
 */
class OxygenTest {

  /**
   * --help prints the command line help of the descriptor.
   */
  @Test
  void helpPrintsTheDescriptorHelp() {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // The autoflush stream writes straight into the buffer, and System.out is restored in finally
    // even if main throws.
    System.setOut(new PrintStream(buffer, true));
    try {
      Oxygen.main(new String[] {"--help"});
    } finally {
      System.setOut(out);
    }
    // toString decodes the bytes with the platform default charset; the expected phrases are plain
    // ASCII.
    String help = buffer.toString();
    assertTrue(help.contains("Usage: xmleditor"), help);
    assertTrue(help.contains("Documents to open in the editor"), help);
  }

  /**
   * The main window opens the file given on the command line.
   */
  @Test
  void mainWindowOpensTheFileGivenOnTheCommandLine(@TempDir Path dir) throws Exception {
    File file = dir.resolve("start.xml").toFile();
    Files.write(file.toPath(), "<root>hello</root>".getBytes(StandardCharsets.UTF_8));
    Oxygen.main(new String[] {file.getAbsolutePath()});

    Frame[] frames = Frame.getFrames();
    Frame main = null;
    // The last visible frame titled XML Editor is kept.
    for (Frame f : frames) {
      if (f.isVisible() && "XML Editor".equals(f.getTitle())) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    final Frame mainFrame = main;
    final java.util.List<String> found = new java.util.ArrayList<>();
    SwingUtilities.invokeAndWait(() -> find(mainFrame, found));
    // The file name is expected as a selected tab title, and the file content as a shown text.
    assertTrue(found.contains("start.xml"), found.toString());
    assertTrue(found.contains("<root>hello</root>"), found.toString());
    SwingUtilities.invokeAndWait(mainFrame::dispose);
  }

  /**
   * Collects the titles of the selected tabs and the texts shown.
   */
  private static void find(Component c, java.util.List<String> found) {
    // Only the selected tab's title is recorded, for each tabbed pane with tabs anywhere in the
    // tree.
    if (c instanceof JTabbedPane && ((JTabbedPane) c).getTabCount() > 0) {
      found.add(((JTabbedPane) c).getTitleAt(((JTabbedPane) c).getSelectedIndex()));
    }
    if (c instanceof JTextComponent) {
      found.add(((JTextComponent) c).getText());
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        find(child, found);
      }
    }
  }
}
