/*
 * Base of the Author context-menu actions. actionPerformed wraps the subclass's performAction
 * between beginEdit and endEdit of an optional listener. Subclasses share the viewport field and
 * the static translator for their labels.
 */
package ro.dalvetec.ecss.component.ui.contextmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * An action of the Author context menu. It runs {@link #performAction()} between the
 * begin and end notices of its edit listener.
 */
@SuppressWarnings("serial")
public abstract class EditorAction extends AbstractAction {
  /**
   * The messages.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * The editor the action works on.
   */
  protected final TagModel editor;

  /**
   * Notified of the edit, may be <code>null</code>.
   */
  protected final EditListener listener;

  /**
   * @param editor The editor the action works on.
   * @param name The name of the action, translated.
   * @param icon The icon, may be <code>null</code>.
   * @param listener Notified of the edit, may be <code>null</code>.
   */
  protected EditorAction(TagModel editor, String name, Icon icon, EditListener listener) {
    super(name, icon);
    this.editor = editor;
    this.listener = listener;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The listener is optional; actions built with a null listener skip both notices.
    if (listener != null) {
      listener.beginEdit();
    }
    // endEdit sits in finally, so it follows beginEdit even when performAction throws; the
    // exception still leaves actionPerformed afterwards.
    try {
      performAction();
    } finally {
      if (listener != null) {
        listener.endEdit();
      }
    }
  }

  /**
   * Does the work of the action.
   */
  protected abstract void performAction();
}
