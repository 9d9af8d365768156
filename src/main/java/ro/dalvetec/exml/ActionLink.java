/*
 * A Swing label styled and wired to act as a hyperlink. The constructor sets a hand cursor and the
 * link colour, and attaches listeners that call the subclass's performAction when the label is
 * clicked with the left button or when Enter or Space is pressed while it has focus.
 */
package ro.dalvetec.exml;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * A label shown as a hyperlink. Clicking it, or pressing Enter or Space while it has the focus,
 * runs {@link #performAction()}.
 */
@SuppressWarnings("serial")
public abstract class ActionLink extends JLabel {

  /**
   * @param text The link text.
   */
  public ActionLink(String text) {
    super(text);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    // Labels are not focusable by default, and without focus the key listener would never receive
    // Enter or Space.
    setFocusable(true);
    java.awt.Color linkColor = UIManager.getColor("Component.linkColor");
    // Uses the look and feel's "Component.linkColor" when it defines one, otherwise a fixed blue.
    setForeground(linkColor != null ? linkColor : new java.awt.Color(0, 102, 204));
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Only the left button triggers the action, and a disabled link ignores clicks, even
        // though its listener stays attached.
        if (isEnabled() && e.getButton() == MouseEvent.BUTTON1) {
          performAction();
        }
      }
    });
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        // The action runs on key press, so holding a key down can trigger it repeatedly through
        // auto-repeat.
        if (isEnabled() && (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)) {
          performAction();
        }
      }
    });
  }

  /**
   * Runs when the link is activated.
   */
  protected abstract void performAction();
}
