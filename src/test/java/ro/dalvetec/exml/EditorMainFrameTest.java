/*
 * Starts the program on a small XML file, finds its main window by class name, and takes the first
 * item of the Options menu as Preferences. Clicking that item must show a visible dialog whose
 * class name ends with .PreferencesDialog. Both windows are disposed at the end so later tests in
 * the JVM do not find them.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The menus of the main window.
 */
class EditorMainFrameTest {

  /**
   * Options &gt; Preferences opens the preferences dialog.
   */
  @Test
  void optionsMenuOpensThePreferences(@TempDir Path dir) throws Exception {
    File file = dir.resolve("p.xml").toFile();
    Files.write(file.toPath(), "<p/>".getBytes(StandardCharsets.UTF_8));
    Oxygen.main(new String[] {file.getAbsolutePath()});
    JFrame main = null;
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && f.getClass().getName().endsWith(".EditorMainFrame")) {
        main = (JFrame) f;
      }
    }
    assertNotNull(main, "main window");
    // An effectively final copy lets the event-thread lambda use the frame.
    final JFrame frame = main;
    final JMenuItem[] preferences = new JMenuItem[1];
    SwingUtilities.invokeAndWait(() -> {
      JMenuBar bar = frame.getJMenuBar();
      for (int i = 0; i < bar.getMenuCount(); i++) {
        JMenu menu = bar.getMenu(i);
        if ("Options".equals(menu.getText())) {
          // Only item 0 is taken, so Preferences must head the Options menu; if no menu is named
          // Options, the slot stays null and the assertion below fails.
          preferences[0] = menu.getItem(0);
        }
      }
    });
    assertNotNull(preferences[0], "Options > Preferences");
    // The dialog is modal: click later and look for it from here.
    SwingUtilities.invokeLater(preferences[0]::doClick);
    Window dialog = null;
    // Polls up to 50 times with 200 ms sleeps (about 10 seconds), accepting only visible Dialog
    // instances.
    for (int i = 0; i < 50 && dialog == null; i++) {
      Thread.sleep(200);
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isVisible() && w.getClass().getName().endsWith(".PreferencesDialog")) {
          dialog = w;
        }
      }
    }
    assertNotNull(dialog, "preferences dialog");
    // The dialog is disposed before the frame, which ends the modal loop that the deferred click
    // started.
    SwingUtilities.invokeAndWait(dialog::dispose);
    SwingUtilities.invokeAndWait(frame::dispose);
  }
}
