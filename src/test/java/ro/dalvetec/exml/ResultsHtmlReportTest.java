/*
 * Opens a malformed file and waits until the Results view reports it. It then opens the list's
 * context menu with a right press, takes its last item and saves the report through the file
 * choice. Finally it reads the HTML back and checks that it names the file and one problem.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Results view's HTML report.
 */
class ResultsHtmlReportTest {

  @TempDir
  Path dir;

  /** The main window. */
  private final MainWindowDriver main = new MainWindowDriver();

  @AfterEach
  void close() throws Exception {
    main.close();
  }

  /**
   * The Results view saves the problems it lists as an HTML report.
   */
  @Test
  void savesTheListedProblems() throws Exception {
    main.start(MainWindowDriver.write(dir, "bad.xml", "<a><b></a>"));
    main.waitResult("must be terminated");
    // The first JList in the content pane is taken to be the results list.
    JList<?> list = MainWindowDriver.onEdt(() -> MainWindowDriver.find(main.frame.getContentPane(), JList.class).get(0));
    JMenuItem save = MainWindowDriver.onEdt(() -> {
      // A press flagged as a popup trigger at (2, 2) opens the context menu, which is then read as
      // the first element of the menu selection path.
      list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
          2, 2, 1, true, MouseEvent.BUTTON3));
      JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
      return (JMenuItem) menu.getComponent(menu.getComponentCount() - 1);
    });
    assertEquals("Save results as html report...", save.getText());
    // The click is queued on the EDT instead of awaited, so this thread stays free to answer the
    // file choice through choose.
    SwingUtilities.invokeLater(save::doClick);
    File report = dir.resolve("r.html").toFile();
    MainWindowDriver.choose(report);
    String html = Files.readString(report.toPath());
    assertTrue(html.contains("bad.xml") && html.contains("(1 problem)"), html);
  }
}
