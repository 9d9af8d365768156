/*
 * Writes a small DTD to a temp folder and loads it as the grammar with root "r". It then shows the
 * Find All Elements dialog on the event thread while a second thread acts as the user. That thread
 * waits for the dialog to show, picks element p, records the attribute choices then offered, picks
 * id and presses OK. The executor lambda records each run as its title and XPath, so the test
 * checks both the offered attributes and the query built.
 */
package ro.dalvetec.find;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.contentcompletion.xml.GrammarLoaderImpl;
import ro.dalvetec.contentcompletion.xml.XmlCompletionManager;
import ro.dalvetec.contentcompletion.xml.dtd.DtdGrammarSource;
import ro.dalvetec.xml.xpath.XPathExecutor;

/**
 * The Find All Elements dialog: it offers the elements of the grammar and the attributes of the
 * chosen element, and Find All runs the XPath that finds them.
 */
public class FindAllElementsDialogTest {

  @Test
  public void testFindAll(@TempDir Path dir) throws Exception {
    Path dtd = dir.resolve("t.dtd");
    Files.write(dtd, "<!ELEMENT r (p+)>\n<!ELEMENT p (#PCDATA)>\n<!ATTLIST p id ID #IMPLIED>\n"
        .getBytes(StandardCharsets.UTF_8));
    URL url = dtd.toUri().toURL();
    GrammarLoaderImpl grammar = new GrammarLoaderImpl(new DtdGrammarSource(), true);
    grammar.loadGrammars(new URL[] {url}, null, url.toString(), "r");

    List<String> runs = new ArrayList<>();
    // Only the title and XPath of each run are kept; the other arguments are ignored.
    XPathExecutor executor = (xpath, version, namespaces, title, relative, documents) -> runs.add(title + ": " + xpath);
    FindAllElementsDialog dialog = FindAllElementsDialog.getInstance();
    List<Object> offered = new ArrayList<>();
    // showDialog is started below through invokeAndWait, so this thread must poll for isShowing
    // rather than act first. It gives up after 20 seconds.
    Thread user = new Thread(() -> {
      try {
        long end = System.currentTimeMillis() + 20000;
        while (!dialog.isShowing() && System.currentTimeMillis() < end) {
          Thread.sleep(50);
        }
        // The combos are changed on the event thread. The element is set before the attribute
        // model is read because the offered attributes are those of the chosen element, here only
        // "id".
        SwingUtilities.invokeAndWait(() -> {
          dialog.getElementNameCombo().setComboText("p");
          for (int i = 0; i < dialog.getAttributeNameCombo().getModel().getSize(); i++) {
            offered.add(dialog.getAttributeNameCombo().getModel().getElementAt(i).toString());
          }
          dialog.getAttributeNameCombo().setComboText("id");
          dialog.doOk();
        });
      } catch (Exception e) {
        // On any failure the dialog is cancelled so that showDialog returns and user.join below
        // does not hang.
        SwingUtilities.invokeLater(dialog::doCancel);
      }
    });
    user.start();
    SwingUtilities.invokeAndWait(() -> dialog.showDialog(executor, new XmlCompletionManager(grammar), "", null));
    user.join();

    assertEquals(List.of("id"), offered);
    // The chosen element and attribute become //p[@id], run under the dialog's title.
    assertEquals(List.of("Find All Elements: //p[@id]"), runs);
  }
}
