/*
 * Two Swing checks under the Metal look and feel, each run on the Event Dispatch Thread. The
 * field's default document is a ContentDocument that lists the field as bound until setDocument
 * replaces it. The Aqua-style text field UI paints its background box inside a field whose bounds
 * start away from the parent's origin.
 */
package ro.dalvetec.syntaxhighlight.textfield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JTextField;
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
    // Setting Metal first keeps the result from depending on the platform's default look and feel.
    UIManager.setLookAndFeel(new MetalLookAndFeel());
    SwingUtilities.invokeAndWait(() -> {
      SyntaxHighlightTextField field = new SyntaxHighlightTextField();
      assertTrue(field.getUI() instanceof DefaultTextFieldUI);
      ContentDocument document = (ContentDocument) field.getDocument();
      assertTrue(document.getBoundComponents().contains(field));
      // Replacing the document must remove the field from the old document's bound components.
      field.setDocument(new PlainDocument());
      assertFalse(document.getBoundComponents().contains(field));
    });
  }

  @Test
  public void aquaBoxIsPaintedInsideAFieldPlacedAfterALabel() throws Exception {
    UIManager.setLookAndFeel(new MetalLookAndFeel());
    SwingUtilities.invokeAndWait(() -> {
      JTextField field = new JTextField();
      field.setUI(new SHAquaTextFieldUI());
      field.putClientProperty("JComponent.sizeVariant", "small");
      field.putClientProperty("JTextField.variant", "search");
      // The magenta background shows the field's own fill; the white expected below proves the box
      // is painted over it.
      field.setBackground(Color.MAGENTA);
      // The x of 100 places the field as if after a label, while paint draws into an image at its
      // own origin, so the box must be drawn relative to the field; the 200 by 30 image matches
      // the field's size.
      field.setBounds(100, 0, 200, 30);
      BufferedImage image = new BufferedImage(200, 30, BufferedImage.TYPE_INT_RGB);
      Graphics g = image.getGraphics();
      field.paint(g);
      g.dispose();
      // The light theme's text background fills the rounded box, 5 px in from the field's edges.
      assertEquals(Color.WHITE.getRGB(), image.getRGB(20, 15));
    });
  }
}
