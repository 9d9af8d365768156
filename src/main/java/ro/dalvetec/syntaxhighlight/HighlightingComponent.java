package ro.dalvetec.syntaxhighlight;

import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

/**
 * A text component whose caret is a {@link HighlightCaret}.
 */
public interface HighlightingComponent {

  /**
   * Offers a mouse event to the component before the caret handles it.
   *
   * @param e The event.
   * @param isDoubleClick <code>true</code> for a double click.
   * @return <code>true</code> if the component handled the event and the caret must ignore it.
   */
  boolean processCaretMouseEvent(MouseEvent e, boolean isDoubleClick);

  /**
   * @return The text component.
   */
  JTextComponent getTextComponent();

  /**
   * @return <code>true</code> if the caret may scroll the component to stay visible.
   */
  boolean canAdjustCaretVisibility();

  /**
   * A region of the text must be painted again.
   *
   * @param offs The start offset.
   * @param len The length.
   */
  default void regionWasDamaged(int offs, int len) {
    // Nothing to do by default.
  }
}
