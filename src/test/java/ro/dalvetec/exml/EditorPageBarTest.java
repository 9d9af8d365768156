/*
 * Opens a JavaScript file and describes each page-bar button in the content pane as its text, a
 * colon and its selection state. Buttons are matched by a class name ending
 * .SegmentedToggleButton, so one selected page named Text yields exactly Text:true.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The page bar of an editor opened in the main window.
 */
class EditorPageBarTest {

  @TempDir
  Path dir;

  /** The main window. */
  private final MainWindowDriver main = new MainWindowDriver();

  @AfterEach
  void close() throws Exception {
    main.close();
  }

  /**
   * The JavaScript editor's page bar has one button for its page, selected.
   */
  @Test
  void showsOneButtonForEachPage() throws Exception {
    main.start(MainWindowDriver.write(dir, "s.js", "var a = 1;"));
    // The search and reading run on the event thread through onEdt, and buttons are listed in the
    // depth-first order that find returns.
    List<String> buttons = MainWindowDriver.onEdt(() -> MainWindowDriver
        .find(main.frame.getContentPane(), JToggleButton.class).stream()
        .filter(b -> b.getClass().getName().endsWith(".SegmentedToggleButton"))
        .map(b -> b.getText() + ":" + b.isSelected()).collect(Collectors.toList()));
    assertEquals(List.of("Text:true"), buttons);
  }
}
