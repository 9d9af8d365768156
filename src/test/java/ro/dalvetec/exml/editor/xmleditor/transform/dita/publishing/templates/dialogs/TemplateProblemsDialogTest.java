/*
 * Shows one warning in the shared problems dialog, inspects the HTML it renders, then closes it
 * with OK. The dialog is modal, so showing it is queued on the event thread while the test thread
 * polls until it is visible. The test also checks that TemplateCache returns the same PDF template
 * object on repeated calls.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.dialogs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.net.URL;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.TemplateType;
import ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.problems.TemplateProblemReport;
import ro.dalvetec.ui.application.HtmlEditorPane;

/**
 * The dialog listing the problems of a saved publishing template.
 */
public class TemplateProblemsDialogTest {

  /**
   * Depth-first search for the first HtmlEditorPane in component order; returns null if there is
   * none.
   */
  private static HtmlEditorPane findPane(Container container) {
    for (Component c : container.getComponents()) {
      if (c instanceof HtmlEditorPane) {
        return (HtmlEditorPane) c;
      }
      if (c instanceof Container) {
        HtmlEditorPane found = findPane((Container) c);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void showsWarningWithFileLink() throws Exception {
    TemplateProblemReport report = new TemplateProblemReport();
    // This URL is expected back as the link target in the rendered HTML.
    report.addWarning("Missing image", new URL("file:/tmp/t/logo.png"));
    TemplateProblemsDialog dialog = TemplateProblemsDialog.getInstance();
    // The dialog is modal: it is shown from a later event, and closed with its button.
    SwingUtilities.invokeLater(() -> dialog.showProblems(report));
    // Polls up to 100 times at 50 ms intervals, about 5 seconds, for the dialog to appear.
    for (int i = 0; i < 100 && !dialog.isVisible(); i++) {
      Thread.sleep(50);
    }
    assertTrue(dialog.isVisible());
    String[] html = new String[1];
    // Reading the text and clicking OK run on the event thread, where the modal dialog's loop is
    // running.
    SwingUtilities.invokeAndWait(() -> {
      html[0] = findPane(dialog.getContentPane()).getText();
      dialog.getOkButton().doClick();
    });
    assertTrue(html[0].contains("TooltipWarningTemplate12.png"), html[0]);
    assertTrue(html[0].contains("Missing image"), html[0]);
    assertTrue(html[0].contains("href=\"file:/tmp/t/logo.png\""), html[0]);
    // Only a warning was added, so the error icon must be absent.
    assertFalse(html[0].contains("ValidationError12.png"), html[0]);
    // An empty task waits until the events queued before it, including those that hide the dialog,
    // have been processed.
    SwingUtilities.invokeAndWait(() -> { });
    assertFalse(dialog.isVisible());

    // Two calls return the very same object, so the template is held in the cache.
    assertSame(TemplateCache.getInstance().getTemplate(TemplateType.PDF),
        TemplateCache.getInstance().getTemplate(TemplateType.PDF));
  }
}
