/*
 * Drives the shared CustomTemplateDialog on the event thread. The test finds the path field among
 * the dialog's components, types into it, and checks the OK button's state and the path given back
 * after OK and after Cancel.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ui.PathTextField;

/**
 * Choosing a custom publishing template.
 */
public class CustomTemplateDialogTest {

  /**
   * @return The first path field in a container.
   */
  private static PathTextField findPathField(Container container) {
    // Searches depth first in component order, descending into nested containers, and returns the
    // first match. Returns null when there is none.
    for (Component c : container.getComponents()) {
      if (c instanceof PathTextField) {
        return (PathTextField) c;
      }
      if (c instanceof Container) {
        PathTextField found = findPathField((Container) c);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * A typed path enables OK and is given back on OK; a cleared field disables OK; Cancel gives
   * no path.
   */
  @Test
  public void testChoosePath() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      CustomTemplateDialog dialog = CustomTemplateDialog.getInstance();
      // getInstance gives a shared dialog, so its path is cleared first to keep the result
      // independent of earlier use.
      dialog.setTemplatePath(null);
      PathTextField field = findPathField(dialog.getContentPane());
      field.setText("/tmp/t.opt");
      assertTrue(dialog.getOkButton().isEnabled());
      // OK keeps the typed path, which getTemplatePath then returns.
      dialog.getOkButton().doClick();
      assertEquals("/tmp/t.opt", dialog.getTemplatePath());

      field.setText("");
      assertFalse(dialog.getOkButton().isEnabled());
      // A path is typed again so OK would be enabled; Cancel must still give null.
      field.setText("/tmp/t.opt");
      dialog.getCancelButton().doClick();
      assertNull(dialog.getTemplatePath());
    });
  }
}
