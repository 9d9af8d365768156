/*
 * Drives the Similar Content view as a user would. Finder settings go into the global Options, the
 * panel is built on the Event Dispatch Thread, and its Find button, located by its translated
 * label, is clicked. The search result appears later, so the Results view is polled on the Event
 * Dispatch Thread until it holds lines. Only the paragraph found in both files is expected, listed
 * once with its count.
 */
package ro.dalvetec.similarity.reusable.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.EditorAreaManager;
import ro.dalvetec.exml.ResultsView;
import ro.dalvetec.exml.StandaloneWorkspaceController;
import ro.dalvetec.exml.controllers.SearchScope;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.similarity.reusable.replaceblecontent.ReusableElementsFinderSettings;

/**
 * The Similar Content view: its Find button lists the near-duplicate paragraphs in the Results view.
 */
class ReusableElementsPanelTest {

  @Test
  void findListsTheDuplicates(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("a.dita"), "<topic id=\"a\"><body><p>Press the red button to start.</p></body></topic>".getBytes());
    Files.write(dir.resolve("b.dita"), "<topic id=\"b\"><body><p>Press the red button to start.</p><p>Other.</p></body></topic>".getBytes());
    // The settings take SearchScope.SPECIFIED_PATH with the temporary folder, so the search covers
    // the two files written above.
    Options.getInstance().setObjectProperty("similarity.reuse.finder.settings",
        new ReusableElementsFinderSettings("p", false, false, 100, null, SearchScope.SPECIFIED_PATH, dir.toString()));
    ResultsView results = new ResultsView();
    // The one-element array lets the lambda on the Event Dispatch Thread hand the panel back,
    // since a local captured by a lambda must be effectively final.
    ReusableElementsPanel[] panel = new ReusableElementsPanel[1];
    SwingUtilities.invokeAndWait(() -> {
      panel[0] = new ReusableElementsPanel(
          new StandaloneWorkspaceController(new EditorAreaManager(new EditorArea())), results);
      // The button is looked up by its translated text, so the test follows the string for the
      // current locale.
      find(panel[0], I18nManager.getTranslator().getString("Find_Reusable_Button")).doClick();
    });
    String title = I18nManager.getTranslator().getString("Possible_Reusable_Elements");
    List<String> lines = List.of();
    // Polls up to 100 times, 100 ms apart (about 10 seconds), reading the lines on the Event
    // Dispatch Thread each time, and stops as soon as any line appears.
    for (int i = 0; i < 100 && lines.isEmpty(); i++) {
      Thread.sleep(100);
      List<String>[] read = new List[1];
      SwingUtilities.invokeAndWait(() -> read[0] = results.getResultLines(title));
      lines = read[0];
    }
    assertEquals(1, lines.size());
    // "Other." occurs only once and is not listed; the single line shows the duplicate count, the
    // element name and its text.
    assertEquals("[2 Possible Duplicates] <p> Press the red button to start.", lines.get(0).trim());
  }

  /**
   * Depth-first search through nested containers for the first button whose text equals the given
   * one; returns null when there is none.
   */
  private static AbstractButton find(Container c, String text) {
    for (Component k : c.getComponents()) {
      if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
        return (AbstractButton) k;
      }
      if (k instanceof Container) {
        AbstractButton b = find((Container) k, text);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }
}
