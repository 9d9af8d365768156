package ro.dalvetec.syntaxhighlight.textfield;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

import ro.dalvetec.document.ContentDocument;

/**
 * The syntax highlight field binds its content document and uses its own UI.
 */
public class SyntaxHighlightTextFieldTest {

  @Test
  public void fieldBindsItsDocumentAndUsesTheDefaultUi() throws Exception {
    UIManager.setLookAndFeel(new MetalLookAndFeel());
    SwingUtilities.invokeAndWait(() -> {
      SyntaxHighlightTextField field = new SyntaxHighlightTextField();
      assertTrue(field.getUI() instanceof DefaultTextFieldUI);
      ContentDocument document = (ContentDocument) field.getDocument();
      assertTrue(document.getBoundComponents().contains(field));
      field.setDocument(new PlainDocument());
      assertFalse(document.getBoundComponents().contains(field));
    });
  }
}
