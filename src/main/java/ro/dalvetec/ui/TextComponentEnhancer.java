/*
 * Gives any text component a right-click menu and undo/redo keys. The menu is built from the
 * component's own editing actions. The undo and redo keys are bound to actions that look up the
 * document's undo manager each time they are pressed. install can be called on many components
 * through the one shared instance. Each call builds its own menu and its own listener, captured by
 * closures, so installs do not share state.
 */
package ro.dalvetec.ui;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import ro.dalvetec.document.DocumentUndoManager;
import ro.dalvetec.document.UndoUtil;

/**
 * Adds to a text component what the editors have: a contextual menu with Cut, Copy, Paste and
 * Select All, and the Undo/Redo keys when an undo manager is installed.
 */
public class TextComponentEnhancer {

  /**
   * The instance.
   */
  private static final TextComponentEnhancer INSTANCE = new TextComponentEnhancer();

  /**
   * Private constructor.
   */
  private TextComponentEnhancer() {
  }

  /**
   * @return The instance.
   */
  public static TextComponentEnhancer getInstance() {
    // The instance holds no fields, so sharing it between components is possible.
    return INSTANCE;
  }

  /**
   * @param component The text component to enhance.
   */
  public void install(final JTextComponent component) {
    final JPopupMenu menu = new JPopupMenu();
    // The menu items wrap the actions already in the component's action map. They act on that
    // component and follow those actions' enabled state; only their labels are replaced.
    menu.add(component.getActionMap().get(DefaultEditorKit.cutAction)).setText("Cut");
    menu.add(component.getActionMap().get(DefaultEditorKit.copyAction)).setText("Copy");
    menu.add(component.getActionMap().get(DefaultEditorKit.pasteAction)).setText("Paste");
    menu.addSeparator();
    menu.add(component.getActionMap().get(DefaultEditorKit.selectAllAction)).setText("Select All");
    component.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // Pressed and released are both checked because the popup trigger comes on press on some
        // platforms and on release on others.
        show(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        show(e);
      }

      private void show(MouseEvent e) {
        if (e.isPopupTrigger()) {
          menu.show(component, e.getX(), e.getY());
        }
      }
    });
    // The menu shortcut mask is Ctrl on most platforms and Command on macOS, so Z and Y follow the
    // platform's usual editing keys.
    int mask = component.getToolkit().getMenuShortcutKeyMaskEx();
    component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask), "undo");
    component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, mask), "redo");
    // Shift plus the shortcut and Z is a second key for redo, next to shortcut and Y.
    component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask | InputEvent.SHIFT_DOWN_MASK), "redo");
    component.getActionMap().put("undo", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The manager is looked up when the key is pressed, so a document set after install is
        // used. With no manager, or nothing to undo, the key does nothing.
        DocumentUndoManager manager = UndoUtil.getUndoManager(component.getDocument());
        if (manager != null && manager.canUndo()) {
          manager.undo();
        }
      }
    });
    component.getActionMap().put("redo", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Redo follows the same rule as undo: it looks up the manager at the time of the key and
        // does nothing when there is none or nothing to redo.
        DocumentUndoManager manager = UndoUtil.getUndoManager(component.getDocument());
        if (manager != null && manager.canRedo()) {
          manager.redo();
        }
      }
    });
  }
}
