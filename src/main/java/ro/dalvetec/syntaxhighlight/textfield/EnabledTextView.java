/*
 * Paints the unselected text of a syntax-highlight text field in the field's own foreground
 * colour. When that foreground is unset or comes from the look and feel, and a colour scheme is
 * detected, the theme's text foreground is used instead. The text is then drawn with tab
 * expansion, in the same way as the basic field view.
 */
package ro.dalvetec.syntaxhighlight.textfield;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.plaf.UIResource;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

import ro.dalvetec.ui.theme.AppearanceDetector;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * The view of an enabled syntax highlight text field: the text is always painted in the enabled
 * foreground (the theme text colour when the field keeps its look and feel foreground), whatever
 * state the look and feel would paint the field in.
 */
public class EnabledTextView extends FieldView {

  /**
   * @param elem The element of the view.
   */
  public EnabledTextView(Element elem) {
    super(elem);
  }

  /**
   * @see javax.swing.text.PlainView#drawUnselectedText(java.awt.Graphics2D, float, float, int, int)
   */
  @Override
  protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1)
      throws BadLocationException {
    // The container is cast to JTextComponent, so this view must only be placed inside a text
    // component.
    JTextComponent component = (JTextComponent) getContainer();
    Color foreground = component.getForeground();
    // A colour set explicitly by the application (not a UIResource) is always kept; only a
    // look-and-feel or missing colour is replaced, and only when a colour scheme is present.
    if ((foreground == null || foreground instanceof UIResource)
        && AppearanceDetector.getColorScheme() != null) {
      // The theme colour is obtained as an RGB array and converted to a Color each time text is
      // drawn.
      foreground = ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextForegroundColor());
    }
    g.setColor(foreground);
    Segment text = new Segment();
    // The Segment receives the characters from p0 up to, but not including, p1 without building a
    // String.
    getDocument().getText(p0, p1 - p0, text);
    // This view acts as the tab expander, with p0 as the start offset for tab stops; the returned
    // value is the x position just after the drawn text, which callers use to continue painting.
    return Utilities.drawTabbedText(text, x, y, g, this, p0);
  }
}
