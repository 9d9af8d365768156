/*
 * Opens the main window with no file, shows the Properties view and checks that a table headed
 * "Property" is on screen; the driver is closed after each test.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Properties view of the main window.
 */
class PropertiesViewTest {

  @TempDir
  Path dir;

  /** The main window. */
  private final MainWindowDriver main = new MainWindowDriver();

  @AfterEach
  void close() throws Exception {
    main.close();
  }

  /**
   * The Properties view shows the properties table.
   */
  @Test
  void showsTheProperties() throws Exception {
    main.start();
    main.showView("Properties");
    // Several tables can live in the content pane, so only a showing one whose first column is
    // "Property" counts.
    assertTrue(MainWindowDriver.onEdt(() -> MainWindowDriver.find(main.frame.getContentPane(), JTable.class).stream()
        .anyMatch(t -> t.isShowing() && "Property".equals(t.getColumnName(0)))));
  }
}
