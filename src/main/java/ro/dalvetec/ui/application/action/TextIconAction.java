/*
 * Base for Swing actions built from a text and an optional icon.
 */
package ro.dalvetec.ui.application.action;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action with a text and an icon; subclasses say what it does.
 */
public abstract class TextIconAction extends AbstractAction {

  /**
   * Constructor.
   *
   * @param text The text.
   * @param icon The icon, may be <code>null</code>.
   */
  public TextIconAction(String text, Icon icon) {
    super(text, icon);
    // The text doubles as the tooltip, so toolbar buttons that show only the icon still show it.
    putValue(SHORT_DESCRIPTION, text);
  }
}
